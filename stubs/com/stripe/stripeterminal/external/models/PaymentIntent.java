// Stand-in for the Stripe Terminal SDK's PaymentIntent: a payment intent as read from Stripe, with
// the card the reader collected for it.
package com.stripe.stripeterminal.external.models;

public class PaymentIntent {
    private final String id;
    private final long amount;
    private final String currency;
    private PaymentIntentStatus status;
    private final String clientSecret;
    /** The card number the reader read (collect), sent with the confirmation. */
    String collectedCardNumber;

    public PaymentIntent(String id, long amount, String currency, PaymentIntentStatus status, String clientSecret) {
        this.id = id;
        this.amount = amount;
        this.currency = currency;
        this.status = status;
        this.clientSecret = clientSecret;
    }

    public String getId() {
        return id;
    }

    /** In the currency's minor unit (pence). */
    public long getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public PaymentIntentStatus getStatus() {
        return status;
    }

    public void setStatus(PaymentIntentStatus status) {
        this.status = status;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getCollectedCardNumber() {
        return collectedCardNumber;
    }

    public void setCollectedCardNumber(String collectedCardNumber) {
        this.collectedCardNumber = collectedCardNumber;
    }
}
