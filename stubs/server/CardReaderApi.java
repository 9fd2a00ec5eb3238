/*
 * Serves the app's payment-gateway routes and the Stripe REST routes that a card reader and
 * stripe-java call, keeping intents, payment methods, charges and connection tokens in the Store
 * so that each route sees what earlier ones wrote. An intent made on the gateway path goes through
 * confirm, which records a charge and sets the status to requires_capture or succeeded, and a
 * manual intent is then finished by the capture path.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;

import static server.Store.num;
import static server.Store.str;

/**
 * Stand-in backend area "card-reader payment": the app's payment-gateway paths (payment intent
 * creation, capture, application fee, Stripe Terminal connection token) and the Stripe API paths
 * the Stripe Terminal stand-in and stripe-java reach (payment intents read and confirmed, payment
 * methods, charges), all kept in the store like Stripe keeps them. Collections: payment_intents,
 * payment_methods, charges, connection_tokens; read: businesses (commissions, keys, card readers),
 * stripe_tokens (card tokens: {id, card: {brand, last4, ...}}).
 *
 * Stripe paths authenticate by "Authorization: Bearer" with a connection token's secret, or a
 * business's Stripe secret key, or its publishable key (reads with the client secret only).
 * Test-mode rule: a card payment whose amount in pence ends in 05 is declined (generic_decline),
 * as Stripe's test amounts do.
 */
final class CardReaderApi {
    private CardReaderApi() { }

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Stripe's minimum charge in GBP pence. */
    private static final long MINIMUM_AMOUNT = 30;

