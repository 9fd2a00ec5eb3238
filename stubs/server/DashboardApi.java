package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static server.Store.num;
import static server.Store.str;

/**
 * Stand-in backend area "dashboard": the overview (computed from orders, invoices, reviews,
 * partner_medias), partner messages, reviews, and the counts the polling service reads.
 * Collections read: orders (restaurant_id, payment_method, order_grand_total, status, created,
 * assoonas), invoices, reviews (is_read "0" = new), partner_messages, partner_medias, bookings
 * (status "Pending"), chat_messages (admin 0 = to the restaurant, status 0 = unread).
 */
final class DashboardApi {
    private DashboardApi() { }

    /** payment_method values per overview type. */
    private static final String[][] TYPES = {{"cod", "cod", "cash"}, {"card", "stripe", "card"}, {"paypal", "paypal"}};

    static void register(StandInServer s, Store st) {
        // overview?restaurant_id= -> OverViewModel
        s.route("GET", "alrovik/dashboard/overview", s.authed(r -> {
            String rid = str(s.restaurant(r, r.param("restaurant_id")), "id");
            List<JsonObject> orders = st.where("orders", o -> Store.eq(o, "restaurant_id", rid) && counted(o));
            LocalDate today = LocalDate.now(), monday = today.with(DayOfWeek.MONDAY), first = today.withDayOfMonth(1);
            JsonObject ov = new JsonObject();
            for (String[] type : TYPES) {
                List<JsonObject> ofType = orders.stream().filter(o -> isType(o, type)).toList();
                JsonObject pm = new JsonObject();
                pm.add("daily", figures(ofType, today, today.plusDays(1), today.minusDays(1)));
                pm.add("weekly", figures(ofType, monday, monday.plusWeeks(1), monday.minusWeeks(1)));
                pm.add("monthly", figures(ofType, first, first.plusMonths(1), first.minusMonths(1)));
                ov.add(type[0], pm);
                JsonObject d = pm.getAsJsonObject("daily");
                ov.addProperty(type[0] + "_count", str(d, "count"));
                ov.addProperty(type[0] + "_price", num(d, "price"));
                ov.addProperty("previous_" + type[0] + "_count", num(d, "previous_count"));
                ov.addProperty("previous_" + type[0] + "_percentage", num(d, "previous_percentage"));
            }
            YearMonth thisMonth = YearMonth.now();
            double tm = invoices(st, rid, ov, "this_month", i -> YearMonth.from(i).equals(thisMonth));
            double pm = invoices(st, rid, ov, "previous_month", i -> YearMonth.from(i).equals(thisMonth.minusMonths(1)));
            invoices(st, rid, ov, "this_year", i -> i.getYear() == thisMonth.getYear());
            ov.addProperty("this_month_percentage", pct(tm, pm));
            reviewSummary(st, rid, ov);
            JsonArray medias = new JsonArray();
            st.where("partner_medias", m -> (str(m, "restaurant_id") == null || Store.eq(m, "restaurant_id", rid)) && "1".equals(str(m, "status"))).forEach(medias::add);
            ov.add("partner_medias", medias);
            ov.addProperty("message", "");
            return Res.ok(ov);
        }));

        // partner_message (?nopaginate=1 -> plain array of PartnerMessages): the active ones (status "1").
        s.route("GET", "alrovik/partner-messages", s.authed(r -> {
            String rid = str(r.user, "res_id");
            return Res.ok(StandInServer.listOrPage(r, st.where("partner_messages", m -> "1".equals(str(m, "status"))
                    && (str(m, "restaurant_id") == null || Store.eq(m, "restaurant_id", rid)))));
        }));

        // reviews?restaurant_id= -> ReviewModel: reviewList = all the restaurant's reviews, newest
        // first, last_reviews = latest 5, total_rating, final_review, new_review_count. The reviews
        // answered are then marked read.
        s.route("GET", "alrovik/reviews", s.authed(r -> {
            String rid = str(s.restaurant(r, r.param("restaurant_id")), "id");
            List<JsonObject> reviews = reviews(st, rid);
            reviews.sort(Comparator.comparing((JsonObject o) -> str(o, "created", "")).reversed());
            JsonObject answer = new JsonObject();
            JsonArray all = new JsonArray(), last = new JsonArray();
            reviews.forEach(all::add);
            reviews.stream().limit(5).forEach(last::add);
            answer.add("reviewList", all);
            answer.add("last_reviews", last);
            reviewSummary(st, rid, answer);
            Res res = Res.ok(answer);
            reviews.forEach(v -> v.addProperty("is_read", "1"));
            return res;
        }));

        // restaurants/{id}/counts -> Counts, polled by AlrovikPartnerService / AlrovikPartnerJobService.
        s.route("GET", "alrovik/restaurants/(\\d+)/counts", s.authed(r -> {
            JsonObject rest = s.restaurant(r, r.group(1));
            String rid = str(rest, "id");
            double delayMinutes = rest.has("site_setting") && rest.get("site_setting").isJsonObject()
                    ? num(rest.getAsJsonObject("site_setting"), "pending_order_time") : 0;
            LocalDateTime late = LocalDateTime.now().minusMinutes((long) (delayMinutes > 0 ? delayMinutes : 5));
            List<JsonObject> pending = st.where("orders", o -> Store.eq(o, "restaurant_id", rid) && "pending".equalsIgnoreCase(str(o, "status")));
            JsonObject c = new JsonObject();
            c.addProperty("success", "1");
            c.addProperty("message", "");
            c.addProperty("pending_orders", pending.size());
            c.addProperty("delay_orders", pending.stream().filter(o -> !"later".equalsIgnoreCase(str(o, "assoonas"))
                    && Store.time(o, "created") != null && Store.time(o, "created").isBefore(late)).count());
            c.addProperty("pending_bookings", st.where("bookings", b -> Store.eq(b, "restaurant_id", rid) && "pending".equalsIgnoreCase(str(b, "status"))).size());
            c.addProperty("new_reviews", reviews(st, rid).stream().filter(DashboardApi::isNew).count());
            c.addProperty("unread_chat", unreadChats(st, rid));
            return Res.ok(c);
        }));

        // chat_count: unread chat messages of the user's restaurant.
        s.route("GET", "alrovik/chat/chat-all-count", s.authed(r -> {
            String rid = str(s.restaurant(r, r.param("restaurant_id")), "id");
            JsonObject c = new JsonObject();
            int n = unreadChats(st, rid);
            c.addProperty("success", "1");
            c.addProperty("count", n);
            c.addProperty("unread_chat", n);
            return Res.ok(c);
        }));
    }

