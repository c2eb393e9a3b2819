/*
 * Ordered list of callbacks notified when a page starts loading. run passes each listener the URL
 * and the page favicon bitmap in insertion order, and does nothing when the list is empty.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;
import android.graphics.Bitmap;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

public class PageStartedListeners extends ArrayList<PageStartedListeners.PageStartedListener> {

    public interface PageStartedListener {
        void run(Context context, Browser browser, String url, Bitmap favicon);
    }

    public void run(Context context, Browser browser, String url, Bitmap favicon) {
        for (PageStartedListener listener : this) {
            listener.run(context, browser, url, favicon);
        }
    }
}
