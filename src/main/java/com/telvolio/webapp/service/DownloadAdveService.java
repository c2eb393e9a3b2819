/*
 * Fetches ad information from a server, compares it with the ad stored in shared preferences, and
 * downloads the ad image into a cache directory when the ad has changed. startDownloadAdve picks
 * the cache path and starts the service. onHandleIntent restores the stored ad, and
 * handleActionDownloadAdve then enqueues a Retrofit call whose callback saves the new ad, deletes
 * the old image and starts a thread running downloadAdve. The "advObject" preference holds the
 * serialized ad, and "advName" holds an image file name only after a completed download, so a
 * later run may skip the download only when both match. imageCachePath is set only by
 * startDownloadAdve.
 */
package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.fragment.SplashFragment;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.ObjectSerializer;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 可以处理异步请求的简单服务。通过startService(Intent)方法传递请求给Service。
 * Service会根据请求在工作线程中依次处理，并在所有请求处理完成后自行结束。
 */
public class DownloadAdveService extends IntentService {

    /**
     * Set to the service itself in onCreate and used by the Retrofit callback and the download
     * thread, which both run after onHandleIntent has returned.
     */
    private Context context;
    private static final String ACTION_DOWNLOAD_ADVE = "com.telvolio.democollections.service";
    /**
     * Stays null when no ad is stored or deserialization fails, so the callback treats the
     * response as a new ad and deletes nothing.
     */
    private AdveMode old_AdveMode;

    /**
     * Static so the static starter can fill it and the service instance and download thread can
     * read it.
     */
    private static String imageCachePath;

    public DownloadAdveService() {
        super("DownloadAdveService");
    }

