/*
 * Publishes whether the device's default network has validated internet access as a Boolean
 * LiveData value. While observers are active, a callback is registered for the default network.
 * Capability changes post true only when both the internet and validated capabilities are present,
 * and loss of the network posts false. When the last observer goes away the callback is
 * unregistered, so registration follows the LiveData active/inactive lifecycle. A nested broadcast
 * receiver separately checks the active network's connected state and passes it to an optional
 * listener.
 */
package com.alrovik.partner1.services_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import androidx.lifecycle.LiveData;

public class NetworkWatcher extends LiveData<Boolean>{
    private NetworkStateWatcherReceiver networkStateWatcherReceiver;
    private final Context context;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback ;
    private NetworkRequest networkRequest;

    public NetworkWatcher(Context context){
        this.context = context;
        connectivityManager = context.getSystemService(ConnectivityManager.class);

        networkCallback = new ConnectivityManager.NetworkCallback(){
            @Override
            public void onLost(Network network) {
                // postValue is used because connectivity callbacks run off the main thread, and
                // LiveData hands the value to observers on the main thread.
                NetworkWatcher.super.postValue(false);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                // Both flags are required, so a network that offers internet but has not passed
                // validation, such as a captive portal, reports false.
                NetworkWatcher.super.postValue(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
            }
        };

        // Describes a network that uses Wi-Fi, cellular or VPN transport and has validated
        // internet access.
        networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                .build();
    }

    void postValueChanged(Object val){
        super.postValue((Boolean) val);
    }

    @Override
    protected void onActive() {
        // Paired with the unregister in onInactive, so the same callback object is registered once
        // per active period.
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    protected void onInactive() {
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    static final class NetworkStateWatcherReceiver extends BroadcastReceiver {
        private NetworkStateWatcherReceiver.OnNetworkChangedListener onNetworkChangedListener;

        public NetworkStateWatcherReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {

            // The listener is optional, and with none set the broadcast is ignored.
            if (onNetworkChangedListener != null) {
                onNetworkChangedListener.onNetworkChangedListener(isConnected(context));
            }
        }

        private boolean isConnected(Context context) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network, which counts as disconnected.
            return networkInfo != null && networkInfo.isConnected();
        }

        public void setOnNetworkChangedListener(NetworkStateWatcherReceiver.OnNetworkChangedListener onNetworkChangedListener) {
            this.onNetworkChangedListener = onNetworkChangedListener;
        }

        interface OnNetworkChangedListener {
            void onNetworkChangedListener(boolean isConnectNetwork);
        }
    }

}
