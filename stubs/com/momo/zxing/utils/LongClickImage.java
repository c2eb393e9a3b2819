// Stand-in for the QR scanner library module (not in the tree): decodes the QR code in the image at a URL
// or file path with zxing core, on a worker thread, and hands the text to getResult on the main thread.
// When the image holds no QR code, a toast says so and getResult is not called (the callers expect text).
package com.momo.zxing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

public class LongClickImage {
    public interface LongClickResult {
        void getResult(String result);
    }

    public LongClickImage(Context context, final String imgUrl, final LongClickResult result) {
        final Context appContext = context.getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                final String text = decode(imgUrl);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (text == null) {
                            Toast.makeText(appContext, "未识别到二维码", Toast.LENGTH_SHORT).show();
                        } else {
                            result.getResult(text);
                        }
                    }
                });
            }
        }.start();
    }

    /** The QR code's text, or null when the image cannot be read or holds none. */
    private static String decode(String imgUrl) {
        try {
            Bitmap bitmap;
            if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(imgUrl).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(imgUrl.startsWith("file://") ? imgUrl.substring(7) : imgUrl);
            }
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new QRCodeReader().decode(binaryBitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
