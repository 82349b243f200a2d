package com.galvomex.daycarprotect.util.camera;

import android.content.Context;

import java.io.File;

/**
 * Screen size and directory helpers for the camera views.
 */
public class Utils {

    /** Screen width in px. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in px. */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Makes sure the directory {@code dir} exists, creating it if needed, so {@code fileName} can be written in it.
     *
     * @return true when the directory exists or was created
     */
    public static boolean isExist(String dir, String fileName) {
        File d = new File(dir);
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists. If a plain file sits at dir, the result is false.
        return d.isDirectory() || d.mkdirs();
    }
}
