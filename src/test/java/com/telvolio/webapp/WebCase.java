package com.telvolio.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The app open on its first page, and what a page does: URLs, JS bridge calls, and what it got loaded. */
abstract class WebCase extends AppTest {
    protected Application app;
    protected MainActivity a;
    protected Browser b;

    @Before
    public void open() throws Exception {
        app = RuntimeEnvironment.getApplication();
        serve();
        a = openMain();
        b = page(a).getBrowser();
    }

    /** The next activity started, past permission requests, or null. */
    protected IntentForResult started() {
        IntentForResult next;
        do {
            next = shadowOf(a).getNextStartedActivityForResult();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction()));
        return next;
    }
}
