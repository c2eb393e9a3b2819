/*
 * Opens the main activity on a first run and waits for the guide dialog fragment to replace the
 * splash. It checks the guide's image pages and the two ways of leaving it, the last page's button
 * or a swipe past the last page. It also checks back, which finishes the activity.
 */
package com.telvolio.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.ImageView;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideTest extends AppTest {

    private MainActivity a;

    private DialogFragment guide() {
        return (DialogFragment) a.getFragmentManager().findFragmentByTag("guideFragment");
    }

    /**
     * 3100 ms of simulated time lets the guide appear. Its root view holds the pager as first
     * child, and the activity is kept in a for the other helpers.
     */
    private ViewPager openGuide() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3100);
        return (ViewPager) ((ViewGroup) guide().getView()).getChildAt(0);
    }

    @Test
    public void firstRunShowsGuidePagesAndLastPageButtonEnters() {
        ViewPager pager = openGuide();
        // There is one page per entry of the guide_images array.
        assertEquals(a.getResources().getStringArray(R.array.guide_images).length, pager.getAdapter().getCount());
        assertEquals(R.mipmap.guide_1, shadowOf(((ImageView) pager.getChildAt(0)).getDrawable()).getCreatedFromResId());
        idle(1100);
        assertNull(a.getFragmentManager().findFragmentByTag("splashFragment"));
        pager.setCurrentItem(2, false);
        pager.findViewById(R.id.btn_last_main).performClick();
        idle(0);
        assertNull(guide());
        // Leaving the guide records the first run as done by storing 1 under isfirst.
        assertEquals(1, SPUtils.get(a, "isfirst", 0));
    }

    /**
     * A press at x 300 and a release at x 100, 20 ms later, is a leftward fling toward the next
     * page; the idle lets the pager settle.
     */
    private static void swipe(ViewGroup banner) {
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 200, 0));
        idle(1100);
    }

    @Test
    public void swipingPastOnlyTheLastPageEnters() {
        ViewPager pager = openGuide();
        ViewGroup banner = (ViewGroup) guide().getView();
        // From page index 1 the swipe only turns the page; from index 2 it leaves the guide.
        pager.setCurrentItem(1, false);
        swipe(banner);
        assertNotNull(guide());
        pager.setCurrentItem(2, false);
        swipe(banner);
        assertNull(guide());
    }

    @Test
    public void backFinishesTheActivity() {
        openGuide();
        guide().getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        // Back finishes the activity without dismissing the guide fragment.
        assertNotNull(guide());
    }
}
