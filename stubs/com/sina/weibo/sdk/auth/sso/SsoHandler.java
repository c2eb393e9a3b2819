// Stand-in for the Weibo SDK (not served by any registry): Weibo sign-in answers like a phone without the
// Weibo app (onWeiboException). The listener is kept in lastListener, so that only a test's own call can
// complete a sign-in.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    /** Listener of the last authorize call. */
    public static WeiboAuthListener lastListener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        lastListener = listener;
        listener.onWeiboException(new WeiboException("Weibo not installed"));
    }

    /** Hands the Weibo app's activity result on; none is ever pending here, so it does nothing. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
