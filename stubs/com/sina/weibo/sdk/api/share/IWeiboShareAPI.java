// Stand-in for the Weibo SDK (not served by any registry): the app's handle on Weibo sharing.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    /** Through the Weibo app; false when it could not be handed over. */
    boolean sendRequest(Activity activity, BaseRequest request);

    /** Through the web, signed in with the token or else through authInfo; listener hears the outcome. */
    boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener);

    /** Hands an answer of the Weibo app in intent to handler; false when intent holds none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
