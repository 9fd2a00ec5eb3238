package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Comparator;
import java.util.List;

import static server.Store.str;

/**
 * Stand-in backend area "payments": the payment overview (month and year invoice figures, the
 * latest and next scheduled payouts, recent transactions), the restaurant's payment transactions
 * and the business's statements. Collections read: invoices, payment_schedules (restaurant_id,
 * schedule_date, week_start, week_end), payment_transactions (restaurant_id, TransactionModel
 * fields), statements (business_id, MerchantStatement fields).
 */
final class PaymentsApi {
    private PaymentsApi() { }

    static void register(StandInServer s, Store st) {
        // payment_overview?restaurant_id= -> PaymentModel. payment_transactions (the latest 5) is
        // left out when the restaurant has none.
        s.route("GET", "alrovik/dashboard/payment-overview", s.authed(r -> {
            String rid = str(s.restaurant(r, r.param("restaurant_id")), "id");
            JsonObject pm = new JsonObject();
            YearMonth thisMonth = YearMonth.now();
            double tm = DashboardApi.invoices(st, rid, pm, "this_month", i -> YearMonth.from(i).equals(thisMonth));
            double prev = DashboardApi.invoices(st, rid, pm, "previous_month", i -> YearMonth.from(i).equals(thisMonth.minusMonths(1)));
            DashboardApi.invoices(st, rid, pm, "this_year", i -> i.getYear() == thisMonth.getYear());
            pm.addProperty("this_month_percentage", DashboardApi.pct(tm, prev));
            String today = LocalDate.now().format(Store.DATE);
            JsonObject latest = null, next = null;
            for (JsonObject p : st.where("payment_schedules", "restaurant_id", rid)) {
                String date = str(p, "schedule_date", "");
                if (date.compareTo(today) <= 0 && (latest == null || date.compareTo(str(latest, "schedule_date")) > 0)) latest = p;
                if (date.compareTo(today) > 0 && (next == null || date.compareTo(str(next, "schedule_date")) < 0)) next = p;
            }
            schedule(pm, latest, "latest");
            schedule(pm, next, "next");
            List<JsonObject> transactions = transactions(st, rid);
            if (!transactions.isEmpty()) {
                JsonArray recent = new JsonArray();
                transactions.stream().limit(5).forEach(recent::add);
                pm.add("payment_transactions", recent);
            }
            return Res.ok(pm);
        }));

        // payment_transactions?restaurant_id= -> a plain array of TransactionModels, newest first.
        s.route("GET", "alrovik/payment-transactions", s.authed(r -> {
            JsonArray a = new JsonArray();
            transactions(st, str(s.restaurant(r, r.param("restaurant_id")), "id")).forEach(a::add);
            return Res.ok(a);
        }));

        // MERCHANT_BUSINESSES_STATEMENT -> a plain array of the business's MerchantStatements, newest first.
        s.route("GET", "merchant/businesses/(\\d+)/statements", s.authed(r -> {
            String bid = str(s.business(r, r.group(1)), "id");
            List<JsonObject> list = st.where("statements", "business_id", bid);
            list.sort(Comparator.comparing((JsonObject o) -> str(o, "to_date", "")).reversed());
            JsonArray a = new JsonArray();
            list.forEach(a::add);
            return Res.ok(a);
        }));
    }

    /** <kind>_schedule_date, for_week_<kind>_start and for_week_<kind>_end of a payout (null when none). */
    private static void schedule(JsonObject into, JsonObject p, String kind) {
        into.addProperty(kind + "_schedule_date", str(p, "schedule_date"));
        into.addProperty("for_week_" + kind + "_start", str(p, "week_start"));
        into.addProperty("for_week_" + kind + "_end", str(p, "week_end"));
    }

    private static List<JsonObject> transactions(Store st, String rid) {
        List<JsonObject> list = st.where("payment_transactions", "restaurant_id", rid);
        list.sort(Comparator.comparing((JsonObject o) -> str(o, "created", "")).reversed());
        return list;
    }
}
