package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import static server.Store.str;

/**
 * Stand-in backend area "orders": the orders board, an order's detail, status changes (Accepted
 * with a preparation time, Delivered, Failed with a reason), ready-to-collect notices (RTC) and the
 * list of all orders. Collection: orders (restaurant_id, order_type, status, created, modified).
 */
final class OrdersApi {
    private OrdersApi() { }

    private static final Set<String> STATUSES = Set.of("Pending", "Accepted", "Delivered", "Failed");

    static void register(StandInServer s, Store st) {
        // orders/home?restaurant_id= -> RestaurantOrderResponse: pending and accepted orders, and
        // those completed (delivered or failed) today, dine-in ones (no order type) apart.
        s.route("GET", "alrovik/orders/home", s.authed(r -> {
            String rid = str(s.restaurant(r, r.param("restaurant_id")), "id");
            JsonObject board = new JsonObject();
            for (String state : new String[]{"pending", "accepted", "completed"}) {
                board.add(state + "_orders", new JsonArray());
                board.add(state + "_dinein_orders", new JsonArray());
            }
            for (JsonObject o : st.where("orders", "restaurant_id", rid)) {
                String status = str(o, "status", "").toLowerCase();
                String state = status.equals("pending") || status.equals("accepted") ? status
                        : (status.equals("delivered") || status.equals("failed")) && LocalDate.now().equals(changed(o).toLocalDate()) ? "completed" : null;
                if (state != null) board.getAsJsonArray(state + (dineIn(o) ? "_dinein_orders" : "_orders")).add(out(o));
            }
            return Res.ok(board);
        }));

        // orders?restaurant_id= -> all the restaurant's orders, newest first (a page, or all with nopaginate=1)
        s.route("GET", "alrovik/orders", s.authed(r -> {
            String rid = str(s.restaurant(r, r.param("restaurant_id")), "id");
            List<JsonObject> orders = st.where("orders", "restaurant_id", rid);
            orders.sort(Comparator.comparing(OrdersApi::created).reversed());
            return Res.ok(StandInServer.listOrPage(r, orders.stream().map(OrdersApi::out).toList()));
        }));

        // orders/{id} -> OrderDetail
        s.route("GET", "alrovik/orders/(\\d+)", s.authed(r -> Res.ok(out(order(s, st, r)))));

        // orders/{id}/change-status?status=Accepted|Delivered|Failed[&preparation=][&failed_reason=]
        s.route("POST", "alrovik/orders/(\\d+)/change-status", s.authed(r -> {
            JsonObject o = order(s, st, r);
            String status = StandInServer.required(r, "status");
            if (!STATUSES.contains(status)) throw StandInServer.invalid("status", "The selected status is invalid.");
            if (status.equals("Failed")) o.addProperty("failed_reason", StandInServer.required(r, "failed_reason"));
            if (r.param("preparation") != null) o.addProperty("preparation", r.param("preparation"));
            o.addProperty("status", status);
            o.addProperty("modified", Store.now());
            JsonObject answer = new JsonObject();
            answer.addProperty("message", "Order status changed to " + status);
            answer.add("data", out(o));
            return Res.ok(answer);
        }));

        // orders/{id}/rtc: tells the customer the order is ready to collect; kept on the order
        s.route("POST", "alrovik/orders/(\\d+)/rtc", s.authed(r -> {
            JsonObject o = order(s, st, r);
            o.addProperty("rtc_sent", Store.now());
            return Res.message(200, "Customer " + str(o, "customer_name") + " has been notified");
        }));
    }

    /** The order of the path's id: 404 when unknown, 403 when not the user's restaurant's. */
    private static JsonObject order(StandInServer s, Store st, Req r) {
        JsonObject o = st.find("orders", r.group(1));
        if (o == null) throw StandInServer.fail(404, "Order not found");
        s.restaurant(r, str(o, "restaurant_id"));
        return o;
    }

    /** The order as the app reads it: created as a UTC instant. */
    private static JsonObject out(JsonObject o) {
        return Store.zulu(o, "created");
    }

    private static boolean dineIn(JsonObject o) {
        String type = str(o, "order_type", "").replaceAll("[ _-]", "").toLowerCase();
        return type.isEmpty() || type.equals("dinein");
    }

    private static LocalDateTime created(JsonObject o) {
        LocalDateTime t = Store.time(o, "created");
        return t == null ? LocalDateTime.MIN : t;
    }

    /** When the order last changed: its modified time, else its created time. */
    private static LocalDateTime changed(JsonObject o) {
        LocalDateTime t = Store.time(o, "modified");
        return t == null ? created(o) : t;
    }
}
