package com.telvolio.webapp;

import static android.webkit.WebView.HitTestResult.IMAGE_TYPE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.utils.SPUtils;
import com.tencent.map.geolocation.TencentLocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import appserver.AppServer;
import de.greenrobot.event.EventBus;

/** Base of the tests: Robolectric with the real TabHost, the server stand-in and the app opened as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public abstract class AppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The files the server stand-in answers with: a copy of stubs/appserver/data that a test may change. */
    protected File data;
    private AppServer server;

    /** As in a new process: no singletons holding earlier tests' app, activities, receivers or subscribers. */
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(TencentLocationManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ShareManage.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ScreenManager.class, "instance", null);
    }

    protected void serve() throws IOException {
        data = tmp.newFolder("data");
        for (File f : new File("stubs/appserver/data").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        server = new AppServer(8089, data);
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Opens the app as on a later run of this version with no stored ad, and lets the splash close. */
    protected MainActivity openMain() {
        return openMainScreen().get();
    }

    /** As openMain, with the controller that closes the screen. */
    protected ActivityController<MainActivity> openMainScreen() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "isfirst", 1);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle(3100);
        return screen;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static WebFragment page(MainActivity activity) {
        return (WebFragment) activity.getCurrentFragment();
    }

    protected static WebView inner(Browser browser) {
        return (WebView) browser.getView();
    }

    protected static ShadowWebView web(Browser browser) {
        return shadowOf(inner(browser));
    }

    /** Opens a URL in the page as a link would; true if the app handled it. */
    protected static boolean fire(Browser browser, String url) {
        return web(browser).getWebViewClient().shouldOverrideUrlLoading(inner(browser), url);
    }

    /** Calls a bridge method as a page would, then runs what it posted to the main looper. */
    protected static Object js(Browser browser, String name, String... args) {
        Object bridge = web(browser).getJavascriptInterface("local_telvolio_obj");
        Object result = ReflectionHelpers.callInstanceMethod(bridge, name,
                Arrays.stream(args).map(arg -> ClassParameter.from(String.class, arg)).toArray(ClassParameter[]::new));
        idle(0);
        return result;
    }

    protected static String loaded(Browser browser) {
        return web(browser).getLastLoadedUrl();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService("clipboard");
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The texts of the visible text views in v and below it, added to out. */
    protected static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The texts in the latest dialog if it shows, else "". */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView(), new ArrayList<>()).toString() : "";
    }

    /** The button with this text in the newest showing dialog that has one, or null. */
    protected static View button(String text) {
        var shown = ShadowDialog.getShownDialogs();
        ArrayList<View> found = new ArrayList<>();
        for (int i = shown.size() - 1; i >= 0 && found.isEmpty(); i--) {
            if (shown.get(i).isShowing()) shown.get(i).getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return found.isEmpty() ? null : found.get(0);
    }

    /** Runs what worker threads post to the main looper until the condition holds, waiting up to 5 s. */
    protected static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        return condition.getAsBoolean();
    }

    /** Long-presses an image in the page and taps an option of the sheet that opens. */
    protected static void longPress(Browser b, int option, String image) {
        web(b).setHitTestResult(ShadowWebView.createHitTestResult(IMAGE_TYPE, image));
        web(b).getOnLongClickListener().onLongClick(inner(b));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(option).performClick();
        assertFalse(sheet.isShowing());
    }

    /** Scans, from the long-press sheet, a served QR image holding a link, which must load, then one holding text, which must show. */
    protected void scanQrInImages(Browser b) throws Exception {
        qr("link.png", "http://localhost:8089/index.html?qr=1");
        qr("text.png", "Hello QR");
        longPress(b, R.id.qrCode, "http://localhost:8089/link.png");
        assertTrue(until(() -> "http://localhost:8089/index.html?qr=1".equals(loaded(b))));
        longPress(b, R.id.qrCode, "http://localhost:8089/text.png");
        assertTrue(until(() -> dialogText().contains("Hello QR")));
    }

    private void qr(String name, String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", new File(data, name));
    }

    /** Opens the page's file chooser as an image input would; each answer the page gets is added to answers. */
    protected static void chooseFile(Browser b, List<Uri[]> answers) {
        web(b).getWebChromeClient().onShowFileChooser(inner(b), answers::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
    }
}
