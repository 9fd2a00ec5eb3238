// Stand-in for stripe-android's PaymentIntent: the intent from Stripe's answer, with its payment
// method when the answer expands it, and the last payment error.
package com.stripe.android.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class PaymentIntent implements StripeIntent {
    private final String id;
    private final String clientSecret;
    private final Long amount;
    private final String currency;
    private final Status status;
    private final String paymentMethodId;
    private final PaymentMethod paymentMethod;
    private final Error lastPaymentError;

    private PaymentIntent(String id, String clientSecret, Long amount, String currency, Status status,
                          String paymentMethodId, PaymentMethod paymentMethod, Error lastPaymentError) {
        this.id = id;
        this.clientSecret = clientSecret;
        this.amount = amount;
        this.currency = currency;
        this.status = status;
        this.paymentMethodId = paymentMethodId;
        this.paymentMethod = paymentMethod;
        this.lastPaymentError = lastPaymentError;
    }

    public static PaymentIntent fromJson(JsonObject o) {
        JsonElement pm = o.get("payment_method");
        PaymentMethod method = pm != null && pm.isJsonObject() ? PaymentMethod.fromJson(pm.getAsJsonObject()) : null;
        String methodId = method != null ? method.id : Json.str(o, "payment_method");
        JsonElement err = o.get("last_payment_error");
        Error error = err != null && err.isJsonObject()
                ? new Error(Json.str(err.getAsJsonObject(), "code"), Json.str(err.getAsJsonObject(), "message")) : null;
        return new PaymentIntent(Json.str(o, "id"), Json.str(o, "client_secret"),
                o.has("amount") && !o.get("amount").isJsonNull() ? o.get("amount").getAsLong() : null,
                Json.str(o, "currency"), Status.fromCode(Json.str(o, "status")), methodId, method, error);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getClientSecret() {
        return clientSecret;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public Long getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public Error getLastPaymentError() {
        return lastPaymentError;
    }

    /**
     * This stub's Error keeps only code and message; stripe-android's also carries the error type,
     * decline code, parameter, docs link, charge and payment method.
     */
    public static final class Error {
        private final String code;
        private final String message;

        Error(String code, String message) {
            this.code = code;
            this.message = message;
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
