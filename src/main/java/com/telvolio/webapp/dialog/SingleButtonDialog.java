/*
 * One-button version of CustomDialog: its cancel listener is always null, and show joins up to
 * three lines into the message before calling showSingle.
 */
package com.telvolio.webapp.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

/**
 * 只有一个按钮的提示框（更新接口返回错误时使用）：内容、网址、签名各占一行，空的不显示。
 * 按钮监听为null时点击只关闭对话框。
 */
public class SingleButtonDialog extends CustomDialog {

    public SingleButtonDialog(Context context, String message, View.OnClickListener listener) {
        super(context, message, null, listener);
    }

    public void show(String title, String message, String site, String sign, String buttonText) {
        StringBuilder text = new StringBuilder();
        for (String line : new String[]{message, site, sign}) {
            if (!TextUtils.isEmpty(line)) {
                // A newline goes before every non-empty line except the first one: message empty,
                // site "a" and sign "b" give "a\nb".
                text.append(text.length() > 0 ? "\n" : "").append(line);
            }
        }
        showSingle(title, buttonText, text.toString());
    }
}
