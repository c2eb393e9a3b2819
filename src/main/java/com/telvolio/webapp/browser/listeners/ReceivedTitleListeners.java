/*
 * Ordered list of callbacks for page titles. BrowserChromeClient calls run whenever the WebView
 * reports a title, and every listener gets the same title in insertion order.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

public class ReceivedTitleListeners extends ArrayList<ReceivedTitleListeners.ReceivedTitleListener> {

    public interface ReceivedTitleListener {
        void run(Context context, Browser browser, String title);
    }

    public void run(Context context, Browser browser, String title) {
        for (ReceivedTitleListener listener : this) {
            listener.run(context, browser, title);
        }
    }
}
