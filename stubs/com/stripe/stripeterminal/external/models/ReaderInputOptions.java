// Stand-in for the Stripe Terminal SDK's ReaderInputOptions: the ways a reader accepts a card.
package com.stripe.stripeterminal.external.models;

public class ReaderInputOptions {
    @Override
    public String toString() {
        return "Tap / Insert / Swipe";
    }
}
