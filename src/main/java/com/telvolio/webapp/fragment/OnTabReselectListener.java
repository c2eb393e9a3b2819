/*
 * Callback interface with a single method that takes no arguments and returns nothing.
 */
package com.telvolio.webapp.fragment;

/**
 * 底部tab被再次点击（或切换到该tab）时通知当前fragment
 */
public interface OnTabReselectListener {

    void onTabReselect();
}
