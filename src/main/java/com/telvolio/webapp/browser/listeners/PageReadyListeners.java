/*
 * Ordered list of callbacks notified when a page is ready. run passes the same context, browser
 * and URL to each listener in insertion order, and does nothing when empty.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

public class PageReadyListeners extends ArrayList<PageReadyListeners.PageReadyListener> {

    public interface PageReadyListener {
        void run(Context context, Browser browser, String url);
    }

    public void run(Context context, Browser browser, String url) {
        for (PageReadyListener listener : this) {
            listener.run(context, browser, url);
        }
    }
}
