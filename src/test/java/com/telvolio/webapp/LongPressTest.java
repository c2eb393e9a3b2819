/*
 * Long-presses an image in the page and picks an entry from the sheet. See-image opens the pager
 * activity with every collected image URL and the pressed one's index. Save-image writes the file,
 * broadcasts a media scan of it and shows its path. The ImageDecoder shadow lets the save decode
 * from a file descriptor on SDK 35.
 */
package com.telvolio.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.ImageDecoder;
import android.os.Bundle;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.activity.ViewPagerActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Arrays;

@Config(shadows = LongPressTest.FileImageDecoder.class)
public class LongPressTest extends WebCase {
    private static final String IMG = "http://localhost:8089/ad.png", IMG2 = "http://localhost:8089/sidead.png";

    /** Robolectric's legacy ImageDecoder lacks SDK 35's file entry, which MediaStore.insertImage uses. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
            // Reads the descriptor as a stream with an 8192-byte buffer, so the shadow's stream
            // decoder handles it.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
        }
    }

    @Test
    public void sheetShowsAllImagesAndSavesThePressedOne() throws Exception {
        // The page is marked finished first, and then two image URLs are collected in order.
        web(b).getWebViewClient().onPageFinished(inner(b), "http://localhost:8089/index.html?tab=1");
        js(b, "readImageUrl", IMG);
        js(b, "readImageUrl", IMG2);
        longPress(b, R.id.seeImage, IMG);
        Intent see = started().intent;
        assertEquals(ViewPagerActivity.class.getName(), see.getComponent().getClassName());
        Bundle bundle = see.getBundleExtra("bundle");
        assertEquals(Arrays.asList(IMG, IMG2), bundle.getStringArrayList("list_image"));
        // IMG is first in the list, so its index is 0.
        assertEquals(0, bundle.getInt("index", -1));
        longPress(b, R.id.saveImage, IMG);
        // Saving finishes asynchronously, so the test polls until the scan broadcast appears.
        assertTrue(until(() -> !shadowOf(app).getBroadcastIntents().isEmpty()));
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("图片路径：" + scan.getData().getPath(), toast());
        // The saved file must have the same byte length as ad.png in data.
        assertEquals(new File(data, "ad.png").length(), new File(scan.getData().getPath()).length());
    }

    @Test
    public void scanLoadsALinkOrShowsText() throws Exception {
        scanQrInImages(b);
    }
}
