// Stand-in for stripe-android's CardBrand: a card's network, from Stripe's code or the number's prefix.
package com.stripe.android.model;

public enum CardBrand {
    AmericanExpress("amex", "American Express", "^3[47]"),
    Discover("discover", "Discover", "^(60|64|65)"),
    /**
     * Any number starting with 35 counts as JCB here; the library's JCB pattern is narrower (3528
     * to 3589).
     */
    JCB("jcb", "JCB", "^35"),
    DinersClub("diners", "Diners Club", "^(36|30|38|39)"),
    Visa("visa", "Visa", "^4"),
    MasterCard("mastercard", "Mastercard", "^(2221|222[2-9]|22[3-9]|2[3-6]|27[0-1]|2720|5[1-5])"),
    UnionPay("unionpay", "UnionPay", "^62"),
    Unknown("unknown", "Unknown", null);

    public final String code;
    private final String displayName;
    private final String prefix;

    CardBrand(String code, String displayName, String prefix) {
        this.code = code;
        this.displayName = displayName;
        this.prefix = prefix;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static CardBrand fromCode(String code) {
        for (CardBrand b : values()) if (b.code.equalsIgnoreCase(code)) return b;
        return Unknown;
    }

    public static CardBrand fromCardNumber(String number) {
        if (number != null) for (CardBrand b : values())
            if (b.prefix != null && java.util.regex.Pattern.compile(b.prefix).matcher(number).find()) return b;
        return Unknown;
    }
}
