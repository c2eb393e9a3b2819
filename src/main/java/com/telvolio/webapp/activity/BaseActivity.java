/*
 * Base for the app's activities: onCreate reads shared settings from resources (navigation bar
 * alpha, visibility and color, and whether a loading dialog is used), registers the activity with
 * ScreenManager, and then calls initView, which subclasses override to build their screen.
 * onDestroy removes the activity from ScreenManager, so each push has a matching pop. The class
 * also acts as a click listener, with an empty onClick for subclasses to override.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.fragment.LoadDialog;
import com.telvolio.webapp.manage.ScreenManager;

/**
 * Activity 基类：读取公共配置，登记到 ScreenManager，然后调用 initView()
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected Context mcontext;
    /** 导航栏透明度 */
    protected String alpha;
    /** 是否显示导航栏 */
    protected boolean isNavLayout;
    /** 导航栏颜色 */
    protected int mNavColor;
    /** loading画面，R.bool.is_loading 为 false 时为 null */
    protected LoadDialog loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mcontext = this;
        alpha = getString(R.string.NavBarAlpha);
        isNavLayout = getResources().getBoolean(R.bool.is_nav);
        mNavColor = ContextCompat.getColor(this, R.color.nav_color);
        // The loading dialog is created only when the is_loading flag is true, so subclasses must
        // check loadingView for null before they use it.
        if (getResources().getBoolean(R.bool.is_loading)) {
            loadingView = new LoadDialog(this);
        }
        // Registration comes before initView, so ScreenManager already tracks the activity while
        // its view is being built.
        ScreenManager.getScreenManager().pushActivity(this);
        initView();
    }

    /**
     * 初始化界面（在 setContentView 之前可以设置窗口特性）
     */
    public void initView() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenManager.getScreenManager().popActivity(this);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 设置透明状态栏
     */
    protected void setTranslucentStatus(boolean on) {
        if (on) {
            // FLAG_TRANSLUCENT_STATUS lets content draw under the status bar, and clearing the
            // flag brings back the opaque bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
