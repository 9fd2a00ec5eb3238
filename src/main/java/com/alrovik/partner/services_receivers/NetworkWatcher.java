/*
 * A LiveData<Boolean> that reports whether internet access is usable, and it listens only while it
 * has active observers. On API 23 and above, a NetworkCallback posts false when a network is lost
 * and, when capabilities change, posts true only if the network has both INTERNET and VALIDATED.
 * Below API 23, a CONNECTIVITY_ACTION receiver posts whether the active network is connected.
 * onActive registers whichever listener the constructor prepared, and onInactive unregisters it,
 * so the two must stay paired.
 */
package com.alrovik.partner.services_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

public class NetworkWatcher extends LiveData<Boolean> {
    /**
     * Needed below API 23 to register and unregister the receiver; it is kept for the whole
     * lifetime of the LiveData.
     */
    private final Context context;
    /**
     * Set only on API 23 and above; left null on older devices, where the code paths never touch
     * it.
     */
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private NetworkRequest networkRequest;
    /**
     * Set only below API 23, so it pairs with the receiver branches in onActive and onInactive.
     */
    private NetworkStateWatcherReceiver networkStateWatcherReceiver;

    public NetworkWatcher(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager = context.getSystemService(ConnectivityManager.class);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onLost(@NonNull Network network) {
                    // postValue is used because it is safe from any thread, and these callbacks
                    // are not delivered on the main thread.
                    postValue(false);
                }

                @Override
                public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                    // For example, a Wi-Fi network that reports internet capability but has not
                    // passed validation posts false.
                    postValue(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
                }
            };
            // Used only on API 23, where it matches Wi-Fi, cellular or VPN networks that have
            // validated internet.
            networkRequest = new NetworkRequest
                    .Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    .build();
        }else {
            networkStateWatcherReceiver = new NetworkStateWatcherReceiver();
            // The lambda calls super.postValue so the receiver's result reaches observers through
            // the same posting path as the callback branch.
            networkStateWatcherReceiver.setOnNetworkChangedListener(connected -> super.postValue(connected));
        }
    }

    @Override
    protected void onActive() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 24 and above follows the system default network; API 23 follows any network that
            // matches networkRequest.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } else {
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
            }
        } else {
            context.registerReceiver(networkStateWatcherReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    protected void onInactive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Unregisters the same callback object that onActive registered; unregistering one
            // that was never registered throws an IllegalArgumentException.
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }else {
            context.unregisterReceiver(networkStateWatcherReceiver);
        }
    }

    /**
     * Pre-M fallback receiver that recomputes connectivity on each broadcast and forwards it to a
     * single listener.
     */
    static final class NetworkStateWatcherReceiver extends BroadcastReceiver {

        private OnNetworkChangedListener onNetworkChangedListener;

        public NetworkStateWatcherReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (onNetworkChangedListener != null) {
                onNetworkChangedListener.onNetworkChangedListener(isConnected(context));
            }
        }

        /**
         * Returns true only when an active network exists and reports itself connected.
         */
        private boolean isConnected(Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }

        public void setOnNetworkChangedListener(OnNetworkChangedListener onNetworkChangedListener) {
            this.onNetworkChangedListener = onNetworkChangedListener;
        }

        interface OnNetworkChangedListener {
            void onNetworkChangedListener(boolean connected);
        }
    }
}
