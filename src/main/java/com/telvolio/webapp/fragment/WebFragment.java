/*
 * Hosts a Browser web view in a fragment. It loads the url given in its arguments and reacts to
 * the page's start, progress, title, ready and error events. Those events drive the navigation
 * bar, the bottom tab bar, a progress bar or loading view, the error layout and pull-to-refresh.
 * On each page start a background LoadThread can count seconds and ask the main-thread LoadHandler
 * to offer a reload when progress stalls. The fragment also takes string commands over EventBus,
 * navigation-bar button codes, long-press image actions and calls from the Browser (orientation,
 * other browsers, menu and bar visibility, one-shot location).
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.MainThread;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageProgressListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.browser.listeners.ReceivedTitleListeners;
import com.telvolio.webapp.dialog.BrowserListDialog;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.modes.BottomMenu;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.DownPicUtil;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.ActionMenuPopuWindow;
import com.momo.zxing.utils.LongClickImage;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Acts as click, popup-item, long-click, pull-to-refresh, tab-reselect and QR-result listener for
 * its own views. onClick also runs the base class handler first.
 */
public class WebFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnTabReselectListener, PtrHandler, View.OnLongClickListener, LongClickImage.LongClickResult {
    private ImageView mLeftMenu;
    private ImageView share;
    private View layoutError;
    private RelativeLayout mNavigateLayout;
    private PtrClassicFrameLayout mSwipeLayout;
    /**
     * Starts true. The first ready page, page error or load timeout clears it, and each of those
     * posts CheckUpdate(1) only while it is still true. While true, the loading view is shown by
     * the splash and guide events rather than by page start.
     */
    private boolean isFirstLoad = true;

    /**
     * Cleared in onCreate when no title text is passed, so titles received from the page then
     * replace the navigation title.
     */
    private boolean isTitle = true;//是否使用传入的固定title

    public Browser browser;

    private String titleText = "";//动态设置的title文字
    private String url;

    private ImageView imgReload;
    private ProgressBar webProgress;

    private ActionMenuPopuWindow popuWindow;

    /**
     * Each holds a code from "0" to "9" that getFunction dispatches. An empty code leaves the
     * matching button without an action.
     */
    private String LeftBtnFunction, RightBtnFunction;//导航条左右按钮功能选项

    private TencentLocationManager mLocationManager;

    /**
     * JS function name that has passed JS_FUNCTION_NAME in getLocationResult. The location
     * listener calls it with the coordinates.
     */
    private String callbackLocation;
    /**
     * Seconds counted by LoadThread since the last start(). It is reset to 0 by start() and
     * TimingStop().
     */
    private int timer = 0;
    /**
     * Latest page progress from 0 to 100, written by the progress listener and read by LoadThread.
     */
    private int loadProgress = 0;
    /**
     * Fallback in seconds for both load thresholds when their string resources are empty.
     */
    private int defautl_time = 20;
    private int loadingTime_70;
    private int loadingTime_100;
    /**
     * Identity of the active timing thread. A LoadThread keeps looping only while this field still
     * points at itself, so start() or TimingStop() ends any older thread at its next check.
     */
    private LoadThread thread;
    /**
     * Value last shown on the horizontal progress bar. A value of 100 means the next progress
     * callback should hide the bar.
     */
    private int webProgressPer = 0;
    private CustomDialog customDialog = null;
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that builds the fragment. The failure dialog is therefore shown from there, not from
     * LoadThread.
     */
    private LoadHandler mLoadhandler = new LoadHandler();
    private MainActivity mMainActivity;
    private List<ResolveInfo> browserList;

    private boolean showDialogFlag;
    private static final String TAG = "tag";
    /**
     * Accepts only plain or dotted identifiers. For example "app.onLocation" matches, while
     * "cb();x" or "alert(1)" do not. This keeps a page-supplied name from injecting code into the
     * javascript: url built in the location listener.
     */
    private static final Pattern JS_FUNCTION_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    private boolean is_Refresh;
    private boolean isPullRefreshAction;//是否是用户下拉时调用WebView.reload();
    private BottomSheetDialog bottomSheetDialog;

