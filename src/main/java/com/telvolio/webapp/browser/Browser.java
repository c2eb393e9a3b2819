/*
 * Extends the X5 WebView into the app's browser. Every constructor runs initBrowser, which sets up
 * the settings and cache mode, installs BrowserClient and BrowserChromeClient, and registers
 * InJavaScriptLocalObj as the page's JavaScript bridge. Page scripts call that bridge to share,
 * pay, log in, scan, read device data or switch layout parts. Most calls first check a boolean
 * resource flag, then hand off to OverrideUrlUtils, Utils or the host's
 * WebViewJavaScripteCallback. Results go back to the page as javascript: URLs, and public fields
 * keep callback names and flags between calls. setJsCallback and setVideoFullView only work after
 * construction, because they feed objects built or read later.
 */
package com.telvolio.webapp.browser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.listeners.PageBeforeStartListeners;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageProgressListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.browser.listeners.ReceivedTitleListeners;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

/**
 * Lint warnings for JavaScript interfaces and newer API calls are turned off for the whole class.
 * Several newer-API calls in initBrowser are guarded by Build.VERSION checks instead.
 */
@SuppressLint({"JavascriptInterface", "NewApi"})
public class Browser extends WebView {

    public static int FILECHOOSER_RESULTCODE = 1002;
    // Field initializers run right after the WebView super constructor and before any constructor
    // body assigns this.context. That is why this uses getContext().
    public final ActivityResult activityResult = new ActivityResult(getContext());
    public MainApplication application = null;
    public final PageBeforeStartListeners pageBeforeStartListeners = new PageBeforeStartListeners();
    public final PageStartedListeners pageStartedListeners = new PageStartedListeners();
    public final PageReadyListeners pageReadyListeners = new PageReadyListeners();
    public final PageErrorListeners pageErrorListeners = new PageErrorListeners();
    public final ReceivedTitleListeners receivedTitleListeners = new ReceivedTitleListeners();
    public final PageProgressListeners pageProgressListeners = new PageProgressListeners();
    // Set by the page through the bridge's getDescription. Stays empty until the page calls it.
    public String description = "";
    // Written by getCharset. It falls back to "utf-8" whenever the page reports an empty value.
    public String charset = "utf-8";
    public Context context;
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadCallback;
    // Turned on by hasQRCodeCallback and never turned off in this class, so it stays true for the
    // rest of this instance's life.
    public boolean isQRCodeJSCallback;
    // getLocation may return early to ask for permission. This field is then the only place the
    // JavaScript function name is kept.
    public String callbackLocation;
    // Null until readImageUrls first runs. Each run replaces it with a fresh list, which
    // readImageUrl then appends to.
    public ArrayList<String> listimg;
    public BrowserChromeClient browserChromeClient;
    // JavaScript function name from getDeviceIndentify. It is stored before the permission check,
    // so it outlives a permission prompt.
    public String callbackPhoneState;
    // Touch-down coordinates from the swipe listener. They are fields, so they persist when
    // dispatchTouchEvent installs a new listener.
    private int startX, startY; // 手势滑动
    // Latest vertical scroll offset in pixels, updated by onScrollChanged.
    public int top;
    // Last address passed to loadUrl that was not a javascript: call.
    private String mOriginalUrl;
    private Object permissionObject;
    // Still null while initBrowser builds the chrome client. The real view arrives later through
    // setVideoFullView.
    private FrameLayout mVideo_fullView;
    private WebViewJavaScripteCallback jsCallback;
    // Kept in a field so the dialog's own click listener can reach it and hide it.
    private CustomDialog qrDialog;

    // All four constructors store the context and run initBrowser, so every instance gets the same
    // settings and bridge however it is created.
    public Browser(Context context) {
        super(context);
        this.context = context;
        initBrowser(context, null);
    }

    // The privateBrowsing flag is passed on to the X5 super constructor unchanged.
    public Browser(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        this.context = context;
        initBrowser(context, attrs);
    }

