package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static server.Store.str;

/**
 * Stand-in backend area "start and session": merchant login (tokens), the restaurant record (read
 * and update), the merchant's businesses, forgot password. Collections: users, tokens,
 * restaurants, businesses, password_resets.
 */
final class SessionApi {
    private SessionApi() { }

    static void register(StandInServer s, Store st) {
        // MERCHANT_LOGIN: email (or username) + password -> the Merchant plus tokens (body and x-token/x-refresh-token headers).
        s.route("POST", "merchant/login", r -> {
            String email = r.param("email", r.param("username", "")).trim();
            if (email.isEmpty()) throw StandInServer.invalid("email", "The email field is required.");
            String password = StandInServer.required(r, "password");
            JsonObject user = null;
            for (JsonObject u : st.all("users"))
                if (email.equalsIgnoreCase(str(u, "email", "")) || email.equalsIgnoreCase(str(u, "username", ""))) user = u;
            if (user == null || !password.equals(str(user, "password")))
                throw StandInServer.invalid("email", "These credentials do not match our records.");
            if ("0".equals(str(user, "status"))) throw StandInServer.invalid("email", "This account is disabled.");

            JsonObject tok = new JsonObject();
            tok.addProperty("token", "tok_" + UUID.randomUUID().toString().replace("-", ""));
            tok.addProperty("refresh_token", "ref_" + UUID.randomUUID().toString().replace("-", ""));
            tok.addProperty("user_id", str(user, "id"));
            st.insert("tokens", tok);
            user.addProperty("last_login", Store.now());

            JsonObject m = merchant(st, user);
            m.addProperty("token_type", "Bearer");
            m.addProperty("token", str(tok, "token"));
            m.addProperty("refresh_token", str(tok, "refresh_token"));
            m.addProperty("message", "Login successful");
            return Res.ok(m).header("x-token", str(tok, "token")).header("x-refresh-token", str(tok, "refresh_token"));
        });

        // forgot_password: email -> reset link "sent" (recorded in password_resets).
        s.route("POST", "alrovik/users/forgot-password", r -> {
            String email = StandInServer.required(r, "email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw StandInServer.invalid("email", "The email must be a valid email address.");
            JsonObject user = null;
            for (JsonObject u : st.all("users")) if (email.equalsIgnoreCase(str(u, "email", ""))) user = u;
            if (user == null) throw StandInServer.invalid("email", "We can't find a user with that email address.");
            JsonObject reset = new JsonObject();
            reset.addProperty("email", str(user, "email"));
            reset.addProperty("user_id", str(user, "id"));
            reset.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            st.insert("password_resets", reset);
            return Res.message(200, "We have emailed your password reset link!");
        });

        // restaurants/{id}: the RestaurantUser record itself (no wrapper).
        s.route("GET", "alrovik/restaurants/(\\d+)", s.authed(r -> Res.ok(s.restaurant(r, r.group(1)))));

        // restaurants/{id} update: flat params (JSON, form or multipart) written into the record
        // (keys of restaurant_timing etc. land in that nested object); nested JSON objects are merged.
        // A "password" param must match the user's password (422 otherwise, nothing stored).
        s.route("POST|PUT|PATCH", "alrovik/restaurants/(\\d+)", s.authed(r -> {
            JsonObject rest = s.restaurant(r, r.group(1));
            Map<String, String> flat = new LinkedHashMap<>();
            if (r.json != null && r.json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : r.json.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonObject() || e.getValue().isJsonArray()) {
                        JsonObject one = new JsonObject();
                        one.add(e.getKey(), e.getValue());
                        Store.merge(rest, one);
                    } else flat.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
                }
            } else flat.putAll(r.body.isEmpty() ? r.query : r.body);
            flat.remove("_method");
            // A change sent with a password (EnterPasswordDialogFragment) is stored only when it is the user's own.
            if (flat.containsKey("password") && !String.valueOf(flat.get("password")).equals(str(r.user, "password")))
                throw StandInServer.invalid("password", "The password is incorrect.");
            Store.apply(rest, flat, "id", "restaurant_id", "password");
            rest.addProperty("modified", Store.now());
            return Res.ok(rest);
        }));

        // MERCHANT_BUSINESSES: a plain array of the user's businesses (MerchantBusinesses); /{id} one of them.
        s.route("GET", "merchant/businesses", s.authed(r -> {
            JsonArray a = new JsonArray();
            if (r.user.has("business_ids"))
                for (JsonElement id : r.user.getAsJsonArray("business_ids")) {
                    JsonObject b = st.find("businesses", id.getAsString());
                    if (b != null) a.add(b);
                }
            return Res.ok(a);
        }));
        s.route("GET", "merchant/businesses/(\\d+)", s.authed(r -> Res.ok(s.business(r, r.group(1)))));
    }

    /** The Merchant model of a user: id, username, image, res_id, Restaurants, FunctionsName, plus email, name, role, business_id. */
    static JsonObject merchant(Store st, JsonObject user) {
        JsonObject m = new JsonObject();
        m.addProperty("id", str(user, "id"));
        m.addProperty("username", str(user, "username", str(user, "email")));
        m.addProperty("email", str(user, "email"));
        m.addProperty("name", str(user, "name", ""));
        m.addProperty("image", str(user, "image", ""));
        m.addProperty("res_id", str(user, "res_id"));
        // role as MyPreferences.getMerchantRole reads it: 0 owner, 2 admin, 1 supervisor.
        m.addProperty("role", (int) Store.num(user, "role"));
        JsonArray biz = user.has("business_ids") ? user.getAsJsonArray("business_ids") : new JsonArray();
        m.addProperty("business_id", biz.isEmpty() ? null : biz.get(0).getAsString());
        JsonArray rests = new JsonArray();
        for (String id : StandInServer.restaurantIds(user)) {
            JsonObject rest = st.find("restaurants", id);
            if (rest == null) continue;
            JsonObject mr = new JsonObject();
            mr.addProperty("res_id", id);
            mr.addProperty("Company", str(rest, "restaurant_name"));
            mr.addProperty("Test Mode", str(rest, "test_mode", "0"));
            mr.addProperty("checked", id.equals(str(user, "res_id")));
            rests.add(mr);
        }
        m.add("Restaurants", rests);
        m.add("FunctionsName", user.has("functions") ? user.get("functions").deepCopy() : new JsonArray());
        return m;
    }
}
