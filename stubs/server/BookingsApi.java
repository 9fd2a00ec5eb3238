package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import static server.Store.str;

/**
 * Stand-in backend area "bookings": the reservations board, status changes (Approved, Cancel with
 * a cancel_reason) and the list of all bookings. The booking switch is the restaurant's
 * booking_status, changed through the restaurant update with the password (SessionApi).
 * Collection: bookings (restaurant_id, status Pending|Approved|Cancel, booking_date, booking_time).
 */
final class BookingsApi {
    private BookingsApi() { }

    private static final Set<String> STATUSES = Set.of("Pending", "Approved", "Cancel");

    static void register(StandInServer s, Store st) {
        // bookings/home?restaurant_id= -> {"pending_bookings": [...]}: the restaurant's bookings,
        // which the app groups by status and date.
        s.route("GET", "alrovik/bookings/home", s.authed(r -> {
            JsonObject board = new JsonObject();
            JsonArray bookings = new JsonArray();
            bookings(s, st, r).forEach(bookings::add);
            board.add("pending_bookings", bookings);
            return Res.ok(board);
        }));

        // bookings?restaurant_id= -> all the restaurant's bookings, latest date first (a page, or all with nopaginate=1)
        s.route("GET", "alrovik/bookings", s.authed(r -> {
            List<JsonObject> bookings = bookings(s, st, r);
            bookings.sort(Comparator.comparing((JsonObject b) -> str(b, "booking_date", "") + str(b, "booking_time", "")).reversed());
            return Res.ok(StandInServer.listOrPage(r, bookings));
        }));

        // bookings/{id}/change-status?status=Approved|Cancel[&cancel_reason=] -> the booking
        s.route("POST", "alrovik/bookings/(\\d+)/change-status", s.authed(r -> {
            JsonObject b = st.find("bookings", r.group(1));
            if (b == null) throw StandInServer.fail(404, "Booking not found");
            s.restaurant(r, str(b, "restaurant_id"));
            String status = StandInServer.required(r, "status");
            if (!STATUSES.contains(status)) throw StandInServer.invalid("status", "The selected status is invalid.");
            if (status.equals("Cancel")) b.addProperty("cancel_reason", StandInServer.required(r, "cancel_reason"));
            b.addProperty("status", status);
            b.addProperty("updated", Store.now());
            return Res.ok(b);
        }));
    }

    private static List<JsonObject> bookings(StandInServer s, Store st, Req r) {
        return st.where("bookings", "restaurant_id", str(s.restaurant(r, r.param("restaurant_id")), "id"));
    }
}
