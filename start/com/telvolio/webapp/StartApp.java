/*
 * Runs the app from launch under Robolectric with native graphics, against a local HTTP server on
 * port 8089, and asserts nothing. What it checks is that the start path runs without throwing;
 * what it reports is printed to standard output and drawn to a PNG. The server is started before
 * the activity is built and stopped in finally, so the port is released even when a step throws.
 */
package com.telvolio.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import appserver.AppServer;

/**
 * The start (see README): serves the app's server stand-in from stubs/, opens MainActivity with the shipped
 * settings as a user would, lets the splash and (on this first run) the guide finish, prints what the screen
 * shows and writes target/start.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer(8089, new File("stubs/appserver/data"));
        server.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Four seconds of main-looper time let the splash and any delayed work run before the
            // guide is looked for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            DialogFragment guide = (DialogFragment) activity.getFragmentManager().findFragmentByTag("guideFragment");
            // The guide appears only on a first run, so its absence is not an error. Passing false
            // to setCurrentItem moves the pager without animation.
            if (guide != null && guide.getDialog() != null) {
                System.out.println("guide shown; paging to its last page and tapping its button");
                ViewGroup banner = guide.getDialog().findViewById(R.id.banner_splash_pager);
                ViewPager pager = (ViewPager) banner.getChildAt(0);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                guide.getDialog().findViewById(R.id.btn_last_main).performClick();
            }
            // Two more seconds let whatever the guide's button set off run to completion.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            TabWidget tabs = activity.findViewById(android.R.id.tabs);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TextView name = tabs.getChildTabViewAt(i).findViewById(R.id.tab_title);
                System.out.println("tab " + i + ": " + name.getText() + (name.getVisibility() == View.VISIBLE ? "" : " (icon only)"));
            }
            WebFragment page = (WebFragment) activity.getCurrentFragment();
            // The Browser's view is cast to a WebView so that its shadow can report the last URL
            // loaded.
            android.webkit.WebView inner = (android.webkit.WebView) page.getBrowser().getView();
            System.out.println("page loaded: " + shadowOf(inner).getLastLoadedUrl());
            TextView title = page.getView().findViewById(R.id.navTitle);
            System.out.println("title: " + title.getText());
            System.out.println("left menu rows: " + ((ViewGroup) activity.findViewById(R.id.listView)).getChildCount());

            View decor = activity.getWindow().getDecorView();
            // The whole window is drawn into a bitmap the size of the laid-out decor view. PNG is
            // lossless, so the quality argument of 100 has no effect.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File("target/start.png");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("screen: " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