    static void register(StandInServer s, Store st) {
        // PAYMENT_INTENT: amount (pence), currency, transaction_type, business_id, s_terminal_id;
        // a MOTO payment adds payment_method_id and auto_confirm -> {"payment_intent": intent}.
        s.route("POST", "api/pg/payment-intent", s.authed(r -> {
            JsonObject business = s.business(r, StandInServer.required(r, "business_id"));
            long amount = pence(StandInServer.required(r, "amount"));
            if (amount < MINIMUM_AMOUNT) throw StandInServer.fail(400, "Amount must be at least £0.30 gbp");
            String type = r.param("transaction_type", "merchant");
            String paymentMethod = r.param("payment_method_id");
            JsonObject pi = new JsonObject();
            String id = "pi_" + random(24);
            pi.addProperty("id", id);
            pi.addProperty("object", "payment_intent");
            pi.addProperty("amount", amount);
            pi.addProperty("amount_received", 0);
            pi.addProperty("currency", r.param("currency", "gbp").toLowerCase(Locale.ROOT));
            pi.addProperty("status", "requires_payment_method");
            pi.addProperty("client_secret", id + "_secret_" + random(24));
            pi.addProperty("capture_method", paymentMethod == null ? "manual" : "automatic");
            JsonArray types = new JsonArray();
            types.add(paymentMethod == null ? "card_present" : "card");
            pi.add("payment_method_types", types);
            pi.addProperty("payment_method", paymentMethod);
            pi.addProperty("business_id", str(business, "id"));
            pi.addProperty("s_terminal_id", r.param("s_terminal_id"));
            pi.addProperty("transaction_type", type);
            if ("connect".equals(type)) {
                pi.addProperty("application_fee_amount", Math.round(fee(business, type, amount / 100.0) * 100));
                JsonObject transfer = new JsonObject();
                transfer.addProperty("destination", str(business, "s_account_id"));
                pi.add("transfer_data", transfer);
            }
            pi.addProperty("created", System.currentTimeMillis() / 1000);
            pi.add("charges", list(new JsonArray(), "/v1/charges?payment_intent=" + id));
            st.insert("payment_intents", pi);
            if (paymentMethod != null && "1".equals(r.param("auto_confirm"))) {
                JsonObject pm = st.find("payment_methods", paymentMethod);
                if (pm == null) throw StandInServer.fail(400, "No such PaymentMethod: '" + paymentMethod + "'");
                JsonObject error = confirm(st, pi, pm);
                if (error != null) throw new StandInServer.HttpError(Res.json(402, error), "declined");
            }
            JsonObject o = new JsonObject();
            o.add("payment_intent", pi);
            return Res.ok(o);
        }));

        // CAPTURE_PAYMENT_INTENT: payment_intent_id, business_id, s_terminal_id -> the captured intent.
        s.route("POST", "api/pg/payment-intent-capture", s.authed(r -> {
            JsonObject business = s.business(r, StandInServer.required(r, "business_id"));
            JsonObject pi = st.find("payment_intents", StandInServer.required(r, "payment_intent_id"));
            if (pi == null || !Store.eq(pi, "business_id", str(business, "id")))
                throw StandInServer.fail(404, "No such payment_intent: '" + r.param("payment_intent_id") + "'");
            if (!Store.eq(pi, "status", "requires_capture"))
                throw StandInServer.fail(400, "This PaymentIntent could not be captured because it has a status of " + str(pi, "status") + ".");
            pi.addProperty("status", "succeeded");
            pi.addProperty("amount_received", pi.get("amount").getAsLong());
            pi.addProperty("s_terminal_id", r.param("s_terminal_id", str(pi, "s_terminal_id")));
            for (var c : pi.getAsJsonObject("charges").getAsJsonArray("data")) {
                c.getAsJsonObject().addProperty("captured", true);
                JsonObject stored = st.find("charges", str(c.getAsJsonObject(), "id"));
                if (stored != null) stored.addProperty("captured", true);
            }
            return Res.ok(pi);
        }));

        // APPLICATION_FEE: amount (pence), currency, transaction_type, business_id -> {"fee": pounds}.
        s.route("POST", "api/pg/calculate-application-fee", s.authed(r -> {
            JsonObject business = s.business(r, StandInServer.required(r, "business_id"));
            long amount = pence(StandInServer.required(r, "amount"));
            JsonObject o = new JsonObject();
            o.addProperty("fee", String.format(Locale.ROOT, "%.2f", fee(business, r.param("transaction_type", "merchant"), amount / 100.0)));
            o.addProperty("currency", r.param("currency", "GBP"));
            return Res.ok(o);
        }));

        // CARD_READER_TOKEN: business_id, location -> a Stripe Terminal connection token.
        s.route("POST", "api/pg/card-reader-connection-token", s.authed(r -> {
            JsonObject business = s.business(r, StandInServer.required(r, "business_id"));
            String location = r.param("location");
            if (location != null && !locations(business).contains(location))
                throw StandInServer.fail(400, "No such location: '" + location + "'");
            JsonObject token = new JsonObject();
            token.addProperty("object", "terminal.connection_token");
            token.addProperty("secret", "pst_test_" + random(32));
            token.addProperty("location", location);
            token.addProperty("business_id", str(business, "id"));
            st.insert("connection_tokens", token);
            return Res.ok(token);
        }));

        // Stripe: a payment intent (with its client secret when the caller shows it or holds a secret).
        s.route("GET", "/v1/payment_intents/(\\w+)", r -> {
            Auth auth = stripeAuth(s, st, r);
            JsonObject pi = intent(st, auth, r.group(1));
            String secret = r.param("client_secret");
            if (auth.publishable && !Store.eq(pi, "client_secret", secret))
                throw stripeError(400, "invalid_request_error", null, "The client_secret provided does not match the client_secret associated with the PaymentIntent.");
            // Only expand[]=payment_method is honoured here; any other expand value returns the
            // intent unexpanded, whereas Stripe also expands other fields such as latest_charge.
            JsonObject pm = "payment_method".equals(r.param("expand[]")) ? st.find("payment_methods", str(pi, "payment_method")) : null;
            if (pm == null) return Res.ok(pi);
            JsonObject expanded = pi.deepCopy();
            expanded.add("payment_method", pm);
            return Res.ok(expanded);
        });

        // Stripe: confirm with a payment method (payment_method), or with the card a reader read
        // (payment_method_data[card_present][number]) for the intent's amount.
        s.route("POST", "/v1/payment_intents/(\\w+)/confirm", r -> {
            JsonObject pi = intent(st, stripeAuth(s, st, r), r.group(1));
            String status = str(pi, "status");
            if (!"requires_payment_method".equals(status) && !"requires_confirmation".equals(status))
                throw stripeError(400, "invalid_request_error", "payment_intent_unexpected_state", "This PaymentIntent's status is " + status + " and it cannot be confirmed.");
            if (r.param("amount") != null && pence(r.param("amount")) != pi.get("amount").getAsLong())
                throw stripeError(400, "invalid_request_error", "amount_mismatch", "The amount collected does not match the PaymentIntent's amount.");
            String method = r.param("payment_method", str(pi, "payment_method"));
            if (r.param("payment_method_data[type]") == null && method != null) {
                JsonObject pm = st.find("payment_methods", method);
                if (pm == null) throw stripeError(400, "invalid_request_error", "resource_missing", "No such PaymentMethod: '" + method + "'");
                JsonObject error = confirm(st, pi, pm);
                return error != null ? Res.json(402, error) : Res.ok(pi);
            }
            String number = r.param("payment_method_data[card_present][number]", "").replaceAll("\\D", "");
            if (number.length() < 12) throw stripeError(400, "invalid_request_error", "incorrect_number", "The card number is incorrect.");
            JsonObject card = new JsonObject();
            card.addProperty("brand", brand(number));
            card.addProperty("last4", number.substring(number.length() - 4));
            JsonObject pm = new JsonObject();
            pm.addProperty("id", "pm_" + random(24));
            pm.addProperty("object", "payment_method");
            pm.addProperty("type", "card_present");
            pm.add("card_present", card);
            pm.addProperty("created", System.currentTimeMillis() / 1000);
            st.insert("payment_methods", pm);
            JsonObject error = confirm(st, pi, pm);
            if (error != null) return Res.json(402, error);
            return Res.ok(pi);
        });

        // Stripe (stripe-java PaymentMethod.retrieve): a payment method.
        s.route("GET", "/v1/payment_methods/(\\w+)", r -> {
            stripeAuth(s, st, r);
            JsonObject pm = st.find("payment_methods", r.group(1));
            if (pm == null) throw stripeError(404, "invalid_request_error", "resource_missing", "No such PaymentMethod: '" + r.group(1) + "'");
            return Res.ok(pm);
        });

        // Stripe (stripe-java Charge.create): amount, currency, source (a card token), capture,
        // application_fee_amount, transfer_data[destination], description, statement_descriptor.
        s.route("POST", "/v1/charges", r -> {
            Auth auth = stripeAuth(s, st, r);
            if (auth.publishable) throw stripeError(401, "invalid_request_error", null, "A secret key is required to create charges.");
            long amount = pence(StandInServer.required(r, "amount"));
            if (amount < MINIMUM_AMOUNT) throw stripeError(400, "invalid_request_error", "amount_too_small", "Amount must be at least £0.30 gbp");
            if ("".equals(r.param("transfer_data[destination]")))
                throw stripeError(400, "invalid_request_error", "parameter_invalid_empty", "You passed an empty string for 'transfer_data[destination]'. We assume empty values are an attempt to unset a parameter; however 'transfer_data[destination]' cannot be unset. You should remove 'transfer_data[destination]' from your request or supply a non-empty value.");
            String source = StandInServer.required(r, "source");
            JsonObject token = st.find("stripe_tokens", source);
            if (token == null || !token.has("card")) throw stripeError(400, "invalid_request_error", "resource_missing", "No such token: '" + source + "'");
            if (token.has("used") && token.get("used").getAsBoolean())
                throw stripeError(400, "invalid_request_error", "token_already_used", "You cannot use a Stripe token more than once: " + source + ".");
            token.addProperty("used", true);
            JsonObject card = token.getAsJsonObject("card");
            JsonObject charge = charge(amount, r.param("currency", "gbp"), null, null, "card", card);
            charge.addProperty("captured", !"false".equals(r.param("capture")));
            charge.addProperty("description", r.param("description"));
            charge.addProperty("statement_descriptor", r.param("statement_descriptor"));
            charge.addProperty("business_id", str(auth.business, "id"));
            if (r.param("application_fee_amount") != null) charge.addProperty("application_fee_amount", Long.parseLong(r.param("application_fee_amount")));
            charge.addProperty("destination", r.param("transfer_data[destination]"));
            // The decline here depends only on the amount, as in confirm, whereas Stripe's Charges
            // API declines according to the test card the token was made from.
            if (amount % 100 == 5) {
                charge.addProperty("status", "failed");
                charge.addProperty("paid", false);
                charge.addProperty("captured", false);
                charge.addProperty("failure_code", "card_declined");
                st.insert("charges", charge);
                JsonObject error = declined(null);
                error.getAsJsonObject("error").addProperty("charge", str(charge, "id"));
                return Res.json(402, error);
            }
            st.insert("charges", charge);
            return Res.ok(charge);
        });

        // Stripe (stripe-java Charge.list / retrieve): the caller's business's charges, newest first.
        s.route("GET", "/v1/charges", r -> {
            Auth auth = stripeAuth(s, st, r);
            List<JsonObject> mine = st.where("charges", c -> Store.eq(c, "business_id", str(auth.business, "id")));
            JsonArray data = new JsonArray();
            // Only limit is read, so each call returns the newest charges. Stripe pages with
            // starting_after and ending_before, which are ignored here.
            int limit = Math.max(1, Math.min(100, r.intParam("limit", 10)));
            for (int i = mine.size() - 1; i >= 0 && data.size() < limit; i--) data.add(mine.get(i));
            JsonObject o = list(data, "/v1/charges");
            o.addProperty("has_more", mine.size() > data.size());
            return Res.ok(o);
        });
        s.route("GET", "/v1/charges/(\\w+)", r -> {
            Auth auth = stripeAuth(s, st, r);
            JsonObject c = st.find("charges", r.group(1));
            if (c == null || !Store.eq(c, "business_id", str(auth.business, "id")))
                throw stripeError(404, "invalid_request_error", "resource_missing", "No such charge: '" + r.group(1) + "'");
            return Res.ok(c);
        });
    }

