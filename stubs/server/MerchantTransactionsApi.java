package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import static server.Store.num;
import static server.Store.str;

/**
 * Stand-in backend area "merchant transactions": the business's card, PayPal and order (cash)
 * transactions by date range and filter, archive and unarchive, and card and PayPal refunds
 * guarded by the signed-in user's password. Collections: card_transactions (business_id,
 * MerchantCardTransaction fields, amounts in minor units, created in unix seconds, archived,
 * refunded_amount), paypal_transactions (business_id, MerchantPaypalTransaction fields, archived),
 * orders (the cash orders of the business's restaurant; their archive mark is transaction_archived).
 */
final class MerchantTransactionsApi {
    private MerchantTransactionsApi() { }

    static void register(StandInServer s, Store st) {
        // MERCHANT_BUSINESSES_ALL_TRANSACTIONS?from_date=&to_date=&filter=(archived|refunded) ->
        // MerchantBusinessesAllTransaction. Without a filter the archived ones are left out.
        s.route("GET", "merchant/businesses/(\\d+)/all-transactions", s.authed(r -> {
            JsonObject business = s.business(r, r.group(1));
            String bid = str(business, "id");
            LocalDate from = LocalDate.parse(r.param("from_date", "1970-01-01")), to = LocalDate.parse(r.param("to_date", "9999-12-31"));
            String filter = r.param("filter", "");
            Predicate<LocalDateTime> inRange = t -> t != null && !t.toLocalDate().isBefore(from) && !t.toLocalDate().isAfter(to);
            JsonObject all = new JsonObject();
            all.add("card_transactions", array(st.where("card_transactions", c -> Store.eq(c, "business_id", bid)
                    && inRange.test(cardTime(c)) && shown(c, "archived", filter, refunded(c)))));
            all.add("paypal_transactions", array(st.where("paypal_transactions", p -> Store.eq(p, "business_id", bid)
                    && inRange.test(Store.time(p, "sale_created_at")) && shown(p, "archived", filter, str(p, "sale_state", "").contains("refunded")))));
            JsonArray orders = new JsonArray();
            for (JsonObject o : st.where("orders", o -> Store.eq(o, "restaurant_id", str(business, "restaurant_id"))
                    && "cod".equalsIgnoreCase(str(o, "payment_method")) && DashboardApi.counted(o)
                    && inRange.test(Store.time(o, "created")) && shown(o, "transaction_archived", filter, false))) {
                JsonObject t = new JsonObject();
                t.addProperty("id", str(o, "id"));
                t.addProperty("order_id", str(o, "id"));
                t.addProperty("restaurant_id", str(o, "restaurant_id"));
                t.addProperty("business_id", bid);
                t.addProperty("order_status", str(o, "status"));
                t.addProperty("order_type", str(o, "order_type"));
                t.addProperty("payment_method", str(o, "payment_method"));
                t.addProperty("sub_total", num(o, "order_sub_total"));
                t.addProperty("delivery_charge", num(o, "delivery_charge"));
                t.addProperty("grand_total", num(o, "order_grand_total"));
                t.addProperty("order_date", str(o, "created"));
                orders.add(t);
            }
            all.add("order_transactions", orders);
            return Res.ok(all);
        }));

        // MERCHANT_BUSINESS_ALL_TRANSACTIONS_ARCHIVE / _UNARCHIVE: stripe_ids, paypal_ids, order_ids (JSON arrays).
        s.route("POST", "merchant/businesses/(\\d+)/all-transactions/(archive|unarchive)", s.authed(r -> {
            JsonObject business = s.business(r, r.group(1));
            boolean archive = r.group(2).equals("archive");
            int n = mark(st, "card_transactions", "archived", r.param("stripe_ids"), archive, o -> Store.eq(o, "business_id", str(business, "id")))
                    + mark(st, "paypal_transactions", "archived", r.param("paypal_ids"), archive, o -> Store.eq(o, "business_id", str(business, "id")))
                    + mark(st, "orders", "transaction_archived", r.param("order_ids"), archive, o -> Store.eq(o, "restaurant_id", str(business, "restaurant_id")));
            return Res.message(200, n + (archive ? " transactions archived" : " transactions unarchived"));
        }));

        // MERCHANT_REFUND_TRANSACTIONS: amount (major units) + password -> the refund, stored as a
        // "refund" row beside the charge, whose refunded_amount grows (refunded once nothing is left).
        s.route("POST", "merchant/businesses/(\\d+)/card-transactions/([^/]+)/refund", s.authed(r -> {
            String bid = str(s.business(r, r.group(1)), "id");
            JsonObject charge = st.find("card_transactions", r.group(2));
            if (charge == null || !Store.eq(charge, "business_id", bid) || !"charge".equalsIgnoreCase(str(charge, "reporting_category")))
                throw StandInServer.fail(404, "Transaction not found");
            long minor = refundAmount(r, num(charge, "amount") - num(charge, "refunded_amount"));
            charge.addProperty("refunded_amount", (long) num(charge, "refunded_amount") + minor);
            charge.addProperty("refunded", num(charge, "refunded_amount") >= num(charge, "amount"));
            LocalDateTime now = LocalDateTime.now().withNano(0);
            JsonObject refund = new JsonObject();
            refund.addProperty("id", "re_" + str(charge, "id") + "_" + st.where("card_transactions", c -> Store.eq(c, "source", str(charge, "id"))).size());
            refund.addProperty("business_id", bid);
            refund.addProperty("object", "balance_transaction");
            refund.addProperty("type", "refund");
            refund.addProperty("reporting_category", "refund");
            refund.addProperty("amount", minor);
            refund.addProperty("net", -minor);
            refund.addProperty("currency", str(charge, "currency"));
            refund.addProperty("source", str(charge, "id"));
            refund.addProperty("card_brand", str(charge, "card_brand"));
            refund.addProperty("card_number", str(charge, "card_number"));
            refund.addProperty("status", "succeeded");
            refund.addProperty("created", String.valueOf(now.atZone(ZoneId.systemDefault()).toEpochSecond()));
            refund.addProperty("transaction_date_time", now.format(Store.DATE_TIME));
            refund.addProperty("archived", false);
            return Res.ok(st.insert("card_transactions", refund));
        }));

        // MERCHANT_REFUND_PAYPAL_TRANSACTIONS: amount (major units) + password -> the sale, now
        // partially_refunded or refunded.
        s.route("POST", "merchant/businesses/(\\d+)/paypal-transactions/([^/]+)/refund", s.authed(r -> {
            String bid = str(s.business(r, r.group(1)), "id");
            JsonObject sale = st.find("paypal_transactions", r.group(2));
            if (sale == null || !Store.eq(sale, "business_id", bid)) throw StandInServer.fail(404, "Transaction not found");
            long cents = refundAmount(r, (num(sale, "transaction_amount") - num(sale, "refunded_amount")) * 100);
            double refunded = (Math.round(num(sale, "refunded_amount") * 100) + cents) / 100.0;
            sale.addProperty("refunded_amount", refunded);
            sale.addProperty("refunded", true);
            sale.addProperty("sale_state", refunded >= num(sale, "transaction_amount") ? "refunded" : "partially_refunded");
            sale.addProperty("refund_created_at", Store.now());
            return Res.ok(sale);
        }));
    }

