/*
 * Checks the server for a newer build, asks the user through dialogs, downloads the APK to
 * update.apk at the external storage root, and installs it only when its signing certificates
 * match the running app. checkUpDate sends the request, and update compares the server version
 * number with the installed one. It then picks a visible download (upDate, which drives a progress
 * notification through handler) or a silent one (downloadApp). When handler gets SUCCESS,
 * checkIsAndroidO either installs at once or opens the unknown-sources settings screen. In that
 * second case the stored apkFile and the "isOkApk" EventBus event resume the install later. The
 * constructor registers with EventBus, so destory must be called to unregister and to dismiss any
 * open dialog.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.MainThread;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.dialog.SingleButtonDialog;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.modes.UpdateMode;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 升级控制类
 */

public class UpDateControl {

    private Context context;
    /**
     * Kept as fields so the click listeners can hide them and destory can dismiss them; each call
     * to update replaces the previous instance.
     */
    private CustomDialog customDialog = null;
    private SingleButtonDialog singleButtonDialog = null;
    // 下载文件的一些参数
    public static final int START = 1;
    public static final int DOWNLOADING = 2 ;
    public static final int END = 3;
    public static final int SUCCESS = 4;
    /**
     * The same id is passed to notify and cancel, so each progress update replaces one
     * notification instead of stacking new ones.
     */
    public static final int NOTIFY_ID = 0;

    /**
     * Set by checkIsAndroidO before it asks for the install permission, so onEventMainThread can
     * install the same file afterwards; it stays null until then.
     */
    private File apkFile;

    /**
     * Both are created in setUpNotification alone, so START and DOWNLOADING messages assume upDate
     * has already run it.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * this object, and the notification work runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START:
                    mBuilder.setTicker("开始下载...");
                    mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
                    break;
                case DOWNLOADING:
                    int progress = msg.arg1;
                    // The bar maximum is 100, so arg1 is read as a percentage; for example, arg1 =
                    // 45 shows 45 of 100.
                    mBuilder.setProgress(100, progress, false);
                    mBuilder.setTicker("正在下载...");
                    mBuilder.setContentTitle("正在下载...");
                    mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
                    break;
                case SUCCESS:
                    // SUCCESS clears the notification and passes the file at apkPath to the
                    // install check; END clears it without installing.
                    mNotificationManager.cancel(NOTIFY_ID);
                    checkIsAndroidO(new File(apkPath));
                    break;
                case END:
                    mNotificationManager.cancel(NOTIFY_ID);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * update() rebuilds this same path with "/update.apk", so the two spellings must stay in step
     * or the cached-file checks would look at a different file.
     */
    private String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "update.apk";

    /**
     * Registers with EventBus so that onEventMainThread can receive the "isOkApk" event that
     * resumes a pending install. destory() unregisters it.
     */
    public UpDateControl(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
    }

    /**
     * 检查更新
     */
    public void checkUpDate(final String baseInfo) {
        // With a network state of 0 it returns with no request and no dialog.
        if(Utils.isNetworkAvailable(context) == 0) {
            return;
        }

        // The request carries two string resources, the installed version code as text, and
        // baseInfo; the reply arrives asynchronously in the callback.
        Call<UpdateMode> call = MainApplication.getServerAPI().getUpdateInfo(context.getResources().getString(R.string.api_updata), context.getResources().getString(R.string.inid), String.valueOf(Utils.longVersionCode(context)), baseInfo);
        call.enqueue(new Callback<UpdateMode>() {
            @Override
            public void onResponse(Call<UpdateMode> call, final Response<UpdateMode> response) {
                // An empty body ends silently, and onFailure does nothing, so a failed check shows
                // no message and is not retried.
                if (null == response.body()) {
                    return;
                }
                UpdateMode updateMode = response.body();
                update(updateMode);
            }

            @Override
            public void onFailure(Call<UpdateMode> call, Throwable t) {
            }
        });
    }

