package com.telvolio.webapp.browser;

import android.view.View;

import com.telvolio.webapp.AppTest;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

public abstract class BrowserTest extends AppTest {

    protected static android.webkit.WebView inner(Browser b) {
        return (android.webkit.WebView) b.getView();
    }

    protected static Browser.InJavaScriptLocalObj bridge(Browser b) {
        return (Browser.InJavaScriptLocalObj) web(b).getJavascriptInterface("local_telvolio_obj");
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

    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }
}
