/*
 * Starts third-party sign-in with QQ, WeChat or Weibo through their SDKs and reports the outcome
 * to an onLoginListener. A single shared instance holds the context last passed to getInstance and
 * the per-platform clients that the add*Platform methods create. login picks a branch by the
 * platform string and uses those clients, so the matching add call has to come before login. QQ
 * and Weibo results arrive in SDK callbacks and become a map of every returned field plus an id.
 * The WeChat branch only sends the authorization request and reports failures to send it.
 */
package com.telvolio.webapp.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 第三方登录（QQ、微信、新浪微博）。先 add*Platform，再 login。
 */
public class LoginManage {
    private static LoginManage mInstance;
    /** 微博授权回调需要在 MainActivity.onActivityResult 中调用 authorizeCallBack */
    public static SsoHandler mSsoHandler;
    private Context mContext;
    /**
     * Set by addQQPlatform, which must run before a QQ login.
     */
    private Tencent mTencent;
    /**
     * Set and registered by addWXPlatform, which must run before a WeChat login.
     */
    private IWXAPI mIWXAPI;
    private String sinaAppKey;

    private LoginManage(Context context) {
        mContext = context;
    }

    /** login 会把 context 转成 Activity，所以总是保存最近一次传入的 context */
    public static LoginManage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LoginManage(context);
        }
        mInstance.mContext = context;
        return mInstance;
    }

    public LoginManage addQQPlatform(String appId, String appSecret) {
        mTencent = Tencent.createInstance(appId, mContext.getApplicationContext());
        return this;
    }

    public LoginManage addWXPlatform(String appId, String appSecret) {
        mIWXAPI = WXAPIFactory.createWXAPI(mContext, appId, true);
        // The app id is registered right after the client is created, before any sendReq in login.
        mIWXAPI.registerApp(appId);
        return this;
    }

    public LoginManage addSinaPlatform(String appKey) {
        sinaAppKey = appKey;
        return this;
    }

    /**
     * @param platform "QQ"、"WEIXIN"，其他为新浪微博
     */
    public void login(String platform, final onLoginListener listener) {
        // Matching ignores case, so "qq" also selects QQ; any other string, null included, that is
        // neither QQ nor WEIXIN goes to the Weibo branch.
        if ("QQ".equalsIgnoreCase(platform)) {
            // The cast requires the context last given to getInstance to be an Activity; otherwise
            // it throws ClassCastException.
            mTencent.login((Activity) mContext, "all", new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    try {
                        // The SDK result is rebuilt as JSON from its string form and every
                        // top-level key is copied into the map; if there is no "openid" key,
                        // getString throws and the catch reports a failure instead of a success.
                        JSONObject json = new JSONObject(o.toString());
                        Map<String, Object> map = new HashMap<>();
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            map.put(key, json.get(key));
                        }
                        listener.loginSuccess(200, SHARE_MEDIA.QQ, json.getString("openid"), map);
                    } catch (JSONException e) {
                        listener.loginError("QQ登录失败");
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    listener.loginError("QQ登录失败：" + uiError.errorMessage);
                }

                @Override
                public void onCancel() {
                    listener.loginError("取消登录");
                }
            });
        } else if ("WEIXIN".equalsIgnoreCase(platform)) {
            // Without the WeChat app no request can be sent, so the listener gets an error and
            // login returns at once.
            if (!mIWXAPI.isWXAppInstalled()) {
                listener.loginError("您还未安装微信客户端");
                return;
            }
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login";
            // False means the request did not reach WeChat; when sendReq returns true, this method
            // reports nothing to the listener.
            if (!mIWXAPI.sendReq(req)) {
                listener.loginError("微信登录失败");
            }
        } else {
            AuthInfo authInfo = new AuthInfo(mContext, sinaAppKey, "http://sns.whalecloud.com/sina2/callback",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            // The shared handler is replaced on every Weibo login, so the static field refers to
            // the latest attempt.
            mSsoHandler = new SsoHandler((Activity) mContext, authInfo);
            mSsoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle bundle) {
                    // The parsed token is stored through AccessTokenKeeper before the listener is
                    // told, and its uid is reported as the openId; every bundle entry is also
                    // copied into the map.
                    Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(mContext, token);
                    Map<String, Object> map = new HashMap<>();
                    for (String key : bundle.keySet()) {
                        map.put(key, bundle.get(key));
                    }
                    listener.loginSuccess(200, SHARE_MEDIA.SINA, token.getUid(), map);
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    listener.loginError("微博登录失败：" + e.getMessage());
                }

                @Override
                public void onCancel() {
                    listener.loginError("取消登录");
                }
            });
        }
    }

    /**
     * Callback for login outcomes; a cancellation is also reported through loginError, with its
     * own message.
     */
    public interface onLoginListener {
        void loginError(String error);

        void loginSuccess(int statusCode, SHARE_MEDIA share_media, String openId, Map<String, Object> map);
    }
}
