/*
 * Keeps a list of open activities so that all of them can be finished together, or the whole
 * process ended. The single instance is created lazily on first request.
 */
package com.telvolio.webapp.manage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有打开的Activity（BaseActivity创建时压入，销毁时移除）
 */
public class ScreenManager {
    private static ScreenManager instance;
    private final List<Activity> activityList = new ArrayList<>();

    public static ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityList.add(activity);
    }

    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    public int getActivityListSize() {
        return activityList.size();
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // The loop runs over a copy, so it stays valid even if activityList changes while
        // activities are finished; the list is emptied afterwards.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }

    /**
     * 退出应用
     */
    public void AppExit() {
        finishAllActivity();
        // finishAllActivity runs first, so every listed activity gets a finish call before the
        // process is killed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
