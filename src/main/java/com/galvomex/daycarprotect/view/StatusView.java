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

        // The width is the parent's; the height is a spec built with mode UNSPECIFIED, whose size bits
        // are the number itself, so the height equals statusbarHeight.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.makeMeasureSpec(statusbarHeight, MeasureSpec.UNSPECIFIED);
        int expandSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(width, height);
    }
}
