package com.galvomex.daycarprotect;

import java.io.File;

/**
 * Moves an unpacked H5 folder into place.
 */
public class MoveData {

    /**
     * Moves everything inside the directory {@code from} into the directory {@code to}, recursively;
     * files already in {@code to} with the same name are replaced. {@code from} is left empty.
     *
     * @return false when {@code from} is not a directory or something could not be moved
     */
    public static boolean moveDirectory(String from, String to) {
        File src = new File(from);
        if (!src.isDirectory()) {
            return false;
        }
        File dest = new File(to);
        // An existing directory is reused; a plain file at to, or mkdirs failing, ends the move
        // with false.
        if (!dest.isDirectory() && !dest.mkdirs()) {
            return false;
        }
        File[] children = src.listFiles();
        if (children == null) {
            return false;
        }
        boolean ok = true;
        for (File child : children) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                // A failed sub-move leaves ok false but the loop goes on; the child folder's
                // delete only succeeds once it is empty.
                ok &= moveDirectory(child.getAbsolutePath(), target.getAbsolutePath());
                child.delete();
            } else {
                // renameTo does not replace on every platform, so whatever holds the target name
                // is removed first.
                if (target.isDirectory()) {
                    EntryUtils.deleteDirWihtFile(target);
                } else if (target.exists()) {
                    target.delete();
                }
                ok &= child.renameTo(target);
            }
        }
        return ok;
    }
}