    /**
     * Confirms the intent with the payment method's card: a charge (not captured when the intent
     * captures manually) and status requires_capture or succeeded; null, or Stripe's card error
     * when declined (the intent then awaits another payment method).
     */
    static JsonObject confirm(Store st, JsonObject pi, JsonObject pm) {
        String type = str(pm, "type", "card");
        JsonObject card = pm.getAsJsonObject(type);
        long amount = pi.get("amount").getAsLong();
        boolean manual = Store.eq(pi, "capture_method", "manual");
        JsonObject charge = charge(amount, str(pi, "currency"), str(pi, "id"), str(pm, "id"), type, card);
        charge.addProperty("business_id", str(pi, "business_id"));
        charge.addProperty("captured", !manual);
        if (pi.has("application_fee_amount")) charge.add("application_fee_amount", pi.get("application_fee_amount"));
        pi.addProperty("payment_method", str(pm, "id"));
        if (amount % 100 == 5) {
            charge.addProperty("status", "failed");
            charge.addProperty("paid", false);
            charge.addProperty("captured", false);
            charge.addProperty("failure_code", "card_declined");
            st.insert("charges", charge);
            JsonObject error = declined(str(pi, "id"));
            pi.addProperty("status", "requires_payment_method");
            pi.add("last_payment_error", error.get("error"));
            return error;
        }
        st.insert("charges", charge);
        pi.getAsJsonObject("charges").getAsJsonArray("data").add(charge);
        pi.addProperty("latest_charge", str(charge, "id"));
        pi.addProperty("status", manual ? "requires_capture" : "succeeded");
        if (!manual) pi.addProperty("amount_received", amount);
        return null;
    }

