/*
 * Receives system connectivity broadcasts, shows a toast, and relays the state as a local
 * "NetworkChange" broadcast with an isConnected boolean. True is sent when the active network is
 * connected. False is sent only when the system intent flags that no connectivity remains, so a
 * change that leaves some network available but not connected sends nothing.
 */
package com.alrovik.partner.services_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CheckConnectivity extends BroadcastReceiver {
    public CheckConnectivity() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            // A null active network or any state other than CONNECTED, such as CONNECTING, falls
            // through to the no-connectivity check.
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {

                Intent networkChange = new Intent("NetworkChange");

                Toast.makeText(context, "Internet Connected", Toast.LENGTH_LONG).show();

                networkChange.putExtra("isConnected", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(networkChange);

            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                // no network connection left

                Intent networkChange = new Intent("NetworkChange");

                Toast.makeText(context, "Internet Connection Lost", Toast.LENGTH_LONG).show();

                networkChange.putExtra("isConnected", false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(networkChange);
            }
        } catch (Exception e) {
            // Any failure, for example a null ConnectivityManager, is printed and swallowed so the
            // receiver does not crash.
            e.printStackTrace();
        }


    }
}
