package com.galvomex.daycarprotect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galvomex.daycarprotect.util.lxtool.LxStatusBarTool;

/**
 * Spacer view whose height follows the status bar height from LxStatusBarTool.
 */
public class StatusView extends View{

    private Context context;
    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int statusbarHeight = LxStatusBarTool.getStatusbarHeight(context);

        // The spec values built here, not plain sizes, are passed to setMeasuredDimension; with
        // mode 0 the size bits are the numbers themselves, so the height equals statusbarHeight.
        int width = MeasureSpec.makeMeasureSpec(-1, 0);
        int height = MeasureSpec.makeMeasureSpec(statusbarHeight, 0);
        int expandSpec = MeasureSpec.makeMeasureSpec(0, 0);
        setMeasuredDimension(width, height);
    }
}
