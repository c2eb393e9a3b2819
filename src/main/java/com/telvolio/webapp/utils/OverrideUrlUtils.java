package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.telvolio.kcxtdzq.R;
import com.telvolio.paymentlibrary.alipay.ALPay;
import com.telvolio.paymentlibrary.wx.WXPay;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.dialog.ClearCacheDialog;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.AudioEventMode;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.service.AudioPlayService;
import com.momo.zxing.activity.CaptureActivity;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;

public class OverrideUrlUtils {

    /**
     * Shared between the cache-clearing runnable, which creates and shows it, and the handler,
     * which dismisses whichever instance is current.
     */
    private static ClearCacheDialog dialog;
    /**
     * Created without a Looper, so it binds to the looper of the thread that initializes this
     * class. Every message, whatever its content, dismisses the dialog; cleanCache sets the dialog
     * before it sends the delayed message.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
        }
    };

    private static ProgressDialog progressDialog;

    /**
     * Accepts bare or dotted JavaScript identifiers such as "onPay", "$cb" or "app.result".
     * matches() tests the whole string, so anything with parentheses, quotes, spaces or semicolons
     * is rejected before it can be placed into a javascript: URL.
     */
    private static final Pattern CALLBACK_NAME =
            Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    /**
     * A null name returns false, so a page that gives no callback simply gets no reply.
     */
    private static boolean isCallbackName(String name) {
        return name != null && CALLBACK_NAME.matcher(name).matches();
    }

    /**
     * Gson turns the argument into a quoted and escaped JSON string literal. For example, callback
     * "done" with arg "0" gives javascript:done("0"). A JSON object passed as arg reaches the page
     * as a string, not as an object.
     */
    private static String callbackScript(String callback, String arg) {
        return "javascript:" + callback + "(" + new Gson().toJson(arg) + ")";
    }

