// Stand-in for the Stripe Terminal SDK's TerminalListener: the terminal's connection and payment
// status, and a reader lost without being disconnected.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.ConnectionStatus;
import com.stripe.stripeterminal.external.models.PaymentStatus;
import com.stripe.stripeterminal.external.models.Reader;

public interface TerminalListener {
    void onUnexpectedReaderDisconnect(Reader reader);

    default void onConnectionStatusChange(ConnectionStatus status) { }

    default void onPaymentStatusChange(PaymentStatus status) { }
}
