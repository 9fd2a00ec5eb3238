package com.alrovik.partner.services_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.utils.LogUtils;

/**
 * Triggered when AlrovikPartnerJobService is destroyed. It reschedules the job on API 23 and up,
 * or restarts AlrovikPartnerService on older versions. Failures are logged only.
 */
public class ServiceStopReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.e("ServiceStopReceiver","Service Stops! Oooooooooooooppppssssss!!!!");

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                MyApp.getInstance().schedulerJob(context);
            else
                context.startService(new Intent(context, AlrovikPartnerService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
