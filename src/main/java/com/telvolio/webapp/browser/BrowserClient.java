/*
 * WebViewClient for Browser that decides how each navigation is handled. Command URLs go to the
 * OverrideUrlUtils handlers, caching is switched according to whether the target is the browser's
 * original URL, and non-http/file schemes go to external apps when resource flags allow it. Page
 * start, finish and error events are relayed to the Browser's listener lists, which WebActivity
 * fills. On finish, injected JavaScript reports the page description, charset and any QR callback
 * to the local_telvolio_obj interface.
 */
package com.telvolio.webapp.browser;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.Utils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BrowserClient extends WebViewClient {

    private final Browser mBrowser;
    private final Context mContext;

    public BrowserClient(Browser browser) {
        mBrowser = browser;
        mContext = mBrowser.getContext();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // The handlers are tried in order and the first one returning true claims the URL;
        // returning true stops the WebView from loading it.
        L.d(url);
        // http://local/... 命令与 tel:/sms: 交给 OverrideUrlUtils 处理
        if (OverrideUrlUtils.share(mContext, mBrowser, url) || OverrideUrlUtils.login(mContext, view, url)
                || OverrideUrlUtils.pay(mContext, view, url) || OverrideUrlUtils.cleanCache(mContext, url, view)
                || OverrideUrlUtils.qrcoder(mContext, url) || OverrideUrlUtils.tel(mContext, url)
                || OverrideUrlUtils.sms(mContext, url) || OverrideUrlUtils.openDownLoadManageActivity(mContext, url, view)
                || OverrideUrlUtils.playAudio(mContext, url)) {
            return true;
        }
        // Caching is on only when the target equals the browser's original URL or the view's
        // original URL; the other two branches both turn it off and differ only in their log text.
        if (url.equals(mBrowser.getmOriginalUrl()) || url.equals(view.getOriginalUrl())) {
            mBrowser.cacheControl(true);
        } else if (view.getOriginalUrl() != null && view.getOriginalUrl().equals(mBrowser.getmOriginalUrl()) && !(url.equals(view.getOriginalUrl()))) {
            mBrowser.cacheControl(false);
            L.d("从 主url 跳转的 "+"on cache");
        } else {
            L.d("其他 "+"no cache");
            mBrowser.cacheControl(false);
        }



        // This covers non-empty URLs that start with neither "http" (which includes https) nor
        // "file", such as tel-like or app schemes.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("file")) {

            if (mContext.getResources().getBoolean(R.bool.isIntentExternal)){
                // When is_pay is false, the two payment-app schemes listed are swallowed without
                // launching anything.
                if ((!mContext.getResources().getBoolean(R.bool.is_pay)) && (url.contains("alipay://") || url.contains("weixin://"))) {
                    return true;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // 处理一些intent scheme，根据ResolveInfo是否为空进行判断
                PackageManager packageManager = mContext.getPackageManager();
                ResolveInfo resolveInfo = packageManager.resolveActivity(
                        intent, PackageManager.MATCH_DEFAULT_ONLY);

                // Every path in this block returns true, so the WebView never tries to load an
                // unresolvable custom scheme itself.
                if (resolveInfo == null) {
                    // 没有安装该app
                    return true;
                }
                try {
                    mContext.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return true;
                }


            }else {
                // Without isIntentExternal, the user is told that opening third-party apps is not
                // enabled and the URL is dropped.
                Utils.showToast(mContext,"您没有开通打开第三方软件的功能");
                return true;
            }


        }

        // http, https, file and empty URLs fall through to the default handling.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        return super.shouldInterceptRequest(view, url);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        return super.shouldInterceptRequest(view, request);
    }

    private boolean filter(String url) {
        if (url.toLowerCase().contains(".jpg") || url.toLowerCase().contains(".jpeg") || url.toLowerCase().contains(".png")
                || url.toLowerCase().contains(".css") || url.toLowerCase().contains(".js")
                || url.toLowerCase().contains(".woff")) {

            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The view is cast to Browser, so this client only works when it is attached to a Browser.
        mBrowser.pageStartedListeners.run(mContext, (Browser) view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // If automatic image loading is off when a page finishes, it is switched back on.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }
        Browser browser = (Browser) view;
        mBrowser.pageReadyListeners.run(mContext, browser, url);
        // The description is read only for the original URL: descFunction returns the content of
        // the first meta named Description or description, or '' if there is none.
        if (TextUtils.equals(url, mBrowser.getmOriginalUrl())) {
            browser.loadBaseUrl("javascript:function descFunction(){var metas=document.getElementsByTagName('meta');for(i=0;i<metas.length;i++){if(metas[i].getAttribute('name')=='Description'||metas[i].getAttribute('name')=='description'){return metas[i].getAttribute('content');}}return ''}");
            browser.loadBaseUrl("javascript:window.local_telvolio_obj.getDescription(descFunction())");
        }

        // charsetFunction returns whichever comes first, a meta charset attribute or the content
        // of an http-equiv meta, and '' if neither exists.
        browser.loadBaseUrl("javascript:function charsetFunction() {var metas=document.getElementsByTagName('meta'); for(i=0;i<metas.length;i++) { if(metas[i].hasAttribute('charset')){return metas[i].getAttribute('charset');} if(metas[i].hasAttribute('http-equiv')){ return metas[i].getAttribute('content');}}return '';}");
        browser.loadBaseUrl("javascript:window.local_telvolio_obj.getCharset(charsetFunction())");

        // Each function must be defined before it is called in a separate load; hasQRCodeCallback
        // fires only if the page defines a global qrcodeCallback.
        browser.loadBaseUrl("javascript:function checkqrcodeFunction(){if(typeof qrcodeCallback != \"undefined\"){javascript:window.local_telvolio_obj.hasQRCodeCallback()}}");
        browser.loadBaseUrl("javascript:checkqrcodeFunction()");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d("errorCode", "onReceivedError: " + errorCode);
        // Both branches clear the page, hide the view and run the error listeners, which in
        // WebActivity show the error layout.
        switch (errorCode) {
            case 400:
                view.clearView();
                view.setVisibility(View.INVISIBLE);
                mBrowser.pageErrorListeners.run(mContext, (Browser) view, failingUrl);
                break;
            default:
                view.clearView();
                view.setVisibility(View.INVISIBLE);
                mBrowser.pageErrorListeners.run(mContext, (Browser) view, failingUrl);
                break;
        }

    }

    /**
     * Holds the current certificate prompt so its button listeners can dismiss it; each new SSL
     * error replaces it.
     */
    CustomDialog dialog;
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        // The prompt says the site's certificate comes from an unknown authority and asks whether
        // to continue; the first listener cancels the load and the second proceeds with it.
        dialog = new CustomDialog(mContext, "网站安全证书来自未知授权中心\n是否继续", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.cancel();
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.proceed();
                dialog.dismiss();
            }
        });
        dialog.show();


    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onLoadResource(WebView view, String url) {

    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // Sending continueMsg tells the WebView to keep following the redirects.
        continueMsg.sendToTarget();
    }

}
