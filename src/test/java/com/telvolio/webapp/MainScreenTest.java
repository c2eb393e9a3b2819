/*
 * Exercises the main screen's bottom tabs: their styles, the pages they load, and reselecting to
 * return to a tab's start URL. It also covers function tabs that run an action, a popup tab
 * listing links, page control of the tab bar's visibility, and back handling. Function codes are
 * driven through MainActivity's own touch listener, made by reflection, so every code can be tried
 * on one tab. Each tab has its own browser, and actions are checked against the selected one.
 */
package com.telvolio.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.momo.zxing.activity.CaptureActivity;
import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.dialog.ClearCacheDialog;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.MenuItem2;
import com.telvolio.webapp.utils.GsonUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.*;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTest {

    /**
     * A touch-down at the origin, given to tab touch listeners.
     */
    private static MotionEvent down() {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
    }

    private static View tab(MainActivity a, int i) {
        return ((TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(i);
    }

    /** Touches a function tab built from JSON, as bottom.json would give it. */
    private void function(MainActivity a, String f) throws Exception {
        // Only btnFunction is set in the JSON.
        MenuItem2 item = GsonUtils.jsonToBean("{\"btnFunction\":\"" + f + "\"}", MenuItem2.class);
        // The constructor takes the activity, the tab index and the item; index 3 is used together
        // with tab 3's view.
        Constructor<?> c = Class.forName(MainActivity.class.getName() + "$OnTouchListener")
                .getDeclaredConstructor(MainActivity.class, int.class, MenuItem2.class);
        c.setAccessible(true);
        // The listener must report the touch as consumed; the 1100 ms idle lets dialogs, activity
        // starts and drawer moves finish.
        assertTrue(((View.OnTouchListener) c.newInstance(a, 3, item)).onTouch(tab(a, 3), down()));
        idle(1100);
    }

    @Test
    public void tabsShowTheirStylesLoadTheirPagesAndReselectGoesBackToTheStartUrl() throws Exception {
        serve();
        MainActivity a = openMain();
        TextView title = tab(a, 0).findViewById(R.id.tab_title);
        assertEquals("首页", title.getText().toString());
        // Unselected text is #757575 and selected text is #3F51B5, at 12 sp.
        assertEquals(Color.parseColor("#757575"), title.getTextColors().getDefaultColor());
        assertEquals(Color.parseColor("#3F51B5"), title.getTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
        assertEquals(12f * a.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01f);
        assertNotNull(((ImageView) tab(a, 0).findViewById(R.id.ivTabIcon)).getDrawable());
        // The first tab's current background is #E8EAF6 and the second tab's is white.
        assertEquals(Color.parseColor("#E8EAF6"), ((ColorDrawable) tab(a, 0).getBackground().getCurrent()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) tab(a, 1).getBackground().getCurrent()).getColor());
        // Tab 1 shows only an icon and tab 2 shows only a title.
        assertEquals(View.GONE, tab(a, 1).findViewById(R.id.tab_title).getVisibility());
        assertNotNull(((ImageView) tab(a, 1).findViewById(R.id.ivTabIcon)).getDrawable());
        assertEquals("消息", ((TextView) tab(a, 2).findViewById(R.id.tab_title)).getText().toString());
        assertNull(((ImageView) tab(a, 2).findViewById(R.id.ivTabIcon)).getDrawable());

        for (int i = 1; i <= 2; i++) {
            tab(a, i).performClick();
            idle(100);
            // Tab i loads the start URL with tab=i+1, so tab 2 loads tab=3.
            assertEquals("http://localhost:8089/index.html?tab=" + (i + 1), loaded(page(a).getBrowser()));
        }
        // With a history entry pushed, a touch on the tab already selected puts the browser back
        // on tab=3.
        web(page(a).getBrowser()).pushEntryToHistory("http://localhost:8089/index.html?page=a");
        tab(a, 2).dispatchTouchEvent(down());
        assertEquals("http://localhost:8089/index.html?tab=3", page(a).getBrowser().getUrl());
    }

    @Test
    public void functionTabsHandTheirActionToThePage() throws Exception {
        serve();
        MainActivity a = openMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Kept before switching tabs, so the first tab's browser can be checked to stay untouched.
        ShadowWebView hidden = web(page(a).getBrowser());
        tab(a, 1).performClick();
        idle(100);
        ShadowWebView sw = web(page(a).getBrowser());
        function(a, "0");
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        // Code 0 opens the share sheet targeting the current tab's URL, tab=2.
        assertEquals("http://localhost:8089/index.html?tab=2", ReflectionHelpers.getField(ShareManage.getInstance(a), "targetUrl"));
        ShadowDialog.getLatestDialog().dismiss();
        function(a, "1");
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Code 1 starts the scanner for request 1000.
        assertEquals(1000, scan.requestCode);
        function(a, "3");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ClearCacheDialog);
        assertTrue(sw.wasClearCacheCalled());
        sw.pushEntryToHistory("http://localhost:8089/index.html?page=a");
        sw.pushEntryToHistory("http://localhost:8089/index.html?page=b");
        // Two pushed entries leave room to go back and then forward. Codes 6, 5 and 7 together
        // must give one back, one forward and one reload, all on the selected tab.
        function(a, "6");
        function(a, "5");
        function(a, "7");
        assertEquals(1, sw.getGoBackInvocations());
        assertEquals(1, sw.getGoForwardInvocations());
        assertEquals(1, sw.getReloadInvocations());
        assertEquals(0, hidden.getReloadInvocations());
    }

    @Test
    public void functionTabsOpenAboutBrowsersQuitDialogAndMenu() throws Exception {
        serve();
        MainActivity a = openMain();
        // Codes 2, 4, 8 and 9 open About, the browser list dialog, the quit dialog and the left
        // drawer.
        function(a, "2");
        assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        function(a, "4");
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("browserListDialog"));
        function(a, "8");
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit instanceof CustomDialog && quit.isShowing());
        quit.dismiss();
        function(a, "9");
        // A draw lets the drawer's opening scroll run before it is checked.
        a.getWindow().getDecorView().draw(new Canvas());
        idle(10);
        assertTrue(((DrawerLayout) a.findViewById(R.id.id_drawerLayout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring: a long entry wraps in the narrow popup
    public void popupTabShowsEveryRowAndOpensTheTappedOne() throws Exception {
        serve();
        MainActivity a = openMain();
        // A touch on tab 4 opens the popup.
        tab(a, 4).dispatchTouchEvent(down());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.lvActionMenus);
        assertEquals(3, list.getCount());
        int drawn = 0;
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is measured at the popup's exact width with unspecified height, so a
            // wrapped entry counts its full height. The rows together must fit the list's fixed
            // height.
            row.measure(View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY), 0);
            drawn += row.getMeasuredHeight();
        }
        assertTrue(drawn <= list.getLayoutParams().height);
        // Row 1 loads the contact page and closes the popup.
        list.performItemClick(null, 1, 1);
        assertEquals("http://localhost:8089/index.html?page=contact", loaded(page(a).getBrowser()));
        assertFalse(popup.isShowing());
    }

    @Test
    public void pageHidesShowsAndTogglesTheBottomTabs() throws Exception {
        serve();
        MainActivity a = openMain();
        // "0" hides, "1" shows, and an empty flag toggles: visible to gone, then back to visible.
        String[] flags = {"0", "1", "", ""};
        int[] expected = {View.GONE, View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < flags.length; i++) {
            js(page(a).getBrowser(), "controlBottomTabLayout", flags[i]);
            idle(10);
            assertEquals(expected[i], a.findViewById(android.R.id.tabhost).getVisibility());
        }
    }

    @Test
    public void backGoesBackInThePageThenTwoQuickPressesShowTheQuitDialog() throws Exception {
        serve();
        MainActivity a = openMain();
        ShadowWebView sw = web(page(a).getBrowser());
        sw.pushEntryToHistory("http://localhost:8089/index.html?page=a");
        sw.pushEntryToHistory("http://localhost:8089/index.html?page=b");
        // The first press goes back in the page's history.
        a.onBackPressed();
        assertEquals(1, sw.getGoBackInvocations());
        a.onBackPressed();
        // Waiting 2100 ms makes the third press count as a fresh first press, so no quit dialog
        // shows yet; the fourth press, right after it, shows the dialog.
        idle(2100);
        a.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        a.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertEquals(List.of("确定退出吗？", "取消", "确定"), texts(quit.getWindow().getDecorView(), new ArrayList<>()));
    }
}
