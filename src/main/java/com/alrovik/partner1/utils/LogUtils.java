/*
 * Wraps android.util.Log behind one logEnabled switch, using the fixed tag "####" unless a caller
 * passes its own tag to d or w.
 */
package com.alrovik.partner1.utils;

import android.util.Log;

import com.alrovik.partner1.common.CommonFunctions;

public class LogUtils {

    private static boolean logEnabled = true;
    private static String TAG = "####";


    public static void e(String message) {
        if (logEnabled) {
            Log.e(TAG, message);
        }

    }
    public static void d(String TAG, String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }

    }

    public static void d(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }

    }

    public static void w(String TAG, String message) {
        if (logEnabled) {
            Log.w(TAG, message);
        }

    }

    public static void w( String message) {
        if (logEnabled) {
            Log.w(TAG, message);
        }

    }

    /**
     * A call with two Strings, such as e(tag, message), lands here, so both go to
     * CommonFunctions.StringAppender under the default tag.
     */
    public static void e(String... messages ) {
        if (logEnabled) {
            Log.e(TAG, CommonFunctions.StringAppender(messages));
        }

    }
}
