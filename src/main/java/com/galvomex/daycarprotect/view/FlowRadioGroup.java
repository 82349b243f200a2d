/*
 * Lays out a RadioGroup's children in rows that wrap to the next line instead of in a single line.
 * onMeasure measures every child and walks them in order, adding each margin-inclusive width to
 * the current row. It starts a new row when the row plus horizontal padding would pass the offered
 * width, and sums the row heights. onLayout repeats the same walk against the final width to place
 * each child. Both methods read margins by casting each child's layout params to
 * MarginLayoutParams.
 */
package com.galvomex.daycarprotect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

public class FlowRadioGroup extends RadioGroup {

    private static final String TAG = "RadioGroupEx";

    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获得它的父容器为它设置的测量模式和大小
        int perWidth = MeasureSpec.getSize(widthMeasureSpec);
        int perWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int perHeight = MeasureSpec.getSize(heightMeasureSpec);
        int perHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Children are measured first because the row walk below reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // 记录ViewGroup中Child的总个数
        int cCount = getChildCount();
        // 当前行的总宽
        int cTotalWidth = 0;
        // 声明一个临时变量来存储Child的总高
        int cTotalHeight = 0;
        // 所有行中的最大宽度
        int maxWidth = 0;
        // 当前行的行高
        int lHeight = 0;

        for (int i = 0; i < cCount; i++) {
            View childView = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) childView
                    .getLayoutParams();

            int cWidth = childView.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin;
            int cHeight = childView.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;


            // Example: offered width 300, padding 10 each side, three children 120 wide with
            // margins: 0+120+20 fits, 120+120+20=260 fits, 240+120+20=380 does not, so the third
            // starts a second row, maxWidth becomes 240 and the measured width is 240+20=260.
            if (cTotalWidth + cWidth + getPaddingLeft() + getPaddingRight() > perWidth) {
                // 记下每一行的最大宽度
                maxWidth = Math.max(cTotalWidth, maxWidth);
                cTotalWidth = cWidth;

                // 再开启一行，则之前行的高度需要算上
                cTotalHeight += lHeight;

                lHeight = cHeight;

                Log.v(TAG, "maxHeight:" + cTotalHeight + "---maxWidth:" + maxWidth);
            } else {
                cTotalWidth += cWidth;
                lHeight = Math.max(lHeight, cHeight);
            }

            // 如果已经是最后一个,则最后一行行高也要算上
            if (i == cCount - 1) {
                // The final row is never closed by a wrap, so its height and width are added here;
                // with no children the loop doesn't run and only padding is measured.
                cTotalHeight += lHeight;
                maxWidth = Math.max(cTotalWidth, maxWidth);
            }
        }

        // 宽度
        int pWidth = maxWidth + (getPaddingLeft() + getPaddingRight());
        // 高度
        int pHeight = cTotalHeight + (getPaddingTop() + getPaddingBottom());

        // An EXACTLY spec from the parent wins; under AT_MOST or UNSPECIFIED the computed content
        // size is reported as is.
        setMeasuredDimension((perWidthMode == MeasureSpec.EXACTLY) ? perWidth
                : pWidth, (perHeightMode == MeasureSpec.EXACTLY) ? perHeight
                : pHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cCount = getChildCount();
        int lineHeight = 0;

        int lineStartWidth = getPaddingLeft();
        int lineStartHeight = getPaddingTop();


        for (int index = 0; index < cCount; index++) {
            View childView = getChildAt(index);
            MarginLayoutParams lp = (MarginLayoutParams) childView
                    .getLayoutParams();
            int cWidth = childView.getMeasuredWidth();
            int cHeight = childView.getMeasuredHeight();

            // Wraps with the same test as onMeasure but against the laid-out width r - l, so the
            // rows match the measured ones when the parent keeps the measured width.
            if (lp.leftMargin + lineStartWidth + cWidth + lp.rightMargin + getPaddingRight() > (r - l)) {
                // 如果已经需要换行
                lineStartWidth = getPaddingLeft();

                lineStartHeight += lineHeight;

                lineHeight = getChildAt(index).getMeasuredHeight() + lp.topMargin
                        + lp.bottomMargin;

            } else {
                lineHeight = Math.max(lineHeight, cHeight + lp.topMargin + lp.bottomMargin);
            }

            int lc = lp.leftMargin + lineStartWidth;
            int tc = lp.topMargin + lineStartHeight;
            int rc = lc + cWidth;
            int bc = tc + cHeight;


            childView.layout(lc, tc, rc, bc);

            // 为下一个childView预留位置
            lineStartWidth += (lp.rightMargin + cWidth + lp.leftMargin);
        }
    }

}
