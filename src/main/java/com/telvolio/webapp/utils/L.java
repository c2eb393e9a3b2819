/*
 * Writes debug and error log lines under one fixed tag.
 */
package com.telvolio.webapp.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {

    private static final String TAG = "webapp";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
