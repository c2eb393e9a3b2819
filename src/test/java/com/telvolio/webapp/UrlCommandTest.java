/*
 * Feeds command URLs and app schemes to the first page's browser through the WebCase fixture. It
 * checks what each one visibly leads to: a share sheet holding the decoded values, a JavaScript
 * callback loaded into the page, a dialog shown while the cache folder is emptied, or an activity
 * started for the URL. Tests that expect an app to open first register a handler for that exact
 * URL with installed, then read the result with started. NoOtherApps shadows Resources so that one
 * test runs with the isIntentExternal flag off.
 */
package com.telvolio.webapp;

import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.util.Base64;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.manage.ShareManage;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;

public class UrlCommandTest extends WebCase {

    @Test
    public void shareOpensTheShareSheetWithValuesDecodedOnce() {
        // The query is percent-encoded once, so %2B%2B must reach the sheet as ++; a second URL
        // decode would turn those plus signs into spaces.
        assertTrue(fire(b, "http://local/share?title=C%2B%2B%20tips&content=C&targetUrl=http%3A%2F%2Fx"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("C++ tips", ReflectionHelpers.getField(ShareManage.getInstance(a), "title"));
    }

    @Test
    public void payAnswersThePageAndAnEmptyOrderIsIgnored() {
        String order = Base64.encodeToString("order".getBytes(), Base64.NO_WRAP);
        assertTrue(fire(b, "http://local/pay?paytype=ALIPAY&forwardurl=" + order + "&callbackMethod=payCb"));
        idle(10);
        assertEquals("javascript:payCb('-1')", loaded(b));
        assertTrue(fire(b, "http://local/pay?"));
    }

    @Test
    public void cleanCacheShowsTheDialogAndEmptiesTheCache() throws Exception {
        File old = new File(a.getCacheDir(), "old");
        assertTrue(old.createNewFile() && old.setLastModified(1000));
        assertTrue(fire(b, "http://local/cleanCache?"));
        idle(10);
        assertTrue(dialogText().contains("正在清除缓存"));
        assertFalse(old.exists());
        idle(1000);
        assertEquals("", dialogText());
    }

    @Test
    public void telSmsAndOtherAppSchemesOpenApps() {
        installed("tel:10086");
        installed("weixin://dl/scan");
        // With CALL_PHONE denied, a tel: URL asks for the permission with request code 104.
        // Because started skips permission-request intents, the null that follows means no dial
        // screen was opened either.
        shadowOf(app).denyPermissions(CALL_PHONE);
        assertTrue(fire(b, "tel:10086"));
        assertEquals(104, shadowOf(a).getLastRequestedPermission().requestCode);
        assertNull(started());
        shadowOf(app).grantPermissions(CALL_PHONE);
        assertTrue(fire(b, "tel:10086"));
        assertStarted(Intent.ACTION_DIAL, "tel:10086");
        assertTrue(fire(b, "sms:10086"));
        assertStarted(Intent.ACTION_SENDTO, "smsto:10086");
        assertTrue(fire(b, "weixin://dl/scan"));
        assertStarted(Intent.ACTION_VIEW, "weixin://dl/scan");
        // No handler is registered for mqq. The next intent that started returns must be the one
        // for the download URL, so this fire may start no activity at all.
        assertTrue(fire(b, "mqq://im/chat"));
        assertTrue(fire(b, "http://local/openDownLoadFile?url=x"));
        assertStarted(Intent.ACTION_VIEW, "http://local/openDownLoadFile?url=x");
    }

    /** A build with isIntentExternal off. */
    @Implements(Resources.class)
    public static class NoOtherApps extends ShadowResources {
        @RealObject Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            // Only isIntentExternal is forced to false; every other boolean comes from the real
            // Resources through the @Direct method, which bypasses this shadow instead of calling
            // back into it.
            return id != R.bool.isIntentExternal && reflector(Real.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface Real {
            @Direct boolean getBoolean(int id);
        }
    }

    @Test
    @Config(shadows = NoOtherApps.class)
    public void otherAppSchemesSwitchedOffAreNotLoaded() {
        installed("weixin://dl/scan");
        assertTrue(fire(b, "weixin://dl/scan"));
        assertEquals("您没有开通打开第三方软件的功能", toast());
        assertNull(started());
    }

    private void installed(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = info.activityInfo.name = "other.app";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    private void assertStarted(String action, String uri) {
        Intent started = started().intent;
        // Action and data are joined into one string so that a failing assertion shows both at
        // once.
        assertEquals(action + " " + uri, started.getAction() + " " + started.getDataString());
    }
}
