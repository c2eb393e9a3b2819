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
 * 只有一个按钮的提示框（更新接口返回错误时使用）。按钮监听为null时点击只关闭对话框。
 */
public class SingleButtonDialog extends Dialog {

    private final TextView mTitle;
    private final TextView mMessage;
    private final TextView mSite;
    private final TextView mSign;
    private final TextView mButton;

    public SingleButtonDialog(Context context, String message, final View.OnClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        mTitle = addText(root, 18, Color.BLACK);
        mMessage = addText(root, 16, Color.DKGRAY);
        mMessage.setText(message);
        mSite = addText(root, 14, Color.GRAY);
        mSign = addText(root, 14, Color.GRAY);
        mButton = addText(root, 16, Color.parseColor("#1E88E5"));
        mButton.setText("确定");
        mButton.setGravity(Gravity.CENTER);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    dismiss();
                } else {
                    listener.onClick(v);
                }
            }
        });
        setContentView(root);
    }

    private TextView addText(LinearLayout parent, int sp, int color) {
        int pad = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        TextView tv = new TextView(getContext());
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setPadding(pad, pad, pad, 0);
        parent.addView(tv);
        return tv;
    }

    public void show(String title, String message, String site, String sign, String buttonText) {
        setText(mTitle, title);
        setText(mMessage, message);
        setText(mSite, site);
        setText(mSign, sign);
        mButton.setText(buttonText);
        show();
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        getWindow().setLayout(width * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 空内容的行不显示
     */
    private void setText(TextView tv, String text) {
        tv.setText(text);
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
