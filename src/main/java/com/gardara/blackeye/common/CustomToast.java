/*
 * Shows a short or long toast, chosen from a duration in milliseconds, and does nothing when the
 * context is null.
 */
package com.gardara.blackeye.common;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示: 显示时长超过 2000 毫秒时用长提示, 否则用短提示。
 */
public class CustomToast {

    public static void showToast(Context context, String text, int duration) {
        if (context == null) {
            return;
        }
        // The test is strict: 2000 gives LENGTH_SHORT and 2001 gives LENGTH_LONG.
        Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
