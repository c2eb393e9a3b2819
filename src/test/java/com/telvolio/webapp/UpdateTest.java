/*
 * Tests the app update flow: the update API call made after the first page finishes, the prompt
 * dialogs, silent download on Wi-Fi, the download notification, the install-permission round trip,
 * the APK signature check and the EventBus registration of UpDateControl. Some tests start
 * MainActivity against data/updata.json, rewriting it to set the offered version, while others
 * drive UpDateControl.update directly with an UpdateMode built by mode(). External storage is
 * mounted and write permission granted before and after every test, so a test that changes them
 * leaves nothing behind.
 */
package com.telvolio.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.dialog.*;
import com.telvolio.webapp.modes.UpdateMode;
import com.telvolio.webapp.utils.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class UpdateTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fixed APK path under external storage where the tests expect downloads to land.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");

    @Before
    @After
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Parses a reply the way Gson reads the server's answer; force is '1' for a forced prompt, '0'
     * for an optional one, '2' for a silent Wi-Fi download and '' for a prompt in the tests below.
     */
    private static UpdateMode mode(String force, int version) {
        return new Gson().fromJson("{code:'200',datas:{v_no:" + version + ",force:'" + force + "',path:'http://localhost:8089/update.apk'}}", UpdateMode.class);
    }

    /**
     * Reports the tab-1 page as finished to the Browser's WebViewClient, which is what makes the
     * activity query the update API.
     */
    private static void finishFirstPage(MainActivity a) {
        Browser b = page(a).getBrowser();
        web(b).getWebViewClient().onPageFinished(inner(b), "http://localhost:8089/index.html?tab=1");
    }

    @Test
    public void afterSplashAndFirstPageAsksUpdateApiAndErrorCodeExits() throws Exception {
        StringBuilder query = new StringBuilder();
        // A server of its own on port 8089 records the decoded query and answers code 500 with the
        // message blocked.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
        server.createContext("/api/updata", ex -> {
            query.append(URLDecoder.decode(ex.getRequestURI().getRawQuery(), "UTF-8"));
            // Length 0 tells HttpServer to send a chunked body of any length.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("{\"code\":\"500\",\"msg\":\"blocked\",\"datas\":{}}".getBytes());
            ex.close();
        });
        server.start();
        try {
            MainActivity a = openMain();
            // Time passes before the page finishes, and the empty query shows that no update
            // request was sent yet.
            Thread.sleep(300);
            idle(10);
            assertEquals("", query.toString());
            finishFirstPage(a);
            until(() -> ShadowDialog.getLatestDialog() instanceof SingleButtonDialog);
            // The query carries versionCode 1 and, as baseInfo, the URL of the page that finished.
            assertTrue(query.toString(), query.toString().contains("versionCode=1&baseInfo=http://localhost:8089/index.html?tab=1"));
            assertNotNull(button("blocked"));
            button("确定").performClick();
            assertTrue(a.isFinishing());
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            // Stopped in finally so port 8089 is free for the next test even if an assertion
            // fails.
            server.stop(0);
        }
    }

    /**
     * Counts only dialogs still showing whose view texts contain the prompt text.
     */
    private static long prompts() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && texts(d.getWindow().getDecorView(), new ArrayList<>()).contains("发现最新版本")).count();
    }

    @Test
    public void upgradeRunPromptsOnceAfterTheGuide() throws Exception {
        serve();
        Files.writeString(new File(data, "updata.json").toPath(), "{\"code\":\"200\",\"datas\":{\"v_no\":3,\"force\":\"0\",\"path\":\"http://localhost:8089/update.apk\"}}");
        // Installed versionCode 2 against offered v_no 3 makes the update newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        SPUtils.put(app, "isfirst", 1);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(4100);
        finishFirstPage(a);
        DialogFragment guide = (DialogFragment) a.getFragmentManager().findFragmentByTag("guideFragment");
        ViewPager pager = (ViewPager) ((ViewGroup) guide.getView()).getChildAt(0);
        // Jumps to the third page without animation, where the btn_last_main button is.
        pager.setCurrentItem(2, false);
        pager.findViewById(R.id.btn_last_main).performClick();
        assertTrue(until(() -> prompts() > 0));
        // Extra time after the first prompt lets any second prompt appear; the count must stay at
        // 1.
        Thread.sleep(500);
        idle(10);
        assertEquals(1, prompts());
    }

    @Test
    public void closedMainScreenLetsGoOfItsUpdateControl() {
        var screen = openMainScreen();
        UpDateControl control = ReflectionHelpers.getField(screen.get(), "upDateControl");
        assertTrue(EventBus.getDefault().isRegistered(control));
        // Taking the screen through pause, stop and destroy must unregister the control from the
        // default EventBus.
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(control));
    }

    @Test
    public void forcedPromptCannotBeDismissedOptionalOneOffersLater() {
        UpDateControl control = new UpDateControl(Robolectric.buildActivity(Activity.class).setup().get());
        control.update(mode("1", 2));
        // The forced prompt cannot be cancelled and has no later button; the optional one below
        // can be cancelled and its later button dismisses it.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        assertNull(button("稍后再说"));
        control.update(mode("0", 2));
        Dialog optional = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(optional).isCancelable());
        button("稍后再说").performClick();
        assertFalse(optional.isShowing());
    }

    @Test
    public void onWifiSilentUpdateDownloadsThenOffersInstallOfUnsignedApkWhichIsDeleted() throws Exception {
        serve();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Files.write(apk.toPath(), new byte[]{1});
        UpDateControl control = new UpDateControl(Robolectric.buildActivity(Activity.class).setup().get());
        // Version 1 offers nothing newer, and the leftover one-byte APK is deleted.
        control.update(mode("0", 1));
        assertFalse(apk.exists());
        control.update(mode("2", 2));
        // On Wi-Fi with force '2' the file downloads without a dialog, and updateVersionCode is
        // set to 2 when it is done.
        until(() -> "2".equals(SPUtils.get(app, "updateVersionCode", "")));
        assertEquals(new File(data, "update.apk").length(), apk.length());
        assertNull(ShadowDialog.getLatestDialog());
        control.update(mode("", 2));
        // Installing the downloaded APK fails the signature check, which deletes the file and
        // shows a toast.
        button("马上更新").performClick();
        assertFalse(apk.exists());
        assertEquals("安装包校验失败!", toast());
    }

    @Test
    public void promptedDownloadShowsProgressThenInstallsAppSignedApkAfterPermissionRoundTrip() throws Exception {
        serve();
        Files.writeString(new File(data, "updata.json").toPath(), "{\"code\":\"200\",\"datas\":{\"v_no\":2,\"force\":\"0\",\"path\":\"http://localhost:8089/update.apk\"}}");
        MainActivity a = openMain();
        finishFirstPage(a);
        until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        button("马上更新").performClick();
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // While downloading, the notification shows progress with a maximum of 100; it is gone
        // once the settings screen is requested.
        assertEquals(100, nm.getNotification(UpDateControl.NOTIFY_ID).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        assertNull(nm.getNotification(UpDateControl.NOTIFY_ID));
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        // Request 1001 asks the user to allow installs from this source.
        assertEquals(1001, settings.requestCode);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        // The chained assignment gives the archive and the installed package the same Signature,
        // so the check passes.
        archive.signatures = pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0102")};
        pm.setPackageArchiveInfo(apk.getPath(), archive);
        pm.setCanRequestPackageInstalls(true);
        // The settings result, now with installs allowed, starts an ACTION_VIEW install intent for
        // the APK, which is kept.
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle(10);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(apk.exists());
    }
}