    /**
     * Does nothing until initView has found the browser.
     */
    public void setBrowserLayerType(int status) {
        if (browser != null) {
            browser.setLayerType(status, null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws ClassCastException. The reference
        // is used for tab, left-menu, quit and current-fragment calls.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives posted
        // strings for the whole fragment lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Bundle.getBoolean returns false when the key is absent. A bundle without
            // "isFirstLoad" therefore turns first-load behaviour off, while a missing bundle keeps
            // the default true.
            this.isFirstLoad = bundle.getBoolean("isFirstLoad");
            this.titleText = bundle.getString("titleText");
            if (TextUtils.isEmpty(this.titleText)) {
                this.isTitle = false;
            }
            this.url = bundle.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation. A reused view is detached from its old
        // parent first, because a view can have only one parent. initView runs only on the first
        // inflate, so the browser and its listeners are set up once.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            // The full-screen layout is used only when alpha passes Utils.isAlpha and the is_nav
            // flag is set. Otherwise the normal layout is inflated.
            if (Utils.isAlpha(alpha) && getResources().getBoolean(R.bool.is_nav)) {
                mRootView = inflater.inflate(R.layout.fragment_web_full, container, false);
            } else {
                mRootView = inflater.inflate(R.layout.fragment_web, container, false);
            }
            initView(mRootView);
        }

        return mRootView;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
    }

    /**
     * Calls getView(), so it must run after onCreateView has returned the root view.
     */
    @Override
    protected void initTitle() {
        super.initTitle();
        title = getView().findViewById(R.id.navTitle);
        // alpha "0" hides the title entirely. Otherwise the size comes from a resource string, and
        // a non-numeric value there makes parseFloat throw.
        if (alpha.equals("0")) {
            title.setVisibility(View.GONE);
        } else {
            float size = Float.parseFloat(getResources().getString(R.string.title_text_size));
            title.setTextSize(size);
            title.setText(titleText);
        }
    }

    @Override
    protected void initView(View view) {
        if (isNav) {//是否显示顶部导航栏
            // The bar is hidden at setup when controlHidenNavBar is "0". Each page start applies
            // this setting again.
            if (controlHidenNavBar.equals("0")) {//控制导航条隐藏
                view.findViewById(R.id.navLayout).setVisibility(View.GONE);
            }
            mNavigateLayout = view.findViewById(R.id.navLayout);
            //导航栏背景色
            mNavigateLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.nav_color));
            //导航透明感
            if (Utils.isAlpha(alpha)) {
                (mNavigateLayout.getBackground()).setAlpha(Integer.parseInt(alpha));
            }

            RightBtnFunction = getResources().getString(R.string.NavBarRightBtnFunction);
            // The right button is shown only when a function code is configured. Its icon is
            // looked up by the mipmap name in R.string.RightBtn.
            if (!TextUtils.isEmpty(RightBtnFunction)) {
                share = view.findViewById(R.id.share);
                share.setOnClickListener(this);
                share.setVisibility(View.VISIBLE);
                share.setImageResource(ResourcesUtil.getMipmapId(getContext(), getString(R.string.RightBtn)));

            }

            LeftBtnFunction = getResources().getString(R.string.NavBarLeftBtnFunction);
            mLeftMenu = view.findViewById(R.id.ivOpenLeft);
            // The click listener is attached even when the button stays hidden. With an empty
            // code, getFunction matches no case.
            mLeftMenu.setOnClickListener(this);
            if (!TextUtils.isEmpty(LeftBtnFunction)) {
                mLeftMenu.setImageResource(ResourcesUtil.getMipmapId(getContext(), getString(R.string.LeftBtn)));
                mLeftMenu.setVisibility(View.VISIBLE);
            }
        } else {
            view.findViewById(R.id.navLayout).setVisibility(View.GONE);
        }


        // Both thresholds are in seconds, because LoadThread counts one tick per second. For
        // example, an empty loadingTime_70 and a loadingTime_100 of "30" give 20 and 30.
        if (TextUtils.isEmpty(getResources().getString(R.string.loadingTime_70))) {
            loadingTime_70 = defautl_time;
        } else {
            loadingTime_70 = Integer.parseInt(getResources().getString(R.string.loadingTime_70));
        }
        if (TextUtils.isEmpty(getResources().getString(R.string.loadingTime_100))) {
            loadingTime_100 = defautl_time;
        } else {
            loadingTime_100 = Integer.parseInt(getResources().getString(R.string.loadingTime_100));
        }

