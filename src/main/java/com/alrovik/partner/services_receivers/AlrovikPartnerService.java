package com.alrovik.partner.services_receivers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started, not bound, service that polls the restaurant's counts endpoint and relays each result
 * as a local broadcast with action Constants.NOTIFICATION.
 */
public class AlrovikPartnerService extends Service {

    private Timer timer;
    private TimerTask timerTask;

    public AlrovikPartnerService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogUtils.e("SERVICE","onstart!");

        try {
            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY lets the system recreate the service after it is killed, running
        // onStartCommand again, possibly with a null intent, which is never read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtils.e("SERVICE","ondestroy!");
        // Sent through an explicit intent to ServiceStopReceiver on every destroy, before the
        // timer is cancelled.
        sendBroadcast(new Intent(AlrovikPartnerService.this, ServiceStopReceiver.class));
        stoptimertask();
        super.onDestroy();
    }

    public void startTimer() {
        // A new Timer each time, because a cancelled Timer cannot schedule again. The one from an
        // earlier start is cancelled first, so only one timer polls.
        stoptimertask();
        timer = new Timer();
        // Connectivity and login are checked only here; if either fails on first start, timerTask
        // stays null and nothing is scheduled until the next onStartCommand. On a later start the
        // task went with the cancelled timer and can't be scheduled again, so a new one goes on
        // polling.
        if (CommonFunctions.isConnected(getApplicationContext()) && MyApp.getInstance().getMyPreferences().getLoggedInRestaurant() != null) {
            initTimerTask();
        } else {
            LogUtils.e("No internet in notification");
            if (timerTask != null) initTimerTask();
        }
        try {
            if (timerTask != null) {
                // First poll after 10 000 ms (10 s), then every 30 000 ms (30 s).
                timer.schedule(timerTask, 1000*10, 1000*30);
            }
        } catch (Exception e) {
        }
    }

    private void initTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                try {
                    // Checked again on each tick because the restaurant can be logged out while
                    // the timer keeps running.
                    if (MyApp.getInstance().getMyPreferences().getLoggedInRestaurant() != null) {
                        fetchCounts();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    long oldTime = 0;
    boolean lastBroadcastSent = false;
    boolean lastDelayBroadcastSent = false;

    public void fetchCounts() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            // The merchant's id is added only while a merchant is signed in. A null restaurant
            // throws here and is swallowed by the outer catch, so that tick sends nothing.
            if (MyApp.getInstance().getMyPreferences().getLoggedInMerchant() != null)
                params.put("customer_id", MyApp.getInstance().getMyPreferences().getLoggedInMerchant().id);
            params.put("restaurant_id", MyApp.getInstance().getMyPreferences().getLoggedInRestaurant().id);
            AndroidNetworking.get(ApiEndPoints.restaurants + MyApp.getInstance().getMyPreferences().getLoggedInRestaurant().id + "/counts").build().getAsObject(Counts.class, new ParsedRequestListener<Counts>() {
                @Override
                public void onResponse(Counts response) {
                    try {
                        LogUtils.e("Count Response: ", new Gson().toJson(response));
                        // Absent flags read as false; only positive counts add them, while
                        // "refresh" and the JSON "counts" are always present.
                        Intent in = new Intent(Constants.NOTIFICATION);
                        in.putExtra("refresh", true);
                        in.putExtra("counts", new Gson().toJson(response));
                        if (response.pending_orders > 0 && NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                            LogUtils.e("App in Background");
                            // Plays on every successful poll with pending orders while the app is
                            // in the background.
                            MyApp.getInstance().startOrderSound();
                        }
                        // Send one more "orders" refresh after the pending count drops to zero
                        if (response.pending_orders > 0) {
                            in.putExtra("orders", true);
                            lastBroadcastSent = false;
                        } else {
                            if (!lastBroadcastSent)
                                in.putExtra("orders", true);
                            lastBroadcastSent = true;
                        }
                        if (response.pending_bookings > 0) {
                            in.putExtra("reservations", true);
                        }
                        if (response.new_reviews > 0) {
                            in.putExtra("reviews", true);
                        }
                        // The same for the delayed count, on its own flag: with pending 2 and
                        // delayed 0, the next all-zero poll still carries the "orders" flag.
                        if (response.delay_orders > 0) {
                            lastDelayBroadcastSent = false;
                            in.putExtra("orders", true);
                        } else {
                            if (!lastDelayBroadcastSent)
                                in.putExtra("orders", true);
                            lastDelayBroadcastSent = true;
                        }
                        if (response.unread_chat > 0) {
                            in.putExtra("chat", true);
                        }
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    try {
                        anError.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stoptimertask() {
        // cancel() discards the scheduled task; nulling makes a repeated call do nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
