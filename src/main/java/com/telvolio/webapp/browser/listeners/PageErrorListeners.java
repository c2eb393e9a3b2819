/*
 * Ordered list of callbacks notified when a page fails to load. run calls each in insertion order
 * with the failing URL, and does nothing when the list is empty.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

public class PageErrorListeners extends ArrayList<PageErrorListeners.PageErrorListener> {

    public interface PageErrorListener {
        void run(Context context, Browser browser, String url);
    }

    public void run(Context context, Browser browser, String url) {
        for (PageErrorListener listener : this) {
            listener.run(context, browser, url);
        }
    }
}
