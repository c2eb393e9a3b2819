/*
 * Checks three WebChromeClient hooks of the first page's browser in one pass. The file chooser
 * opens an image picker and passes the chosen URI back. A full-screen video view goes into the
 * activity's frame layout and is removed again on hide. Geolocation prompts are granted.
 */
package com.telvolio.webapp.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.AppTest;
import com.telvolio.webapp.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class WebChromeTest extends AppTest {

    @Test
    public void fileChooserVideoAndGeolocation() {
        MainActivity a = openMain();
        Browser b = page(a).getBrowser();
        List<Uri[]> picked = new ArrayList<>();
        chooseFile(b, picked);
        var chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Browser.FILECHOOSER_RESULTCODE, chooser.requestCode);
        // The started intent is a chooser that wraps the actual GET_CONTENT request in
        // EXTRA_INTENT.
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked.get(0));
        assertNull(ShadowToast.getLatestToast());

        android.widget.FrameLayout full = a.findViewById(R.id.frameLayout);
        View video = new View(a);
        boolean[] hidden = {false};
        b.browserChromeClient.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertSame(video, full.getChildAt(0));
        b.browserChromeClient.onHideCustomView();
        assertEquals(View.GONE, full.getVisibility());
        assertEquals(0, full.getChildCount());
        // onHideCustomView also runs the callback handed over with the view, which tells the
        // video's owner it has left full screen.
        assertTrue(hidden[0]);

        boolean[] allowed = {false};
        web(b).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost:8089", (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);
    }
}
