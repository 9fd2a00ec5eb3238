/*
 * Builds and posts a high-importance notification that opens a caller-supplied Intent when tapped,
 * plays the default notification ringtone, and asks ActivityManager whether a process with the
 * app's package name is in the foreground. The instance methods use the Context given to the
 * constructor, while the static background check takes its own.
 */
package com.alrovik.partner.notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alrovik.partner.R;

import java.util.List;

/**
 * Posts the app's notifications and tells whether the app is in the background.
 */
public class NotificationUtils {
    /**
     * Channel id shared by the channel created on Android O and later and by every notification
     * built here; a different id would create a separate channel rather than rename this one.
     */
    private static final String CHANNEL_ID = "alrovik_partner";
    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every post because creating a channel that already exists with this id
            // does not duplicate it; before Android O there are no channels, so the builder
            // ignores the id.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // The request code comes from the clock, so each notification gets its own PendingIntent
        // and FLAG_UPDATE_CURRENT does not overwrite the extras of one still showing. Android 12
        // and later require FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The notification id also comes from the clock, so posts made in different milliseconds
        // add notifications instead of replacing the last one. Auto-cancel removes a notification
        // once it is tapped.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(timeStamp)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }

    public void playNotificationSound() {
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone can return null when no default sound resolves, and then nothing plays.
        if (ringtone != null) ringtone.play();
    }

    /** True unless one of the app's processes runs in the foreground. */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null process list counts as background.
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Both tests must pass: another app's foreground process, or this app's process at a
            // lower importance, leaves the app counted as background.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return false;
            }
        }
        return true;
    }
}
