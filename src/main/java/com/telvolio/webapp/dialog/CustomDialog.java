/*
 * Dialog built in code with an optional title, a message and two equal-width buttons, cancel on
 * the left and ok on the right. The constructors set the message and the button listeners. The
 * show overloads set the title, message and button texts before showing, and showSingle hides the
 * cancel button afterwards. Every path ends in show(), which sets the window width to four fifths
 * of the screen.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用的提示框：标题、内容、取消/确定两个按钮。按钮监听为null时点击只关闭对话框。
 */
public class CustomDialog extends Dialog {

    private final TextView mTitle;
    private final TextView mMessage;
    private final TextView mCancel;
    private final TextView mOk;

    public CustomDialog(Context context, String message, String leftBtnText, String rightBtnText,
                        View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // Layout is delegated to the four-argument constructor, and then the default button texts
        // are replaced.
        this(context, message, leftListener, rightListener);
        mCancel.setText(leftBtnText);
        mOk.setText(rightBtnText);
    }

    public CustomDialog(Context context, String message, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        mTitle = text(context, 18, Color.BLACK);
        mTitle.setPadding(pad, pad, pad, pad / 2);
        // The title stays hidden until a show overload that takes a title is used.
        mTitle.setVisibility(View.GONE);
        mMessage = text(context, 16, Color.DKGRAY);
        mMessage.setPadding(pad, pad, pad, pad);
        mMessage.setText(message);
        LinearLayout buttons = new LinearLayout(context);
        mCancel = button(context, buttons, "取消", cancelListener);
        mOk = button(context, buttons, "确定", okListener);
        root.addView(mTitle);
        root.addView(mMessage);
        root.addView(buttons);
        setContentView(root);
    }

    private TextView text(Context context, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        return tv;
    }

    private TextView button(Context context, LinearLayout parent, String text, final View.OnClickListener listener) {
        TextView tv = text(context, 16, Color.parseColor("#1E88E5"));
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, dp(12), 0, dp(12));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the button a plain close button; a non-null listener must
                // dismiss the dialog itself if it wants it closed.
                if (listener == null) {
                    dismiss();
                } else {
                    listener.onClick(v);
                }
            }
        });
        // Width 0 with weight 1 gives each visible button an equal share of the row.
        parent.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return tv;
    }

    private int dp(int value) {
        // Converts dp to pixels by display density, truncating: 12 dp at density 2.75 becomes 33
        // pixels.
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    @Override
    public void show() {
        super.show();
        // Sizing runs inside show, so every show path, including plain show(), gets the
        // four-fifths width.
        resetSize();
    }

    /**
     * 标题代替构造时传入的内容
     */
    public void show(String title, String cancelText, String okText) {
        // The null message hides the message view, so only the title and the buttons appear.
        show(title, cancelText, okText, null);
    }

    public void show(String title, String cancelText, String okText, String message) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        mMessage.setText(message);
        // An empty message hides its view instead of leaving a blank padded row.
        mMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        mCancel.setText(cancelText);
        // The cancel button is made visible again here, which undoes an earlier showSingle on the
        // same dialog.
        mCancel.setVisibility(View.VISIBLE);
        mOk.setText(okText);
        show();
    }

    /**
     * 强制更新：只有一个"马上更新"按钮
     */
    public void showForceUpdate(String message) {
        showSingle("发现最新版本", "马上更新", message);
    }

    /**
     * 只显示确定按钮
     */
    protected void showSingle(String title, String okText, String message) {
        show(title, null, okText, message);
        // The button is hidden after show has run, so this overrides the visibility that show just
        // set.
        mCancel.setVisibility(View.GONE);
    }

    /**
     * 按当前屏幕宽度重设对话框宽度（旋转屏幕后调用）
     */
    public void resetSize() {
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        // Example: a screen 1080 pixels wide gives an 864-pixel dialog, and the height follows the
        // content.
        getWindow().setLayout(width * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