    /**
     * 调起服务去请求广告信息
     */
    public static void startDownloadAdve(Context context) {
        //1.判断存储sd卡是否可用
        imageCachePath = (context.getExternalCacheDir() == null) ? null
                : context.getExternalCacheDir().getAbsolutePath();

        // Falls back to the internal cache directory when the external cache directory is
        // unavailable.
        if (imageCachePath == null) {
            imageCachePath = context.getCacheDir().getAbsolutePath();
            if (TextUtils.isEmpty(imageCachePath))
                return;
        }
        // Even with the internal fallback, the service is not started unless external storage is
        // mounted.
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            return;
        }
        Intent intent = new Intent(context, DownloadAdveService.class);
        intent.setAction(ACTION_DOWNLOAD_ADVE);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        L.d("onHandlerIntent(Intent intent" + Thread.currentThread().getId());
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD_ADVE.equals(action)) {
                //从sp得到广告数据
                String adveObject = (String) SPUtils.get(context, "advObject", "");
                if (!TextUtils.isEmpty(adveObject)) {
                    try {
                        // A failure is only printed and leaves old_AdveMode null.
                        old_AdveMode = (AdveMode) ObjectSerializer.deserialize(adveObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handleActionDownloadAdve();
            }
        }
    }

    private void handleActionDownloadAdve() {
        // The helper returns an int, and zero is read as no network, in which case nothing is
        // requested.
        boolean isNetwork = Utils.isNetworkAvailable(context) != 0;
        if (!isNetwork) return;
        //2.去请求广告
        Call<AdveMode> adveModeCall = MainApplication.getServerAPI().getAdvInfo(context.getResources().getString(R.string.api_adve), context.getResources().getString(R.string.inid), "ad");
        // enqueue is asynchronous, so the response arrives after onHandleIntent has returned.
        adveModeCall.enqueue(new Callback<AdveMode>() {
            @Override
            public void onResponse(Call<AdveMode> call, Response<AdveMode> response) {
                AdveMode body = response.body();
                if (body == null) return;

                // The server's status is compared as the string "200", and any other code leaves
                // the stored ad and image unchanged.
                if (!"200".equals(body.getCode())) return;
                if (!TextUtils.isEmpty(body.getDatas().getAd_pic())) {
                    String  old_adve_name ="";
                    //判断是否要更新广告
                    if (old_AdveMode != null) {
                        String new_adve_name = body.getDatas().getAd_name();
                        // old_adve_name stays empty when there is no stored ad, which skips the
                        // old-image deletion below.
                        old_adve_name = old_AdveMode.getDatas().getAd_name();
                        // The same ad name, once its image has finished downloading (advName), means
                        // the image is already cached, so nothing is downloaded.
                        if (new_adve_name.equals(old_adve_name) && (new_adve_name + ".png").equals(SPUtils.get(context, "advName", ""))) {
                            //图片名称一样就不用下载广告
                            stopSelf();
                            return;
                        }
                    }

                    try {
                        //设置广告显示延迟时间
                        if(body.getDatas().getAd_delay_time()<=0){
                            // A delay of zero or less is replaced with the splash default before
                            // serializing, so the stored copy carries that value.
                            body.getDatas().setAd_delay_time(SplashFragment.delayTime);
                        }

                        String adveObject = ObjectSerializer.serialize(body);

                        // The new ad is stored before its image is downloaded, and advName still
                        // names the old image, so if this download does not finish, the next run's
                        // skip check fails and the image is fetched again.
                        SPUtils.put(context, "advObject", adveObject);


                        if (!TextUtils.isEmpty(old_adve_name)){
                            //删除旧广告图片
                            File old_dir = new File(imageCachePath);
                            // The image file name is the ad name plus ".png", the same rule used
                            // for the download. For example, an ad named spring maps to spring.png
                            // under imageCachePath.
                            File old_file = new File(old_dir.getAbsolutePath() + File.separator + old_adve_name + ".png");
                            // Deletion is limited to files resolving inside the image cache dir.
                            if (isInDirectory(old_dir, old_file) && old_file.exists()) {
                                old_file.delete();
                            }
                        }

                        //开线程下载更新图片
                        new Thread(new DownloadAdvRunnable(
                                body.getDatas().getAd_pic(),
                                body.getDatas().getAd_name() + ".png")).start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<AdveMode> call, Throwable t) {
                stopSelf();
            }
        });

    }

    class DownloadAdvRunnable implements Runnable {
        private String url;
        private String name;

        public DownloadAdvRunnable(String url, String name) {
            this.url = url;
            this.name = name;
        }

        @Override
        public void run() {
            downloadAdve(url, name);
        }
    }

    /**
     * Runs on its own thread and writes the image into imageCachePath under the given name.
     */
    void downloadAdve(String url, final String name) {
        //1.建立本地文件
        final File file = new File(imageCachePath, name);
        // A name such as "../x.png" resolves outside the cache directory, so the service stops and
        // nothing is written.
        if (!isInDirectory(new File(imageCachePath), file)) {
            stopSelf();
            return;
        }
        //2.连接网络
        HttpURLConnection connection = null;
        FileOutputStream fos = null;
        InputStream is = null;

        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            // Only a read timeout of three seconds is set, and the connect timeout is left at its
            // default.
            connection.setReadTimeout(3 * 1000);
            connection.setRequestMethod("GET");
            // On any other response code, nothing is written and advName is left unchanged.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                //3.终于拿到输入流了
                is = connection.getInputStream();
                fos = new FileOutputStream(file);
                byte[] buf = new byte[1024 * 4];
                int len = 0;
                // Copies in 4 KB chunks until read returns -1 at end of stream.
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                //更新广告图片名称,标志下载完成
                fos.flush();
                // Recorded only after the whole body is written and flushed, so a partial file is
                // never marked as complete.
                SPUtils.put(context, "advName", name);
                stopSelf();
            }

        } catch (MalformedURLException e) {
            // Thrown by new URL before the file is opened. Clearing advName forces a later run to
            // download again.
            e.printStackTrace();
            //删除原来 名称
            SPUtils.remove(context, "advName");
            //删除文件
            file.delete();
        } catch (IOException e) {
            // A read or write failure may leave a partial file, so the file and advName are both
            // removed.
            e.printStackTrace();
            SPUtils.remove(context, "advName");
            file.delete();
            stopSelf();
        } finally {
            //退出资源
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Compares canonical paths, which resolves ".." segments and symbolic links. A separator is
     * appended to the base so that "/cache" does not match "/cache2/x". A failure to resolve
     * returns false, which callers treat as outside the directory.
     */
    private static boolean isInDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
