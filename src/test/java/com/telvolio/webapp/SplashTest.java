/*
 * Tests the advertisement splash MainActivity shows when an ad is stored. storeAd writes a
 * serialised AdveMode under advObject and the image file name under advName, and can copy ad.png
 * into the external cache; start() mounts external storage before storing and opening. Tests cover
 * the close after the ad's delay, tapping the ad, skipping, and two setups, unmounted storage and
 * no external cache dir, in which the splash is already gone once the activity opens.
 */
package com.telvolio.webapp;

import static org.junit.Assert.*;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.*;

import com.google.gson.Gson;
import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.utils.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

public class SplashTest extends AppTest {

    static void storeAd(String name, String url, boolean picture) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Gson accepts the unquoted keys and single quotes here; ad_delay_time 2000 is the delay
        // the first test waits out.
        AdveMode mode = new Gson().fromJson("{code:'200',datas:{ad_url:'" + url + "',ad_name:'" + name + "',ad_delay_time:2000}}", AdveMode.class);
        SPUtils.put(app, "advObject", ObjectSerializer.serialize(mode));
        // advName holds the same file name the copy below writes.
        SPUtils.put(app, "advName", name + ".png");
        if (picture) Files.copy(new File("stubs/appserver/data/ad.png").toPath(), new File(app.getExternalCacheDir(), name + ".png").toPath());
    }

    private MainActivity start() throws Exception {
        ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalCacheDir(), Environment.MEDIA_MOUNTED);
        storeAd("ad-1", "http://localhost:8089/index.html?ad", true);
        return openMain();
    }

    private static DialogFragment splash(MainActivity a) {
        return (DialogFragment) a.getFragmentManager().findFragmentByTag("splashFragment");
    }

    @Test
    public void storedAdFollowsSplashWithSkipAndCopyrightAndClosesAfterItsDelay() throws Exception {
        MainActivity a = start();
        View v = splash(a).getView();
        assertEquals("Copyright © Telvolio V1.01", ((TextView) v.findViewById(R.id.tv_about)).getText().toString());
        assertTrue(v.findViewById(R.id.btnSkip).isShown());
        ImageView ad = v.findViewById(R.id.ivAdvertisement);
        // Polled because the drawable may be set after the view is created.
        until(() -> ad.getDrawable() != null);
        assertNotNull(ad.getDrawable());
        // Advancing the clock by the stored 2000 ms delay removes the splash fragment.
        idle(2000);
        assertNull(splash(a));
    }

    @Test
    public void tappingTheAdLoadsItsUrlAndCloses() throws Exception {
        MainActivity a = start();
        splash(a).getView().findViewById(R.id.ivAdvertisement).performClick();
        idle(0);
        assertNull(splash(a));
        // The tap also loads the stored ad_url into the first page's Browser.
        assertEquals("http://localhost:8089/index.html?ad", loaded(page(a).getBrowser()));
    }

    @Test
    public void skipClosesTheAd() throws Exception {
        MainActivity a = start();
        splash(a).getView().findViewById(R.id.btnSkip).performClick();
        idle(0);
        assertNull(splash(a));
    }

    @Test
    public void storedAdOnUnmountedStorageStillCloses() throws Exception {
        // External storage is not mounted here, unlike in start().
        storeAd("ad-1", "http://localhost:8089/index.html?ad", true);
        assertNull(splash(openMain()));
    }

    /** Shared storage that gives no external cache dir. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class NoExternalCache extends ShadowContextImpl {
        /**
         * Replaces the context's external cache dir lookup with null for tests that name this
         * shadow.
         */
        @Implementation
        protected File getExternalCacheDir() {
            return null;
        }
    }

    @Test
    @Config(shadows = NoExternalCache.class)
    public void storedAdWithNoExternalCacheDirStillCloses() throws Exception {
        // No image is copied, since there is no external cache dir to hold it.
        storeAd("ad-1", "http://localhost:8089/index.html?ad", false);
        assertNull(splash(openMain()));
    }
}
