/*
 * Covers the dialogs and menus that the first page's browser and the main screen put up, driving
 * each through the taps a user would make. These are the SSL error prompt, the cache-clearing
 * dialog, the two-row navigation menu, and opening a URL in another browser. That browser is
 * either fixed by the appoint_browser setting or picked from a list. AppointChrome shadows
 * Resources so that setting reads "3" for one test, and that test registers a Chrome launcher
 * activity for the app to find.
 */
package com.telvolio.webapp.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.support.design.widget.BottomSheetDialog;
import android.webkit.SslErrorHandler;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.momo.zxing.activity.CaptureActivity;
import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.AppTest;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.dialog.ClearCacheDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class WebDialogsTest extends AppTest {

    @Test
    public void sslErrorDialogProceedsOrCancels() {
        Browser b = page(openMain()).getBrowser();
        StringBuilder answers = new StringBuilder();
        // The handler appends in call order, so the final string shows which button gave which
        // answer.
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { answers.append("proceed "); }
            public void cancel() { answers.append("cancel"); }
        };
        var error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), "https://localhost/");
        web(b).getWebViewClient().onReceivedSslError(inner(b), handler, error);
        button("确定").performClick();
        // 确定 proceeds and closes its prompt; a second error then opens a fresh prompt whose 取消
        // cancels.
        assertNull(button("确定"));
        web(b).getWebViewClient().onReceivedSslError(inner(b), handler, error);
        button("取消").performClick();
        assertEquals("proceed cancel", answers.toString());
    }

    @Test
    public void clearCacheShowsDialogAndEmptiesCacheFolder() throws Exception {
        Browser b = page(openMain()).getBrowser();
        File cached = new File(b.getContext().getCacheDir(), "pages/p.html");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        // The file sits in a subfolder and is dated a minute old, so the command must empty nested
        // folders, not just the top of the cache folder.
        cached.setLastModified(System.currentTimeMillis() - 60000);
        js(b, "cleanCache");
        idle(10);
        var d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ClearCacheDialog && d.isShowing());
        assertTrue(web(b).wasClearCacheCalled());
        assertFalse(cached.exists());
        idle(1000);
        // After another second of idling, the dialog has closed without being touched.
        assertFalse(d.isShowing());
    }

    /**
     * Tapping the share button opens a popup whose list must have exactly two rows. Clicking a row
     * runs the list's item listener with that row's view. The popup is returned so callers can
     * check that it closed.
     */
    private static PopupWindow tapNavMenu(MainActivity a, int position) {
        page(a).getView().findViewById(R.id.share).performClick();
        var popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lvActionMenus);
        assertEquals(2, list.getCount());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return popup;
    }

    @Test
    public void navMenuSharesOrScans() {
        MainActivity a = openMain();
        assertFalse(tapNavMenu(a, 0).isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        // Row 1 without CAMERA asks for it with request code 110. Once the permission is granted,
        // the same row starts the capture screen for a result with request code 1000.
        tapNavMenu(a, 1);
        assertEquals(110, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tapNavMenu(a, 1);
        var scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1000, scan.requestCode);
    }

    /** A build whose appoint_browser setting names Chrome ("3"). */
    @Implements(Resources.class)
    public static class AppointChrome extends ShadowResources {
        @RealObject Resources real;

        @Implementation
        protected String getString(int id) {
            // Only appoint_browser is replaced; other strings come from the real Resources through
            // @Direct, which bypasses this shadow so the call does not loop back into it.
            return id == R.string.appoint_browser ? "3" : reflector(Real.class, real).getString(id);
        }

        @ForType(Resources.class)
        interface Real {
            @Direct String getString(int id);
        }
    }

    @Test
    @Config(shadows = AppointChrome.class)
    public void appointedBrowserOpensTheGivenUrlOrElseThePage() {
        MainActivity a = openMain();
        var pm = shadowOf(a.getPackageManager());
        var cn = new ComponentName("com.android.chrome", "com.android.chrome.Main");
        // Registering Chrome as a MAIN/LAUNCHER activity gives the package manager the component
        // that the started intent is then expected to name.
        pm.addActivityIfNotPresent(cn);
        var filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
        for (String url : new String[]{"http://localhost:8089/index.html?open=mine", ""}) {
            js(page(a).getBrowser(), "awakeOtherWebview", url);
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(cn, view.getComponent());
            assertEquals(url.isEmpty() ? "http://localhost:8089/index.html?tab=1" : url, view.getDataString());
        }
    }

    @Test
    public void browserChooserOpensPageInPickedBrowser() {
        MainActivity a = openMain();
        var pm = shadowOf(a.getPackageManager());
        for (String pkg : new String[]{"org.example.one", "org.example.two"}) {
            var cn = new ComponentName(pkg, pkg + ".Browse");
            pm.addActivityIfNotPresent(cn);
            var filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("http");
            pm.addIntentFilterForActivity(cn, filter);
        }
        String url = "http://localhost:8089/index.html?page=help";
        js(page(a).getBrowser(), "awakeOtherWebview", url);
        idle(100);
        var chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, chooser.getItems().length);
        // Item 1 is the second registered browser. The started intent is pinned to its package
        // rather than to a component.
        chooser.clickOnItem(1);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertEquals("org.example.two", view.getPackage());
    }
}
