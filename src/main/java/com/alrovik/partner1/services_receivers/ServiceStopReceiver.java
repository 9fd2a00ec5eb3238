/*
 * On any broadcast it receives, logs an error and asks the system to start AlrovikPartnerService
 * again; an exception from startService is caught and printed so the receiver itself does not
 * fail.
 */
package com.alrovik.partner1.services_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrovik.partner1.utils.LogUtils;

public class ServiceStopReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.e(ServiceStopReceiver.class.getSimpleName(), "Service Stops! Oooooooooooooppppssssss!!!!");
        try {
            Intent intentService=new Intent(context, AlrovikPartnerService.class);
            context.startService(intentService);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
