/*
 * Stateless helpers for network state, toasts and clipboard, asset and bitmap I/O, package and
 * permission queries, and a one-second click debounce. The toast and clipboard calls go through
 * runOnMainThread, so worker threads may call them. Saved images go to the external cache
 * directory, falling back to the internal cache, and downloads use a blocking HttpURLConnection
 * GET. The only shared state is lastClickTime, which is touched only inside the synchronized
 * filter.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 常用工具方法
 */
public class Utils {

    /**
     * Elapsed-realtime millis of the last accepted click; 0 means there has been none yet.
     */
    private static long lastClickTime;

    /**
     * 网络状态
     *
     * @return 0 无网络, 1 Wi-Fi, 2 其他网络(移动数据等)
     */
    public static int isNetworkAvailable(Context context) {
        // A missing service or no active network both give 0. Any connected type other than Wi-Fi,
        // such as mobile, gives 2.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * 透明度设置是否有效：一个小于255的非负整数表示半透明(全屏)布局
     */
    public static boolean isAlpha(String alpha) {
        if (TextUtils.isEmpty(alpha)) {
            return false;
        }
        try {
            // "128" gives true, "255" and "-1" give false, and "abc" gives false through the
            // catch.
            int value = Integer.parseInt(alpha);
            return value >= 0 && value < 255;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 显示提示，可在任意线程调用
     */
    public static void showToast(final Context context, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        // On the main looper the runnable runs inline. Otherwise it is posted and runs after the
        // caller has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * 读取assets下的文本文件，失败时返回空串
     */
    public static String readJsonFileFromAsset(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                return new String(readAll(in), "UTF-8");
            } finally {
                // The stream is closed even when decoding fails; any exception, including a
                // missing asset, yields "".
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String longVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 版本号；返回int，与SharedPreferences中"isfirst"的存取类型一致
     */
    public static int longVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 系统中所有可打开http链接的浏览器
     */
    public static List<ResolveInfo> allBrowser(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PackageManager.MATCH_ALL : 0;
        return context.getPackageManager().queryIntentActivities(intent, flags);
    }

    /**
     * 应用是否已安装
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 防止快速重复点击
     *
     * @return true 表示距上次不足1秒，应忽略
     */
    public static synchronized boolean filter() {
        long now = SystemClock.elapsedRealtime();
        // A click counts as repeated only within 1000 ms of the last accepted one. Clicks at 5000
        // and then 5600 return false then true; lastClickTime stays 5000, so a click at 6100 is
        // accepted.
        if (lastClickTime != 0 && now >= lastClickTime && now - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 截取view当前画面保存为png
     *
     * @return 文件路径，失败时为空串
     */
    public static String saveCurrentImage(View view, Context context) {
        try {
            // A view that has not been laid out has zero size, and createBitmap rejects zero
            // dimensions, so this returns early.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                return "";
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File file = new File(imageDir(context), "screenshot_" + System.currentTimeMillis() + ".png");
            OutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 下载网络图片到本地（在调用线程中执行）
     *
     * @return 文件路径，失败时为空串
     */
    public static String saveUrlImage(Context context, String url) {
        // This makes a network call on the calling thread, so it must not run on the main thread.
        // The file name always ends in .png, whatever the server sends.
        File file = new File(imageDir(context), "image_" + System.currentTimeMillis() + ".png");
        return downloadToFile(url, file) ? file.getAbsolutePath() : "";
    }

    private static File imageDir(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, hence the
        // fallback to the internal cache.
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * HTTP GET 保存到文件，失败时删除文件
     */
    static boolean downloadToFile(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The 10 s limit applies to the connect and to each read. A timeout throws and takes
            // the failure path below.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            // A status other than 200 returns before the file is opened, so nothing is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial file so that a failed download leaves nothing behind; the
            // finally block below still disconnects.
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 复制到剪切板，可在任意线程调用
     */
    public static void clipboardManager(final Context context, final String text) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("text", text));
                // Runs in the same posted block, so the toast shows only after the clip has been
                // set.
                Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设备标识：IMEI，取不到时用ANDROID_ID
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission. A SecurityException, a null id or an
            // empty id all lead to the ANDROID_ID fallback.
            String id = tm == null ? null : tm.getDeviceId();
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 本地图片转Bitmap，失败返回null
     */
    public static Bitmap convertToBitmap(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        // decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(localPath);
    }

    /**
     * base64解码，失败时返回空串
     */
    public static String getFromBASE64(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            // Malformed Base64 throws IllegalArgumentException, which the catch turns into "".
            return new String(Base64.decode(s, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 检查权限，没有则申请
     *
     * @return true 表示权限缺失且已发起申请；false 表示已有权限
     */
    public static boolean getUserPermission(Context context, int requestCode, String permission, String label) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // The explanatory toast shows only when the system reports an earlier denial; the
            // request is made in either case. The answer arrives in the activity's
            // onRequestPermissionsResult under requestCode.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                showToast(context, "需要您开启" + label + "权限!");
            }
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        } else {
            // A non-activity context cannot request permissions, so only the toast shows, yet true
            // is still returned.
            showToast(context, "需要您开启" + label + "权限!");
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE lifts the count limit. Services are matched by their fully qualified
        // class name. From API 26, getRunningServices returns only the caller's own services.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