        browser = view.findViewById(R.id.browser);
        browser.getView().setVerticalScrollBarEnabled(false);
        // Registers this fragment as the Browser's script callback and as its permission object.
        browser.setJsCallback(this);
        browser.setPermissionObject(this);
        browser.setVideoFullView(getActivity().findViewById(R.id.frameLayout));

        layoutError = view.findViewById(R.id.layoutError);
        imgReload = view.findViewById(R.id.imgReload);
        imgReload.setOnClickListener(this);

        webProgress = view.findViewById(R.id.webProgress);
        webProgress.setMax(100);
        browser.loadUrl(url);

        mSwipeLayout = view.findViewById(R.id.id_swipe_ly);
        // Pull-to-refresh is enabled only by the is_Refresh flag. checkCanDoRefresh further limits
        // it to a page scrolled to the top.
        is_Refresh = getResources().getBoolean(R.bool.is_Refresh);
        mSwipeLayout.setEnabled(is_Refresh);
        mSwipeLayout.setPtrHandler(this);
        mSwipeLayout.setBackgroundColor(Color.WHITE);

        // On page ready this listener reads image urls and ends the first load. It also ends any
        // pull-refresh and clears its flag, hides the loading view (only while resumed) and the
        // error layout. Last, it posts a call to the page's appFinishiLoad function.
        browser.pageReadyListeners.add(new PageReadyListeners.PageReadyListener() {
            @Override
            public void run(Context context, Browser browser, String url) {
                browser.readImageUrls();
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                mSwipeLayout.refreshComplete();
                isPullRefreshAction = false;
                if (loadingView != null && isResumed()) {
                    loadingView.dismiss();
                }
                if (browser.isShown()) {
                    layoutError.setVisibility(View.GONE);
                }
                // Posted so the script call runs on a later pass of the view's queue, after this
                // listener returns.
                browser.post(new Runnable() {
                    @Override
                    public void run() {
                        browser.loadUrl("javascript:appFinishiLoad()");
                    }
                });

            }
        });
        browser.pageStartedListeners.add(new PageStartedListeners.PageStartedListener() {
            @Override
            public void run(Context context, Browser browser, String url, Bitmap bitmap) {
                // Utils.isNetworkAvailable returning 0 is treated as no network. In that case the
                // page start only shows a toast and ends any pull-refresh, without the bar,
                // loading view or timer steps.
                if (Utils.isNetworkAvailable(context) == 0) {
                    Utils.showToast(context, "暂无网络");
                    mSwipeLayout.refreshComplete();
                } else {
                    // "0" hides and "1" shows the bar. Any other value leaves its visibility as it
                    // is.
                    if (isNav && controlHidenNavBar.equals("0")) {//隐藏导航条
                        mNavigateLayout.setVisibility(View.GONE);
                    } else if (isNav && controlHidenNavBar.equals("1")) {
                        mNavigateLayout.setVisibility(View.VISIBLE);
                    }

                    // With the bottom menu enabled, controlHidenTabBar "0" hides the tab bar and
                    // any other value shows it.
                    if (getResources().getBoolean(R.bool.is_bottom_menu) && getResources().getString(R.string.controlHidenTabBar).equals("0")) {//控制底部TAB隐藏
                        mMainActivity.controlBottomTabLayout("0");
                    } else if (getResources().getBoolean(R.bool.is_bottom_menu)) {
                        mMainActivity.controlBottomTabLayout("1");
                    }
                    // The loading view appears only for navigations after the first load, not for
                    // pull-refresh reloads, and only when progressType is "1".
                    if (loadingView != null && isPullRefreshAction == false && isFirstLoad == false && !TextUtils.isEmpty(progressType) && progressType.equals("1")) {
                        loadingView.show();
                    }

                    // A new timer starts for every page start when is_timeout is set. Replacing
                    // the thread field stops the previous timer.
                    if (getResources().getBoolean(R.bool.is_timeout)) {
                        start();
                    }

                }
                showDialogFlag = true;
            }
        });

