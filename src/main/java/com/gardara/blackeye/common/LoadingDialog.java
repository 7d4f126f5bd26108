/*
 * Builds a progress dialog entirely in code: a vertical layout with a rounded, translucent black
 * background, an indeterminate spinner and a white caption. Sizes are given in dp and multiplied
 * by the screen density, so the padding of 20 becomes 60 pixels on a density-3 screen. Each call
 * returns a new Dialog that is not yet shown; the caller shows and dismisses it.
 */
package com.gardara.blackeye.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框: 一个转圈的进度条和"加载中..."。点对话框外面不会关闭, 返回键可以关闭。
 */
public class LoadingDialog {

    public static Dialog createLoadingDialog(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // An alpha of 200 out of 255 leaves the black about 78 percent opaque, so the content
        // behind shows faintly.
        background.setColor(Color.argb(200, 0, 0, 0));
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tv_tip = new TextView(context);
        tv_tip.setText("加载中...");
        tv_tip.setTextColor(Color.WHITE);
        tv_tip.setPadding(0, (int) (10 * density), 0, 0);
        layout.addView(tv_tip, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView; Android rejects it once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // The window's own background is made transparent so that only the rounded layout is
            // drawn, without a rectangular frame around it.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }
}
