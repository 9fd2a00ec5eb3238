/*
 * Static helpers that keep no state between calls; each date call builds its own SimpleDateFormat,
 * so no formatter is shared across threads. Parsing goes through convertStringDateToDate, which
 * turns null or unreadable input into null, and its callers then fall back to the input string or
 * to false.
 */
package com.alrovik.partner.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: dates and times, connectivity, keyboard, snack bars and progress dialogs.
 */
public class CommonFunctions {

    /**
     * Nothing shows when the activity or the view is null; the activity is only checked, never
     * used.
     */
    public static void showSnackBar(Activity activity, View view, String message) {
        if (activity != null && view != null) Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Uses the device's default locale, so month and day names follow its language.
     */
    public static String formatMiliToDesireFormat(long millis, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
    }

    /** Reads the date in inFormat and writes it in outFormat; an unreadable date is returned as given. */
    public static String formatUnknownDateTime(String date, String inFormat, String outFormat) {
        Date parsed = convertStringDateToDate(date, inFormat);
        return parsed == null ? date : new SimpleDateFormat(outFormat, Locale.getDefault()).format(parsed);
    }

    /**
     * Returns null for a null date (NullPointerException) or for text that does not fit the format
     * (ParseException).
     */
    public static Date convertStringDateToDate(String date, String format) {
        try {
            // parse reads from the start of the text and may ignore trailing characters; default
            // parsing is lenient, so out-of-range fields roll over rather than fail.
            return new SimpleDateFormat(format, Locale.getDefault()).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Blocks the calling thread; an interrupt ends the wait early and sets the thread's interrupt
     * flag again so callers can still see it.
     */
    public static void functionThatDelay(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getCurrentTimeFormatted(String format) {
        return formatMiliToDesireFormat(System.currentTimeMillis(), format);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Today's day name in lower case, e.g. "monday". */
    public static String getTodayDay() {
        // Locale.ENGLISH keeps the day name in English whatever the device language.
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()).toLowerCase(Locale.ENGLISH);
    }

    /** "18:30:00" or "18:30" to "06:30 PM". */
    public static String convertTimeFormat(String time) {
        // The length picks the pattern: "18:30:00" has 8 characters and uses HH:mm:ss, "18:30" has
        // 5 and uses HH:mm; null fails to parse and is returned as null.
        Date parsed = convertStringDateToDate(time, time != null && time.length() > 5 ? "HH:mm:ss" : "HH:mm");
        return parsed == null ? time : new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(parsed);
    }

    public static int dpToPx(Context context, int dp) {
        // The cast truncates: 10 dp at density 2.625 is 26.25 pixels, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** An order's type name to its code: none 0 (dine in), "delivery" 1, "pickup" 2, any other -1. */
    public static int getOrderTypeCode(String orderType) {
        if (Validators.isNullOrEmpty(orderType)) return 0;
        // Matching ignores case, so "Pickup" gives 2; the -1 of an unknown type maps to the empty
        // string in getOrderType.
        return orderType.equalsIgnoreCase("delivery") ? 1 : orderType.equalsIgnoreCase("pickup") ? 2 : -1;
    }

    /** Order types: 0 dine in, 1 delivery, 2 collection. */
    public static String getOrderType(int orderType) {
        if (orderType == 0) return "Dine In";
        if (orderType == 1) return "Delivery";
        if (orderType == 2) return "Collection";
        return "";
    }

    public static AlertDialog customProgressDialog(Context context, String message) {
        // Back and outside taps do not close it, so the caller must dismiss it; the title is set
        // only for a non-empty message.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(new ProgressBar(context)).setCancelable(false);
        if (message != null && !message.isEmpty()) builder.setTitle(message);
        return builder.create();
    }

    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        // Only the first character changes: "weekly" becomes "Weekly".
        return text.substring(0, 1).toUpperCase(Locale.ENGLISH) + text.substring(1);
    }

    public static String StringAppender(String... messages) {
        StringBuilder builder = new StringBuilder();
        // Each part is followed by a space and the result is trimmed: ("Order", "ready") gives
        // "Order ready"; a null part appends "null".
        for (String message : messages) builder.append(message).append(' ');
        return builder.toString().trim();
    }

    /** A pending order whose delivery date lies after today is a pre-order. */
    public static boolean isPreOrder(String deliveryDate, String status) {
        Date date = convertStringDateToDate(deliveryDate, "yyyy-MM-dd");
        if (date == null || status == null || !status.equalsIgnoreCase("pending")) return false;
        // The cutoff is 23:59 today, keeping the current seconds; a parsed date is at midnight, so
        // today's date is not after it and tomorrow's is.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        return date.after(today.getTime());
    }

    /** Spending limit interval codes to display text. */
    public static String getSpendingLimitText(String interval) {
        if (interval == null) return "";
        // Case must match exactly; any other code falls to capitalize, so "monthly" becomes
        // "Monthly".
        switch (interval) {
            case "all_time": return "All Time";
            case "per_authorization": return "Per Authorization";
            default: return capitalize(interval);
        }
    }
}
