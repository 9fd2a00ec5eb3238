// Stand-in for stripe-android's PaymentMethod: id and card details from Stripe's answer.
package com.stripe.android.model;

import com.google.gson.JsonObject;

public final class PaymentMethod {
    public final String id;
    public final String type;
    public final Card card;

    private PaymentMethod(String id, String type, Card card) {
        this.id = id;
        this.type = type;
        this.card = card;
    }

    public static PaymentMethod fromJson(JsonObject o) {
        JsonObject c = o.has("card") && o.get("card").isJsonObject() ? o.getAsJsonObject("card") : null;
        return new PaymentMethod(Json.str(o, "id"), Json.str(o, "type"), c == null ? null
                : new Card(CardBrand.fromCode(Json.str(c, "brand")), Json.str(c, "last4")));
    }

    /**
     * Only brand and last four here; stripe-android's Card also has expiry, country, funding and
     * more.
     */
    public static final class Card {
        public final CardBrand brand;
        public final String last4;

        Card(CardBrand brand, String last4) {
            this.brand = brand;
            this.last4 = last4;
        }
    }
}