    private static JsonObject charge(long amount, String currency, String intent, String paymentMethod, String type, JsonObject card) {
        JsonObject c = new JsonObject();
        c.addProperty("id", "ch_" + random(24));
        c.addProperty("object", "charge");
        c.addProperty("amount", amount);
        c.addProperty("currency", currency == null ? "gbp" : currency.toLowerCase(Locale.ROOT));
        c.addProperty("status", "succeeded");
        c.addProperty("paid", true);
        c.addProperty("payment_intent", intent);
        c.addProperty("payment_method", paymentMethod);
        JsonObject details = new JsonObject();
        details.addProperty("type", type);
        JsonObject d = new JsonObject();
        d.addProperty("brand", str(card, "brand"));
        d.addProperty("last4", str(card, "last4"));
        details.add(type, d);
        c.add("payment_method_details", details);
        c.addProperty("created", System.currentTimeMillis() / 1000);
        return c;
    }

    private static JsonObject declined(String intent) {
        JsonObject e = new JsonObject();
        e.addProperty("type", "card_error");
        e.addProperty("code", "card_declined");
        e.addProperty("decline_code", "generic_decline");
        e.addProperty("message", "Your card was declined.");
        e.addProperty("payment_intent", intent);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    /** The business's fee for a card payment of this many pounds: processing (percentage or fixed) plus authorisation, from its commission for the transaction type ("connect" or "merchant"). */
    static double fee(JsonObject business, String transactionType, double pounds) {
        JsonObject c = business.has("business_commissions") && business.get("business_commissions").isJsonObject()
                ? business.getAsJsonObject("business_commissions") : new JsonObject();
        String p = "connect".equals(transactionType) ? "connect" : "merchant";
        double fee = part(c, p + "_card_processing_fee", pounds) + part(c, p + "_card_auth_fee", pounds);
        return Math.round(fee * 100) / 100.0;
    }

    private static double part(JsonObject commission, String key, double pounds) {
        double v = num(commission, key);
        return "percentage".equals(str(commission, key + "_type")) ? pounds * v / 100 : v;
    }

    private static List<String> locations(JsonObject business) {
        List<String> l = new java.util.ArrayList<>();
        if (str(business, "s_location_id") != null) l.add(str(business, "s_location_id"));
        if (business.has("card_readers"))
            for (var cr : business.getAsJsonArray("card_readers")) if (str(cr.getAsJsonObject(), "s_location_id") != null) l.add(str(cr.getAsJsonObject(), "s_location_id"));
        return l;
    }

    /** Amount text in pence ("1250", "1250.00") as a whole number. */
    private static long pence(String amount) {
        try {
            return Math.round(Double.parseDouble(amount.replace(",", "").trim()));
        } catch (NumberFormatException e) {
            throw StandInServer.invalid("amount", "The amount must be a number.");
        }
    }

    private static String brand(String number) {
        if (number.startsWith("4")) return "visa";
        if (number.matches("^(5[1-5]|2[2-7]).*")) return "mastercard";
        if (number.matches("^3[47].*")) return "amex";
        if (number.matches("^6(011|5).*")) return "discover";
        return "unknown";
    }

    private static JsonObject list(JsonArray data, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("object", "list");
        o.add("data", data);
        o.addProperty("has_more", false);
        o.addProperty("url", url);
        return o;
    }

    private static String random(int n) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }

