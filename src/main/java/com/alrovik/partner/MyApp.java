package com.alrovik.partner;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.alrovik.partner.activities.NoInternetActivity;
import com.alrovik.partner.activities.SplashActivity;
import com.alrovik.partner.network.NetworkInterceptor;
import com.alrovik.partner.services_receivers.AlrovikPartnerJobService;
import com.alrovik.partner.services_receivers.AlrovikPartnerService;
import com.alrovik.partner.storageutils.MyPreferences;
import com.androidnetworking.AndroidNetworking;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.OkHttpClient;

/**
 * The application: sets up networking with the app's interceptor, holds the preferences, the
 * currency and logos used on receipts, the alert sounds, and the polling service.
 */
public class MyApp extends Application {
    public static final DecimalFormat df = new DecimalFormat("0.00");
    public static final String DEL_TIMEFORMAT = "yyyy-MM-dd";
    public static final String PHP_TIMEFORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String PHP_DATE_TIME_FORMAT_ZULU = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final int JOB_ID = 1001;

    private static MyApp instance;
    private MyPreferences myPreferences;
    public String currencySymbol = "£";
    public int merchantLogo = R.drawable.ic_logo;
    public int restaurantLogo = R.drawable.ic_logo;
    public String lastConnectedReader = "";
    private Ringtone orderSound;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        myPreferences = new MyPreferences(this);
        AndroidNetworking.initialize(this, new OkHttpClient.Builder().addInterceptor(new NetworkInterceptor()).build());
    }

    public MyPreferences getMyPreferences() {
        return myPreferences;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    /**
     * The printers one can choose as the default: none ("Mobile"), the device's Sunmi printer, a
     * ZoneRich network printer and a KP-80 Bluetooth printer; printing picks by these names.
     */
    public ArrayList<String> getPrinters() {
        return new ArrayList<>(Arrays.asList("Mobile", "Sunmi", "ZoneRich", "KP-80"));
    }

    /** Starts the service that polls the restaurant's counts. */
    public void initService() {
        startService(new Intent(this, AlrovikPartnerService.class));
    }

    public static void schedulerJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, AlrovikPartnerJobService.class))
                .setMinimumLatency(30 * 1000).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
    }

    /** Signs the restaurant out and starts again from the splash screen. */
    public void logout(Activity activity) {
        myPreferences.logout();
        stopService(new Intent(this, AlrovikPartnerService.class));
        restart(activity);
    }

    /** Signs the merchant out; with restart, starts again from the splash screen. */
    public void logoutMerchant(Activity activity, boolean restart) {
        myPreferences.logoutMerchant();
        if (restart) restart(activity);
    }

    private void restart(Activity activity) {
        if (activity == null) return;
        activity.startActivity(new Intent(activity, SplashActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    /** Opens the offline screen. */
    public void noInternet(Activity activity) {
        if (activity != null) activity.startActivity(new Intent(activity, NoInternetActivity.class));
    }

    private void play(int type) {
        Ringtone ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(type));
        if (ringtone != null) ringtone.play();
    }

    public void startOrderSound() {
        if (orderSound == null)
            orderSound = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (orderSound != null && !orderSound.isPlaying()) orderSound.play();
    }

    public void stopOrderSound() {
        if (orderSound != null) orderSound.stop();
    }

    public void stopDelayedOrderSound() {
        stopOrderSound();
    }

    public void stopNewMessageSound() {
        stopOrderSound();
    }

    public void startPaymentSuccessSound() {
        play(RingtoneManager.TYPE_NOTIFICATION);
    }

    public void startPaymentFailedSound() {
        play(RingtoneManager.TYPE_ALARM);
    }
}