        // A page error ends the first load, hides the loading view, stops the refresh indicator
        // and shows the error layout with its reload button.
        browser.pageErrorListeners.add(new PageErrorListeners.PageErrorListener() {
            @Override
            public void run(Context context, Browser browser, String url) {
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                mSwipeLayout.refreshComplete();
                if (!layoutError.isShown()) {
                    layoutError.setVisibility(View.VISIBLE);
                }
            }
        });

        // Page titles are applied only when no fixed title was passed in.
        browser.receivedTitleListeners.add(new ReceivedTitleListeners.ReceivedTitleListener() {
            @Override
            public void run(Context context, Browser browser, String title) {
                if (!isTitle) {
                    titleText = title;
                    WebFragment.this.title.setText(titleText);
                }
            }
        });


        // loadProgress is always updated for LoadThread. The bar itself is used only when
        // progressType is "0".
        browser.pageProgressListeners.add(new PageProgressListeners.PageProgressListener() {
            @Override
            public void run(Context context, Browser browser, int progress) {
                loadProgress = progress;
                // Trace: progress 40 shows 40, and progress 100 shows 100 and stores 100. The next
                // callback after that sees 100 and hides the bar 800 ms later, resetting the
                // stored value to 0.
                if (webProgressPer == 100 && !TextUtils.isEmpty(progressType) && progressType.equals("0")) {// 进度已达100后延迟隐藏进度条
                    browser.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                } else {
                    webProgressPer = progress;
                    if (!TextUtils.isEmpty(progressType) && progressType.equals("0")) {
                        webProgress.setVisibility(View.VISIBLE);
                        webProgress.setProgress(webProgressPer);
                    }
                }
            }
        });

        browser.setOnLongClickListener(this);//增加长按识别二维码监听