    /**
     * The refund's amount (sent in major units) in cents, after checking the user's password: 400
     * with the reason when the password is wrong, or the amount is not above 0 or above what is left.
     */
    private static long refundAmount(Req r, double leftCents) {
        if (!StandInServer.required(r, "password").equals(str(r.user, "password"))) throw StandInServer.fail(400, "The password is incorrect.");
        double amount;
        try { amount = Double.parseDouble(StandInServer.required(r, "amount")); } catch (NumberFormatException e) { amount = 0; }
        long cents = Math.round(amount * 100);
        if (cents <= 0) throw StandInServer.fail(400, "The refund amount must be more than 0.");
        if (cents > Math.round(leftCents))
            throw StandInServer.fail(400, String.format(Locale.US, "The refund amount is more than the %.2f left to refund.", leftCents / 100));
        return cents;
    }

    private static LocalDateTime cardTime(JsonObject c) {
        LocalDateTime t = Store.time(c, "transaction_date_time");
        if (t != null) return t;
        try { return LocalDateTime.ofInstant(Instant.ofEpochSecond(Long.parseLong(str(c, "created", ""))), ZoneId.systemDefault()); } catch (NumberFormatException e) { return null; }
    }

    private static boolean refunded(JsonObject c) {
        return "refund".equalsIgnoreCase(str(c, "reporting_category")) || "true".equals(str(c, "refunded"));
    }

    /** Archived ones only with filter "archived", refunded ones only with "refunded", else the unarchived. */
    private static boolean shown(JsonObject o, String archivedField, String filter, boolean refunded) {
        boolean archived = "true".equals(str(o, archivedField));
        if (filter.equals("archived")) return archived;
        if (filter.equals("refunded")) return refunded;
        return !archived;
    }

    /** Sets the archive field of the records whose ids the JSON array lists; returns how many. */
    private static int mark(Store st, String coll, String field, String idsJson, boolean value, Predicate<JsonObject> own) {
        if (idsJson == null || idsJson.isEmpty()) return 0;
        int n = 0;
        for (JsonElement id : JsonParser.parseString(idsJson).getAsJsonArray()) {
            JsonObject o = st.find(coll, id.getAsString());
            if (o != null && own.test(o)) { o.addProperty(field, value); n++; }
        }
        return n;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }
}
