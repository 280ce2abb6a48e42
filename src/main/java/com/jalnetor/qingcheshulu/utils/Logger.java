/*
 * Writes error-level messages under one fixed tag so they can be filtered together.
 */
package com.jalnetor.qingcheshulu.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "qingcheshulu";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