    static boolean counted(JsonObject o) {
        String status = str(o, "status", "").toLowerCase(Locale.ROOT);
        return !(status.equals("failed") || status.startsWith("reject") || status.startsWith("cancel"));
    }

    private static boolean isType(JsonObject o, String[] type) {
        String pm = str(o, "payment_method", "").toLowerCase(Locale.ROOT);
        for (int i = 1; i < type.length; i++) if (pm.equals(type[i])) return true;
        return false;
    }

    /** OrderCountCashFlowOverview for [from, to) against the previous period [prevFrom, from). */
    private static JsonObject figures(List<JsonObject> orders, LocalDate from, LocalDate to, LocalDate prevFrom) {
        double[] cur = sum(orders, from, to), prev = sum(orders, prevFrom, from);
        JsonObject f = new JsonObject();
        f.addProperty("count", String.valueOf((long) cur[0]));
        f.addProperty("price", String.format(Locale.US, "%.2f", cur[1]));
        f.addProperty("previous_count", pct(cur[0], prev[0]));
        f.addProperty("previous_percentage", pct(cur[1], prev[1]));
        return f;
    }

    private static double[] sum(List<JsonObject> orders, LocalDate from, LocalDate to) {
        double[] r = new double[2];
        for (JsonObject o : orders) {
            LocalDateTime t = Store.time(o, "created");
            if (t == null || t.toLocalDate().isBefore(from) || !t.toLocalDate().isBefore(to)) continue;
            r[0]++;
            r[1] += num(o, "order_grand_total");
        }
        return r;
    }

    /** Change from prev to cur in percent, rounded to 2 places (100 when prev is 0 and cur is not). */
    static double pct(double cur, double prev) {
        if (prev == 0) return cur == 0 ? 0 : 100;
        return Math.round((cur - prev) / prev * 10000) / 100.0;
    }

    /** Puts <key>_invoices (by end_date, ascending) and <key>_grand_total; returns the total. */
    static double invoices(Store st, String rid, JsonObject into, String key, java.util.function.Predicate<LocalDate> in) {
        JsonArray list = new JsonArray();
        double total = 0;
        List<JsonObject> inv = st.where("invoices", i -> Store.eq(i, "restaurant_id", rid) && Store.time(i, "end_date") != null
                && in.test(Store.time(i, "end_date").toLocalDate()));
        inv.sort(Comparator.comparing((JsonObject i) -> Store.time(i, "end_date")));
        for (JsonObject i : inv) { list.add(i); total += num(i, "grand_total"); }
        into.add(key + "_invoices", list);
        into.addProperty(key + "_grand_total", String.format(Locale.US, "%.2f", total));
        return total;
    }

    static List<JsonObject> reviews(Store st, String rid) {
        return st.where("reviews", v -> Store.eq(v, "restaurant_id", rid) && !"1".equals(str(v, "delete_status")));
    }

    private static boolean isNew(JsonObject v) { return "0".equals(str(v, "is_read", "0")); }

    /** total_rating (number of reviews), final_review (average, 1 decimal), new_review_count (unread). */
    private static void reviewSummary(Store st, String rid, JsonObject into) {
        List<JsonObject> all = reviews(st, rid);
        double avg = all.stream().mapToDouble(v -> num(v, "rating")).average().orElse(0);
        into.addProperty("total_rating", all.size());
        into.addProperty("final_review", Math.round(avg * 10) / 10.0);
        into.addProperty("new_review_count", all.stream().filter(DashboardApi::isNew).count());
    }

    static int unreadChats(Store st, String rid) {
        return st.where("chat_messages", m -> Store.eq(m, "restaurant_id", rid) && "0".equals(str(m, "admin", "0")) && "0".equals(str(m, "status", "0"))).size();
    }
}
