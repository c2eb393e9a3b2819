/*
 * Saves a picture from a URL into a pictures folder: the transfer runs on a new thread, and the
 * result is posted back to the main thread. The folder is the shared Pictures directory when it
 * exists or can be created and is writable; otherwise it is one of the app's own folders.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * 下载图片到相册目录
 */
public class DownPicUtil {

    /**
     * 在子线程下载图片，成功后在主线程回调保存路径
     */
    public static void downPic(final Context context, final String imgUrl, final DownFinishListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each file is named IMG_ plus the current time in milliseconds, for example
                // IMG_123456789.jpg.
                final File file = new File(pictureDir(context), "IMG_" + System.currentTimeMillis() + ".jpg");
                final boolean ok = Utils.downloadToFile(imgUrl, file);
                // Both outcomes are handled on the main looper, so the listener and the toast run
                // on the UI thread; on failure the listener is not called.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.getDownPath(file.getAbsolutePath());
                        } else {
                            Utils.showToast(context, "图片保存失败!");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 公共图片目录，不可写时用应用自己的外部图片目录
     */
    private static File pictureDir(Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
            return dir;
        }
        // getExternalFilesDir returns null when shared storage is unavailable, so internal files
        // storage is the last choice.
        dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return dir != null ? dir : context.getFilesDir();
    }

    public interface DownFinishListener {
        void getDownPath(String savedPath);
    }
}
