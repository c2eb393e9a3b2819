/*
 * Ordered list of callbacks to notify before a page starts loading. run calls each one in
 * insertion order with the same context, browser and URL, and does nothing when the list is empty.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

public class PageBeforeStartListeners extends ArrayList<PageBeforeStartListeners.PageBeforeStartListener> {

    public interface PageBeforeStartListener {
        void run(Context context, Browser browser, String url);
    }

    /**
     * A listener added twice runs twice, since the list keeps duplicates.
     */
    public void run(Context context, Browser browser, String url) {
        for (PageBeforeStartListener listener : this) {
            listener.run(context, browser, url);
        }
    }
}
