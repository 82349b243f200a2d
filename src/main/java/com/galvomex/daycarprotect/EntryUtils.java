package com.galvomex.daycarprotect;

import java.io.File;

/**
 * The H5 package's name and folder clean-up.
 */
public class EntryUtils {

    /** Name of the H5 package under the download folder {@code h5zip} (the name the update listeners use). */
    public static String fileName = "h5.zip";

    /**
     * Deletes {@code dir} with everything in it; a plain file is just deleted; a missing one is ignored.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirWihtFile(child);
            }
        }
        dir.delete();
    }
}