    /** Who a Stripe call comes from: the business, and whether only by its publishable key. */
    private record Auth(JsonObject business, boolean publishable) { }

    private static Auth stripeAuth(StandInServer s, Store st, Req r) {
        String auth = r.header("authorization");
        // Only a Bearer header is accepted, whereas Stripe also accepts the key as the HTTP Basic
        // username.
        String key = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : "";
        if (!key.isEmpty()) {
            JsonObject token = st.first("connection_tokens", "secret", key);
            if (token != null) return new Auth(st.find("businesses", str(token, "business_id")), false);
            for (JsonObject b : st.all("businesses")) {
                for (String f : new String[]{"stripe_private_key_test", "stripe_private_key_live", "connect_stripe_private_key"})
                    if (key.equals(str(b, f))) return new Auth(b, false);
                for (String f : new String[]{"stripe_public_key_test", "stripe_public_key_live", "connect_stripe_public_key"})
                    if (key.equals(str(b, f))) return new Auth(b, true);
            }
        }
        throw stripeError(401, "invalid_request_error", null, "Invalid API Key provided: " + (key.length() > 8 ? key.substring(0, 8) + "***" : key));
    }

    /** The intent, when it belongs to the caller's business. */
    private static JsonObject intent(Store st, Auth auth, String id) {
        JsonObject pi = st.find("payment_intents", id);
        if (pi == null || auth.business == null || !Store.eq(pi, "business_id", str(auth.business, "id")))
            throw stripeError(404, "invalid_request_error", "resource_missing", "No such payment_intent: '" + id + "'");
        return pi;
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
}
