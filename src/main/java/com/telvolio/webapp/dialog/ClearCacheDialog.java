/*
 * Dialog without a title, built in code, showing a spinner next to text saying the cache is being
 * cleared. It has no buttons or handlers of its own.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 清除缓存时显示的等待框
 */
public class ClearCacheDialog extends Dialog {

    public ClearCacheDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before setContentView, which is why it is the first
        // step.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels; at density 3 the padding is 48 pixels.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        root.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("正在清除缓存...");
        text.setTextColor(Color.DKGRAY);
        text.setPadding(pad, 0, 0, 0);
        root.addView(text);
        setContentView(root);
    }
}
