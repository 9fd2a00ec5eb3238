/*
 * Periodic job that polls the server for the logged-in restaurant's counts and tells the app's
 * screens what to reload. onStartJob first schedules the next run through MyApp. Then, when online
 * with a restaurant logged in, it calls fetchCounts and keeps the job open. The request callbacks
 * build a local NOTIFICATION broadcast from the counts and end the job with jobFinished. The
 * orders-flag state in lastBroadcastSent and lastDelayBroadcastSent lives on the service instance,
 * and when the service is destroyed it broadcasts to ServiceStopReceiver.
 */
package com.alrovik.partner.services_receivers;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.alrovik.partner.MyApp;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.models.Counts;
import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner.notification.NotificationUtils;
import com.alrovik.partner.utils.Constants;
import com.alrovik.partner.utils.LogUtils;

import java.util.HashMap;

public class AlrovikPartnerJobService extends JobService {

    private MyApp myApp = MyApp.getInstance();
    /**
     * Read and written only in the response callback, so the state lasts only as long as this
     * service instance.
     */
    boolean lastBroadcastSent = false;
    boolean lastDelayBroadcastSent = false;
    /**
     * Kept so the asynchronous callbacks, which run after onStartJob has returned, can pass it to
     * jobFinished.
     */
    private JobParameters jobParameters;

    @Override
    public boolean onStartJob(JobParameters params) {
        // Scheduling the next run comes first, before the connection and login checks, so the
        // chain of runs continues even when this run fetches nothing.
        MyApp.schedulerJob(getApplicationContext());
        Log.e("Job service", "onStartJob");
        jobParameters = params;

        try {
            if (CommonFunctions.isConnected(getApplicationContext()) && MyApp.getInstance().getMyPreferences().getLoggedInRestaurant() != null) {
                fetchCounts();
                // Returning true keeps the job in progress until fetchCounts calls jobFinished or
                // the system stops it.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nothing is fetched, so the job is over.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job if it is stopped before jobFinished
        // is called.
        return true;
    }


    @Override
    public void onDestroy() {
        try {
            // An explicit broadcast to ServiceStopReceiver, which schedules the job again or
            // restarts the older service.
            sendBroadcast(new Intent(this, ServiceStopReceiver.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void fetchCounts() {
        try {
            HashMap map = new HashMap<>();
            if (MyApp.getInstance().getMyPreferences().getLoggedInMerchant() != null)
                map.put("customer_id", MyApp.getInstance().getMyPreferences().getLoggedInMerchant().id);
            map.put("restaurant_id", MyApp.getInstance().getMyPreferences().getLoggedInRestaurant().id);

            // GET request to the restaurants endpoint plus the restaurant id and "/counts", with
            // the JSON body parsed into Counts by the networking library.
            AndroidNetworking.get(ApiEndPoints.restaurants + MyApp.getInstance().getMyPreferences().getLoggedInRestaurant().id + "/counts")
                    .build().getAsObject(Counts.class, new ParsedRequestListener<Counts>() {
                @Override
                public void onResponse(Counts response) {
                    try {
                        LogUtils.e("Count Response: ", new Gson().toJson(response));

                        Intent pushNotification = new Intent(Constants.NOTIFICATION);
                        pushNotification.putExtra("refresh", true);
                        // The full response goes along as a Gson JSON string so receivers can read
                        // every count, not just the flags.
                        pushNotification.putExtra("counts", new Gson().toJson(response));

                        // While in the background, the order sound plays after a successful fetch
                        // with pending orders.
                        if (response.pending_orders > 0 && NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                            // app is in background
                            LogUtils.e("App in Background");
                            MyApp.getInstance().startOrderSound();
                        }

                        // "orders" is set whenever pending_orders or delay_orders is above zero.
                        // Otherwise it is set only while that count's flag (lastBroadcastSent or
                        // lastDelayBroadcastSent, on this instance) is false. Example: on a fresh
                        // instance with both counts at 0, "orders" is sent once. It is not sent
                        // again until a count rises, and once more after it drops to 0.
                        if (response.pending_orders > 0) {
                            pushNotification.putExtra("orders", true);
                            lastBroadcastSent = false;
                        } else {
                            if (!lastBroadcastSent)
                                pushNotification.putExtra("orders", true);

                            lastBroadcastSent = true;
                        }

                        // Reservations, reviews and chat flags are set only while their count is
                        // above zero, with no memory of earlier runs.
                        if (response.pending_bookings > 0)
                            pushNotification.putExtra("reservations", true);

                        if (response.new_reviews > 0)
                            pushNotification.putExtra("reviews", true);

                        if (response.delay_orders > 0){
                            lastDelayBroadcastSent = false;
                            pushNotification.putExtra("orders", true);
                        }
                        else {
                            if (!lastDelayBroadcastSent)
                                pushNotification.putExtra("orders", true);

                            lastDelayBroadcastSent = true;
                        }

                        if (response.unread_chat > 0)
                            pushNotification.putExtra("chat", true);

                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pushNotification);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The job ends without a retry after both success and error; the next run
                    // comes from the schedule set in onStartJob.
                    jobFinished(jobParameters, false);
                }

                @Override
                public void onError(ANError anError) {
                    try {
                        anError.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    jobFinished(jobParameters, false);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Ends the job when building or sending the request throws, since no callback will
            // call jobFinished then.
            jobFinished(jobParameters, false);
        }
    }

}