    /**
     * 只下载
     *
     * @param url url
     */
    public void downloadApp(String url, final String updateVersionCode) {
        // Unlike upDate, this neither deletes an old file, posts a notification nor passes
        // handler, so no progress is shown and nothing installs automatically. update later offers
        // the file when it exists and the stored "updateVersionCode" matches.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PermissionChecker.PERMISSION_GRANTED) {
            Toast.makeText(context, "请开启存储权限!", Toast.LENGTH_SHORT).show();
        } else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                DownloadHelper downloadHelper = new DownloadHelper();
                downloadHelper.writeResponseBodyToDisk(context, url, apkPath, updateVersionCode);
            }
        }
    }


    /**
     * 下载
     *
     * @param url url
     */
    public void upDate(String url, final String updateVersionCode) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PermissionChecker.PERMISSION_GRANTED) {
            Toast.makeText(context, "请开启存储权限!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(apkPath);
            // The old file is removed before downloading so a stale or partial APK at the same
            // path is not mixed with the new one.
            if (file.exists()) {
                file.delete();
            }
            // Must run before the download starts, because handler uses mBuilder and
            // mNotificationManager for every message.
            setUpNotification();
            DownloadHelper downloadHelper = new DownloadHelper();
            downloadHelper.writeResponseBodyToDisk(context, url, apkPath, updateVersionCode, handler);
        }
    }

    /**
     * 兼容安装，android 8.0
     *
     * @param file
     */
    private void checkIsAndroidO(File file) {
        // Stored before branching so the permission round trip can find the file again.
        this.apkFile = file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context.getPackageManager().canRequestPackageInstalls()) {
                installAPK(file);
            } else {
                //请求安装未知应用来源的权限
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                ((Activity) context).startActivityForResult(intent, 1001);
            }
        } else {
            installAPK(file);
        }
    }

    private void installAPK(File file) {
        // Every install path passes this check first; a mismatch deletes the file, so the next
        // check downloads it again.
        if (!isSignedLikeThisApp(file)) {
            file.delete();
            Toast.makeText(context, "安装包校验失败!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // setFlags replaces flags, so NEW_TASK is set only on the older path; on N and above
            // the context must be able to start an activity without it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Returns true only if the archive parses, carries at least one signature, declares this app's
     * package name, and its signature set equals the installed one. Sets ignore order and
     * duplicates, so archive {A,B} against installed {B,A} passes, while {A} against {A,B} fails;
     * a lookup failure returns false.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @MainThread
    public void onEventMainThread(String baseInfo) {
        // Any String posted on the default EventBus reaches this method; only "isOkApk" acts, and
        // only when a file is pending.
        if (baseInfo.equals("isOkApk")) {
            if (apkFile != null) {
                installAPK(apkFile);
            }
        }
    }


    /**
     * 通知
     */
    private void setUpNotification() {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, and the builder below uses the same id. Calling
            // createNotificationChannel again with an existing id does not create a second
            // channel.
            NotificationChannel channel = new NotificationChannel(context.getPackageName(), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
        }

        mBuilder = new NotificationCompat.Builder(context, context.getPackageName());
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 200 with FLAG_ONE_SHOT: tapping the notification opens MainActivity, and
        // the PendingIntent can be sent once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 200, intent, PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(resultPendingIntent)
                //ticker-- 通知显示在状态栏中的提示文字
                .setTicker("准备下载...")
                //when-- 用来显示当前通知发生的时间
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)

                //点击后自动清除
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setProgress(100, 0, false);
        // Posts the 0% notification before the download begins, so START and DOWNLOADING have
        // something to update.
        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());

    }

    public void destory() {
        // Without unregistering, EventBus keeps a reference to this object and keeps delivering
        // String events to it.
        EventBus.getDefault().unregister(this);
        if (customDialog != null) {
            customDialog.dismiss();
            customDialog = null;
        }
        if (singleButtonDialog != null) {
            singleButtonDialog.dismiss();
            singleButtonDialog = null;
        }
    }

    /**
     * An error code shows a one-button dialog whose button exits the app. Otherwise it acts only
     * when the server's v_no exceeds the installed version code. force values other than empty or
     * "2" prompt for a download ("1" makes it non-cancellable). Empty or "2" either downloads
     * silently, offers a cached file, or prompts, depending on network state and the cache.
     */
    public void update(final UpdateMode updateMode) {
        if (TextUtils.equals(updateMode.getCode(), UpdateMode.ERROR_CODE)) {
            singleButtonDialog = new SingleButtonDialog(context, updateMode.getMsg(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    singleButtonDialog.hide();
                    ScreenManager.getScreenManager().AppExit();
                }
            });
            singleButtonDialog.show(updateMode.getDatas().getTitle(), updateMode.getMsg(), updateMode.getDatas().getSite(), updateMode.getDatas().getSign(), " 确定");
        } else {
            // For example, installed 12 and server 13 proceeds; server 12 falls to the final
            // branch, which deletes any leftover update.apk.
            if (Utils.longVersionCode(context) < updateMode.getDatas().getV_no()) {
                // For example, force "1" shows the forced dialog, "0" the optional one, and "2" or
                // empty moves to the branches below.
                if (!TextUtils.isEmpty(updateMode.getDatas().getForce()) && !"2".equals(updateMode.getDatas().getForce())) {
                    customDialog = new CustomDialog(context, "title", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.hide();
                            upDate(updateMode.getDatas().getPath(), updateMode.getDatas().getV_no() + "");
                        }
                    });
                    if ("1".equals(updateMode.getDatas().getForce())) {
                        customDialog.setCanceledOnTouchOutside(false);
                        customDialog.setCancelable(false);
                        customDialog.showForceUpdate(updateMode.getMsg());
                    } else {
                        customDialog.show("发现最新版本", "稍后再说", "马上更新", updateMode.getMsg());
                    }
                } else if (Utils.isNetworkAvailable(context) == 1) {
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/update.apk");
                    // The cached file is reused only when it exists and its stored version text
                    // equals v_no, such as stored "13" with v_no 13. Otherwise the download below
                    // starts silently.
                    if (file.exists() && (updateMode.getDatas().getV_no() + "").equals(SPUtils.get(context, "updateVersionCode", ""))) {
                        customDialog = new CustomDialog(context, "title", null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.hide();
                                checkIsAndroidO(file);
                            }
                        });
                        if (!TextUtils.isEmpty(updateMode.getDatas().getForce()) &&
                                "1".equals(updateMode.getDatas().getForce())) {
                            customDialog.setCanceledOnTouchOutside(false);
                            customDialog.setCancelable(false);
                            customDialog.showForceUpdate(updateMode.getMsg());
                        } else {
                            customDialog.show("发现最新版本", "稍后再说", "马上更新", updateMode.getMsg());
                        }
                    } else {
                        downloadApp(updateMode.getDatas().getPath(), updateMode.getDatas().getV_no() + "");
                    }
                } else {
                    // Here the cache is checked when the button is clicked, not when the dialog is
                    // built, so a file saved in between is installed instead of downloaded again.
                    customDialog = new CustomDialog(context, "title", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.hide();
                            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/update.apk");
                            if (file.exists() && (updateMode.getDatas().getV_no() + "").equals(SPUtils.get(context, "updateVersionCode", ""))) {
                                checkIsAndroidO(file);
                            } else {
                                upDate(updateMode.getDatas().getPath(), updateMode.getDatas().getV_no() + "");
                            }
                        }
                    });
                    if (!TextUtils.isEmpty(updateMode.getDatas().getForce()) &&
                            "1".equals(updateMode.getDatas().getForce())) {
                        customDialog.setCanceledOnTouchOutside(false);
                        customDialog.setCancelable(false);
                        customDialog.showForceUpdate(updateMode.getMsg());
                    } else {
                        customDialog.show("发现最新版本", "稍后再说", "马上更新", updateMode.getMsg());
                    }
                }
            } else {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/update.apk");
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
