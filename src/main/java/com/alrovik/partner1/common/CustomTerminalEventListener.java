/*
 * Relays Stripe Terminal events from the SDK to the app: connection and payment status changes are
 * only logged as JSON, while an unexpected reader disconnect is sent as a local broadcast for app
 * components that listen for it.
 */
package com.alrovik.partner1.common;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.stripe.stripeterminal.external.callable.TerminalListener;
import com.stripe.stripeterminal.external.models.ConnectionStatus;
import com.stripe.stripeterminal.external.models.PaymentStatus;
import com.stripe.stripeterminal.external.models.Reader;
import com.alrovik.partner.utils.Constants;
import com.alrovik.partner.utils.LogUtils;

public class CustomTerminalEventListener implements TerminalListener {

    /**
     * Used only as the Context for LocalBroadcastManager when broadcasting.
     */
    Activity activity;

    public CustomTerminalEventListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectionStatusChange(ConnectionStatus connectionStatus) {
        LogUtils.e("connectionStatus Change: " + new Gson().toJson(connectionStatus));
    }

    @Override
    public void onPaymentStatusChange(PaymentStatus paymentStatus) {
        LogUtils.e("Payment Status Change: " + new Gson().toJson(paymentStatus));
    }

    @Override
    public void onUnexpectedReaderDisconnect(Reader reader) {
        sendMessage("Reader disconnected", 2);
    }

    /**
     * Builds an intent with the CARD_READER_MESSAGE action carrying status, and adds message only
     * when it is not null, so receivers may find it absent.
     */
    private void sendMessage(String message, int status) {
        Intent cardReaderMessage = new Intent(Constants.CARD_READER_MESSAGE);
        cardReaderMessage.putExtra("status", status);
        if (message != null)
            cardReaderMessage.putExtra("message", message);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(cardReaderMessage);
    }

}
