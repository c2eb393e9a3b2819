package com.telvolio.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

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
        SPUtils.put(RuntimeEnvironment.getApplication(), "isfirst", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3100);
        return activity;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static WebFragment page(MainActivity activity) {
        return (WebFragment) activity.getCurrentFragment();
    }

    protected static ShadowWebView web(Browser browser) {
        return shadowOf((WebView) browser.getView());
    }
}
