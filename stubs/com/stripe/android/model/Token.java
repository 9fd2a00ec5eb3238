// Stand-in for stripe-android's Token: a card token from Stripe's answer.
package com.stripe.android.model;

import com.google.gson.JsonObject;

public final class Token {
    private final String id;

    private Token(String id) {
        this.id = id;
    }

    public static Token fromJson(JsonObject o) {
        return new Token(Json.str(o, "id"));
    }

    public String getId() {
        return id;
    }
}
