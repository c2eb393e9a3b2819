/*
 * Builds the start-page data from the MainUrl and app_name string resources and hands it straight
 * to the main view. initPageData runs on the caller's thread and pushes the same values each time
 * it is called.
 */
package com.telvolio.webapp.presenter;

import android.content.Context;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.modes.InitDataMode;
import com.telvolio.webapp.views.MainView;

/**
 * 主界面数据：取自配置，交给 MainView
 */
public class PageDataPresenter {
    private final MainView view;

    public PageDataPresenter(MainView view) {
        this.view = view;
    }

    public void initPageData(Context context) {
        view.initMainDatas(new InitDataMode(context.getString(R.string.MainUrl), context.getString(R.string.app_name)));
    }
}
