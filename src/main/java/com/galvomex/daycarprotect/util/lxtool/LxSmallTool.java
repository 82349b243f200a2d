/*
 * Converts pixels to density-independent pixels using the display density.
 */
package com.galvomex.daycarprotect.util.lxtool;

import android.content.Context;

/**
 * Unit conversion.
 */
public class LxSmallTool {

    /** px -> dp, rounded. */
    public static int px2dip(Context context, int pxValue) {
        return px2dip(context, (float) pxValue);
    }

    /** px -> dp, rounded. */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds half up. For example, 45 px at density 2.0 gives
        // 22.5 + 0.5, which truncates to 23 dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
