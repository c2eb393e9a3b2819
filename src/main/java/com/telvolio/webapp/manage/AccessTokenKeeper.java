/*
 * Stores a Weibo access token's uid, token string and expiry time in a private SharedPreferences
 * file, and rebuilds a token from those values. Reading treats an empty or missing token string as
 * nothing stored.
 */
package com.telvolio.webapp.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存/读取微博的 Oauth2AccessToken
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "weibo_access_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null token leaves any stored values unchanged.
        if (token == null) {
            return;
        }
        // apply updates the in-memory preferences at once and writes the file in the background.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_in", token.getExpiresTime())
                .apply();
    }

    /**
     * 没有保存过时返回null
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String token = sp.getString("access_token", "");
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        // A missing uid or expiry falls back to an empty string or to 0.
        return new Oauth2AccessToken(token, sp.getString("uid", ""), sp.getLong("expires_in", 0));
    }
}
