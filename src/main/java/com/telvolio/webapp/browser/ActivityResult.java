/*
 * Request codes other than Browser.FILECHOOSER_RESULTCODE are ignored. Otherwise whichever pending
 * upload callback is set gets the result, in the single-Uri form or the array form, and each is
 * cleared after use so it is answered only once.
 */
package com.telvolio.webapp.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 把文件选择器（Browser.FILECHOOSER_RESULTCODE）的结果交给页面正在等待的回调。
 * 回调由BrowserChromeClient存放在Browser的mUploadMessage/mUploadCallback中，
 * BrowserChromeClient创建时通过setBrowser登记所属的Browser。
 */
public class ActivityResult {

    private Browser mBrowser;

    /**
     * The context argument is not stored.
     */
    public ActivityResult(Context context) {
    }

    void setBrowser(Browser browser) {
        mBrowser = browser;
    }

    public void run(int requestCode, int resultCode, Intent data) {
        if (requestCode != Browser.FILECHOOSER_RESULTCODE) {
            return;
        }
        // 取消或没有数据时回传null，页面的选择框随之结束
        Uri result = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        if (mBrowser.mUploadMessage != null) {
            mBrowser.mUploadMessage.onReceiveValue(result);
            // Clearing the field stops a later result from reaching a callback that has already
            // received its value.
            mBrowser.mUploadMessage = null;
        }
        if (mBrowser.mUploadCallback != null) {
            // The array form receives a one-element array, or null when nothing was chosen.
            mBrowser.mUploadCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            mBrowser.mUploadCallback = null;
        }
    }
}
