/*
 * Base for the app's fragments that reads feature switches from resources and prepares shared
 * navigation and loading state for subclasses. onCreate reads the nav bar, share, scan and alpha
 * settings, then filters the nav menu config from assets. onActivityCreated sets context, runs the
 * initTitle and initData hooks, builds the optional loading dialog and picks the progress style.
 * Subclasses supply the view through onCreateView and the initView hooks, and onPause closes any
 * loading dialog still on screen.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.utils.GsonUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明 默认的fragment父类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, Browser.WebViewJavaScripteCallback {
    /**
     * Assigned only in onActivityCreated, so it is null in onCreate, in onCreateView and in any
     * subclass code that runs before the super call.
     */
    protected Context context;
    protected View mRootView;//主view
    protected TextView title;//标题（导航栏
    protected NavMenuConfig mNavMenuConfig;//nav menu config
    protected boolean isNav;//控制是否有最上面的导航栏
    protected String controlHidenNavBar;//控制隐藏导航栏
    protected boolean isNavMenu;//navigation menu config
    protected boolean isShare;//分享
    protected boolean isSQCode;//扫二维码
    protected String alpha;//导航栏透明度
    protected boolean isLoading;//是否显示loading画面
    protected String loadGifName;//loading画面资源名称
    /**
     * loading画面
     */
    protected LoadDialog loadingView;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // The hooks run before the loading dialog and progressType are set, so overrides cannot
        // rely on either.
        initTitle();
        initData();
        //config loading animation
        isLoading = getResources().getBoolean(R.bool.is_loading);
        if (isLoading) {
            loadGifName = getResources().getString(R.string.load_animation);
            loadingView = new LoadDialog(context);
            // Back on the dialog goes to the host activity first and then closes the dialog, so
            // one press both navigates and removes the overlay; the cast requires the context to
            // be an Activity.
            loadingView.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ((Activity) context).onBackPressed();
                        loadingView.dismiss();
                        return true;
                    } else {
                        return false; //默认返回 false
                    }
                }
            });
        }
        // A result of 0 means no string resource named loadType exists, and the style then falls
        // back to "1".
        int stringId = ResourcesUtil.getStringId(context, "loadType");
        if (stringId != 0) {
            progressType = getResources().getString(stringId);
        } else {
            progressType = "1";
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNav = getResources().getBoolean(R.bool.is_nav);
        controlHidenNavBar = getResources().getString(R.string.controlHidenNavBar);

        isNavMenu = getResources().getBoolean(R.bool.is_nav_menu);
        isShare = getResources().getBoolean(R.bool.is_share);
        isSQCode = getResources().getBoolean(R.bool.is_qcode);
        alpha = getResources().getString(R.string.NavBarAlpha);
        // Called after isShare and isSQCode are read, since the filter depends on them.
        loadNavMenuDatas();
    }

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState);

    /**
     * 加载nav menu menu配置
     */
    private void loadNavMenuDatas() {
        // Any failure while reading or parsing is printed and ignored, leaving mNavMenuConfig as
        // far as it got; when neither flag is set it stays null.
        try {
            if (isShare || isSQCode) {
                String json = Utils.readJsonFileFromAsset(getActivity(), "nav_menu.json");
                mNavMenuConfig = GsonUtils.jsonToBean(json, NavMenuConfig.class);
                List<NavMenuConfig.NavigtionMenu> navigtionMenus = new ArrayList<>();
                // Keeps only entries whose feature is switched on: id 100 with isShare and id 200
                // with isSQCode, and every other id is dropped. For example, ids 100, 200 and 300
                // with only isShare on leave just 100.
                for (NavMenuConfig.NavigtionMenu navigtionMenu : mNavMenuConfig.getNavigtionMenu()) {
                    int id = navigtionMenu.getId();
                    if (id == 100 && isShare) {
                        navigtionMenus.add(navigtionMenu);
                    } else if (id == 200 && isSQCode) {
                        navigtionMenus.add(navigtionMenu);
                    }
                }
                // The list is emptied and refilled in place rather than replaced, so the config
                // keeps the same list object.
                mNavMenuConfig.getNavigtionMenu().clear();
                mNavMenuConfig.getNavigtionMenu().addAll(navigtionMenus);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void initView(View view);//初始化view

    /**
     * 初始化数据需要在这里来做
     */
    protected void initData() {

    }


    /**
     * 标题(导航栏)
     */
    protected void initTitle() {

    }

    /**
     * 初始化view
     */
    protected abstract void initView();

    /**
     * 加载进度样式
     */
    protected String progressType;


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // A loading overlay is closed whenever the fragment pauses, whether or not its own timeout
        // has run yet.
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
        }
    }
}
