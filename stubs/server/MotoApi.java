package server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.YearMonth;

import static server.Store.str;

/**
 * Stand-in backend area "MOTO": the Stripe API paths a card typed in by hand reaches through
 * stripe-android with a business's publishable key: a card payment method (then confirmed on the
 * payment intent, see CardReaderApi) and a card token (then charged through stripe-java's
 * /v1/charges, see CardReaderApi). The card is checked as Stripe checks it: number (Luhn), expiry,
 * security code. Collections: payment_methods, stripe_tokens ({id, card: {brand, last4, ...}});
 * read: businesses (publishable keys).
 */
final class MotoApi {
    private MotoApi() { }

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StandInServer s, Store st) {
        // stripe-android createPaymentMethod: type=card, card[number|exp_month|exp_year|cvc] -> PaymentMethod.
        s.route("POST", "/v1/payment_methods", r -> {
            publishableAuth(st, r);
            if (!"card".equals(r.param("type"))) throw stripeError(400, "invalid_request_error", "parameter_invalid", "Invalid type: must be card.");
            JsonObject pm = new JsonObject();
            pm.addProperty("id", "pm_" + random(24));
            pm.addProperty("object", "payment_method");
            pm.addProperty("type", "card");
            pm.add("card", card(r));
            pm.addProperty("created", System.currentTimeMillis() / 1000);
            return Res.ok(st.insert("payment_methods", pm));
        });

        // stripe-android createCardToken: card[number|exp_month|exp_year|cvc|currency] -> Token (used once by a charge).
        s.route("POST", "/v1/tokens", r -> {
            publishableAuth(st, r);
            JsonObject token = new JsonObject();
            token.addProperty("id", "tok_" + random(24));
            token.addProperty("object", "token");
            token.addProperty("type", "card");
            token.add("card", card(r));
            token.addProperty("used", false);
            token.addProperty("created", System.currentTimeMillis() / 1000);
            return Res.ok(st.insert("stripe_tokens", token));
        });
    }

    /** The card of card[...] params, checked; kept as Stripe shows it (no full number or code). */
    private static JsonObject card(Req r) {
        String number = r.param("card[number]", "").replaceAll("\\s", "");
        if (!number.matches("\\d{12,19}") || !luhn(number)) throw stripeError(402, "card_error", "incorrect_number", "Your card number is incorrect.");
        int month, year;
        try {
            month = Integer.parseInt(r.param("card[exp_month]", ""));
            year = Integer.parseInt(r.param("card[exp_year]", ""));
        } catch (NumberFormatException e) {
            throw stripeError(402, "card_error", "invalid_expiry_month", "Your card's expiration month is invalid.");
        }
        if (year < 100) year += 2000;
        if (month < 1 || month > 12) throw stripeError(402, "card_error", "invalid_expiry_month", "Your card's expiration month is invalid.");
        if (YearMonth.of(year, month).isBefore(YearMonth.now())) throw stripeError(402, "card_error", "invalid_expiry_year", "Your card's expiration year is invalid.");
        if (!r.param("card[cvc]", "").matches("\\d{3,4}")) throw stripeError(402, "card_error", "invalid_cvc", "Your card's security code is invalid.");
        JsonObject card = new JsonObject();
        card.addProperty("brand", brand(number));
        card.addProperty("last4", number.substring(number.length() - 4));
        card.addProperty("exp_month", month);
        card.addProperty("exp_year", year);
        card.addProperty("funding", "credit");
        card.addProperty("country", "GB");
        return card;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static String brand(String number) {
        if (number.startsWith("4")) return "visa";
        if (number.matches("^(5[1-5]|2[2-7]).*")) return "mastercard";
        if (number.matches("^3[47].*")) return "amex";
        if (number.matches("^6(011|5).*")) return "discover";
        return "unknown";
    }

    /** The business whose publishable key the call carries ("Authorization: Bearer pk_..."). */
    private static JsonObject publishableAuth(Store st, Req r) {
        String auth = r.header("authorization");
        String key = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : "";
        if (!key.isEmpty()) for (JsonObject b : st.all("businesses"))
            for (String f : new String[]{"stripe_public_key_test", "stripe_public_key_live", "connect_stripe_public_key"})
                if (key.equals(str(b, f))) return b;
        throw stripeError(401, "invalid_request_error", null, "Invalid API Key provided: " + (key.length() > 8 ? key.substring(0, 8) + "***" : key));
    }

    private static StandInServer.HttpError stripeError(int status, String type, String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        if (code != null) e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return new StandInServer.HttpError(Res.json(status, o), message);
    }

    private static String random(int n) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }
}
