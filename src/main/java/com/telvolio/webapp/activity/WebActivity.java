/*
 * Shows a Browser view that loads the URL passed in the "url" extra. Window and status-bar styling
 * and an optional nav bar with a title and back button are set from resources and inherited
 * fields. Page-started, error and ready listeners registered on the Browser toggle the loading
 * view and a lazily inflated error layout, which BrowserClient triggers as pages load.
 * Long-pressing an image opens a bottom sheet to browse, save or scan it. Saved files go through a
 * Handler into MediaStore, while activity results and QR scan results are forwarded back to the
 * Browser.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.utils.DownPicUtil;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SystemBarTintManager;
import com.telvolio.webapp.utils.Utils;
import com.momo.zxing.utils.LongClickImage;
import com.tencent.smtt.sdk.WebView;

import java.io.FileNotFoundException;

public class WebActivity extends BaseActivity implements LongClickImage.LongClickResult, View.OnLongClickListener {

    private Browser mBrower;
    private Bundle mBundle;
    /**
     * Stub for the error page; it is inflated at most once by netrworkErrorLayout, and mErrorView
     * stays null until then.
     */
    private ViewStub mErrorLayout;
    private RelativeLayout mNavLayout;
    private ImageView mBackAction;
    private ImageView mErrorImage;
    private View mErrorView;
    private TextView mTitle;
    private String mUrl;
    /**
     * Title from the "titleText" extra; when empty, the page's own title is shown once it finishes
     * loading.
     */
    private String mStrTitle;
    /**
     * A new dialog is created on every image long-press, and the sheet's click listeners dismiss
     * whichever instance this field holds.
     */
    private BottomSheetDialog bottomSheetDialog;


    @Override
    public void initView() {
        super.initView();
        // When the NavBarAlpha string passes Utils.isAlpha, the window goes fullscreen with no
        // title; requestWindowFeature must run before setContentView, which is why styling
        // precedes layout inflation.
        if (Utils.isAlpha(getResources().getString(R.string.NavBarAlpha))) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the content is laid out behind the status bar, and the bar
            // itself is painted stateBarColor.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.stateBarColor));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no setStatusBarColor, so a translucent status bar plus
            // SystemBarTintManager paints the same colour underneath.
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(ContextCompat.getColor(this, R.color.stateBarColor));
        }

        if (Utils.isAlpha(alpha)) {
            setContentView(R.layout.activity_web_full);
        } else {
            setContentView(R.layout.activity_web);
        }

        mBrower = findViewById(R.id.browser);
        mBrower.setVideoFullView(findViewById(R.id.frameLayout));


        mNavLayout = findViewById(R.id.navLayout);
        mErrorLayout = findViewById(R.id.vsErrorLayout);
        // With no extras, mUrl stays null and that null is what loadUrl receives.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUrl = bundle.getString("url");
        }
        // When the nav bar is hidden, mTitle and mBackAction are never looked up and stay null,
        // which is why the ready listener null-checks mTitle.
        if (!isNavLayout) {
            mNavLayout.setVisibility(View.GONE);
        } else {
            mTitle = findViewById(R.id.navTitle);
            String textSize = getResources().getString(R.string.title_text_size);
            // The title_text_size resource is a string parsed as a float, so a non-numeric value
            // throws NumberFormatException here.
            float titleTextSize = Float.parseFloat(textSize);
            mTitle.setTextSize(titleTextSize);
            mNavLayout.setBackgroundColor(mNavColor);
            if (Utils.isAlpha(alpha)) {
                // alpha is parsed as an int for the Drawable alpha, whose range is 0 to 255.
                mNavLayout.getBackground().setAlpha(Integer.parseInt(alpha));
            }
            mStrTitle = bundle != null ? bundle.getString("titleText") : null;
            mTitle.setText(mStrTitle);
            mBackAction = findViewById(R.id.ivBack);
            mBackAction.setImageResource(ResourcesUtil.getMipmapId(this, getString(R.string.nav_back_icon)));
            mBackAction.setVisibility(View.VISIBLE);
            mBackAction.setOnClickListener(this);
        }
        mBrower.setOnLongClickListener(this);
        mBrower.loadUrl(mUrl);

        mBrower.pageStartedListeners.add(new PageStartedListeners.PageStartedListener() {
            @Override
            public void run(Context context, Browser browser, String url, Bitmap favicon) {
                // A result of 0 means no network: a toast saying so is shown and the error page
                // appears instead of the loading view.
                if (Utils.isNetworkAvailable(context) == 0) {
                    Utils.showToast(context, "暂无网络");
                    netrworkErrorLayout();
                    return;
                }
                if (loadingView != null) {
                    loadingView.show();
                }
            }
        });
        mBrower.pageErrorListeners.add(new PageErrorListeners.PageErrorListener() {
            @Override
            public void run(Context context, Browser browser, String url) {
                if (loadingView != null) {
                    loadingView.dismiss();
                }

                netrworkErrorLayout();
            }
        });
        mBrower.pageReadyListeners.add(new PageReadyListeners.PageReadyListener() {
            @Override
            public void run(Context context, Browser browser, String url) {
                browser.readImageUrls();
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                // After an error, BrowserClient leaves the browser INVISIBLE, so the error view
                // stays up until a reload makes the browser visible again.
                if (browser.isShown() && mErrorView != null) {
                    mErrorView.setVisibility(View.GONE);
                }
                // Only when no title came in through the extras does the loaded page's title
                // replace it.
                if (TextUtils.isEmpty(mStrTitle)) {
                    String title = browser.getTitle();
                    if (mTitle != null) {
                        mTitle.setText(title);
                    }
                }
            }
        });
    }

    /**
     * A ViewStub can be inflated only once, so the first call inflates it and wires the reload
     * image to onClick, and later calls just reuse mErrorView.
     */
    private void netrworkErrorLayout() {
        if (mErrorView == null) {
            mErrorView = mErrorLayout.inflate();
            mErrorImage = mErrorView.findViewById(R.id.imgReload);
            mErrorImage.setOnClickListener(this);
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.imgReload:
                // The browser is made visible again before reloading because onReceivedError hid
                // it; the next ready callback then hides the error view.
                mBrower.setVisibility(View.VISIBLE);
                mBrower.reload();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed here so the loading view is not left showing over a paused activity.
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here as well so the loading view is not left attached to a destroyed activity.
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When this is the only tracked activity, MainActivity is started before finishing so that
        // going back lands on it rather than leaving the app.
        int size = ScreenManager.getScreenManager().getActivityListSize();
        if (size == 1) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (size > 1 || size == 0) {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the browser's activityResult callback after the superclass has
        // seen it.
        mBrower.activityResult.run(requestCode, resultCode, data);
    }

    @Override
    public void getResult(String result) {
        // Callback from LongClickImage: the decoded QR text is passed to the browser's codeResult.
        mBrower.codeResult(result);
    }

    @Override
    public boolean onLongClick(View view) {
        WebView.HitTestResult result = mBrower.getHitTestResult();
        int type = result.getType();
        // Only image hits open the sheet, with getExtra carrying the image URL; returning false
        // leaves the long press unconsumed.
        if (type == WebView.HitTestResult.IMAGE_TYPE) {
            showWindow(result.getExtra());
        }
        return false;
    }

    private void showWindow(final String imgUrl) {
        bottomSheetDialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.longclick_dialog, null);
        bottomSheetDialog.setContentView(view);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        view.findViewById(R.id.seeImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("list_image", mBrower.listimg);
                // indexOf returns -1 when the pressed URL is not in listimg, and Math.max turns
                // that into 0, so the viewer opens at the first image; a match at position 3 opens
                // at 3.
                bundle.putInt("index", Math.max(0, mBrower.listimg.indexOf(imgUrl)));
                intent.putExtra("bundle", bundle);
                intent.setClass(WebActivity.this, ViewPagerActivity.class);
                startActivity(intent);
                bottomSheetDialog.dismiss();

            }
        });
        view.findViewById(R.id.saveImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the download finishes, the saved path is shown in a toast and posted to
                // handler, whose handleMessage runs on the thread that created the activity.
                DownPicUtil.downPic(WebActivity.this, imgUrl, new DownPicUtil.DownFinishListener() {
                    @Override
                    public void getDownPath(String s) {
                        Utils.showToast(WebActivity.this, "图片路径：" + s);
                        Message message = Message.obtain();
                        message.obj = s;
                        handler.sendMessage(message);
                    }
                });
                bottomSheetDialog.dismiss();
            }
        });
        // With is_qcode false the scan option is hidden; its listener is still attached but the
        // view cannot be tapped.
        if (getResources().getBoolean(R.bool.is_qcode) == false) {
            view.findViewById(R.id.qrCode).setVisibility(View.GONE);
        }
        view.findViewById(R.id.qrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LongClickImage(WebActivity.this, imgUrl, WebActivity.this);
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The sheet container is forced to the expanded state so every option is visible
                // instead of only the peek height.
                FrameLayout bottomSheet = ((BottomSheetDialog) dialog)
                        .findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(
                        BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }
    }

    //保存图片刷新通知相册回调handler
    Handler handler = new Handler(){
        // Registers a saved image with the gallery, using the file path carried in msg.obj.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String filePath = (String) msg.obj;
            // The file name is the last path segment, so a path ending "/Pictures/a.jpg" gives
            // "a.jpg", which insertImage uses as the title.
            String[] str = filePath.split("/");
            String fileName = str[str.length - 1];
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(), filePath, fileName, null);
            } catch (FileNotFoundException e) {
                // A missing file is only logged, and the scan broadcast below is still sent.
                e.printStackTrace();
            }
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
        }
    };
}
