package com.telvolio.webapp.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.AppTest;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.fragment.LoadDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class WebActivityTest extends AppTest {
    static final String AD_URL = "http://localhost:8089/index.html";

    @Test
    public void sideAdOpensWebActivityWithOverlayErrorViewReloadAndBack() throws Exception {
        serve();
        MainActivity a = openMain();
        View ad = a.findViewById(R.id.mIvAdve);
        until(() -> ad.getVisibility() == View.VISIBLE);
        ad.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        WebActivity w = Robolectric.buildActivity(WebActivity.class, started).setup().get();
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
        assertEquals(View.VISIBLE, b.getVisibility());
        client.onPageFinished(inner(b), AD_URL);
        assertEquals(View.GONE, error.getVisibility());
        client.onReceivedError(inner(b), -2, "offline", AD_URL);
        assertEquals(View.VISIBLE, error.getVisibility());

        w.findViewById(R.id.ivBack).performClick();
        assertTrue(w.isFinishing());
    }
}
