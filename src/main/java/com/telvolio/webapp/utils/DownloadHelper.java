/*
 * Downloads a file on a new thread and reports through an optional Handler whose messages use the
 * UpDateControl codes. The body is written to a temporary file beside the target. That file
 * replaces the target only after the stream has been read to its end, and only on that success
 * path is the version code written to SPUtils.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 升级包下载：在子线程下载到filePath，成功后记录"updateVersionCode"。
 * 给了handler时发送 START，DOWNLOADING(arg1 = 0..100)，SUCCESS 或 END(失败)。
 */
public class DownloadHelper {

    /**
     * Same download, without any Handler messages.
     */
    public void writeResponseBodyToDisk(Context context, String url, String filePath, String updateVersionCode) {
        writeResponseBodyToDisk(context, url, filePath, updateVersionCode, null);
    }

    public void writeResponseBodyToDisk(final Context context, final String url, final String filePath,
                                        final String updateVersionCode, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // START is sent before any network work, so a listener gets it even when the
                // download fails at once.
                send(handler, UpDateControl.START, 0);
                if (download(url, new File(filePath), handler)) {
                    SPUtils.put(context, "updateVersionCode", updateVersionCode);
                    send(handler, UpDateControl.SUCCESS, 100);
                } else {
                    send(handler, UpDateControl.END, 0);
                }
            }
        }).start();
    }

    /**
     * 先写入临时文件，完整下载后才改名为目标文件
     */
    private boolean download(String url, File target, Handler handler) {
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The limits are 10 s to connect and 30 s per read; a timeout throws and ends as a
            // failure.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(30 * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength is -1 when the server sends no length; then no DOWNLOADING messages
            // are sent.
            int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    done += len;
                    if (total > 0) {
                        // The multiplication is done in long, which avoids int overflow for large
                        // files; for example, 1,500,000 of 3,000,000 bytes gives 50. A message
                        // goes out only when the whole-number percent changes, so there are at
                        // most about 101 of them.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            send(handler, UpDateControl.DOWNLOADING, percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // File.renameTo is not guaranteed to replace an existing file, so the old target is
            // removed first.
            target.delete();
            return temp.renameTo(target);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // After a successful rename the temp file no longer exists and this delete does
            // nothing; on failure it removes the partial file.
            temp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void send(Handler handler, int what, int arg1) {
        if (handler != null) {
            // what carries the state code and arg1 the percent; arg2 is always 0.
            handler.obtainMessage(what, arg1, 0).sendToTarget();
        }
    }
}
