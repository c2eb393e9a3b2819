/*
 * With the local server running, opening the main screen must leave no splash fragment, give the
 * TabWidget five tabs and load the first tab's page.
 */
package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TabWidget;

import com.telvolio.webapp.activity.MainActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void mainScreenComesUpWithTabsAndFirstPage() throws Exception {
        serve();
        MainActivity activity = openMain();
        assertNull(activity.getFragmentManager().findFragmentByTag("splashFragment"));
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("http://localhost:8089/index.html?tab=1", loaded(page(activity).getBrowser()));
    }
}
