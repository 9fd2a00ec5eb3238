/*
 * Target of the reminder alarm: logs that the alarm fired and prints every extra as key and value,
 * such as the placedTime and targetTime strings, showing "NULL" for null values.
 */
package com.alrovik.partner.services_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alrovik.partner.utils.LogUtils;

public class ReminderBroadCastManager extends BroadcastReceiver {

    public ReminderBroadCastManager() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtils.e("ALARM");

        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                LogUtils.w("##ALARM##", key + " : " + (extras.get(key) != null ? extras.get(key) : "NULL"));
            }
        }

    }
}
