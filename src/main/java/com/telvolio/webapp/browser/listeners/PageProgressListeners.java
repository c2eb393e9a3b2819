/*
 * Ordered list of callbacks for page load progress. BrowserChromeClient calls run on every
 * progress change, and each listener then receives the same progress value in insertion order.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

public class PageProgressListeners extends ArrayList<PageProgressListeners.PageProgressListener> {

    public interface PageProgressListener {
        void run(Context context, Browser browser, int progress);
    }

    public void run(Context context, Browser browser, int progress) {
        for (PageProgressListener listener : this) {
            listener.run(context, browser, progress);
        }
    }
}
