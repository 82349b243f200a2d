package com.galvomex.daycarprotect;

import android.content.Context;

/**
 * Screen metrics for the H5 update dialog.
 */
public class Api {

    /** Screen width in px. */
    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
