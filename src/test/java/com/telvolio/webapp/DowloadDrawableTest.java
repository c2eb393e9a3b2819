/*
 * Renders the download progress drawable into a 100 by 100 bitmap and samples single pixels. It
 * checks the outer ring, the progress arc and the centre icon for each state against the app's
 * colour and mipmap resources.
 */
package com.telvolio.webapp;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.views.DowloadDrawable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics is needed so drawing produces real pixels to compare.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DowloadDrawableTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap draw(DowloadDrawable d) {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        return b;
    }

    /**
     * Decodes the icon resource and returns its centre pixel, which the drawable's centre pixel
     * must equal.
     */
    private int icon(int id) {
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), id);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void drawsRingProgressArcAndStateIcons() {
        int arc = ContextCompat.getColor(context, R.color.progress_color);
        DowloadDrawable d = new DowloadDrawable(context);
        d.setBounds(0, 0, 100, 100);
        // With no progress set, the arc position at (97, 50), three pixels in from the right edge,
        // stays transparent.
        assertEquals(0, draw(d).getPixel(97, 50));
        d.setProgress(50);
        Bitmap b = draw(d);
        // The outermost column at (99, 50) carries the circle colour; only the RGB part is
        // compared, with alpha masked off.
        assertEquals(ContextCompat.getColor(context, R.color.circle_color) & 0xFFFFFF, b.getPixel(99, 50) & 0xFFFFFF);
        assertEquals(arc, b.getPixel(97, 50));
        assertEquals(0, b.getPixel(3, 50));
        assertEquals(0, b.getPixel(42, 96));
        assertEquals(icon(R.mipmap.downloading), b.getPixel(50, 50));
        d.setProgress(100);
        // At full progress the arc also covers (26, 9), near the top-left.
        assertEquals(arc, draw(d).getPixel(26, 9));
        // Each state is applied in turn and swaps the centre icon. Only pause keeps the arc at
        // (26, 9); ok, waiting and farils clear it.
        Runnable[] states = {d::pause, d::ok, d::waiting, d::farils};
        int[] icons = {R.mipmap.download_pause, R.mipmap.finish, R.mipmap.waiting, R.mipmap.failure};
        for (int i = 0; i < states.length; i++) {
            states[i].run();
            b = draw(d);
            assertEquals(icon(icons[i]), b.getPixel(50, 50));
            assertEquals(i == 0 ? arc : 0, b.getPixel(26, 9));
        }
    }
}
