/*
 * Static helpers that show a short or long toast or a long snack bar, and do nothing when the
 * context or activity is null.
 */
package com.alrovik.partner.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

/**
 * Short and long toasts, and a snack bar on the activity's content view.
 */
public class ToastUtils {

    public static void makeToast(Context context, String message) {
        if (context != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void makeLongToast(Context context, String message) {
        if (context != null) Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void makeSnackToast(Activity activity, String message) {
        // The snack bar is attached to android.R.id.content, the frame that holds the activity's
        // layout.
        if (activity != null)
            Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }
}
