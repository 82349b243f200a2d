/*
 * Custom action bar that inflates a layout with left and right image and text slots plus a middle
 * text, configured from XML attributes. The constructor reads the attributes and inflates and
 * looks up the child views. It then hides each image without a drawable and each text without
 * content, and applies the text and background colours. Text sizes from the attributes are kept
 * but only applied when setTextSize is called. Click listeners attach only to slots visible at the
 * moment of the call, so text and images should be set first.
 */
package com.galvomex.daycarprotect.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvomex.daycarprotect.R;

public class SCUIActionBar extends RelativeLayout{

    private ImageView left_img;
    private TextView left_text;

    private ImageView right_img;
    private TextView right_text;

    private TextView middle_text;

    private String leftText;
    private String rightText;
    private String middleText;

    private float leftAndRightTextSize;
    private float middleTextSize;
    private int rlBgColor;
    private int textColor;
    private RelativeLayout rl;
    private Drawable leftImg;
    private Drawable rightImg;

    public SCUIActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        bindStyleable(context,  attrs);
        bindView(context);

        setImg(left_img, leftImg);
        setImg(right_img, rightImg);
        setText(left_text,leftText);
        setText(middle_text,middleText);
        setText(right_text,rightText);

        setColor();
    }

    private void bindStyleable(Context context,AttributeSet attrs){
        // 获取属性值的存储数组
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SCUIActionBar);
        leftImg = ta.getDrawable(R.styleable.SCUIActionBar_leftImg);
        rightImg = ta.getDrawable(R.styleable.SCUIActionBar_rightImg);
        leftText = ta.getString(R.styleable.SCUIActionBar_leftText);
        middleText = ta.getString(R.styleable.SCUIActionBar_middleText);
        rightText = ta.getString(R.styleable.SCUIActionBar_rightText);
        // Unset colours fall back to the color_pagebg resource for the background and to white for
        // the text.
        rlBgColor = ta.getColor(R.styleable.SCUIActionBar_rlBgColor,context.getResources().getColor(R.color.color_pagebg));
        textColor = ta.getColor(R.styleable.SCUIActionBar_textColor, Color.WHITE);
        // getDimension returns these defaults as given, and setTextSize applies them as pixels, so
        // an absent attribute means 15 px and 18 px rather than scaled units.
        leftAndRightTextSize = ta.getDimension(R.styleable.SCUIActionBar_leftAndRightTextSize, 15);
        middleTextSize = ta.getDimension(R.styleable.SCUIActionBar_middleTextSize,18);
        // 回收TypedArray实例
        ta.recycle();
    }

    private void bindView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.action_bar_view, this);
        rl = (RelativeLayout) findViewById(R.id.rl);
        left_img = (ImageView) findViewById(R.id.left_img);
        right_img = (ImageView) findViewById(R.id.right_img);
        left_text = (TextView) findViewById(R.id.left_text);
        middle_text = (TextView) findViewById(R.id.middle_text);
        right_text = (TextView) findViewById(R.id.right_text);
    }

    private void setImg(ImageView img, Drawable drawable){
        img.setVisibility(drawable != null ? VISIBLE : GONE);
        img.setImageDrawable(drawable);
    }

    public void setText(TextView tv,String str){
        // An empty or null string hides the TextView, so a slot left blank in XML takes no space
        // in the bar.
        tv.setVisibility(TextUtils.isEmpty(str) ? GONE : VISIBLE);
        tv.setText(str);
    }

    public void setColor(){
        if(null != left_text){
            left_text.setTextColor(textColor);
        }

        if(null != right_text){
            right_text.setTextColor(textColor);
        }

        if(null != middle_text){
            middle_text.setTextColor(textColor);
        }

        if(null != rl){
            rl.setBackgroundColor(rlBgColor);
        }
    }

    /**
     * Must be called explicitly; the constructor never calls it, so until then the views keep
     * their existing sizes.
     */
    public void setTextSize(){
        middle_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSize);

        left_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftAndRightTextSize);
        right_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftAndRightTextSize);
    }

    public void setLeftClickListener(OnClickListener clickListener){
        // A listener is set only on views visible now; a view hidden here and shown later through
        // setLeftText stays without the listener.
        if(left_img.getVisibility() == VISIBLE){
            left_img.setOnClickListener(clickListener);
        }
        if(left_text.getVisibility() == VISIBLE){
            left_text.setOnClickListener(clickListener);
        }
    }

    public void setRightClickListener(OnClickListener clickListener){
        if(right_img.getVisibility() == VISIBLE){
            right_img.setOnClickListener(clickListener);
        }
        if(right_text.getVisibility() == VISIBLE){
            right_text.setOnClickListener(clickListener);
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE and applies it to both
     * right views.
     */
    public void setRightVisible(int visible){
        right_text.setVisibility(visible);
        right_img.setVisibility(visible);
    }

    public void setMiddleText(String str){
        if(null != middle_text){
            // Forces the view visible even for an empty string, unlike setText, which hides empty
            // text.
            middle_text.setVisibility(VISIBLE);
            middle_text.setText(str);
        }
    }

    public void setLeftText(String str){
        if(null != left_text){
            left_text.setVisibility(VISIBLE);
            left_text.setText(str);
        }
    }

    public void setRightText(String str){
        if(null != right_text){
            right_text.setVisibility(VISIBLE);
            right_text.setText(str);
        }
    }
}
