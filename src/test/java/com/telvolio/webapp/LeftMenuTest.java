/*
 * Checks the left drawer menu built from left_menu.json. It covers the look of each of its eleven
 * rows, the action each row runs, the fallback text colour when the JSON omits one, the About and
 * clear-cache entries, the rounded top image, and the zoom and fade applied to content and menu
 * while the drawer slides. Row actions are observed through a recorder registered on the default
 * EventBus, through started activities and through shown dialogs and fragments.
 */
package com.telvolio.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.dialog.ClearCacheDialog;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuTest extends AppTest {

    /**
     * Subscriber on the default EventBus that keeps every String event in the order it was posted;
     * EventBus finds onEvent by its name.
     */
    public static class Recorder {
        final List<String> events = new ArrayList<>();

        public void onEvent(String event) {
            events.add(event);
        }
    }

    /**
     * Advances time and draws the whole window once, so work tied to drawing, such as drawer
     * scrolling, can run. It then idles briefly for anything posted from that draw.
     */
    private static void frame(MainActivity a, int millis) {
        idle(millis);
        a.getWindow().getDecorView().draw(new Canvas());
        idle(10);
    }

    @Test
    public void rowsShowTheirLookAndRunTheirActions() throws Exception {
        serve();
        MainActivity a = openMain();
        ListView list = a.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        assertEquals(11, adapter.getCount());
        View row = null;
        // Twelve passes over eleven rows: the last pass binds row 0 again into the view row 10
        // left behind, so a recycled row must be fully reset.
        for (int k = 0; k <= 11; k++) {
            int i = k % 11;
            row = adapter.getView(i, row, list);
            TextView name = row.findViewById(R.id.text);
            assertEquals(Color.WHITE, name.getCurrentTextColor());
            // Text sizes in sp are 16 for rows 0 to 2, 15 for rows 3 to 5 and row 10, and 14 for
            // rows 6 to 9; for example, row 7 gives 14.
            assertEquals(i < 3 ? 16 : i < 6 || i == 10 ? 15 : 14, name.getTextSize() / a.getResources().getDisplayMetrics().scaledDensity, 0.01);
            int h = Gravity.getAbsoluteGravity(name.getGravity(), View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
            // One letter per row gives its horizontal gravity, left, centre or right; for example,
            // row 4 must be centred.
            assertEquals("row " + i, "LLLCCCRRRRL".charAt(i), h == Gravity.LEFT ? 'L' : h == Gravity.CENTER_HORIZONTAL ? 'C' : 'R');
            assertEquals("row " + i, i < 3 ? View.VISIBLE : View.GONE, row.findViewById(R.id.ivLeftMenuIcon).getVisibility());
            // The more indicator is INVISIBLE, not GONE, on rows 3 to 9, so it still takes its
            // space.
            assertEquals(i < 3 || i == 10 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.ivMoreIndicator).getVisibility());
            View divider = row.findViewById(R.id.ivDivider);
            // Dividers show on rows 0 to 5 and row 9, always in #5C6BC0.
            assertEquals(i < 6 || i == 9 ? View.VISIBLE : View.GONE, divider.getVisibility());
            if (divider.getVisibility() == View.VISIBLE) {
                assertEquals(Color.parseColor("#5C6BC0"), ((ColorDrawable) divider.getBackground()).getColor());
            }
        }

        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        DrawerLayout drawer = a.findViewById(R.id.id_drawerLayout);
        page(a).getView().findViewById(R.id.ivOpenLeft).performClick();
        // Two frames are needed: one starts the slide and one a second later finishes it.
        frame(a, 10);
        frame(a, 1000);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        for (int i = 0; i < 11; i++) {
            // Each row is clicked in turn with the drawer as the previous action left it; 1100 ms
            // lets each action and any drawer close finish.
            list.performItemClick(null, i, i);
            frame(a, 1100);
            if (i == 0) {
                assertEquals("http://localhost:8089/index.html", loaded(page(a).getBrowser()));
                assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            }
        }
        // Eight of the clicks post these events in click order. The other effects, the About
        // activity, the browser list dialog and a custom dialog, are checked below.
        assertEquals(List.of("http://localhost:8089/index.html", "share", "qrzxing", "clearCache", "goForward",
                "goBack", "reload", "http://localhost:8089/index.html?page=help"), recorder.events);
        assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("browserListDialog"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
    }

    /** A left_menu.json without its normal text colour. */
    @Implements(Utils.class)
    public static class NoTextColour {
        @Implementation
        public static String readJsonFileFromAsset(Context context, String fileName) {
            // The real method is reached through a direct reflector call, because a normal call
            // would land back in this shadow. Only this exact text, spacing and trailing comma
            // included, is removed.
            return reflector(Real.class).readJsonFileFromAsset(context, fileName).replace("\"textNormalColor\": \"#FFFFFF\",", "");
        }

        @ForType(Utils.class)
        interface Real {
            @Static @Direct String readJsonFileFromAsset(Context context, String fileName);
        }
    }

    @Test
    @Config(shadows = NoTextColour.class)
    public void rowsWithoutATextColourAreWhite() {
        ListView list = openMain().findViewById(R.id.listView);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.text);
        assertEquals(Color.WHITE, name.getCurrentTextColor());
    }

    @Test
    public void aboutClearCacheAndRoundTopImage() throws Exception {
        serve();
        MainActivity a = openMain();
        a.findViewById(R.id.mLlAbout).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The About screen's strings are expected in this view order.
        assertEquals(List.of("Telvolio", "V1.0", "Copyright © Telvolio"), texts(about.findViewById(android.R.id.content), new ArrayList<>()));

        a.findViewById(R.id.mLlClearCache).performClick();
        idle(10);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ClearCacheDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The cache is cleared as soon as the dialog shows, and the dialog is gone after a further
        // second.
        assertTrue(web(page(a).getBrowser()).wasClearCacheCalled());
        idle(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        List<Path> clips = new ArrayList<>();
        // A canvas that records clip paths shows that the top image clips itself with exactly one
        // path when drawn.
        a.findViewById(R.id.imageView2).draw(new Canvas() {
            @Override
            public boolean clipPath(Path path) {
                return clips.add(path);
            }
        });
        assertEquals(1, clips.size());
    }

    @Test
    public void drawerZoomsTheContentWhileItSlides() throws Exception {
        serve();
        MainActivity a = openMain();
        DrawerLayout drawer = a.findViewById(R.id.id_drawerLayout);
        View content = drawer.getChildAt(0);
        View menu = drawer.getChildAt(1);
        page(a).getView().findViewById(R.id.ivOpenLeft).performClick();
        frame(a, 10);
        frame(a, 100);
        // The menu sits at the left, so its right edge over its width is the open fraction; for
        // example, a 300 px menu whose right edge is at 150 gives 0.5.
        float offset = (float) menu.getRight() / menu.getWidth();
        assertTrue(offset > 0 && offset < 1);
        // At an offset of 0.5, content scale is 0.9, menu scaleY is 0.85 and menu alpha is 0.8.
        assertEquals(0.8f + 0.2f * (1 - offset), content.getScaleX(), 0.01f);
        assertEquals(0.7f + 0.3f * offset, menu.getScaleY(), 0.01f);
        assertEquals(0.6f + 0.4f * offset, menu.getAlpha(), 0.01f);
        // The browser uses a software layer while the drawer slides and returns to no layer once
        // it is closed.
        assertEquals(View.LAYER_TYPE_SOFTWARE, page(a).getBrowser().getLayerType());
        frame(a, 1000);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(0.8f, content.getScaleY(), 0.001f);
        // Fully open, the content shrinks to 0.8 around its left edge and moves right by the menu
        // width.
        assertEquals(menu.getWidth(), content.getTranslationX(), 0.5f);
        assertEquals(0f, content.getPivotX(), 0f);
        a.closeLeftMenu();
        frame(a, 10);
        frame(a, 1000);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        assertEquals(1f, content.getScaleX(), 0.001f);
        assertEquals(View.LAYER_TYPE_NONE, page(a).getBrowser().getLayerType());
    }
}
