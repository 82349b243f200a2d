/*
 * Compound view that inflates a layout holding two TextViews and fills them with the leftText and
 * rightText strings read from XML attributes. The constructor reads the attributes before
 * inflating and setting text, since setText uses both the parsed strings and the found views.
 * Later callers change the text through setLeftText and setRightText.
 */
package com.galvomex.daycarprotect.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvomex.daycarprotect.R;

public class LineTextLeftAndRight extends RelativeLayout{

    public TextView left_text;
    public TextView right_text;

    private String leftText;
    private String rightText;

    private int rlBgColor;
    private int textColor;
    private Drawable leftImg;
    private Drawable rightImg;

    public LineTextLeftAndRight(Context context, AttributeSet attrs) {
        super(context, attrs);

        bindStyleable(context,  attrs);
        bindView(context);

        setText(right_text,rightText);
        setText(left_text,leftText);
    }

    private void bindStyleable(Context context, AttributeSet attrs){
        // 获取属性值的存储数组
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SCUIlineTextLeftAndRight);

        // getString gives null when an attribute is absent, and such a null is passed to the
        // TextView unchanged.
        leftText = ta.getString(R.styleable.SCUIlineTextLeftAndRight_leftText);
        rightText = ta.getString(R.styleable.SCUIlineTextLeftAndRight_rightText);

        // 回收TypedArray实例
        ta.recycle();
    }

    private void bindView(final Context context){
        LayoutInflater.from(context).inflate(R.layout.linetext_lr, this);
        left_text = (TextView) findViewById(R.id.left_text);
        right_text = (TextView) findViewById(R.id.right_text);
    }

    private void setImg(ImageView img, Drawable drawable){
        img.setVisibility(drawable != null ? VISIBLE : GONE);
        img.setImageDrawable(drawable);
    }

    /**
     * Requires a non-null TextView; the constructor calls it only after bindView has assigned the
     * fields.
     */
    public void setText(TextView tv,String str){
        tv.setText(str);
    }

    public void setLeftText(String str){
        if(null != left_text){
            left_text.setText(str);
        }
    }

    public void setRightText(String str){
        if(null != right_text){
            right_text.setText(str);
        }
    }
}
