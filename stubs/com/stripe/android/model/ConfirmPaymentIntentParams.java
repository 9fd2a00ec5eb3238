// Stand-in for stripe-android's ConfirmPaymentIntentParams: confirm an intent with a payment method.
package com.stripe.android.model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ConfirmPaymentIntentParams {
    private final String paymentMethodId;
    private final String clientSecret;

    private ConfirmPaymentIntentParams(String paymentMethodId, String clientSecret) {
        this.paymentMethodId = paymentMethodId;
        this.clientSecret = clientSecret;
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodId(String paymentMethodId, String clientSecret) {
        return new ConfirmPaymentIntentParams(paymentMethodId, clientSecret);
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public Map<String, String> toParamMap() {
        // Only these two fields are sent; the library adds use_stripe_sdk among others.
        Map<String, String> m = new LinkedHashMap<>();
        m.put("client_secret", clientSecret);
        m.put("payment_method", paymentMethodId);
        return m;
    }
}
