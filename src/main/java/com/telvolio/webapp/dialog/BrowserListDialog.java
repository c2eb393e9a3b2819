/*
 * Dialog that lists installed browsers by label, as returned by Utils.allBrowser. Tapping one
 * opens the stored URL with an ACTION_VIEW intent limited to that browser's package.
 */
package com.telvolio.webapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.telvolio.webapp.utils.Utils;

import java.util.List;

/**
 * 列出已安装的浏览器，用选中的浏览器打开url
 */
public class BrowserListDialog extends DialogFragment {

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list is final so the click handler can map the tapped index back to its ResolveInfo;
        // names and browsers share the same indices.
        final List<ResolveInfo> browsers = Utils.allBrowser(getActivity());
        PackageManager pm = getActivity().getPackageManager();
        String[] names = new String[browsers.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = browsers.get(i).loadLabel(pm).toString();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("选择浏览器");
        // When no browser is found, a message is set so the dialog is not left blank.
        if (names.length == 0) {
            builder.setMessage("您的手机没有安装浏览器");
        }
        // url 在点击时读取，setUrl 可以晚于 show 执行
        return builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // setPackage limits the intent to the chosen browser, so the system does not show
                // its own app chooser.
                intent.setPackage(browsers.get(which).activityInfo.packageName);
                startActivity(intent);
                dismiss();
            }
        }).create();
    }
}
