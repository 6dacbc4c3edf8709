/*
 * Thin wrapper over android.util.Log for debug and error messages. The one-argument d logs under
 * the fixed tag below, and the others take a caller's tag.
 */
package com.dalsara.box.core.util;

import android.util.Log;

/**
 * <b>@description: 日志工具类，null消息按"null"输出 <br>
 */
public class L {

    private static final String TAG = "H3Box";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
