/*
 * Drives MainActivity's payment, push and Weibo-response paths and checks what comes back, either
 * as a javascript: URL loaded into the page Browser or as a toast. Each test gets a freshly opened
 * activity and its Browser from open(). The Weibo test swaps the static
 * ShareManage.mIWeiboShareAPI for a proxy and puts the saved instance back after its loop, because
 * that field is shared by every test in the process.
 */
package com.telvolio.webapp;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.manage.ShareManage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;

public class PayPushTest extends AppTest {
    private MainActivity activity;
    private Browser b;

    @Before
    public void open() {
        activity = openMain();
        b = page(activity).getBrowser();
    }

    @Test
    public void payChecksItsArguments() throws Exception {
        // Each bad call is checked by the toast it raises: an empty payment string, then no
        // paytype, then no callbackMethod, then options that are not valid JSON.
        js(b, "payType", "", "{\"paytype\":\"WEIXIN\",\"callbackMethod\":\"payCb\"}");
        assertEquals("支付所用串不能为空（具体生成方式请参考相关平台的技术文档！", toast());
        js(b, "payType", "{}", "{\"callbackMethod\":\"payCb\"}");
        assertEquals("支付类型不能为空！", toast());
        js(b, "payType", "{}", "{\"paytype\":\"WEIXIN\"}");
        assertEquals("支付完成之后回调方法不能为空！", toast());
        js(b, "payType", "{}", "{bad");
        assertEquals("支付数据格式错误！", toast());
        // A pay URL with an empty query must still be reported as handled.
        assertTrue(fire(b, "http://local/pay?"));
    }

    @Test
    public void wechatAndAlipayAnswerUnpaidToThePageCallback() throws Exception {
        js(b, "payType", "{\"prepayid\":\"p1\"}", "{\"paytype\":\"WEIXIN\",\"callbackMethod\":\"payCb\"}");
        assertEquals("javascript:payCb('-1')", loaded(b));
        // NO_WRAP keeps the Base64 order free of line breaks, which would otherwise end up inside
        // the URL query.
        String order = Base64.encodeToString("app_id=1&biz=2".getBytes(), Base64.NO_WRAP);
        String pay = "http://local/pay?paytype=ALIPAY&forwardurl=" + order + "&callbackMethod=aliCb";
        assertTrue(fire(b, pay));
        // The looper is advanced so posted work runs before the loaded URL is read.
        idle(100);
        assertEquals("javascript:aliCb('-1')", loaded(b));
        MainActivity.jsCallbackMethod = "payCb"; // as while a payment app is open
        // The code extra reaches the callback verbatim as the string '0'.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(MainActivity.PAY_ACTION).putExtra("code", "0"));
        idle(100);
        assertEquals("javascript:payCb('0')", loaded(b));
    }

    @Test
    public void pushBroadcastAndWeiboAnswersReachThePageAndActivity() {
        // The int extra 3 is passed to the named callback as the text '3'.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent(MainActivity.JPUSH_ACTION).putExtra("callback", "pushCb").putExtra("code", 3));
        idle(100);
        assertEquals("javascript:pushCb('3')", loaded(b));
        IWeiboShareAPI kept = ShareManage.mIWeiboShareAPI;
        // The proxy answers every method the same way: it reads errCode from the Intent in
        // args[0], defaulting to -1, calls the IWeiboHandler.Response in args[1] at once, and
        // returns true.
        ShareManage.mIWeiboShareAPI = (IWeiboShareAPI) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IWeiboShareAPI.class}, (proxy, method, args) -> {
                    BaseResponse response = new BaseResponse();
                    response.errCode = ((Intent) args[0]).getIntExtra("errCode", -1);
                    ((IWeiboHandler.Response) args[1]).onResponse(response);
                    return true;
                });
        // Indexed by errCode, so codes 0, 1 and 2 expect these three toasts in turn.
        String[] toasts = {"成功", "取消", "失败"};
        for (int code = 0; code < 3; code++) {
            // Called through ReflectionHelpers so the test does not depend on the method's
            // visibility.
            ReflectionHelpers.callInstanceMethod(activity, "onNewIntent",
                    ClassParameter.from(Intent.class, new Intent().putExtra("errCode", code)));
            assertEquals(toasts[code], toast());
        }
        ShareManage.mIWeiboShareAPI = kept;
    }
}
