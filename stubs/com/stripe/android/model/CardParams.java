// Stand-in for stripe-android's CardParams: the card as typed, sent as Stripe's card[...] fields.
package com.stripe.android.model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CardParams {
    private final String number;
    private final int expMonth;
    private final int expYear;
    private final String cvc;
    private final String name;
    private final Address address;
    private final String currency;

    public CardParams(String number, int expMonth, int expYear, String cvc, String name, Address address, String currency) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
        this.name = name;
        this.address = address;
        this.currency = currency;
    }

    public CardBrand getBrand() {
        return CardBrand.fromCardNumber(number);
    }

    public String getCurrency() {
        return currency;
    }

    public String getLast4() {
        return number.length() > 4 ? number.substring(number.length() - 4) : number;
    }

    /** The card's fields under the given key, e.g. card[number]. */
    Map<String, String> toParamMap(String key) {
        // The address is never written into the map, while the library sends it as the card's
        // address fields.
        Map<String, String> m = new LinkedHashMap<>();
        m.put(key + "[number]", number);
        m.put(key + "[exp_month]", String.valueOf(expMonth));
        m.put(key + "[exp_year]", String.valueOf(expYear));
        m.put(key + "[cvc]", cvc);
        if (name != null && !name.isEmpty()) m.put(key + "[name]", name);
        if (currency != null) m.put(key + "[currency]", currency);
        return m;
    }

    public Map<String, String> toParamMap() {
        return toParamMap("card");
    }

    /** Stand-in for the billing address type; the app passes none. */
    public static final class Address {
    }
}
