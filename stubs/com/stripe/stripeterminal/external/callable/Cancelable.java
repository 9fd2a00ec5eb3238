// Stand-in for the Stripe Terminal SDK's Cancelable: a running operation (reader discovery) that
// can be cancelled; the callback hears whether the cancel took effect.
package com.stripe.stripeterminal.external.callable;

public interface Cancelable {
    void cancel(Callback callback);

    boolean isCompleted();
}
