/*
 * Chrome client for the WebView inside Browser. It forwards page titles and load progress to
 * Browser's listener lists, and opens a system file chooser when a page asks for a file. It also
 * shows fullscreen video inside a host FrameLayout and allows geolocation requests. For a file
 * request it stores the page's callback on Browser and starts an activity for result from the
 * context, which must therefore be an Activity; the answer comes back through ActivityResult.run.
 */
package com.telvolio.webapp.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class BrowserChromeClient extends WebChromeClient {

    private final Browser mBrowser;
    private final Context mContext;
    private FrameLayout mVideoFullView;
    private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;

    public BrowserChromeClient(Browser browser, FrameLayout videoFullView) {
        mBrowser = browser;
        mContext = mBrowser.getContext();
        mVideoFullView = videoFullView;
        // 文件选择的结果经由browser.activityResult送回本Browser
        mBrowser.activityResult.setBrowser(mBrowser);
    }

    public void setVideoFullView(FrameLayout videoFullView) {
        mVideoFullView = videoFullView;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Every registered title listener is called in order with this browser's context.
        mBrowser.receivedTitleListeners.run(mContext, mBrowser, title);
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        mBrowser.pageProgressListeners.run(mContext, mBrowser, progress);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Older single-file path: the capture argument is ignored, and acceptType sets the
        // chooser's MIME type.
        mBrowser.mUploadMessage = uploadMsg;
        openChooser(acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Newer path: only the first accepted type is used, and returning true tells the WebView
        // that the callback will be answered.
        mBrowser.mUploadCallback = filePathCallback;
        String[] types = fileChooserParams.getAcceptTypes();
        openChooser(types != null && types.length > 0 ? types[0] : null);
        return true;
    }

    /**
     * 结果经宿主Activity的onActivityResult到达browser.activityResult.run
     */
    private void openChooser(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        ((Activity) mContext).startActivityForResult(Intent.createChooser(intent, "选择文件"), Browser.FILECHOOSER_RESULTCODE);
    }

    /**
     * 全屏播放视频：视频View放入宿主的FrameLayout
     */
    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        mCustomViewCallback = callback;
        // The video view goes into the host frame, which is made visible; the callback is kept so
        // onHideCustomView can report the exit.
        mVideoFullView.addView(view);
        mVideoFullView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        // Without a saved callback no video is fullscreen, so there is nothing to remove.
        if (mCustomViewCallback == null) {
            return;
        }
        mVideoFullView.removeAllViews();
        mVideoFullView.setVisibility(View.GONE);
        // onCustomViewHidden tells the WebView that the fullscreen view is gone; the callback is
        // then dropped, so a second hide call returns early.
        mCustomViewCallback.onCustomViewHidden();
        mCustomViewCallback = null;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        // Allows location for the requesting origin without retaining the decision, so the next
        // request from that origin comes through this method again.
        callback.invoke(origin, true, false);
    }
}
