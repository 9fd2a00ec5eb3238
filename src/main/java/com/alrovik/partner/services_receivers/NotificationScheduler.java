/*
 * Schedules and cancels one exact wake-up alarm aimed at ReminderBroadCastManager, enabling that
 * receiver first so the alarm can reach it. Both methods build their PendingIntent with the shared
 * request code, so a new setReminder replaces the pending alarm. cancelReminder hits that same
 * alarm only when it is given ReminderBroadCastManager, and it also disables the receiver.
 */
package com.alrovik.partner.services_receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.utils.LogUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NotificationScheduler {
    /**
     * Shared by setReminder and cancelReminder; the two PendingIntents match only because they use
     * the same code and component.
     */
    public static final int DAILY_REMINDER_REQUEST_CODE = 100;
    public final static String TAG = "NotificationScheduler";


    /**
     * The target starts as the current time. Month is set as a zero-based Calendar month (0 =
     * January), and date is added as a day offset to today's day of month. For example, if today
     * is day 10 and date is 3, the result is day 13 of the given month at hour:minute.
     */
    public static void setReminder(Context context, int month, int date, int hour, int minute) {

        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());

        ComponentName receiver = new ComponentName(context, ReminderBroadCastManager.class);
        PackageManager pm = context.getPackageManager();

        // the receiver has to be enabled for the alarm to reach it
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        Calendar target = new GregorianCalendar();
        target.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        target.set(Calendar.MONTH, month);
        target.add(Calendar.DATE, date);
        target.set(Calendar.HOUR_OF_DAY, hour);
        target.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are copied from the current time rather than set to zero.
        target.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        target.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));

        Intent intent = new Intent(context, ReminderBroadCastManager.class);
        // Both times use the same 12-hour pattern so the receiver can show when the reminder was
        // placed and when it was due.
        intent.putExtra("placedTime", CommonFunctions.getCurrentTimeFormatted("dd-MM-yyyy hh:mm:ss a"));
        intent.putExtra("targetTime", CommonFunctions.formatMiliToDesireFormat(target.getTimeInMillis(),"dd-MM-yyyy hh:mm:ss a"));
        // FLAG_UPDATE_CURRENT refreshes the extras on an existing matching PendingIntent, and
        // FLAG_IMMUTABLE is required on API 31 and above.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, DAILY_REMINDER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // setExactAndAllowWhileIdle lets the alarm fire during Doze on API 23 and above; older
        // devices use plain setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, target.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, target.getTimeInMillis(), pendingIntent);
        }

        LogUtils.e("Future Time:: ", CommonFunctions.formatMiliToDesireFormat(target.getTimeInMillis(),"dd-MM-yyyy hh:mm:ss a"));
    }

    /**
     * Disables the receiver class and cancels its alarm. The match depends on component and
     * request code, not extras, so it cancels the setReminder alarm only when cls is
     * ReminderBroadCastManager.
     */
    public static void cancelReminder(Context context,Class<?> cls)
    {
        // Disable a receiver

        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        Intent intent = new Intent(context, cls);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, DAILY_REMINDER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Also cancels the PendingIntent itself, so a later lookup will not return the stale one.
        pendingIntent.cancel();
    }
}
