/*
 * Callbacks through which the main screen receives its initial data, errors and changes to
 * bottom-tab visibility.
 */
package com.telvolio.webapp.views;

import com.telvolio.webapp.modes.InitDataMode;

/**
 * 控制/更新MainActivity界面元素的接口
 */
public interface MainView {

    void initMainDatas(InitDataMode initDataMode);

    void error(String msg, Object object);

    /**
     * "0" 隐藏底部tab，其他非空值显示，空值翻转显示状态
     */
    void controlBottomTabLayout(String flag);
}