    public Browser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initBrowser(context, attrs);
    }

    public Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBrowser(context, attrs);
    }

    public void setPermissionObject(Object permissionObject) {
        this.permissionObject = permissionObject;
    }

    public String getmOriginalUrl() {
        return this.mOriginalUrl;
    }

    public void setmOriginalUrl(String mOriginalUrl) {
        this.mOriginalUrl = mOriginalUrl;
    }

    /**
     * 滚动时记录当前纵向位置
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // super runs first. The stored offset is then the new t value, e.g. 480 after scrolling
        // 480 pixels down.
        top = t;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        if (url == null || !url.startsWith("javascript:")) mOriginalUrl = url;
    }

    // Bypasses the override above, so mOriginalUrl keeps its previous value.
    public void loadBaseUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * Any scan result beginning with "http", including "https", is loaded in place. Anything else
     * is shown as text in a dialog.
     */
    public void codeResult(String result) {
        if (result.startsWith("http")) {
            loadUrl(result);
        } else {
            // One button gets no listener, and the other hides this dialog through the qrDialog
            // field. A new dialog is built for each non-URL result.
            qrDialog = new CustomDialog(context, result, "取消", "确定", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qrDialog.hide();
                }
            });
            qrDialog.show();
        }
    }

    /**
     * The image list is reset on every page-ready event, so images from the previous page do not
     * pile up. The injected script then reports each <img> src through the local_telvolio_obj
     * bridge.
     */
    public void readImageUrls() {
        listimg = new ArrayList<String>();
        // This goes through the overridden loadUrl as a javascript: URL, so mOriginalUrl does not
        // change. The page reports images asynchronously, so listimg fills after this method
        // returns.
        loadUrl("javascript:("
                + "function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  "
                + "{"
                + "javascript:local_telvolio_obj.readImageUrl(objs[i].src);"
                + "  }"
                + "})()");
    }


    // JavaScript bridge added in initBrowser. Work that touches views or loads URLs is wrapped in
    // post(...) so it runs on the view's UI thread. Some methods, such as payType, cleanCache and
    // qrcoderWithCallback, call straight through on the calling thread.
    final class InJavaScriptLocalObj {
        @android.webkit.JavascriptInterface
        public void getDescription(String text) {
            description = text;
        }

        @android.webkit.JavascriptInterface
        public void getCharset(String text) {
            if (TextUtils.isEmpty(text)) {
                charset = "utf-8";
            } else if (text.contains("charset=")) {
                // Keeps everything after the first "charset=". For example, "text/html;
                // charset=GBK" gives "GBK", while a bare "UTF-8" is stored as it is.
                charset = text.substring(text.indexOf("charset=") + "charset=".length());
            } else {
                charset = text;
            }
        }

        /**
         * @param json 分享数据，须包含标题 title 与内容 content
         */
        @android.webkit.JavascriptInterface
        public void share(String json) {
            // Content is checked before title, so a payload missing both only reports the content
            // error. Gson returns null for null input; the field access that follows then throws,
            // and the catch shows the format-error toast. Share type 0 is used for text shares.
            Gson gson = new Gson();
            try {
                final ShareItem shareItem = gson.fromJson(json, ShareItem.class);
                if (shareItem.content == null || shareItem.content.equals("")) {
                    Utils.showToast(context, "分享内容不能为空！");
                    return;
                }
                if (shareItem.title == null || shareItem.title.equals("")) {
                    Utils.showToast(context, "分享标题不能为空！");
                    return;
                }
                // Posted so the share UI starts on the UI thread, not on the thread that called
                // the bridge.
                post(new Runnable() {
                    public void run() {
                        OverrideUrlUtils.share(context, shareItem, 0);
                    }
                });
            } catch (Exception e) {
                Utils.showToast(context, "分享数据格式错误！");
            }
        }

        /**
         * 图片分享功能
         */
        @android.webkit.JavascriptInterface
        public void shareImage(String json) {
            Gson gson = new Gson();
            try {
                final ShareItem shareItem = gson.fromJson(json, ShareItem.class);
                if (shareItem.imageurl == null || shareItem.imageurl.equals("")) {
                    Utils.showToast(context, "分享图片不能为空！");
                    return;
                }
                // The image is fetched on the calling thread before anything is posted. An empty
                // return string means the save failed.
                String temp = Utils.saveUrlImage(context, shareItem.imageurl);
                if (temp.equals("")) {
                    Utils.showToast(context, "图片地址有误，请重新尝试！");
                    return;
                }
                // The model's imageurl is replaced with the value from saveUrlImage before share
                // type 1 runs.
                shareItem.imageurl = temp;
                post(new Runnable() {
                    public void run() {
                        OverrideUrlUtils.share(context, shareItem, 1);
                    }
                });
            } catch (Exception e) {
                Utils.showToast(context, "分享数据格式错误！");
            }
        }

        /**
         * 截图分享
         */
        @android.webkit.JavascriptInterface
        public void shareCutImage(String json) {
            Gson gson = new Gson();
            try {
                // No fields are validated here. The current view is captured with
                // saveCurrentImage, and share type 2 runs with that result as imageurl.
                final ShareItem shareItem = gson.fromJson(json, ShareItem.class);
                String temp = Utils.saveCurrentImage(Browser.this, context);
                if (temp.equals("")) {
                    Utils.showToast(context, "获取图片失败，请重新尝试！");
                    return;
                }
                shareItem.imageurl = temp;
                post(new Runnable() {
                    public void run() {
                        OverrideUrlUtils.share(context, shareItem, 2);
                    }
                });
            } catch (Exception e) {
                Utils.showToast(context, "分享数据格式错误！");
            }
        }

        /**
         * 调用支付功能
         *
         * @param payurl  支付所需链接
         * @param payJson 内容，须包含支付类型paytype与回调方法callbackMethod
         */
        @android.webkit.JavascriptInterface
        public void payType(String payurl, String payJson) {
            try {
                // Checks run in this order: payurl, then paytype, then callbackMethod. The first
                // failure shows its toast and stops.
                if (payurl == null || payurl.equals("")) {
                    Utils.showToast(context, "支付所用串不能为空（具体生成方式请参考相关平台的技术文档！");
                    return;
                }
                Gson gson = new Gson();
                PayModel payModel = gson.fromJson(payJson, PayModel.class);
                if (payModel.getPaytype() == null || payModel.getPaytype().equals("")) {
                    Utils.showToast(context, "支付类型不能为空！");
                    return;
                }
                if (payModel.getCallbackMethod() == null || payModel.getCallbackMethod().equals("")) {
                    Utils.showToast(context, "支付完成之后回调方法不能为空！");
                    return;
                }
                // The pay string travels inside the model as forwardurl. OverrideUrlUtils.pay is
                // called directly, not posted, and gets this Browser, presumably to call back into
                // the page.
                payModel.setForwardurl(payurl);
                OverrideUrlUtils.pay(context, Browser.this, payModel);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(context, "支付数据格式错误！");
            }
        }

        /**
         * 登录
         *
         * @param json 必须包含登录平台platform，
         *             转跳链接forwardurl与回调函数callbackMethod不能同时为空
         */
        @android.webkit.JavascriptInterface
        public void login(String json) {
            Gson gson = new Gson();
            try {
                final LoginItem loginItem = gson.fromJson(json, LoginItem.class);
                if (loginItem.platform == null || loginItem.platform.equals("")) {
                    Utils.showToast(context, "登录平台不能为空！");
                    return;
                }
                // Only one of forwardurl and callbackMethod is needed. For example,
                // {"platform":"p","forwardurl":""} with no callbackMethod is rejected, while
                // adding "callbackMethod":"done" lets it through.
                if ((loginItem.forwardurl == null || loginItem.forwardurl.equals("")) && (loginItem.callbackMethod == null || loginItem.callbackMethod.equals(""))) {
                    Utils.showToast(context, "登录成功后跳转地址与登录成功后回调的js函数不能同时为空！");
                    return;
                }
                post(new Runnable() {
                    public void run() {
                        OverrideUrlUtils.login(context, Browser.this, loginItem);
                    }
                });
            } catch (Exception e) {
                Utils.showToast(context, "登录数据格式错误！");
            }
        }

        /**
         * 扫一扫 ,支持跳转
         */
        @android.webkit.JavascriptInterface
        public void qrcoderWithCallback(String skipUrl) {
            // Both values are static fields in Constants. An empty skipUrl leaves any earlier
            // controlQRCodeResult in place rather than clearing it.
            Constants.QRCODE_TYPE = 0;
            if (!TextUtils.isEmpty(skipUrl)) {
                Constants.controlQRCodeResult = skipUrl;
            }
            OverrideUrlUtils.qrcoderWithCallback(context);
        }

        /**
         * 清理html本地缓存
         */
        @android.webkit.JavascriptInterface
        public void cleanCache() {
            OverrideUrlUtils.cleanCache(context, Browser.this);
        }


        /**
         * 读取下载文件功能的开关
         */
        @android.webkit.JavascriptInterface
        public boolean openDownLoadFile() {
            try {
                // The boolean resource is looked up by name. A positive id means it exists. A
                // missing resource or a NotFoundException both end in false.
                int sid = ResourcesUtil.getBooleanId(context, "download_file");
                if (sid > 0) {
                    return context.getResources().getBoolean(sid);
                }
            } catch (Resources.NotFoundException e) {
                Utils.showToast(context, "未找到下载文件！");
                e.printStackTrace();
            }
            return false;

        }

        /**
         * html是否实现扫一扫回调接口
         */
        @android.webkit.JavascriptInterface
        public void hasQRCodeCallback() {
            isQRCodeJSCallback = true;
        }

        /**
         * 获取当前版本号
         */
        @android.webkit.JavascriptInterface
        public String getBuild() {
            return context.getResources().getString(R.string.inside_version_code);
        }

        /**
         * 调用js回调给activity屏幕方向
         */
        @android.webkit.JavascriptInterface
        public void setScreenOrientation(String screen) {
            // The same gate pattern is used by the layout and browser calls below. If the feature
            // flag is off, a toast is shown. If it is on, an empty argument or an unset jsCallback
            // means nothing happens.
            if (context.getResources().getBoolean(R.bool.is_js_screen)) {
                if (TextUtils.isEmpty(screen)) {
                    return;
                }
                if (jsCallback != null) {
                    jsCallback.onCreenOrientation(screen);
                }
            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }
        }

        /**
         * 唤醒另外一个浏览器
         */
        @android.webkit.JavascriptInterface
        public void awakeOtherWebview(String arg) {
            if (context.getResources().getBoolean(R.bool.is_browser)) {
                if (jsCallback != null) {
                    jsCallback.onAwakeOtherBrowser(arg);
                }
            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }
        }

        /**
         * 通过js控制apk导航栏布局
         */
        @android.webkit.JavascriptInterface
        public void controlNavigatorLayout(String arg) {
            // Both the navigation flag and the JS-navigator flag must be true. Either one off
            // shows the toast.
            if (context.getResources().getBoolean(R.bool.is_nav) && context.getResources().getBoolean(R.bool.is_js_navigator)) {
                if (jsCallback != null) {
                    jsCallback.controlNavigatorLayout(arg);
                }
            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }
        }

        /**
         * 通过js控制apk底部布局
         */
        @android.webkit.JavascriptInterface
        public void controlBottomTabLayout(String arg) {
            if (context.getResources().getBoolean(R.bool.is_js_BottomTab)) {
                if (jsCallback != null) {
                    jsCallback.controlBottomTabLayout(arg);
                }
            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }
        }

        /**
         * 通过js控制apk左侧滑菜单
         */
        @android.webkit.JavascriptInterface
        public void controlLeftMenuLayout(String arg) {
            // Needs both the left-menu flag and the JS-left-menu flag.
            if (context.getResources().getBoolean(R.bool.is_left_menu) && context.getResources().getBoolean(R.bool.is_js_LeftMenu)) {
                if (jsCallback != null) {
                    jsCallback.controlLeftMenuLayout(arg);
                }
            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }
        }

        /**
         * 复制当前页面地址到剪切板
         */
        @android.webkit.JavascriptInterface
        public void clipboardManager() {
            // getUrl is a WebView call, so it is read inside post on the UI thread. copyText below
            // needs no view state and copies directly.
            post(new Runnable() {
                @Override
                public void run() {
                    Utils.clipboardManager(getContext(), getUrl());
                }
            });
        }

        /**
         * 复制到剪切板
         *
         * @param arg 剪切板内容
         */
        @android.webkit.JavascriptInterface
        public void copyText(String arg) {
            Utils.clipboardManager(getContext(), arg);
        }

        /**
         * 获取设备的IMEI，通过js回调函数返回
         *
         * @param arg 回调函数名
         */
        @android.webkit.JavascriptInterface
        public void getDeviceIndentify(final String arg) {
            if (!context.getResources().getBoolean(R.bool.is_imei)) {
                Utils.showToast(context, "您没有开通此功能哦");
                return;
            }
            callbackPhoneState = arg;
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // The preference holds "1" once the permission has been asked for. If it was asked
                // before and the platform says no rationale should be shown, the user is sent to
                // the app settings screen instead of asking again.
                String has = (String) SPUtils.get(context, "permisson_phone_state", "");
                // The casts require the host context to be a MainActivity. Here 1400 is the
                // request code for the settings screen and 140 the code for the runtime permission
                // request.
                if (!TextUtils.isEmpty(has) && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_PHONE_STATE)) {
                    new AlertDialog.Builder(context).setMessage("需要您开启电话权限!").setNegativeButton("取消", null).setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                            ((MainActivity) context).startActivityForResult(intent, 1400);
                        }
                    }).create().show();
                    return;
                }
                if (TextUtils.isEmpty(has)) {
                    SPUtils.put(context, "permisson_phone_state", "1");
                }
                // Returns without calling the page. The callback name stays in callbackPhoneState
                // for whoever handles the permission result.
                ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 140);
                return;
            }
            final String imei = Utils.getIMEI(context);
            post(new Runnable() {
                @Override
                public void run() {
                    // Builds a call with the value quoted as a string. For example, arg "onId" and
                    // a value abc give "javascript:onId('abc')".
                    String url = "javascript:" + arg + "(" + "'" + imei + "'" + ")";
                    loadUrl(url);
                }
            });
        }

        /**
         * 为每个用户登陆设备添加用户标识
         */
        @TargetApi(Build.VERSION_CODES.M)
        @android.webkit.JavascriptInterface
        public void registerPush(String alias) {
            // An empty alias is ignored. JPush reports the outcome asynchronously, and the
            // callback only logs the result code and alias string.
            if (TextUtils.isEmpty(alias)) {
                return;
            }
            try {
                JPushInterface.setAlias(context, alias, new TagAliasCallback() {
                    public void gotResult(int i, String s, Set<String> set) {
                        Log.d("browser", "gotResult: " + i + "-----" + s + "----");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 为登陆设备添加多个用户标识，即一个手机绑定多个账户
         */
        @android.webkit.JavascriptInterface
        public void registerPushTag(String tag) {
            // Reads the flag through the view's own getResources() rather than the context. It
            // requires a non-empty tag list and a callback name before calling
            // OverrideUrlUtils.setTag.
            if (!getResources().getBoolean(R.bool.is_tag_push)) {
                Utils.showToast(context, "您没有开通此功能！");
                return;
            }
            Gson gson = new Gson();
            try {
                TagPushModel tagPushModel = gson.fromJson(tag, TagPushModel.class);
                if (tagPushModel.getTag() != null && tagPushModel.getTag().size() != 0) {
                    if (TextUtils.isEmpty(tagPushModel.getCallbackMethod())) {
                        Utils.showToast(context, "请添加回调方法");
                        return;
                    }

                    OverrideUrlUtils.setTag(context, Browser.this, tagPushModel);

                } else {
                    Utils.showToast(context, "至少添加一个Tag");
                }
            } catch (Exception e) {
                Utils.showToast(context, "数据格式错误");
            }

        }

        /**
         * 获取经纬度
         */
        @TargetApi(Build.VERSION_CODES.M)
        @android.webkit.JavascriptInterface
        public void getLocation(final String jsMethod) {
            // Unlike most gated calls, a disabled location flag returns silently with no toast.
            if (!context.getResources().getBoolean(R.bool.is_location)) {
                return;
            }
            callbackLocation = jsMethod;
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Same permission flow as getDeviceIndentify, with its own preference key. Here
                // 1300 is the settings request code and 130 the runtime permission code.
                String has = (String) SPUtils.get(context, "permission_location_ley", "");
                if (!TextUtils.isEmpty(has) && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    new AlertDialog.Builder(context).setMessage("需要您开启定位权限!").setNegativeButton("取消", null).setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                            ((MainActivity) context).startActivityForResult(intent, 1300);
                        }
                    }).create().show();
                    return;
                }
                if (TextUtils.isEmpty(has)) {
                    SPUtils.put(context, "permission_location_ley", "1");
                }
                ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 130);
                return;
            }
            // Only reached once fine location is granted. The host callback receives the
            // JavaScript function name to answer.
            jsCallback.getLocationResult(jsMethod);
        }

        /**
         * 接收页面滑动的参数
         */
        @android.webkit.JavascriptInterface
        public void scrollTopOffset(String top) {
            // Only logs the value. Nothing is stored.
            L.d("js -----------  " + top + " -----------");
        }

        /**
         * 记录图片地址
         */
        @android.webkit.JavascriptInterface
        public void readImageUrl(String img) {
            // Duplicates are kept: a page with the same src on two <img> tags adds it twice.
            listimg.add(img);
        }

        @android.webkit.JavascriptInterface
        public void downloadFile(String fileName) {
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initBrowser(final Context context, AttributeSet attrs) {
        // The cast requires the application class to be MainApplication.
        application = (MainApplication) context.getApplicationContext();
        WebSettings websettings = getSettings();
        websettings.setJavaScriptEnabled(true);
        // Scripts may open windows on their own, but multiple-window support is off.
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许javascript自动打开窗口
        websettings.setSupportMultipleWindows(false);
        websettings.setSupportZoom(true);
        websettings.setBuiltInZoomControls(true);
        websettings.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            websettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // Below Android 4.3, these three platform-provided objects are removed from the page's
        // JavaScript scope before the app's own bridge is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
        addJavascriptInterface(new InJavaScriptLocalObj(), "local_telvolio_obj");
        // The cache mode is chosen from network state only at this moment. Later connectivity
        // changes take effect only if cacheControl is called again.
        cacheControl(true);
        websettings.setAllowFileAccess(true);
        websettings.setDomStorageEnabled(true);
        // The database files and the geolocation database share the same private "database"
        // directory.
        websettings.setDatabasePath(this.getContext().getDir("database", Context.MODE_PRIVATE).getPath());

        // 1024 * 1024 * 20 = 20,971,520 bytes.
        websettings.setAppCacheMaxSize(1024 * 1024 * 20);// 设置缓冲大小为20M

        // 设置定位的数据库路径
        websettings.setGeolocationDatabasePath(this.getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        websettings.setGeolocationEnabled(true);

        websettings.setPluginState(WebSettings.PluginState.ON);
        websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        websettings.setLoadWithOverviewMode(true);
        websettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            websettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//5以上 设置安全的HTTPS环境与HTTP混合使用允许的的连接模式
        //设置一些兼容属性
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            websettings.setLoadsImagesAutomatically(true); //允许加载图片
        } else {
            websettings.setLoadsImagesAutomatically(false); //禁止自动加载图片
        }
        String userAgent = websettings.getUserAgentString();
        // A browser token in the user agent is replaced by "bsl/CK 2.0". Otherwise the marker is
        // appended with no separator, e.g. "... Mobile" becomes "... Mobilebsl/CK 2.0".
        if (userAgent.contains("MQQBrowser")) {
            websettings.setUserAgentString(userAgent.replace("MQQBrowser", "bsl/CK 2.0"));
        } else {
            websettings.setUserAgentString(userAgent + "bsl/CK 2.0");
        }
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setWebViewClient(new BrowserClient(this));
        // mVideo_fullView is still null here. setVideoFullView passes the real view to this client
        // afterwards.
        browserChromeClient = new BrowserChromeClient(this, this.mVideo_fullView);
        setWebChromeClient(browserChromeClient);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history goes back one page. Inside a MainActivity the event is also passed to
        // super and its result returned; in any other context the key is consumed with true.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            goBack();
            if (context instanceof MainActivity) return super.onKeyDown(keyCode, event);
            else return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    // browserChromeClient is created in initBrowser, so this only works after construction.
    public void setVideoFullView(FrameLayout _View) {
        this.mVideo_fullView = _View;
        browserChromeClient.setVideoFullView(this.mVideo_fullView);
    }

    /**
     * 清除缓存文件。 递归删除 目录中的子目录下
     *
     * @param dir      目录
     * @param currentTime 当前系统时间
     * @return 删除的文件数
     */
    public static int clearCacheFolder(Context context, File dir, long currentTime) {
        // Both webview databases are deleted on every call, including every recursive call for a
        // subdirectory.
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // Subdirectories are emptied before their own delete is tried, because File.delete
                // fails on a non-empty directory. For example, an old file a and a subdirectory
                // sub holding an old file b give 3. If sub held a newer file, sub would stay and
                // the count would be 2. Only successful deletes are counted. If listFiles returns
                // null, the exception is caught and 0 is returned for that directory.
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(context, child, currentTime);
                    }
                    if (child.lastModified() < currentTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }


    /**
     * 在线模式：有网络时使用默认缓存策略，无网络时只读取缓存
     * 离线模式：不使用缓存
     */
    public void cacheControl(boolean isOnLine) {
        WebSettings cacheWS = this.getSettings();
        if (isOnLine) {
            // A non-zero result from isNetworkAvailable counts as online. Online uses the default
            // mode, and no network means cache only.
            if (Utils.isNetworkAvailable(this.getContext()) != 0) {
                cacheWS.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                cacheWS.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        } else {
            cacheWS.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // The app cache and database storage are turned on whichever mode was picked.
        cacheWS.setAppCacheEnabled(true);
        cacheWS.setDatabaseEnabled(true);
    }

    // Until this is set, the bridge's layout, orientation and browser-switch calls quietly do
    // nothing.
    public void setJsCallback(WebViewJavaScripteCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    // Implemented by the host. Each method receives the raw string the page passed to the bridge.
    public interface WebViewJavaScripteCallback {
        public void onCreenOrientation(String orientation);

        public void onAwakeOtherBrowser(String arg);

        public void controlNavigatorLayout(String arg);

        public void controlBottomTabLayout(String arg);

        public void controlLeftMenuLayout(String arg);

        public void getLocationResult(String arg);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the swipe resource is "1", a new touch listener replaces the previous one on each
        // dispatched event. Dispatch then always continues to super.
        if (context.getResources().getString(R.string.is_swipe).equals("1")) {
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            startX = (int) event.getX();
                            startY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            // A right swipe goes back and a left swipe goes forward, and the
                            // horizontal distance must exceed the vertical drift. For example,
                            // down at (100,200) and up at (300,250) gives 200 > 50, so it goes
                            // back if there is history.
                            if (x > startX && canGoBack()) {
                                if (x - startX > Math.abs(startY - y)) {
                                    goBack();
                                }
                            } else if (x < startX && canGoForward()) {
                                if (startX - x > Math.abs(startY - y)) {
                                    goForward();
                                }
                            }

                            break;
                    }
                    // 切记在此将触摸事件的监听返回false,否则不会响应点击等事件
                    return false;
                }
            });
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
