/*
 * Calls the page's JavaScript bridge methods by name on the main screen's browser and checks their
 * effects. It covers orientation, navigation bar and drawer visibility, the clipboard with its
 * toasts, and the device-id permission flow. It also covers push alias and tag registration with
 * its input checks, and the QR scan launch with its callback flags and collected image URLs.
 */
package com.telvolio.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.momo.zxing.activity.CaptureActivity;
import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

public class BridgeTest extends AppTest {

    @Test
    public void pageSetsOrientationBarsMenuAndClipboard() throws Exception {
        MainActivity activity = openMain();
        Browser b = page(activity).getBrowser();
        assertEquals("1", js(b, "getBuild"));
        assertEquals(true, js(b, "openDownLoadFile"));
        // An argument of "2" requests landscape.
        js(b, "setScreenOrientation", "2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        View nav = page(activity).getView().findViewById(R.id.navLayout);
        // "0" hides the navigation bar; an empty argument shows it again.
        js(b, "controlNavigatorLayout", "0");
        assertEquals(View.GONE, nav.getVisibility());
        js(b, "controlNavigatorLayout", "");
        assertEquals(View.VISIBLE, nav.getVisibility());
        js(b, "controlLeftMenuLayout", "1");
        DrawerLayout drawer = activity.findViewById(R.id.id_drawerLayout);
        // The drawer slides under animation, so time is advanced and computeScroll is called once
        // to let it settle before its visibility is read.
        idle(1000);
        drawer.computeScroll();
        assertTrue(drawer.isDrawerVisible(Gravity.START));
        js(b, "copyText", "abc");
        assertEquals("abc", clip());
        assertEquals("已复制到剪切板", toast());
        // With no argument the clipboard receives a page address, here the start page with tab=1.
        js(b, "clipboardManager");
        assertEquals("http://localhost:8089/index.html?tab=1", clip());
    }

    @Test
    public void deviceIdAsksPermissionThenSettingsThenAnswers() throws Exception {
        MainActivity activity = openMain();
        Browser b = page(activity).getBrowser();
        // Without the phone permission, the first call only requests it with code 140. The second
        // call, still ungranted, shows a dialog asking for it. Only after the grant does a third
        // call answer the named callback with the device IMEI.
        js(b, "getDeviceIndentify", "idCb");
        assertEquals(140, shadowOf(activity).getLastRequestedPermission().requestCode);
        js(b, "getDeviceIndentify", "idCb");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("需要您开启电话权限!", message.getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        js(b, "getDeviceIndentify", "idCb");
        assertEquals("javascript:idCb('" + Utils.getIMEI(activity) + "')", loaded(b));
    }

    @Test
    public void pushAliasAndTagsWithTheirChecks() throws Exception {
        Browser b = page(openMain()).getBrowser();
        js(b, "registerPush", "user1");
        assertEquals("user1", JPushInterface.getAlias());
        // The tag JSON carries a tag array and the callback name; both tags are registered and the
        // callback is called with "0".
        js(b, "registerPushTag", "{\"tag\":[\"a\",\"b\"],\"callbackMethod\":\"tagCb\"}");
        assertEquals(2, JPushInterface.getTags().size());
        assertEquals("javascript:tagCb(\"0\")", loaded(b));
        // An empty tag array, a missing callbackMethod and malformed JSON are each refused with
        // their own toast, in that order.
        js(b, "registerPushTag", "{\"tag\":[],\"callbackMethod\":\"tagCb\"}");
        assertEquals("至少添加一个Tag", toast());
        js(b, "registerPushTag", "{\"tag\":[\"a\"]}");
        assertEquals("请添加回调方法", toast());
        js(b, "registerPushTag", "{bad");
        assertEquals("数据格式错误", toast());
    }

    @Test
    public void scanStartsCaptureAndPageEventsAreKept() throws Exception {
        MainActivity activity = openMain();
        Browser b = page(activity).getBrowser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With camera permission held, the scan starts the capture activity for a result, names
        // qrcodeCallback as its callback and stores the argument in Constants.controlQRCodeResult.
        js(b, "qrcoderWithCallback", "1");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("qrcodeCallback", started.intent.getStringExtra("callback"));
        assertEquals("1", Constants.controlQRCodeResult);
        js(b, "hasQRCodeCallback");
        assertTrue(b.isQRCodeJSCallback);
        // The page is marked finished first, and afterwards the collected image list must hold
        // exactly the one URL read after it.
        web(b).getWebViewClient().onPageFinished(inner(b), "http://p/");
        js(b, "readImageUrl", "http://p/a.png");
        assertEquals("[http://p/a.png]", b.listimg.toString());
    }
}