    /**
     * 分享处理  没有原生支持就交给h5处理
     *
     * @param context
     * @param mBrower
     * @param url
     * @return 是否是分享
     */
    public static boolean share(Context context, Browser mBrower, String url) {
        // Uses contains, not startsWith, so the marker is recognized anywhere in the URL.
        if (url.contains("http://local/share?")) {
            try {
                // The whole URL is decoded with the browser's charset before parsing. If the
                // charset is unsupported, parsing continues on the undecoded URL.
                url = URLDecoder.decode(url, mBrower.charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Keys that are absent give null fields in the ShareItem, and shareMode is fixed at 0.
            Map<String, String> map = URLStringUtils.paramToMap(url, false);
            if (map != null && !map.isEmpty()) {
                String imageurl = map.get("imageurl");
                String title = map.get("title");
                String content = map.get("content");
                String targetUrl = map.get("targetUrl");
                ShareItem shareItem = new ShareItem(title, content, imageurl, targetUrl);
                share(context, shareItem, 0);
            }
            // Returns true even when no parameters were found, so the page never navigates to the
            // local URL.
            return true;
        }
        return false;
    }

    /**
     * 分享处理  没有原生支持就交给h5处理
     *
     * @param context
     * @param shareItem 分享实体类，包含标题、内容、图片、url等字段。
     * @param shareMode 分享模式
     * @return
     */
    public static boolean share(Context context, ShareItem shareItem, int shareMode) {
        // A disabled feature still counts as handled (true), so the WebView does not try to load
        // the URL.
        if (!context.getResources().getBoolean(R.bool.is_share)) {
            Utils.showToast(context, "你没有开通分享功能哦!");
            return true;
        }
        // A result of 0 from isNetworkAvailable is treated as offline.
        if (Utils.isNetworkAvailable(context) == 0) {
            Utils.showToast(context, "请链接网络！");
            return true;
        }
        String qq_AppId = context.getResources().getString(R.string.QQ_APP_ID);
        String qq_AppSecret = context.getResources().getString(R.string.QQ_AppSecret);
        String wx_AppId = context.getResources().getString(R.string.WX_APP_ID);
        String wx_AppSecret = context.getResources().getString(R.string.WX_AppSecret);
        String sina_AppKey = context.getResources().getString(R.string.SINA_APP_KEY);

        boolean isQQ = false;
        boolean isWX = false;
        boolean isSina = false;


        // A platform is registered on each call only when its credentials are non-empty, and the
        // flags record which ones were added so the share panel shows only those.
        ShareManage sm = ShareManage.getInstance(context);
        if (!TextUtils.isEmpty(qq_AppId) && !TextUtils.isEmpty(qq_AppSecret)) {
            sm.addQQQZonePlatform(qq_AppId, qq_AppSecret).addQQPlatform(qq_AppId, qq_AppSecret);
            isQQ = true;
        }
        if (!TextUtils.isEmpty(wx_AppId) && !TextUtils.isEmpty(wx_AppSecret)) {
            sm.addWXPlatform(wx_AppId, wx_AppSecret);
            isWX = true;
        }
        if (!TextUtils.isEmpty(sina_AppKey)) {
            sm.addSinaPlatform(sina_AppKey);
            isSina = true;
        }

        sm.setShareContent(shareItem.title, shareItem.content, shareItem.imageurl, shareItem.targetUrl,shareMode);
        // Disabled platforms are passed as null entries; BROWSER and COPY are offered in every
        // case.
        sm.show(
                isWX ? SHARE_MEDIA.WEIXIN : null,
                isWX ? SHARE_MEDIA.WEIXIN_CIRCLE : null,
                isQQ ? SHARE_MEDIA.QQ : null,
                isQQ ? SHARE_MEDIA.QZONE : null,
                isSina ? SHARE_MEDIA.SINA : null,
                SHARE_MEDIA.BROWSER,
                SHARE_MEDIA.COPY);
        return true;
    }

    /**
     * 登录处理，没有原生支持就交给h5处理
     *
     * @param context
     * @param url
     * @return
     */
    public static boolean login(Context context, WebView webView, String url) {
        if (url.contains("http://local/login?")) {
            String value = url.substring("http://local/login?".length());
            String platform = "";
            String forwardurl = "";
            String callbackMethod = "";
            if (!TextUtils.isEmpty(value)) {
                String[] loginStrs = value.split("&");
                for (int i = 0; i < loginStrs.length; i++) {
                    // platform must open the pair, while forwardurl and callbackMethod are matched
                    // with contains. Single quotes are stripped from those two values.
                    if (loginStrs[i].startsWith("platform=")) {
                        platform = loginStrs[i].substring("platform=".length()).toUpperCase();
                    } else if (loginStrs[i].contains("forwardurl=")) {
                        forwardurl = loginStrs[i].substring("forwardurl=".length());
                        forwardurl = forwardurl.replace("'", "");
                    } else if (loginStrs[i].contains("callbackMethod=")) {
                        callbackMethod = loginStrs[i].substring("callbackMethod=".length());
                        callbackMethod = callbackMethod.replace("'", "");
                    }
                }
                LoginItem loginItem = new LoginItem(platform, forwardurl, callbackMethod);
                login(context, webView, loginItem);
            }
            // An empty query starts no login but still reports the URL as handled.
            return true;
        }
        return false;
    }

    /**
     * 登录处理,没有原生处理交给h5
     *
     * @param context
     * @param loginItem
     * @return
     */
    public static boolean login(Context mContext, WebView webview, final LoginItem loginItem) {
        if (!mContext.getResources().getBoolean(R.bool.is_login)) {
            Utils.showToast(mContext, "你没有开通联合登陆功能哦!");
            return true;
        }
        String qq_AppId = mContext.getResources().getString(R.string.QQ_APP_ID);
        String qq_AppSecret = mContext.getResources().getString(R.string.QQ_AppSecret);
        String wx_AppId = mContext.getResources().getString(R.string.WX_APP_ID);
        String wx_AppSecret = mContext.getResources().getString(R.string.WX_AppSecret);
        String sina_AppKey = mContext.getResources().getString(R.string.SINA_APP_KEY);
        // Compared case-insensitively. Any other value, including an empty platform, falls to the
        // Sina branch.
        if (loginItem.platform.equalsIgnoreCase("QQ")) {//qq登录
            // Missing credentials return false, unlike the disabled-feature case, so the caller
            // treats the URL as unhandled.
            if (qq_AppId.isEmpty() || qq_AppSecret.isEmpty()) {
                Utils.showToast(mContext, "请检查QQ_APP_ID或者QQ_AppSecret是否配置正确");
                return false;
            }
            // A null from the registration call aborts the login, but the URL still counts as
            // handled.
            if (LoginManage.getInstance(mContext).addQQPlatform(qq_AppId, qq_AppSecret) == null) {
                return true;
            }
        } else if (loginItem.platform.equalsIgnoreCase("WEIXIN")) {//微信登录
            if (wx_AppId.isEmpty() || wx_AppSecret.isEmpty()) {
                Utils.showToast(mContext, "请检查WX_APP_ID或者WX_AppSecret是否配置正确");
                return false;
            }
            if (LoginManage.getInstance(mContext).addWXPlatform(wx_AppId, wx_AppSecret) == null) {
                return true;
            }
        } else {//新浪登陆
            if (sina_AppKey.isEmpty()) {
                Utils.showToast(mContext, "请检查SINA_APP_KEY是否配置正确");
                return false;
            }
            if (LoginManage.getInstance(mContext).addSinaPlatform(sina_AppKey) == null) {
                return true;
            }
        }
        // Login runs asynchronously, and the listener below decides how the result reaches the
        // page.
        LoginManage.getInstance(mContext).login(loginItem.getPlatform(), new LoginManage.onLoginListener() {


            @Override
            public void loginError(String error) {
                Toast.makeText(mContext,error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void loginSuccess(int statusCode, SHARE_MEDIA share_media, String openId, Map<String, Object> map) {

                // forwardurl takes precedence: when it is set, the page is redirected and the
                // callback is never called.
                try {
                    String url = loginItem.forwardurl;
                    if (loginItem.forwardurl != null && !TextUtils.isEmpty(loginItem.forwardurl)) {
                        StringBuilder builder = new StringBuilder(url);
                        if (!url.contains("?")) {//不包含请求参数，需要拼接
                            builder.append("?");
                        } else {//包含了请求参数，如果末位不是&则需要拼接
                            String trimmedUrl = url.trim();
                            if (trimmedUrl.charAt(trimmedUrl.length() - 1) != '&') {
                                builder.append("&");
                            }
                        }
                        builder.append("platform");
                        builder.append("=");
                        builder.append(share_media.toString());
                        builder.append("&");
                        builder.append("openid");
                        builder.append("=");
                        builder.append(openId);
                        builder.append("&");

                        // Only the map values are URL-encoded as UTF-8; the keys, the platform and
                        // the openid are appended as they are.
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            builder.append(entry.getKey());
                            builder.append("=");
                            String value = entry.getValue().toString();
                            value = URLEncoder.encode(value, "UTF-8");
                            builder.append(value);
                            builder.append("&");
                        }
                        webview.loadUrl(builder.toString());
                        return;
                    }

                    // Adds platform and openid to the listener's map itself, serializes it to JSON
                    // and sends it as a string argument. The call is posted so that loadUrl runs
                    // on the WebView's own thread.
                    if (isCallbackName(loginItem.callbackMethod)) {
                        map.put("platform",share_media.toString());
                        map.put("openid",openId.toString());
                        final String callback = new Gson().toJson(map);
                        webview.post(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl(callbackScript(loginItem.callbackMethod, callback));
                            }
                        });
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
        return true;
    }

    /**
     * 拿到支付的处理 没有原生就交给H5
     *
     * @param context
     * @param url
     * @return
     */
    public static boolean pay(Context context, WebView webview, String url) {
        if (url.contains("http://local/pay?")) {
            String value = url.substring("http://local/pay?".length());
            String paytype = "";
            String forwardurl = "";
            String callbackMethod = "";


            PayModel payModel = null;
            if (!TextUtils.isEmpty(value)) {
                // Parses from the end: first "&callbackMethod=", then "&forwardurl=", then
                // "paytype=". This only works when the parameters appear in that order. For
                // example, "paytype=ALIPAY&forwardurl=<b64>&callbackMethod=onPay" gives "ALIPAY",
                // "<b64>" and "onPay".
                String[] payStrs = value.split("&callbackMethod=");
                if (payStrs.length > 1) {
                    callbackMethod = payStrs[1];
                }
                payStrs = payStrs[0].split("&forwardurl=");
                if (payStrs.length > 1) {
                    forwardurl = payStrs[1];
                }
                // With no "paytype=" present, paytype stays "" and the payment call below matches
                // no branch.
                payStrs = payStrs[0].split("paytype=");
                if (payStrs.length > 1) {
                    paytype = payStrs[1];
                }

                // forwardurl is Base64-decoded here; the decoded text is the payment data handed
                // to the SDK, not a page to load.
                forwardurl = Utils.getFromBASE64(forwardurl);
                payModel = new PayModel(paytype, forwardurl, callbackMethod);
            }
            // An empty query yields no model and is reported as handled without starting a
            // payment.
            return payModel == null || pay(context, webview, payModel);
        }
        return false;
    }

    /**
     * 支付处理 没有原生就交给H5
     *
     * @param context
     * @param payModel
     * @return
     */
    public static boolean pay(Context context,final WebView webView, PayModel payModel) {
        if (!context.getResources().getBoolean(R.bool.is_pay)) {
            Utils.showToast(context, "你没有开通支付功能哦!");
            return true;
        }
        if (Utils.isNetworkAvailable(context) == 0) {
            Utils.showToast(context, "请链接网络！");
            return true;
        }

        // An unknown paytype, or empty payment data, does nothing but still returns true.
        if (payModel.getPaytype().equalsIgnoreCase("WEIXIN")) {//微信支付
            if (!TextUtils.isEmpty(payModel.getForwardurl())) {
                String wx_id = context.getResources().getString(R.string.wx_app_id);
                WXPay wxpay = new WXPay();
                try {
                    // The callback name is stored in a static field of MainActivity before the SDK
                    // is called. Apart from the JSON error below, this class sends the page no
                    // payment result itself.
                    MainActivity.jsCallbackMethod = payModel.getCallbackMethod();
                    wxpay.pay(context, wx_id, payModel.getForwardurl());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showToast(context, "支付数据格式错误");
                    // Malformed WeChat payment data is reported to the page as "-1".
                    result("-1", webView, payModel);
                }
            }

        } else if (payModel.getPaytype().equalsIgnoreCase("ALIPAY")) {//阿里支付
            if (!TextUtils.isEmpty(payModel.getForwardurl())) {
                MainActivity.jsCallbackMethod = payModel.getCallbackMethod();
                new ALPay().pay(context, payModel.getForwardurl());
            }

        }
        return true;
    }

    /**
     * 支付结果处理
     *
     * @param msg
     * @param webView
     */
    private static void result(final String msg, final WebView webView, final PayModel payModel) {
        // Skipped when the callback name is null or fails the identifier pattern.
        if (isCallbackName(payModel.getCallbackMethod())) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    final String url = callbackScript(payModel.getCallbackMethod(), msg);
                    webView.loadUrl(url);
                }
            });

        }
    }

    public static boolean tel(Context context, String url) {
        // The dialer opens only when getUserPermission returns false. In both cases any URL
        // containing "tel:" is reported as handled.
        if (url.contains("tel:")
                && !Utils.getUserPermission(context, 104, Manifest.permission.CALL_PHONE, "电话")) {
            Uri uri = Uri.parse(url);
            // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            context.startActivity(intent);
            return true;
        }
        return url.contains("tel:");
    }

    public static boolean cleanCache(Context context, String url, WebView webView) {
        // Always consumes the marker URL, even when the feature is switched off below.
        if (url.contains("http://local/cleanCache?")) {
            cleanCache(context, webView);
            return true;
        }
        return false;
    }

    public static void cleanCache(Context mContext, final WebView webView) {
        // No value is returned, so the URL-based wrapper reports true in both cases.
        if(!mContext.getResources().getBoolean(R.bool.is_clear_cache)){
            Utils.showToast(mContext,"您没有开通此功能哦");
            return;
        }

        webView.post(new Runnable() {
            @Override
            public void run() {
                // A new dialog is created only when none is showing, so repeated requests do not
                // stack dialogs.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new ClearCacheDialog(mContext);
                    dialog.show();
                }
                // The true argument also removes cached disk files, and the app cache folder is
                // then cleared with the current time passed along.
                webView.clearCache(true);
                Browser.clearCacheFolder(mContext, mContext.getCacheDir(), System.currentTimeMillis());
                // Dismisses the dialog 1000 ms after the clearing calls return, whatever the
                // outcome.
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        });
    }

    /**
     * 扫一扫处理
     *
     * @param context
     * @param url
     * @return
     */
    public static boolean qrcoder(Context context, String url) {
        // Uses startsWith, unlike most other handlers, and always goes through the callback
        // variant.
        if (!TextUtils.isEmpty(url) && url.startsWith("http://local/qrcoder?")) {
            qrcoderWithCallback(context);
            return true;
        }
        return false;
    }

    /**
     * 扫一扫处理
     *
     * @param context
     * @return
     */
    public static boolean qrcoder(Context context) {
        // Starts the scanner with no callback. Both branches return true.
        if (context.getResources().getBoolean(R.bool.is_qcode)) {
            Intent intent = new Intent(context, CaptureActivity.class);
            context.startActivity(intent);
            return true;
        }
        Utils.showToast(context, "您没有开通扫一扫功能哦!");
        return true;
    }

    /**
     * 扫一扫处理，扫描结果通过回调返回
     *
     * @param context
     * @return
     */
    public static boolean qrcoderWithCallback(Context context) {
        // Returns false whenever the camera permission is missing, so the scan has to be triggered
        // again after the permission is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // A non-empty stored value means the permission was already requested once before.
            String has = (String) SPUtils.get(context, "permission_camera_key", "");
            if (!TextUtils.isEmpty(has)) {
                // 向系统查询权限
                boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(((Activity) context), Manifest.permission.CAMERA);
                // 如果上一次选择了"不再提示"，则引导用户去设置页开启权限
                if (!flag) {
                    // When the system will no longer show a rationale after an earlier request,
                    // this dialog sends the user to the app's settings page (request code 1100).
                    new AlertDialog.Builder(context)
                            .setMessage("需要您开启相机权限!")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                    ((MainActivity) context).startActivityForResult(intent, 1100);
                                }
                            }).create().show();
                    // Nothing is requested in this case, because the system would not show the
                    // request again.
                    return false;
                }
            } else {
                // First request: the flag is stored, then the request is made with code 110. The
                // casts require the context to be a MainActivity.
                SPUtils.put(context, "permission_camera_key", "1");
            }
            ActivityCompat
                    .requestPermissions(((MainActivity) context), new String[]{Manifest.permission.CAMERA}, 110);
            return false;
        }

        // Resources are looked up by name at runtime, and an id of 0 or less means the resource
        // does not exist.
        int booleanId = ResourcesUtil.getBooleanId(context, "is_qcode");
        int stringId = ResourcesUtil.getStringId(context, "js_callback");
        if (booleanId > 0 && context.getResources().getBoolean(booleanId)
                && stringId > 0) {
            Intent intent = new Intent(context, CaptureActivity.class);
            // The js_callback string travels to the scanner as the "callback" extra. The scan
            // result returns through onActivityResult with request code 1000.
            intent.putExtra("callback", context.getString(stringId));
            ((Activity) context).startActivityForResult(intent, 1000);
            return true;
        }
        Utils.showToast(context, "您没有开通扫一扫功能哦!");
        return true;
    }


    /**
     * 短信处理  原生处理
     *
     * @param context
     * @param url
     * @return
     */
    public static boolean sms(Context context, String url) {
        if (url.contains("sms:")) {
            // Rewrites the scheme, for example "sms:10086" becomes "smsto:10086". Any text after
            // "sms:" is passed on unchanged.
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + url.substring("sms:".length()))));
            return true;
        }
        return false;
    }


    public static boolean openDownLoadManageActivity(final Context context, final String url, WebView webView) {
        if (url.contains("local/openDownLoadFile")) {
            int id = ResourcesUtil.getBooleanId(context, "download_file");
            // A missing or false download_file switch consumes the URL without opening anything.
            if (id <= 0 || !context.getResources().getBoolean(id)) {
                return true;
            }
            // The local URL itself becomes the target of ACTION_VIEW.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 音乐播放、暂停、结束处理
     *
     * @param context
     * @param url
     * @return
     */
    public static boolean playAudio(Context context, String url) {

        // Only URLs starting with the audio marker are handled; anything else is left for the
        // WebView to load.
        if (TextUtils.isEmpty(url) || !url.startsWith("http://local/audio?")) {//不需要处理
            return false;
        }
        // Parameters with no values consume the URL without any action.
        Map<String, String> audioInfo = URLStringUtils.paramToMap(url, true);
        if (audioInfo == null || audioInfo.isEmpty()) {
            return true;
        }

        int id = ResourcesUtil.getBooleanId(context, "is_music");
        // The empty branch means "enabled, go on"; a missing resource counts as disabled.
        if (id > 0 && context.getResources().getBoolean(id)) {
        } else {
            Toast.makeText(context, "未开通音乐播放功能哦!", Toast.LENGTH_SHORT).show();
            return true;
        }

        boolean isSystem = false;
        List<String> musicNames = null;
        //判断当前的音乐播放方式  (内置 和 自定义 两种)
        id = ResourcesUtil.getBooleanId(context, "is_system");
        // Without an is_system resource the URL is consumed and nothing plays.
        if (id > 0) {
            isSystem = context.getResources().getBoolean(id);
        } else {
            return true;
        }
        if (!isSystem) {
            // In custom mode a non-empty customer_ringtones array is required. For play ("1"),
            // musicName must be in that list and must also exist as a raw resource.
            id = ResourcesUtil.getArrayStringId(context, "customer_ringtones");
            if (id > 0) {
                String[] customer_ringtones = context.getResources().getStringArray(id);
                if (customer_ringtones == null || customer_ringtones.length < 1) {
                    return true;
                }
                musicNames = new ArrayList<String>(Arrays.asList(customer_ringtones));
                if ("1".equals(audioInfo.get("operator")) && (!musicNames.contains(audioInfo.get("musicName")) ||
                        ResourcesUtil.getRawId(context, audioInfo.get("musicName")) <= 0)) {
                    Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
                    return true;
                }

            } else {
                return true;
            }


        }
        // A missing or empty operator consumes the URL without any action.
        if (audioInfo != null && audioInfo.containsKey("operator")) {
            String operator = audioInfo.get("operator");
            if (!TextUtils.isEmpty(operator)) {
                // Any single digit passes the first test; the second character class admits 1, 2,
                // 3 or "|". Any other operator returns false, so the WebView loads the URL
                // normally.
                if (Pattern.matches("\\d", operator) || Pattern.matches("[1|2|3]", operator)) {
                    // Play starts the service only when it is not already running, passing the
                    // mode, the looping flag and, in custom mode, the track name and list. If the
                    // service is running, play is sent as an event instead.
                    if ("1".equals(operator)) {
                        if (!Utils.isMyServiceRunning(context, AudioPlayService.class)) {
                            Intent intent = new Intent(context, AudioPlayService.class);
                            intent.putExtra("isSystem", isSystem);
                            if (audioInfo.containsKey("isLooping") && "true".equals(audioInfo.get("isLooping"))) {
                                intent.putExtra("isLooping", true);
                            }
                            if (!isSystem) {
                                intent.putExtra("rawName", audioInfo.get("musicName"));
                                intent.putExtra("musicNames", (ArrayList) musicNames);
                            }
                            context.startService(intent);
                        } else {
                            EventBus.getDefault().post(new AudioEventMode(operator));
                        }
                    } else {

                        // All other operators reach the player only as EventBus events.
                        EventBus.getDefault().post(new AudioEventMode(operator));
                    }
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    public static void setTag(final Context context, final WebView view, final TagPushModel model) {
        // Duplicate tags collapse in the set before they are sent to JPush.
        Set<String> set = new HashSet<>();
        for (String s : model.getTag()) {
            set.add(s);
        }
        JPushInterface.setTags(context, set, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                // JPush code 0 is reported to the page as "0"; every other code is reported as
                // "1".
                if (i == 0) {
                    setTagResult(view, model.getCallbackMethod(), "0");
                } else {
                    setTagResult(view, model.getCallbackMethod(), "1");
                }
            }
        });
    }

    private static void setTagResult(final WebView view, final String callback, final String msg) {
        // Invalid or missing callback names end the call silently, so the tag result is then
        // dropped.
        if (!isCallbackName(callback)) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                final String msgResult = callbackScript(callback, msg);
                view.loadUrl(msgResult);
            }
        });
    }
}
