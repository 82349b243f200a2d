package com.galvomex.daycarprotect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
        // A null or missing path returns quietly; failed deletes are not reported.
        if (dir == null || !dir.exists()) {
            return;
        }
        // listFiles is null for a plain file, so recursion stops there and only the delete below
        // runs.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirWihtFile(child);
            }
        }
        // A directory can only be deleted once empty, so its children go first.
        dir.delete();
    }

    /**
     * Unpacks {@code zip} into the directory {@code destDir} (made if missing), keeping the folders inside the zip.
     *
     * @throws IOException when the zip cannot be read
     */
    public static void unZip(File zip, File destDir) throws IOException {
        byte[] buf = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Each entry's bytes are read from the same stream until it reports the end of that
            // entry.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Files may come without a directory entry before them, so each file makes its own
                // parents; destDir itself is made this way.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                }
            }
        }
    }
}
