/*
 * Tests the page fragment's behaviour around its WebView: the title and progress bar, the left
 * drawer button, and commands posted on the EventBus. It also covers the load-timeout dialog, the
 * error view with pull-to-refresh, and the JavaScript sent to the page once it finishes.
 * LoggedWebView records every loadUrl in a static list before the normal shadow handles it, so a
 * test can read every script sent, in order. That list lasts across tests, which is why the test
 * reading it clears it first.
 */
package com.telvolio.webapp.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.AppTest;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.fragment.WebFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrFrameLayout;

@Config(shadows = WebPageTest.LoggedWebView.class)
public class WebPageTest extends AppTest {
    static final String HOME = "http://localhost:8089/index.html?tab=1";

    @Implements(WebView.class)
    public static class LoggedWebView extends ShadowWebView {
        static final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }
    }

    private static String title(WebFragment f) {
        return ((TextView) f.getView().findViewById(R.id.navTitle)).getText().toString();
    }

    @Test
    public void titleFixedOrFromPageAndProgressBar() {
        MainActivity a = openMain();
        WebFragment home = page(a);
        var chrome = web(home.getBrowser()).getWebChromeClient();
        var view = inner(home.getBrowser());
        View bar = home.getView().findViewById(R.id.webProgress);
        chrome.onReceivedTitle(view, "Page");
        // The first tab keeps its fixed title whatever title the page reports, while the second
        // tab's fragment, checked below, takes the page's title.
        assertEquals("首页", title(home));
        chrome.onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, ((android.widget.ProgressBar) bar).getProgress());
        chrome.onProgressChanged(view, 100);
        // A repeated 100 must not undo the hiding: the bar is gone after 800 ms of idling.
        chrome.onProgressChanged(view, 100);
        idle(800);
        assertEquals(View.GONE, bar.getVisibility());

        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle(100);
        WebFragment found = page(a);
        assertEquals("http://localhost:8089/index.html?tab=2", loaded(found.getBrowser()));
        web(found.getBrowser()).getWebChromeClient().onReceivedTitle(inner(found.getBrowser()), "Found");
        assertEquals("Found", title(found));
    }

    @Test
    public void leftNavButtonAndPageCommands() {
        MainActivity a = openMain();
        WebFragment p = page(a);
        ShadowWebView w = web(p.getBrowser());
        DrawerLayout drawer = a.findViewById(R.id.id_drawerLayout);
        p.getView().findViewById(R.id.ivOpenLeft).performClick();
        idle(1000);
        drawer.computeScroll(); // the frame that ends the slide
        idle(10);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        w.setCanGoBack(true);
        // canGoBack is set first so that the goBack event has history to go back to. Both commands
        // are plain strings posted to the default EventBus.
        EventBus.getDefault().post("goBack");
        EventBus.getDefault().post("reload");
        assertEquals(1, w.getGoBackInvocations());
        assertEquals(1, w.getReloadInvocations());
    }

    @Test
    public void loadTimeoutShowsFailureDialogThatReloads() throws Exception {
        WebFragment p = page(openMain());
        ReflectionHelpers.setField(p, "loadingTime_70", 2); // LoadThread ticks real seconds
        ReflectionHelpers.setField(p, "timer", 5); // seconds an earlier slow page ran
        web(p.getBrowser()).getWebChromeClient().onProgressChanged(inner(p.getBrowser()), 100); // and it finished
        web(p.getBrowser()).getWebViewClient().onPageStarted(inner(p.getBrowser()), HOME, null);
        Thread.sleep(500);
        idle(0);
        // Half a second is still under the two-second limit, so no dialog may show yet; until then
        // waits for it to appear.
        assertNull(button("重新加载"));
        assertTrue(until(() -> button("重新加载") != null));
        button("重新加载").performClick();
        assertNull(button("重新加载"));
        assertEquals(1, web(p.getBrowser()).getReloadInvocations());
    }

    @Test
    public void leavingTheScreenStopsTheLoadTimeout() throws Exception {
        var screen = openMainScreen();
        WebFragment p = page(screen.get());
        ReflectionHelpers.setField(p, "loadingTime_70", 1);
        web(p.getBrowser()).getWebViewClient().onPageStarted(inner(p.getBrowser()), HOME, null);
        // Two seconds is twice the one-second limit, yet no reload dialog may appear, so
        // destroying the screen must end the timeout.
        screen.pause().stop().destroy();
        Thread.sleep(2000);
        idle(0);
        assertNull(button("重新加载"));
    }

    @Test
    public void errorViewAndPullToRefreshReload() {
        WebFragment p = page(openMain());
        Browser b = p.getBrowser();
        View error = p.getView().findViewById(R.id.layoutError);
        web(b).getWebViewClient().onReceivedError(inner(b), -2, "offline", HOME);
        assertEquals(View.VISIBLE, error.getVisibility());
        // On error the browser becomes INVISIBLE rather than GONE, while the error layout shows.
        assertEquals(View.INVISIBLE, b.getVisibility());
        error.findViewById(R.id.imgReload).performClick();
        assertEquals(View.VISIBLE, b.getVisibility());
        web(b).getWebViewClient().onPageFinished(inner(b), HOME);
        assertEquals(View.GONE, error.getVisibility());

        PtrFrameLayout ptr = p.getView().findViewById(R.id.id_swipe_ly);
        assertTrue(p.checkCanDoRefresh(ptr, b, null));
        p.onRefreshBegin(ptr);
        // The reload button already counted once, so the first pull-to-refresh brings the total to
        // 2.
        assertEquals(2, web(b).getReloadInvocations());
        // With no active network, a refresh does not reload: the count stays at 2 and a toast is
        // shown instead.
        shadowOf(p.getContext().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        p.onRefreshBegin(ptr);
        assertEquals(2, web(b).getReloadInvocations());
        assertEquals("暂无网络", toast());
    }

    @Test
    public void pageFinishedAsksForDescriptionCharsetAndImages() {
        Browser b = page(openMain()).getBrowser();
        // A stale image list is set first. After one readImageUrl the list holds only the new URL,
        // which shows that finishing a page resets it.
        b.listimg = new ArrayList<>(List.of("http://localhost:8089/old.png"));
        LoggedWebView.urls.clear();
        web(b).getWebViewClient().onPageFinished(inner(b), HOME);
        idle(10);
        List<String> urls = LoggedWebView.urls;
        // The first script asks the page to report each image src through readImageUrl, and the
        // last calls appFinishiLoad. The description and charset requests come in between, and the
        // test does not fix their order.
        assertTrue(urls.get(0).contains("local_telvolio_obj.readImageUrl(objs[i].src)"));
        assertTrue(urls.contains("javascript:window.local_telvolio_obj.getDescription(descFunction())"));
        assertTrue(urls.contains("javascript:window.local_telvolio_obj.getCharset(charsetFunction())"));
        assertEquals("javascript:appFinishiLoad()", urls.get(urls.size() - 1));
        js(b, "readImageUrl", "http://localhost:8089/a.png");
        js(b, "getDescription", "About us");
        // From a content-type value only the part after charset= is kept, here gbk.
        js(b, "getCharset", "text/html; charset=gbk");
        assertEquals(List.of("http://localhost:8089/a.png"), b.listimg);
        assertEquals("About us", b.description);
        assertEquals("gbk", b.charset);
    }
}
