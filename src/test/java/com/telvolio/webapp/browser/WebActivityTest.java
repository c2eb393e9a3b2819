/*
 * Opens WebActivity the way a user reaches it, by tapping the side ad on the main screen and
 * replaying the intent that tap started, then calls the activity's WebView callbacks by hand. One
 * test follows the loading overlay, error view, reload button and back button through a page
 * start, a failed load and a finished load. The other reports image URLs through the JavaScript
 * bridge, then checks the image viewer, QR scanning and file upload.
 */
package com.telvolio.webapp.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.AppTest;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.fragment.LoadDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class WebActivityTest extends AppTest {
    static final String AD_URL = "http://localhost:8089/index.html";

    /** Opens the side-ad page from the left menu of the main screen. */
    private WebActivity openSideAd() throws Exception {
        serve();
        MainActivity a = openMain();
        View ad = a.findViewById(R.id.mIvAdve);
        // The ad view is not visible right away, so the test waits for it before clicking.
        until(() -> ad.getVisibility() == View.VISIBLE);
        ad.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(WebActivity.class, started).setup().get();
    }

    @Test
    public void sideAdOpensWebActivityWithOverlayErrorViewReloadAndBack() throws Exception {
        WebActivity w = openSideAd();
        Browser b = w.findViewById(R.id.browser);
        assertEquals(AD_URL, loaded(b));

        WebViewClient client = web(b).getWebViewClient();
        client.onPageStarted(inner(b), AD_URL, null);
        LoadDialog overlay = (LoadDialog) ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        client.onReceivedError(inner(b), -2, "offline", AD_URL);
        assertFalse(overlay.isShowing());
        View error = w.findViewById(R.id.layoutError);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.findViewById(R.id.imgReload).performClick();
        assertEquals(1, web(b).getReloadInvocations());
        // Reload makes the browser visible again at once, but the error layout stays until
        // onPageFinished hides it.
        assertEquals(View.VISIBLE, b.getVisibility());
        client.onPageFinished(inner(b), AD_URL);
        assertEquals(View.GONE, error.getVisibility());
        // A second failure after recovering shows the error layout again, so the view can be shown
        // more than once.
        client.onReceivedError(inner(b), -2, "offline", AD_URL);
        assertEquals(View.VISIBLE, error.getVisibility());

        w.findViewById(R.id.ivBack).performClick();
        assertTrue(w.isFinishing());
    }

    @Test
    public void sideAdPageShowsItsImagesScansQrCodesAndUploadsFiles() throws Exception {
        WebActivity w = openSideAd();
        Browser b = w.findViewById(R.id.browser);
        web(b).getWebViewClient().onPageFinished(inner(b), AD_URL);
        List<String> images = List.of("http://localhost:8089/ad.png", "http://localhost:8089/sidead.png", "http://localhost:8089/link.png");
        for (String image : images) js(b, "readImageUrl", image);
        longPress(b, R.id.seeImage, images.get(0));
        Intent see = shadowOf(w).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), see.getComponent().getClassName());
        // The viewer gets the whole list of reported images under list_image, in the order
        // reported, not just the one pressed.
        assertEquals(images, see.getBundleExtra("bundle").getStringArrayList("list_image"));

        scanQrInImages(b);

        List<Uri[]> picked = new ArrayList<>();
        Uri file = Uri.parse("content://media/external/images/1");
        chooseFile(b, picked);
        // Each upload needs its own chooseFile call. An OK result hands the picked URI to the
        // callback and a cancelled one hands null, so two rounds give exactly two entries.
        shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        chooseFile(b, picked);
        shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, picked.size());
        assertArrayEquals(new Uri[]{file}, picked.get(0));
        assertNull(picked.get(1));
    }
}
