package com.telvolio.webapp;

import static android.webkit.WebView.HitTestResult.IMAGE_TYPE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.activity.ViewPagerActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

@Config(shadows = LongPressTest.FileImageDecoder.class)
public class LongPressTest extends WebCase {
    private static final String IMG = "http://localhost:8089/ad.png", IMG2 = "http://localhost:8089/sidead.png";

    /** Robolectric's legacy ImageDecoder lacks SDK 35's file entry, which MediaStore.insertImage uses. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
        }
    }

    @Test
    public void sheetShowsAllImagesAndSavesThePressedOne() throws Exception {
        web(b).getWebViewClient().onPageFinished(inner(b), "http://localhost:8089/index.html?tab=1");
        js(b, "readImageUrl", IMG);
        js(b, "readImageUrl", IMG2);
        tap(R.id.seeImage, IMG);
        Intent see = started().intent;
        assertEquals(ViewPagerActivity.class.getName(), see.getComponent().getClassName());
        Bundle bundle = see.getBundleExtra("bundle");
        assertEquals(Arrays.asList(IMG, IMG2), bundle.getStringArrayList("list_image"));
        assertEquals(0, bundle.getInt("index", -1));
        tap(R.id.saveImage, IMG);
        assertTrue(until(() -> !shadowOf(app).getBroadcastIntents().isEmpty()));
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("图片路径：" + scan.getData().getPath(), toast());
        assertEquals(new File(data, "ad.png").length(), new File(scan.getData().getPath()).length());
    }

    @Test
    public void scanLoadsALinkOrShowsText() throws Exception {
        qr("link.png", "http://localhost:8089/index.html?qr=1");
        qr("text.png", "Hello QR");
        tap(R.id.qrCode, "http://localhost:8089/link.png");
        assertTrue(until(() -> "http://localhost:8089/index.html?qr=1".equals(loaded(b))));
        tap(R.id.qrCode, "http://localhost:8089/text.png");
        assertTrue(until(() -> dialogText().contains("Hello QR")));
    }

    private void tap(int option, String image) {
        web(b).setHitTestResult(ShadowWebView.createHitTestResult(IMAGE_TYPE, image));
        web(b).getOnLongClickListener().onLongClick(inner(b));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(option).performClick();
        assertFalse(sheet.isShowing());
    }

    private void qr(String name, String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", new File(data, name));
    }
}
