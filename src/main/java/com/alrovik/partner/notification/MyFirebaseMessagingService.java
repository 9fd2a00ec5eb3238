/*
 * Receives Firebase Cloud Messaging pushes and turns them into a local refresh broadcast plus a
 * system notification that opens HomeActivity. onMessageReceived parses the data map into JSON and
 * hands it to handleDataMessage, then sends a broadcast on Constants.NOTIFICATION asking for a
 * refresh of orders, reservations, chat and reviews. handleDataMessage reads title, message and
 * timestamp from a nested "data" object, and the title decides the routing: "newtable" goes to
 * reservations, "payment" carries payment details, and any other title goes to orders.
 * showNotificationMessage picks the displayed title and hands the rest to NotificationUtils. The
 * title and message fields are shared state that is overwritten by each data message.
 */
package com.alrovik.partner.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.utils.Constants;
import com.alrovik.partner.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Replaced on every showNotificationMessage call, so it holds the NotificationUtils that
     * posted the most recent notification.
     */
    private NotificationUtils notificationUtils;

    /**
     * Written by handleDataMessage; if the "title" or "message" key is missing, the value left by
     * the previous message stays.
     */
    String message = "";
    String title = "";

    /**
     * Runs once per incoming message; the local broadcast at the end is sent whether or not the
     * message had a data payload or could be parsed.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        LogUtils.e("FCM: " + remoteMessage.getFrom());
        if (remoteMessage.getNotification() != null) {
            LogUtils.e("FCM: " + remoteMessage.getNotification().getTitle());
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // Only messages with a non-empty data map reach handleDataMessage. The JSON is built from
        // the map's toString form, and any failure is printed and swallowed so that the broadcast
        // below still goes out.
        if (remoteMessage.getData().size() > 0) {
            try {
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                Log.e("getData", " " + json.toString());
                handleDataMessage(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The five boolean extras tell local receivers to reload every section, whatever the
        // message was about.
        Intent pushNotification = new Intent(Constants.NOTIFICATION);
        pushNotification.putExtra("refresh", true);
        pushNotification.putExtra("orders",true);
        pushNotification.putExtra("reservations",true);
        pushNotification.putExtra("chat",true);
        pushNotification.putExtra("reviews",true);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pushNotification);



    }


    /**
     * Acts only while the app is in the foreground: it sends a bare refresh broadcast and plays
     * the sound, and it does nothing in the background.
     */
    private void handleNotification(String message) {
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent(Constants.NOTIFICATION);
            pushNotification.putExtra("refresh", true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }


    /**
     * Expects a shape such as {"data":{"title":…,"message":…,"timestamp":…}}. A missing key throws
     * JSONException, which is logged and stops all further handling. The optional payment keys
     * amount, status, transaction_id, email and phone are copied only when present.
     */
    private void handleDataMessage(JSONObject json) {
        LogUtils.e("Notification Response: " +json.toString());
        try {
            JSONObject data = json.getJSONObject("data");

            title = data.getString("title");
            message = data.getString("message");

            String timestamp = data.getString("timestamp");


            // In the foreground, open screens are refreshed first. For a "payment" title (any
            // letter case) the broadcast also carries the payment fields and paymentDone=true.
            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                Intent pushNotification = new Intent(Constants.NOTIFICATION);
                pushNotification.putExtra("refresh", true);

                if (title.equalsIgnoreCase("payment")){
                    if (data.has("amount")){
                        pushNotification.putExtra("amount", data.getString("amount"));
                    }
                    if (data.has("status")){
                        pushNotification.putExtra("status", data.getString("status"));
                    }
                    if (data.has("transaction_id")){
                        pushNotification.putExtra("transaction_id", data.getString("transaction_id"));
                    }
                    if (data.has("email")){
                        pushNotification.putExtra("email", data.getString("email"));
                    }
                    if (data.has("phone")){
                        pushNotification.putExtra("phone", data.getString("phone"));
                    }
                    pushNotification.putExtra("paymentDone",true);
                }

                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                notificationUtils.playNotificationSound();
                // Routing works as follows: "NewTable" matches case-insensitively and sets
                // destination "reservations"; "payment" adds payment extras but no destination;
                // "order", for example, falls to the else branch and sets destination "orders".
                Intent resultIntent = new Intent(getApplicationContext(), HomeActivity.class);
                if (title.equalsIgnoreCase("newtable")){
                    resultIntent.putExtra("destination", "reservations");
                }else if (title.equalsIgnoreCase("payment")){
                    if (data.has("amount")){
                        resultIntent.putExtra("amount", data.getString("amount"));
                    }
                    if (data.has("status")){
                        resultIntent.putExtra("status", data.getString("status"));
                    }
                    if (data.has("transaction_id")){
                        resultIntent.putExtra("transaction_id", data.getString("transaction_id"));
                    }
                    if (data.has("email")){
                        resultIntent.putExtra("email", data.getString("email"));
                    }
                    if (data.has("phone")){
                        resultIntent.putExtra("phone", data.getString("phone"));
                    }
                }else{
                    resultIntent.putExtra("destination", "orders");
                }
                showNotificationMessage(getApplicationContext(), title, message, timestamp, resultIntent);
            } else if (NotificationUtils.isAppIsInBackground(getApplicationContext())){
                Intent resultIntent = new Intent(getApplicationContext(), HomeActivity.class);
                if (title.equalsIgnoreCase("newtable")){
                    resultIntent.putExtra("destination", "reservations");
                }else if (title.equalsIgnoreCase("payment")){
                    if (data.has("amount")){
                        resultIntent.putExtra("amount", data.getString("amount"));
                    }
                    if (data.has("status")){
                        resultIntent.putExtra("status", data.getString("status"));
                    }
                    if (data.has("transaction_id")){
                        resultIntent.putExtra("transaction_id", data.getString("transaction_id"));
                    }
                    if (data.has("email")){
                        resultIntent.putExtra("email", data.getString("email"));
                    }
                    if (data.has("phone")){
                        resultIntent.putExtra("phone", data.getString("phone"));
                    }
                }else{
                    resultIntent.putExtra("destination", "orders");
                }
                showNotificationMessage(getApplicationContext(), title, message, timestamp, resultIntent);

            }else {
                Intent resultIntent = new Intent(getApplicationContext(), HomeActivity.class);
                if (title.equalsIgnoreCase("newtable")){
                    resultIntent.putExtra("destination", "reservations");
                }else if (title.equalsIgnoreCase("payment")){
                    if (data.has("amount")){
                        resultIntent.putExtra("amount", data.getString("amount"));
                    }
                    if (data.has("status")){
                        resultIntent.putExtra("status", data.getString("status"));
                    }
                    if (data.has("transaction_id")){
                        resultIntent.putExtra("transaction_id", data.getString("transaction_id"));
                    }
                    if (data.has("email")){
                        resultIntent.putExtra("email", data.getString("email"));
                    }
                    if (data.has("phone")){
                        resultIntent.putExtra("phone", data.getString("phone"));
                    }
                }else{
                    resultIntent.putExtra("destination", "orders");
                }
                showNotificationMessage(getApplicationContext(), title, message, timestamp, resultIntent);

            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Builds the notification title and forces the tap to open in a fresh task.
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        String notificationTitle = null;

        try {
            notificationTitle = "";
            // For a payment whose phone extra is "555", this gives "Payment Notification - 555".
            // If the extra is absent, string concatenation yields "Payment Notification - null". A
            // null title throws, is caught, and leaves the title as "".
            notificationTitle = title.equalsIgnoreCase("payment") ? "Payment Notification - "+intent.getStringExtra("phone") : "AlroVik Restaurant";
        } catch (Exception e) {
            e.printStackTrace();
        }

        notificationUtils = new NotificationUtils(context);
        // NEW_TASK is needed because the context is not an activity, and CLEAR_TASK removes
        // activities already in that task before HomeActivity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(notificationTitle, message, timeStamp, intent);
    }

    /**
     * Only defers to the superclass; the token is not stored or sent anywhere here.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }
}
