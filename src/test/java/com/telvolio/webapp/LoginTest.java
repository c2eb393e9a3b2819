/*
 * Drives the login bridge from JSON and from a login URL. Malformed or incomplete input and a
 * missing WeChat client each give a toast. The QQ and Weibo flows fail to start but still finish
 * when the test calls their recorded listeners with a result.
 */
package com.telvolio.webapp;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.telvolio.webapp.browser.Browser;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void loginChecksItsJsonAndWechatIsMissing() throws Exception {
        Browser b = page(openMain()).getBrowser();
        // The checks run in this order: missing platform, missing both forward URL and callback,
        // unparsable JSON, then WeChat not installed.
        js(b, "login", "{\"forwardurl\":\"http://f/\"}");
        assertEquals("登录平台不能为空！", toast());
        js(b, "login", "{\"platform\":\"QQ\"}");
        assertEquals("登录成功后跳转地址与登录成功后回调的js函数不能同时为空！", toast());
        js(b, "login", "{bad");
        assertEquals("登录数据格式错误！", toast());
        js(b, "login", "{\"platform\":\"WEIXIN\",\"callbackMethod\":\"cb\"}");
        assertEquals("您还未安装微信客户端", toast());
    }

    @Test
    public void qqLoginFromUrlErrorsThenCompletedLoadsForwardUrl() throws Exception {
        Browser b = page(openMain()).getBrowser();
        String login = "http://local/login?platform=qq&forwardurl=http://f/platform?a=1";
        assertTrue(fire(b, login));
        idle(100);
        assertEquals("QQ登录失败：QQ not installed", toast());
        // Completing through the listener the QQ login left sends the page to the forward URL with
        // the profile appended. That URL already has ?a=1, so the fields follow with &, and the
        // space in "A B" is form-encoded as +.
        Tencent.lastListener.onComplete(new JSONObject("{\"openid\":\"OID\",\"nickname\":\"A B\"}"));
        assertTrue(loaded(b).startsWith("http://f/platform?a=1&platform=QQ&openid=OID&"));
        assertTrue(loaded(b).contains("&nickname=A+B&"));
        // An empty platform in the URL is still reported as handled.
        assertTrue(fire(b, "http://local/login?platform=&forwardurl=http://f/"));
    }

    @Test
    public void weiboLoginCompletedCallsThePage() throws Exception {
        Browser b = page(openMain()).getBrowser();
        js(b, "login", "{\"platform\":\"SINA\",\"callbackMethod\":\"onLogin\"}");
        assertEquals("微博登录失败：Weibo not installed", toast());
        Bundle answer = new Bundle();
        answer.putString("uid", "U1");
        SsoHandler.lastListener.onComplete(answer);
        idle(100);
        // The callback argument is a quoted JSON string. Wrapping it in brackets parses it as a
        // one-element array, whose string is then parsed as the profile.
        JSONObject f = new JSONObject(new JSONArray(loaded(b).replaceFirst("javascript:onLogin\\((.*)\\)", "[$1]")).getString(0));
        assertEquals("SINA U1 U1", f.get("platform") + " " + f.get("openid") + " " + f.get("uid"));
    }
}
