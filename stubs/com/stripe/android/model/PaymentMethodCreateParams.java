// Stand-in for stripe-android's PaymentMethodCreateParams: a card payment method to create.
package com.stripe.android.model;

import java.util.Map;

public final class PaymentMethodCreateParams {
    private final CardParams card;

    private PaymentMethodCreateParams(CardParams card) {
        this.card = card;
    }

    public static PaymentMethodCreateParams createCard(CardParams cardParams) {
        return new PaymentMethodCreateParams(cardParams);
    }

    public Map<String, String> toParamMap() {
        Map<String, String> m = card.toParamMap("card");
        m.put("type", "card");
        return m;
    }
}
