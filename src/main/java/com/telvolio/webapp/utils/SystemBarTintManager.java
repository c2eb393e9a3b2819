package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the translucent system bars (API 19-20) by laying a tinted view of the bar's height
 * over the top (status bar) and bottom (navigation bar) of the decor view.
 */
public class SystemBarTintManager {

    private final Activity activity;
    private View statusBarView;
    private View navigationBarView;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (enabled && statusBarView == null) {
            statusBarView = addTintView(Gravity.TOP, "status_bar_height");
        }
        if (statusBarView != null) {
            statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only has an effect when the window's navigation bar is translucent; otherwise the view
     * would cover the bottom of the content.
     */
    public void setNavigationBarTintEnabled(boolean enabled) {
        boolean translucent = (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
        if (enabled && translucent && navigationBarView == null) {
            navigationBarView = addTintView(Gravity.BOTTOM, "navigation_bar_height");
        }
        if (navigationBarView != null) {
            navigationBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setTintColor(int color) {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        }
        if (navigationBarView != null) {
            navigationBarView.setBackgroundColor(color);
        }
    }

    private View addTintView(int gravity, String heightName) {
        Resources res = activity.getResources();
        int id = res.getIdentifier(heightName, "dimen", "android");
        int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
        View view = new View(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, gravity));
        return view;
    }
}
