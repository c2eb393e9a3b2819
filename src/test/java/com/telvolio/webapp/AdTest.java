/*
 * Robolectric tests of the ad flow against a local server on port 8089. They cover
 * DownloadAdveService fetching, storing and replacing splash ads, and the side-menu ad opening
 * WebActivity. Each test starts the server with a fresh copy of the data files, which a test may
 * edit before the app requests them.
 */
package com.telvolio.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.activity.*;
import com.telvolio.webapp.fragment.SplashFragment;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.utils.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

public class AdTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        serve();
        // Marks external storage as mounted, since the asserts look for pictures in the external
        // cache directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void runService(Intent intent) throws Exception {
        Robolectric.buildService(DownloadAdveService.class, intent).create().startCommand(0, 1);
        // Runs one start command, then waits up to 5 s for advName to become ad-1.png. The result
        // of until is ignored here.
        until(() -> "ad-1.png".equals(SPUtils.get(app, "advName", "")));
    }

    @Test
    public void splashStartsDownloadThatReplacesOldAdAndDefaultsItsDelay() throws Exception {
        // Replaces 3000 with 0 in the served ad JSON before the app requests it. The last assert
        // then checks that the delay falls back to SplashFragment.delayTime.
        Files.write(new File(data, "adve-ad.json").toPath(), Files.readString(new File(data, "adve-ad.json").toPath()).replace("3000", "0").getBytes());
        // Seeds an older stored ad, ad-0, so the test can check that its picture gets removed.
        SplashTest.storeAd("ad-0", "http://old", true);
        openMain();
        // openMain has started the download service, and the test runs that service itself.
        runService(shadowOf(app).getNextStartedService());
        assertEquals("ad-1.png", SPUtils.get(app, "advName", ""));
        assertEquals(new File(data, "ad.png").length(), new File(app.getExternalCacheDir(), "ad-1.png").length());
        assertFalse(new File(app.getExternalCacheDir(), "ad-0.png").exists());
        AdveMode ad = (AdveMode) ObjectSerializer.deserialize((String) SPUtils.get(app, "advObject", ""));
        assertEquals("http://localhost:8089/index.html", ad.getDatas().getAd_url());
        assertEquals(SplashFragment.delayTime, ad.getDatas().getAd_delay_time());
    }

    @Test
    public void sameAdNameDownloadsOnlyAPictureNotDownloadedYet() throws Exception {
        SplashTest.storeAd("ad-1", "http://old", false);
        DownloadAdveService.startDownloadAdve(app);
        Intent intent = shadowOf(app).getNextStartedService();
        File picture = new File(app.getExternalCacheDir(), "ad-1.png");
        runService(intent);
        // After the first run the picture must still be absent. The second run, with advName
        // removed, must fetch the full picture.
        assertFalse(until(picture::exists));
        SPUtils.remove(app, "advName"); // as after a failed download
        runService(intent);
        assertEquals(new File(data, "ad.png").length(), picture.length());
    }

    @Test
    public void leftMenuSideAdFromServerOpensInWebActivity() throws Exception {
        // Appends ?side to the served side-ad URL, so the asserted extra proves it came from this
        // response.
        Files.write(new File(data, "adve-sidead.json").toPath(), Files.readString(new File(data, "adve-sidead.json").toPath()).replace("index.html", "index.html?side").getBytes());
        MainActivity a = openMain();
        View ad = a.findViewById(R.id.mIvAdve);
        // The ad view becomes visible only once the server's reply has been handled.
        until(() -> ad.getVisibility() == View.VISIBLE);
        ad.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://localhost:8089/index.html?side", next.getStringExtra("url"));
    }
}
