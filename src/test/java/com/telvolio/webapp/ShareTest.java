/*
 * Tests the share bottom sheet and what each platform tile does with the item. A bridge call opens
 * a BottomSheetDialog, and tap(label) lays out its grid so the tiles exist, clicks the named one
 * and returns every tile name in order. Results are read from static fields the share code fills
 * on the SDK classes, such as WXAPIFactory.lastReq, Tencent.lastListener and
 * WeiboShareSDK.lastRequest, and from the shareCallback URL loaded into the page, where '1'
 * follows success and '0' a failure or cancel.
 */
package com.telvolio.webapp;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.sina.weibo.sdk.api.share.*;
import com.sina.weibo.sdk.exception.WeiboException;
import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.manage.ShareManage;
import com.tencent.mm.sdk.modelmsg.*;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ShareTest extends AppTest {
    /**
     * A complete share item; its content and targetUrl reappear in the Weibo actionUrl checked
     * below.
     */
    private static final String ITEM = "{\"title\":\"T\",\"content\":\"C\",\"targetUrl\":\"http://t/\"}";
    private Browser b;

    @Before
    public void open() {
        b = page(openMain()).getBrowser();
    }

    /** Opens the sheet by a bridge method and taps the tile named label; returns the tile names. */
    private String tap(String method, String json, String label) throws Exception {
        js(b, method, json);
        return tap(label);
    }

    private String tap(String label) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        RecyclerView grid = sheet.findViewById(R.id.mRlv);
        // 1080 | (1 << 30) is an EXACTLY width spec of 1080 px, and 0 an UNSPECIFIED height; the
        // grid has no child tiles until it is measured and laid out.
        grid.measure(1080 | (1 << 30), 0);
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            Button tile = grid.getChildAt(i).findViewById(R.id.mBtn);
            // ArrayList.add always returns true, so every name is recorded and only the tile whose
            // text equals label is clicked.
            if (names.add(tile.getText().toString()) && label.equals(tile.getText().toString())) tile.performClick();
        }
        idle(100);
        // Whatever tile was clicked, the sheet must be closed once the looper has run.
        assertFalse(sheet.isShowing());
        return names.toString();
    }

    @Test
    public void sheetShowsConfiguredPlatformsCopiesUrlAndQqAnswersThePage() throws Exception {
        assertEquals("[发送给朋友, 微信朋友圈, QQ好友, QQ空间, 新浪微博, 复制当前链接]", tap("share", ITEM, "复制当前链接"));
        // Copying takes the URL of the page now shown, the first tab.
        assertEquals("http://localhost:8089/index.html?tab=1", clip());
        tap("share", ITEM, "QQ好友");
        // The QQ friend tile reports failure at once, then a later onComplete from the saved
        // listener answers '1'.
        assertEquals("分享失败", toast());
        assertEquals("javascript:shareCallback('0')", loaded(b));
        Tencent.lastListener.onComplete(new JSONObject("{\"ret\":0}"));
        assertEquals("javascript:shareCallback('1')", loaded(b));
        // Cleared so the QQ space tap below must record a listener of its own.
        Tencent.lastListener = null;
        tap("share", ITEM, "QQ空间");
        Tencent.lastListener.onCancel();
        assertEquals("javascript:shareCallback('0')", loaded(b));
    }

    private SendMessageToWX.Req wechat(String method, String json, String label) throws Exception {
        // Cleared so until waits for the request from this tap; until's result is not checked, so
        // a missing request shows up as null.
        WXAPIFactory.lastReq = null;
        tap(method, json, label);
        until(() -> WXAPIFactory.lastReq != null);
        return (SendMessageToWX.Req) WXAPIFactory.lastReq;
    }

    @Test
    public void wechatTilesSendLinkToChatOrMomentsAndImageAsImage() throws Exception {
        SendMessageToWX.Req req = wechat("share", ITEM, "发送给朋友");
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://t/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, wechat("share", ITEM, "微信朋友圈").scene);
        // serve() runs before the image share, whose image URL points at localhost:8089.
        serve();
        req = wechat("shareImage", "{\"imageurl\":\"http://localhost:8089/ad.png\"}", "发送给朋友");
        assertNotNull(((WXImageObject) req.message.mediaObject).bitmap);
    }

    @Test
    public void weiboWebShareOutcomesReachThePage() throws Exception {
        tap("share", ITEM, "新浪微博");
        SendMultiMessageToWeiboRequest req = (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest;
        // The web share puts content, a newline and the target URL into actionUrl.
        assertEquals("C\nhttp://t/", req.multiMessage.mediaObject.actionUrl);
        WeiboShareSDK.lastListener.onWeiboException(new WeiboException("no"));
        assertEquals("javascript:shareCallback('0')", loaded(b));
        WeiboShareSDK.lastListener.onComplete(new Bundle());
        assertEquals("javascript:shareCallback('1')", loaded(b));
    }

    @Test
    public void weiboAppShareAttachesTheImageAt120Pixels() throws Exception {
        // The sheet is opened with the original API in place; the wrap applies from the tile tap
        // on.
        js(b, "share", ITEM);
        IWeiboShareAPI stub = ShareManage.mIWeiboShareAPI;
        // The proxy reports the Weibo app as installed and forwards every other call to the saved
        // API.
        ShareManage.mIWeiboShareAPI = (IWeiboShareAPI) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IWeiboShareAPI.class},
                (proxy, method, args) -> method.getName().equals("isWeiboAppInstalled") || (boolean) method.invoke(stub, args));
        WeiboShareSDK.lastRequest = null;
        tap("新浪微博");
        assertTrue(until(() -> WeiboShareSDK.lastRequest != null));
        byte[] image = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage.imageObject.imageData;
        // The attached image data must decode to a bitmap 120 pixels wide.
        assertEquals(120, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
    }

    @Test
    public void shareMethodsCheckTheirJson() throws Exception {
        js(b, "share", "{\"title\":\"T\"}");
        assertEquals("分享内容不能为空！", toast());
        js(b, "share", "{\"content\":\"C\"}");
        assertEquals("分享标题不能为空！", toast());
        js(b, "share", "{bad");
        assertEquals("分享数据格式错误！", toast());
        js(b, "shareImage", "{}");
        assertEquals("分享图片不能为空！", toast());
        js(b, "shareImage", "{\"imageurl\":\"http://localhost:8089/none.png\"}");
        assertEquals("图片地址有误，请重新尝试！", toast());
        // shareCutImage opens the same sheet, and tapping the copy tile closes it.
        tap("shareCutImage", ITEM, "复制当前链接");
    }
}
