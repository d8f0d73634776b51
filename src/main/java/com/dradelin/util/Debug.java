/*
 * Writes messages to the Android log under one tag at debug, warning or error level; null is
 * logged as "null".
 */
package com.dradelin.util;

import android.util.Log;

/**
 * 日志输出
 */
public class Debug {
    private static final String TAG = "NativeToolkit";

    public static void Log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void Warning(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void Error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
