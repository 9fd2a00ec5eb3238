/*
 * Checks the app's background work against the server that AppTestBase starts for each test. The
 * polling service and the polling job refresh the drawer's reservations count from the server's
 * pending bookings. Firebase pushes post notifications that reopen HomeActivity on the
 * reservations or orders screen, or show a payment dialog. A push without nested data only
 * broadcasts a refresh, and lost connectivity leads to the no-internet screen. Tests read and
 * change the server's store only while holding its lock. Polls are fired by calling fetchCounts or
 * onStartJob directly rather than by waiting for a timer.
 */
package com.alrovik.partner;

import com.alrovik.partner.fragments.OrdersFragment;
import com.alrovik.partner.fragments.ReservationsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.activities.NoInternetActivity;
import com.alrovik.partner.notification.MyFirebaseMessagingService;
import com.alrovik.partner.services_receivers.AlrovikPartnerJobService;
import com.alrovik.partner.services_receivers.AlrovikPartnerService;
import com.alrovik.partner.utils.Constants;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/**
 * Each test signs in itself where it needs HomeActivity, because the counts it checks are shown in
 * that activity's drawer.
 */
public class BackgroundTest extends AppTestBase {

    /**
     * Returns every notification the app has posted through its NotificationManager so far, as
     * recorded by Robolectric. The list is not cleared between calls within a test.
     */
    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Delivers a push to a freshly created service. The only payload entry is "data", whose value
     * is the JSON string the tests vary (title, message, and for payments the amount, status and
     * phone).
     */
    private static void push(String data) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("partner@fcm.googleapis.com").addData("data", data).build());
    }

    /**
     * Counts bookings whose status equals "pending" ignoring case, so the "Pending" bookings
     * inserted below are included along with any seeded ones. The expected drawer text is this
     * number as a string.
     */
    private int pendingBookings() {
        synchronized (server.store) {
            return server.store.where("bookings", b -> "pending".equalsIgnoreCase(Store.str(b, "status"))).size();
        }
    }

    /**
     * Adds one pending booking for restaurant "1". Each test adds one just before a poll, so the
     * count after that poll differs from the one already shown, and the await below can only pass
     * once the new poll's result has reached the drawer.
     */
    private void addPendingBooking() {
        JsonObject booking = new JsonObject();
        booking.addProperty("restaurant_id", "1");
        booking.addProperty("status", "Pending");
        synchronized (server.store) {
            server.store.insert("bookings", booking);
        }
    }

    /**
     * Signing in starts AlrovikPartnerService. The test rebuilds it from that same intent and runs
     * one poll by hand.
     */
    @Test
    public void drawerCountsFollowTheServerWithinOnePoll() {
        HomeActivity home = signIn(HomeActivity.class);
        // This takes the first service start recorded since the app launched and asserts that it
        // was the polling service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlrovikPartnerService.class.getName(), started.getComponent().getClassName());
        addPendingBooking();
        Robolectric.buildService(AlrovikPartnerService.class, started).create().get().fetchCounts();
        TextView count = home.findViewById(R.id.tvReservationsCount);
        // The expected count is computed once, after the insert, because the store does not change
        // again before the poll's answer is shown.
        String expected = String.valueOf(pendingBookings());
        await(() -> visible(count) && expected.equals(count.getText().toString()));
    }

    /**
     * Destroying a polling service must leave a job scheduled for AlrovikPartnerJobService.
     * Running that job once (with null parameters) must refresh the drawer count just as the
     * service does.
     */
    @Test
    public void stoppingTheServiceRestartsPollingThroughTheReceiver() {
        HomeActivity home = signIn(HomeActivity.class);
        // create().destroy() runs onCreate and then onDestroy on a new instance, which is what
        // should trigger the restart.
        Robolectric.buildService(AlrovikPartnerService.class).create().destroy();
        JobScheduler scheduler = (JobScheduler) home.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        await(() -> !scheduler.getAllPendingJobs().isEmpty());
        assertEquals(AlrovikPartnerJobService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
        addPendingBooking();
        Robolectric.buildService(AlrovikPartnerJobService.class).create().get().onStartJob(null);
        TextView count = home.findViewById(R.id.tvReservationsCount);
        String expected = String.valueOf(pendingBookings());
        await(() -> visible(count) && expected.equals(count.getText().toString()));
    }

    /**
     * Signed out, onStartJob returns false, meaning there is no work to continue. Signed in, it
     * returns true, and once the counts reach the drawer the job must have called jobFinished,
     * which Robolectric records on the service's shadow.
     */
    @Test
    public void eachRunOfThePollingJobFinishesIt() {
        AlrovikPartnerJobService signedOut = Robolectric.buildService(AlrovikPartnerJobService.class).create().get();
        assertFalse(signedOut.onStartJob(null));
        HomeActivity home = signIn(HomeActivity.class);
        addPendingBooking();
        AlrovikPartnerJobService job = Robolectric.buildService(AlrovikPartnerJobService.class).create().get();
        assertTrue(job.onStartJob(null));
        TextView count = home.findViewById(R.id.tvReservationsCount);
        String expected = String.valueOf(pendingBookings());
        await(() -> visible(count) && expected.equals(count.getText().toString()));
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    @Test
    public void countsAreStillPolledWithOnlyTheRestaurantSignedIn() {
        HomeActivity home = signIn(HomeActivity.class);
        // Only the merchant session is ended here, passing null and false; the restaurant session
        // stays, so the poll below must still update the count.
        MyApp.getInstance().logoutMerchant(null, false);
        addPendingBooking();
        Robolectric.buildService(AlrovikPartnerService.class).create().get().fetchCounts();
        TextView count = home.findViewById(R.id.tvReservationsCount);
        String expected = String.valueOf(pendingBookings());
        await(() -> visible(count) && expected.equals(count.getText().toString()));
    }

    /**
     * Sets up conditions in which a sound could play: no pending orders on the server, the process
     * reported as cached (in the background), and a non-zero ring volume. After one poll by the
     * service and one by the job, no media player the app created may be playing.
     */
    @Test
    public void inTheBackgroundAPollWithoutPendingOrdersPlaysNoOrderSound() {
        HomeActivity home = signIn(HomeActivity.class);
        synchronized (server.store) {
            // Every pending order is switched to "Delivered", so neither poll finds a pending
            // order.
            for (JsonObject order : server.store.where("orders", o -> "pending".equalsIgnoreCase(Store.str(o, "status")))) order.addProperty("status", "Delivered");
        }
        List<MediaPlayer> players = new ArrayList<>();
        // Robolectric's MediaPlayer needs media info for each data source, or preparing fails.
        // This gives every source a 60000 ms duration and no preparation delay, and the listener
        // records each player created so the last loop can check them all.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(home.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(home.getSystemService(ActivityManager.class)).setProcesses(List.of(background));
        home.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        TextView count = home.findViewById(R.id.tvReservationsCount);
        addPendingBooking();
        Robolectric.buildService(AlrovikPartnerService.class).create().get().fetchCounts();
        String afterService = String.valueOf(pendingBookings());
        await(() -> visible(count) && afterService.equals(count.getText().toString()));
        // A second booking makes the job's poll produce a count different from the service's, so
        // the next await proves the job's result arrived. Visibility was already checked above.
        addPendingBooking();
        Robolectric.buildService(AlrovikPartnerJobService.class).create().get().onStartJob(null);
        String afterJob = String.valueOf(pendingBookings());
        await(() -> afterJob.equals(count.getText().toString()));
        for (MediaPlayer player : players) assertFalse(player.isPlaying());
    }

    /**
     * Pushes arrive before sign-in. A "newtable" push must open reservations and a "neworder" push
     * must open orders, both through a HomeActivity intent with a "destination" extra. After
     * signing in, launching HomeActivity with each saved intent must show the matching fragment in
     * the nav host.
     */
    @Test
    public void pushesPostNotificationsOpeningReservationsOrOrders() {
        push("{\"title\":\"newtable\",\"message\":\"Table for 4\",\"timestamp\":\"now\"}");
        push("{\"title\":\"neworder\",\"message\":\"Order ALV10020\",\"timestamp\":\"now\"}");
        List<String> destinations = new ArrayList<>();
        for (Notification n : notifications()) {
            Intent intent = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
            destinations.add(intent.getStringExtra("destination"));
        }
        assertEquals(2, destinations.size());
        assertTrue(destinations.contains("reservations") && destinations.contains("orders"));
        signIn(HomeActivity.class);
        for (Notification n : notifications()) {
            Intent intent = shadowOf(n.contentIntent).getSavedIntent();
            HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            // Any destination other than "orders" is expected to land on ReservationsFragment.
            Class<?> screen = "orders".equals(intent.getStringExtra("destination")) ? OrdersFragment.class : ReservationsFragment.class;
            await(() -> screen.isInstance(shown(opened)));
        }
    }

    /**
     * A payment push while signed in shows an alert whose message holds the amount with the "£"
     * symbol, and posts a notification whose intent carries the status. Launching HomeActivity
     * from that intent must show a second, separate dialog, which the identity check at the end
     * tells apart from the first.
     */
    @Test
    public void aPaymentPushCarriesItsAmountAndStatusToTheScreen() {
        signIn(HomeActivity.class);
        push("{\"title\":\"payment\",\"message\":\"Paid\",\"timestamp\":\"now\",\"amount\":\"12.50\",\"status\":\"succeeded\",\"phone\":\"07700900001\"}");
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(((TextView) shown.findViewById(android.R.id.message)).getText().toString().contains("£12.50"));
        Intent tapped = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals("succeeded", tapped.getStringExtra("status"));
        Robolectric.buildActivity(HomeActivity.class, tapped).setup();
        AlertDialog fromTap = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(fromTap != shown && fromTap.isShowing());
    }

    /**
     * A push that has a title entry but no "data" entry must post no notification and must send
     * exactly one local broadcast on Constants.NOTIFICATION with "refresh" set to true.
     */
    @Test
    public void aPushWithoutNestedDataOnlyBroadcastsTheRefresh() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(Constants.NOTIFICATION));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("partner@fcm.googleapis.com").addData("title", "newtable").build());
        // The await only waits for a first broadcast; the size check after it makes sure no second
        // one was sent.
        await(() -> !received.isEmpty());
        assertTrue(notifications().isEmpty());
        assertEquals(1, received.size());
        assertTrue(received.get(0).getBooleanExtra("refresh", false));
    }

    /**
     * With no active network, the connectivity broadcast must produce the "Internet Connection
     * Lost" toast. Calling onLost on every registered network callback must then make HomeActivity
     * start NoInternetActivity, and next() fails if it does not within ten seconds.
     */
    @Test
    public void losingTheNetworkShowsTheNoInternetScreen() {
        HomeActivity home = signIn(HomeActivity.class);
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        await(() -> "Internet Connection Lost".equals(ShadowToast.getTextOfLatestToast()));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onLost(ShadowNetwork.newInstance(1));
        next(home, NoInternetActivity.class);
    }
}
