/*
 * Gates each android.util.Log call on the logEnabled flag; calls without a tag use the shared
 * "####" tag.
 */
package com.alrovik.partner.utils;

import android.util.Log;

import com.alrovik.partner.common.CommonFunctions;

public class LogUtils {
    private static String TAG = "####";
    private static boolean logEnabled = true;

    public static void e(String msg) {
        if (logEnabled)
            Log.e(TAG, msg);
    }

    /**
     * Two or more strings, as in e("SERVICE","onstart!"), land here and are joined by
     * CommonFunctions.StringAppender under the "####" tag.
     */
    public static void e(String... messages) {
        if (logEnabled)
            Log.e(TAG, CommonFunctions.StringAppender(messages));
    }

    public static void d(String tag, String msg) {
        if (logEnabled)
            Log.d(tag, msg);
    }

    public static void d(String msg) {
        if (logEnabled)
            Log.d(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (logEnabled)
            Log.w(tag, msg);
    }

    public static void w(String msg) {
        if (logEnabled)
            Log.w(TAG, msg);
    }

}
