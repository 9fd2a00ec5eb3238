package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static server.Store.str;

/**
 * Stand-in backend area "settings": the restaurant's offers (auto discounts), voucher codes and app
 * feedback. Restaurant details, bank details (bank_detail), delivery fees (delivery_setting) and
 * hours (day fields, restaurant_timing) are the restaurant record's, read and updated through
 * restaurants/{id} (SessionApi). Collections: offers (resid), restaurant_vouchers (restaurant_id),
 * app_feedback.
 */
final class SettingsApi {
    private SettingsApi() { }

    static void register(StandInServer s, Store st) {
        // offers?resid= -> a plain array of the restaurant's Offer records.
        s.route("GET", "alrovik/offers", s.authed(r -> {
            String rid = str(s.restaurant(r, r.param("resid")), "id");
            return Res.ok(array(st, "offers", "resid", rid));
        }));

        // restaurant-vouchers?restaurant_id= -> a plain array of the restaurant's Voucher records.
        s.route("GET", "alrovik/restaurant-vouchers", s.authed(r -> {
            String rid = str(s.restaurant(r, r.param("restaurant_id")), "id");
            return Res.ok(array(st, "restaurant_vouchers", "restaurant_id", rid));
        }));

        // app-feedback: restaurant_id, subject, message -> stored in app_feedback.
        s.route("POST", "alrovik/app-feedback", s.authed(r -> {
            String rid = str(s.restaurant(r, r.param("restaurant_id")), "id");
            JsonObject feedback = new JsonObject();
            feedback.addProperty("restaurant_id", rid);
            feedback.addProperty("user_id", str(r.user, "id"));
            feedback.addProperty("subject", StandInServer.required(r, "subject"));
            feedback.addProperty("message", StandInServer.required(r, "message"));
            feedback.addProperty("created", Store.now());
            st.insert("app_feedback", feedback);
            return Res.message(200, "Thank you for your feedback");
        }));
    }

    private static JsonArray array(Store st, String coll, String field, String rid) {
        JsonArray a = new JsonArray();
        st.where(coll, field, rid).forEach(a::add);
        return a;
    }
}
