package com.telvolio.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.webapp.activity.MainActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** The app open on its first page, and what a page does: URLs, JS bridge calls, and what it got loaded. */
abstract class WebCase extends AppTest {
    protected Application app;
    protected MainActivity a;

    @Before
    public void open() throws Exception {
        app = RuntimeEnvironment.getApplication();
        serve();
        a = openMain();
    }

    protected WebView inner() {
        return (WebView) page(a).getBrowser().getView();
    }

    protected boolean fire(String url) {
        return shadowOf(inner()).getWebViewClient().shouldOverrideUrlLoading(inner(), url);
    }

    protected void js(String method, String arg) {
        Object bridge = shadowOf(inner()).getJavascriptInterface("local_telvolio_obj");
        ReflectionHelpers.callInstanceMethod(bridge, method, ReflectionHelpers.ClassParameter.from(String.class, arg));
    }

    protected String loaded() {
        return shadowOf(inner()).getLastLoadedUrl();
    }

    /** The next activity started, past permission requests, or null. */
    protected IntentForResult started() {
        IntentForResult next;
        do {
            next = shadowOf(a).getNextStartedActivityForResult();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction()));
        return next;
    }

    /** The texts in the latest dialog if it shows, else "". */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? text(d.getWindow().getDecorView()) : "";
    }

    private static String text(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += text(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** Runs the main looper until the condition holds, waiting for worker threads up to about 7 s. */
    protected static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(50);
        }
        return condition.getAsBoolean();
    }
}