        // The location manager exists only when is_location is set, and getLocationResult relies
        // on it.
        if (getResources().getBoolean(R.bool.is_location)) {
            mLocationManager = TencentLocationManager.getInstance(getActivity());
        }


    }

    /**
     * Counters are reset before the new thread is published, so the new thread never sees the
     * previous page's progress or elapsed time.
     */
    private void start() {
        timer = 0;
        loadProgress = 0;
        thread = new LoadThread();
        thread.start();
    }


    /**
     * Nulling the field makes the loop in LoadThread fail its identity check, so the thread exits
     * after its current sleep.
     */
    private void TimingStop() {
        timer = 0;
        thread = null;
    }


    /**
     * Each tick checks progress against the two thresholds. With thresholds of 10 and 30: progress
     * 60 at tick 10 triggers the failure message. Progress 80 at tick 10 continues, and fails at
     * tick 30 unless it reaches 100. Reaching 100 just stops the timer.
     */
    public class LoadThread extends Thread {

        @Override
        public void run() {
            final Thread mthread = currentThread();
            super.run();
            // Compares identity, not state, so a newer timer from start() or a TimingStop() call
            // ends this loop.
            while (thread == mthread) {
                if (loadProgress == 100) {
                    TimingStop();
                } else if (loadProgress < 70 && timer >= loadingTime_70) {
                    TimingStop();
                    mLoadhandler.sendEmptyMessage(1);
                } else if (loadProgress < 100 && timer >= loadingTime_100) {
                    TimingStop();
                    mLoadhandler.sendEmptyMessage(1);
                }
                try {
                    // The counter rises before each one-second sleep, so timer roughly equals the
                    // seconds elapsed since start().
                    timer++;
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Message 1 is the only one sent, by LoadThread on a timeout. It opens a dialog whose confirm
     * action hides it and reloads the page, and it also ends the first load.
     */
    class LoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                customDialog = new CustomDialog(context, "title", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.hide();
                        browser.reload();
                    }
                });
                customDialog.show("数据加载失败", "取消", "重新加载");
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
            }
        }
    }

    private void codeResult(String result) {
        browser.codeResult(result);
    }

    /**
     * Builds a bottom sheet for a long-pressed image with four actions: cancel, view in the pager,
     * save to the gallery and decode a QR code.
     */
    private void showWindow(final String imgUrl) {
        bottomSheetDialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.longclick_dialog, null);
        bottomSheetDialog.setContentView(view);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        view.findViewById(R.id.seeImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The full image list from the Browser is handed to ViewPagerActivity together
                // with the starting index.
                bundle.putStringArrayList("list_image", browser.listimg);
                // The viewer opens at the pressed image, or at the first when the list lacks it.
                bundle.putInt("index", Math.max(0, browser.listimg.indexOf(imgUrl)));
                intent.putExtra("bundle", bundle);
                intent.setClass(context, ViewPagerActivity.class);
                context.startActivity(intent);
                bottomSheetDialog.dismiss();
            }
        });
        view.findViewById(R.id.saveImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the download, the toast shows the saved path and the path is passed to
                // handler, which registers it with the gallery.
                DownPicUtil.downPic(context, imgUrl, new DownPicUtil.DownFinishListener() {
                    @Override
                    public void getDownPath(String s) {
                        Utils.showToast(context, "图片路径：" + s);
                        Message msg = Message.obtain();
                        msg.obj = s;
                        handler.sendMessage(msg);
                    }
                });
                bottomSheetDialog.dismiss();
            }
        });
        // The QR action is hidden unless is_qcode is set, though its listener is still attached.
        if (!context.getResources().getBoolean(R.bool.is_qcode)) {
            view.findViewById(R.id.qrCode).setVisibility(View.GONE);
        }
        view.findViewById(R.id.qrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LongClickImage decodes the image and reports back through getResult, which
                // forwards the text to the Browser.
                new LongClickImage(getActivity(), imgUrl, WebFragment.this);
                bottomSheetDialog.dismiss();
            }
        });

        // Expanding on show makes every action visible without dragging the sheet up.
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(((BottomSheetDialog) dialog).findViewById(android.support.design.R.id.design_bottom_sheet));
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }
    }

    /**
     * Takes a saved file path from msg.obj. The last path segment becomes the gallery title, for
     * example "/sdcard/pics/a.jpg" gives "a.jpg". The file is inserted into MediaStore, and a
     * media-scan broadcast for the file uri follows.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg)

        {
            super.handleMessage(msg);
            String savePicfullPath = (String) msg.obj;
            String[] strings = savePicfullPath.split("/");
            String title = strings[strings.length - 1];
            try {
                // A missing file only prints the stack trace, and the scan broadcast is still
                // sent.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), savePicfullPath, title, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savePicfullPath));
            context.sendBroadcast(intent);
        }
    };

    /**
     * Callback from LongClickImage with the decoded text.
     */
    @Override
    public void getResult(String s) {
        codeResult(s);
    }

    public Browser getBrowser() {
        return browser;
    }

    public void setBrowser(Browser browser) {
        this.browser = browser;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the Browser's activityResult handler without
        // filtering by request code.
        browser.activityResult.run(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull starts a refresh only when the web content is scrolled to its top. Otherwise the
        // drag scrolls the page.
        return browser.getView().getScrollY() == 0;
    }


    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        // Reads the platform dimen "status_bar_height". The result stays 0 when the identifier is
        // not found.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Without network the pull ends at once. Otherwise isPullRefreshAction stops page start from
     * showing the loading view, and the ready or error listener ends the refresh indicator.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (Utils.isNetworkAvailable(context) == 0) {
            Utils.showToast(context, "暂无网络");
            mSwipeLayout.refreshComplete();
        } else {
            isPullRefreshAction = true;
            if (browser != null) {
                Log.d("tag", "onRefreshBegin: browser.reload()--------------");
                browser.reload();
            }
        }
    }

    /**
     * Loads the fragment's own starting url again only when the current url is non-empty and
     * differs from browser.getmOriginalUrl(). Reselecting a tab that is still on its first page
     * does nothing.
     */
    @Override
    public void onTabReselect() {
        if (browser == null) {
            return;
        }
        String urlCurrent = browser.getUrl();
        if (!TextUtils.isEmpty(urlCurrent) && !browser.getmOriginalUrl().equals(urlCurrent)) {
            isPullRefreshAction = true;
            Log.d("tag", "onTabReselect: mSwipeLayout.autoRefresh------------");
            browser.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgReload:
                // The reload button makes the browser visible, reinitialises it with a null
                // argument and reloads. The ready listener then hides the error layout.
                browser.setVisibility(View.VISIBLE);
                browser.initBrowser(context, null);
                browser.reload();
                break;

            case R.id.ivOpenLeft:
                getFunction(LeftBtnFunction);
                break;

            case R.id.share:
                // When a navigation menu is configured, the right button opens a popup of its
                // items, and item clicks come back to onItemClick. Otherwise the configured
                // right-button function runs.
                if (isNavMenu && mNavMenuConfig != null) {//nav menu
                    popuWindow = new ActionMenuPopuWindow(context, new ArrayList<BottomMenu>(mNavMenuConfig.getNavigtionMenu()), 3);
                    popuWindow.onEventCallback(this);
                    popuWindow.showAsDropDown(v, 0, 5);
                    break;
                }
                getFunction(RightBtnFunction);
                break;
        }

    }

    /**
     * The position indexes the same mNavMenuConfig list the popup was built from. Only ids 200 and
     * 100 trigger an action, and the popup is dismissed for every item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NavMenuConfig.NavigtionMenu mItem = mNavMenuConfig.getNavigtionMenu().get(position);
        switch (mItem.getId()) {
            case 200://扫二维码
                OverrideUrlUtils.qrcoderWithCallback(getContext());
                break;
            case 100://分享
                getShare();
                break;
        }
        popuWindow.dismiss();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (browser != null) {
            browser.onResume();
        }
    }


    @Override
    public void onPause() {
        // The browser is paused before the fragment's own pause completes.
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (browser != null) {
            browser.onPause();
        }
        super.onPause();
    }

    /**
     * Returns false before initView has set the browser.
     */
    public boolean canGoback() {
        if (browser != null) {
            return browser.canGoBack();
        } else {
            return false;
        }
    }


    @Override
    public void onDestroyView() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * "2" requests landscape and "1" portrait. Any other value leaves the orientation unchanged
     * but is still stored under "js_orientation".
     */
    @Override
    public void onCreenOrientation(String type) {
        if ("2".equals(type)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if ("1".equals(type)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        SPUtils.put(context, "js_orientation", type);
    }


    /**
     * 唤起其他浏览器
     */
    @Override
    public void onAwakeOtherBrowser(final String url) {
        // An empty appoint_browser resource opens a chooser dialog. Otherwise its code picks a
        // browser: "0" is the first one found by Utils.allBrowser, and "1" to "3" are fixed
        // packages. Any other code does nothing.
        String appoint_browser = getResources().getString(R.string.appoint_browser);

        if (TextUtils.isEmpty(appoint_browser)) {
            final BrowserListDialog browserListDialog = new BrowserListDialog();
            // The url is set in a posted runnable, so it lands after show() is called in this
            // method. An empty url falls back to the page currently shown.
            browser.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(url)) {
                        browserListDialog.setUrl(browser.getUrl());

                    } else {
                        browserListDialog.setUrl(url);
                    }
                }
            });
            browserListDialog.show(getFragmentManager(), "browserListDialog");
        } else {
            switch (appoint_browser) {
                case "0"://系统浏览器
                    browserList = Utils.allBrowser(context);
                    // Uses only the first browser in the list, and only if Utils.isAvilible also
                    // confirms its package.
                    if (browserList.size() > 0 && Utils.isAvilible(context, browserList.get(0).activityInfo.packageName)) {
                        openUrl(browserList.get(0).activityInfo.packageName, url);
                    } else {
                        Utils.showToast(context, "您的手机没有安装浏览器");
                    }

                    break;
                case "1"://UC浏览器
                    if (Utils.isAvilible(context, "com.UCMobile")) {
                        openUrl("com.UCMobile", url);
                    } else {
                        Utils.showToast(context, "您没有安装UC浏览器");
                    }
                    break;
                case "2"://qq浏览器
                    if (Utils.isAvilible(context, "com.tencent.mtt")) {
                        openUrl("com.tencent.mtt", url);

                    } else {
                        Utils.showToast(context, "您没有安装QQ浏览器");

                    }
                    break;
                case "3"://谷歌浏览器
                    if (Utils.isAvilible(context, "com.android.chrome")) {
                        openUrl("com.android.chrome", url);
                    } else {
                        Utils.showToast(context, "您没有安装谷歌浏览器");
                    }
                    break;
            }
        }
    }

    private void openUrl(String packagename, String url) {
        PackageManager packageManager = getActivity().getPackageManager();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // An empty url falls back to the page currently shown, as in the chooser dialog.
        intent.setData(Uri.parse(TextUtils.isEmpty(url) ? browser.getUrl() : url));
        // The class name comes from resolving the package's launch intent. The VIEW intent is
        // therefore aimed explicitly at that package's launcher activity.
        ComponentName cn = new ComponentName(packagename, packageManager.getLaunchIntentForPackage(packagename).resolveActivity(packageManager).getClassName());
        intent.setComponent(cn);
        startActivity(intent);

    }

    @Override
    public void controlNavigatorLayout(final String show) {

        // Runs only when the navigation bar exists. The change is posted to the bar's queue so it
        // happens on the UI thread.
        if (isNav && mNavigateLayout != null) {
            mNavigateLayout.post(new Runnable() {


                @Override
                public void run() {
                    // "0" hides the bar and any other non-empty value shows it. An empty or null
                    // value toggles the current visibility.
                    if (!TextUtils.isEmpty(show)) {
                        if (show.equals("0")) {
                            mNavigateLayout.setVisibility(View.GONE);
                        } else {
                            mNavigateLayout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if (mNavigateLayout.getVisibility() == View.GONE) {
                            mNavigateLayout.setVisibility(View.VISIBLE);
                        } else {
                            mNavigateLayout.setVisibility(View.GONE);
                        }
                    }

                }
            });

        }
    }

    @Override
    public void controlBottomTabLayout(String show) {
        // Forwarded to MainActivity only when the bottom menu is enabled.
        if (getResources().getBoolean(R.bool.is_bottom_menu)) {
            mMainActivity.controlBottomTabLayout(show);
        }
    }

    @Override
    public void controlLeftMenuLayout(String openMenu) {
        // With the left menu enabled, "1" opens it and "0" closes it. Other values are ignored.
        if (getResources().getBoolean(R.bool.is_left_menu)) {
            if ("1".equals(openMenu)) {
                mMainActivity.openLeftMenu();
            }
            if ("0".equals(openMenu)) {
                mMainActivity.closeLeftMenu();
            }
        }
    }


    @Override
    public void getLocationResult(String callback) {
        // Names that fail the pattern are logged and dropped, so no location is requested for
        // them.
        if (callback == null || !JS_FUNCTION_NAME.matcher(callback).matches()) {
            Log.d(TAG, "getLocationResult: invalid callback name");
            return;
        }
        callbackLocation = callback;
        // Starts repeated updates with interval 5000 and request level 3. The listener removes
        // itself after the first successful fix.
        TencentLocationRequest request = TencentLocationRequest.create().setInterval(5000).setRequestLevel(3);
        mLocationManager.requestLocationUpdates(request, listener);
    }

    /**
     * On success the coordinates become a JSON object with "Latitude" and "Longitude" string
     * values. That text is passed in single quotes to the stored callback, for example
     * javascript:app.loc('{"Latitude":"30.1","Longitude":"120.2"}'). Any other error code leaves
     * updates running until a good fix arrives.
     */
    private TencentLocationListener listener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String s) {
            if (error == TencentLocation.ERROR_OK) {
                Map<String, String> map = new HashMap<>();
                map.put("Latitude", tencentLocation.getLatitude() + "");
                map.put("Longitude", tencentLocation.getLongitude() + "");
                final String l = new Gson().toJson(map);
                // The script call is posted to the browser so loadUrl runs on its UI thread,
                // whatever thread delivers the location.
                browser.post(new Runnable() {
                    @Override
                    public void run() {
                        String url = "javascript:" + callbackLocation + "('" + l + "')";
                        browser.loadUrl(url);
                    }

                });
                mLocationManager.removeUpdates(listener);//请求一次后就停止
            }
        }

        @Override
        public void onStatusUpdate(String s, int i, String s1) {

        }
    };

    /**
     * On back-key down it steps back in history when possible. Returning false lets the key event
     * continue to other handlers either way.
     */
    private View.OnKeyListener backlistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (canGoback()) {
                    browser.goBack();
                }
                Log.d(TAG, "onKey");
            }
            return false;
        }
    };

    @Override
    public boolean onLongClick(View view) {
        // Only image hits open the action sheet. Returning false leaves the long press unconsumed.
        WebView.HitTestResult result = browser.getHitTestResult();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            String imgUrl = result.getExtra();
            showWindow(imgUrl);
        }
        return false;
    }


    /**
     * EventBus delivers events to this method on the main thread. Each check runs separately, so
     * one message string is compared against every command in turn.
     */
    @MainThread
    public void onEventMainThread(String msg) {
        // Only the page being shown acts; the pages of other opened tabs stay registered.
        if (mMainActivity.getCurrentFragment() != this) {
            return;
        }

        // The share and QR commands run only when Utils.filter() returns false. The forward and
        // back commands run only when history allows them.
        if (msg.equals("clearCache")) {
            OverrideUrlUtils.cleanCache(context, browser);
        }
        if (msg.equals("qrzxing") && !Utils.filter()) {
            OverrideUrlUtils.qrcoderWithCallback(context);
        }
        if (msg.equals("share") && !Utils.filter()) {
            getShare();
        }
        if (msg.equals("goForward") && browser.canGoForward()) {
            browser.goForward();
        }
        if (msg.equals("goBack") && browser.canGoBack()) {
            browser.goBack();
        }


        if (msg.equals("reload")) {
            browser.reload();
        }
        // Any message starting with "http", including "https" urls, closes the left menu and loads
        // that url.
        if (msg.startsWith("http")) {
            mMainActivity.closeLeftMenu();
            browser.loadUrl(msg);
        }
        if (msg.equals("shareLose")) {
            browser.loadUrl("javascript:shareCallback('0')");
        }
        if (msg.equals("shareSuccess")) {
            browser.loadUrl("javascript:shareCallback('1')");
        }
        // Splash and guide completion show the loading view for the first load only, and only when
        // progressType is "1".
        if (msg.equals("splashOk1")) {
            if (isFirstLoad && loadingView != null && !TextUtils.isEmpty(progressType) && progressType.equals("1")) {
                loadingView.show();
            }
        } else if (msg.equals("guideOk1")) {
            if (isFirstLoad && loadingView != null && !TextUtils.isEmpty(progressType) && progressType.equals("1")) {
                loadingView.show();
            }
        }
    }

    /**
     * Maps a button code to an action: "0" share, "1" scan, "2" about, "3" clear cache, "4" other
     * browser, "5" forward, "6" back, "7" reload, "8" quit, "9" left menu. Unknown or empty codes
     * do nothing.
     */
    private void getFunction(String position) {
        switch (position) {

            case "0":
                getShare();//分享
                break;
            case "1":
                OverrideUrlUtils.qrcoderWithCallback(getContext());//扫一扫
                break;
            case "2":
                startActivity(new Intent(context, AboutActivity.class));//关于
                break;
            case "3":
                OverrideUrlUtils.cleanCache(context, browser);//缓存
                break;
            case "4":
                onAwakeOtherBrowser(browser.getUrl());//唤起其他浏览器
                break;
            case "5":
                if (browser.canGoForward()) {
                    browser.goForward();
                }
                break;//向前
            case "6":
                if (browser.canGoBack()) {
                    browser.goBack();
                }
                break;//向后
            case "7":
                browser.reload();
                break;//刷新
            case "8":
                mMainActivity.quit();//退出
                break;
            case "9":
                mMainActivity.openLeftMenu();
                break;//菜单
        }
    }

    private void getShare() {
        // The share text is the page description when present, or else the page title. The image
        // is a capture of the browser from Utils.saveCurrentImage.
        String title = browser.getTitle();
        String content;
        if (TextUtils.isEmpty(browser.description)) {
            content = title;
        } else {
            content = browser.description;
        }
        String targetUrl = browser.getUrl();
        ShareItem shareItem = new ShareItem(title, content, Utils.saveCurrentImage(browser, context), targetUrl);
        OverrideUrlUtils.share(context, shareItem, 0);
    }

    /**
     * Stops the load timer, unregisters from EventBus if registered, and removes location updates
     * when a manager exists. Together these end the timer, event and location callbacks for this
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TimingStop();//结束加载超时计时
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(listener);
        }
    }


}
