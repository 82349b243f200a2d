/*
 * Wraps a title-less Dialog that shows an indeterminate ProgressBar above a TextView, all built in
 * the constructor. setText changes the label of that same dialog, and show and dismiss toggle it,
 * so one instance can be reused.
 */
package com.galvomex.daycarprotect.view.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner above a line of text, built in code.
 */
public class KyLoadingBuilder {

    private final Dialog dialog;
    private final TextView textView;

    public KyLoadingBuilder(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside do not close it. setCancelable is left at its default, so the back key
        // still can.
        dialog.setCanceledOnTouchOutside(false);

        // 20 dp in pixels, used as the layout padding. The text's top gap below is half of it, 10
        // dp.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);

        textView = new TextView(context);
        textView.setText("请稍后");
        textView.setPadding(0, padding / 2, 0, 0);
        layout.addView(textView);

        dialog.setContentView(layout);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Checks isShowing first, so a dismiss on a dialog that is not showing does nothing.
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
