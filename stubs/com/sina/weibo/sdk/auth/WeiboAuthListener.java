// Stand-in for the Weibo SDK (not served by any registry): hears the outcome of a Weibo sign-in or web share.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    /** values holds the OAuth2 fields access_token, uid and expires_in (seconds). */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
