package server;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import static server.Store.str;

/**
 * Stand-in backend area "chat": the restaurant's conversation (orders_help). Collections:
 * chat_messages (id, restaurant_id, customer_id, order_id, admin 1 = sent by the restaurant,
 * 0 = to it, status 0 = unread, is_attach 0 text / 1 image / 2 voice, message, image_url,
 * created) and chat_attachments (message_id, filename, content_type, data in base64).
 */
final class ChatApi {
    private ChatApi() { }

    static void register(StandInServer s, Store st) {
        // orders_help GET ?restaurant_id=&customer_id=&last_id=&nopaginate=1 -> the messages (oldest
        // first), only those after last_id when given; the messages to the restaurant are then read.
        s.route("GET", "alrovik/order-help", s.authed(r -> {
            String rid = str(s.restaurant(r, r.param("restaurant_id")), "id");
            String customer = r.param("customer_id");
            long lastId = r.intParam("last_id", 0);
            List<JsonObject> list = st.where("chat_messages", m -> Store.eq(m, "restaurant_id", rid)
                    && (customer == null || customer.isEmpty() || Store.eq(m, "customer_id", customer))
                    && Store.num(m, "id") > lastId);
            list.sort(Comparator.comparingDouble(m -> Store.num(m, "id")));
            Res res = Res.ok(StandInServer.listOrPage(r, list.stream().map(ChatApi::out).toList()));
            list.stream().filter(m -> "0".equals(str(m, "admin", "0"))).forEach(m -> m.addProperty("status", 1));
            return res;
        }));

        // orders_help multipart POST: message, customer_id, user_id, order_id, restaurant_id,
        // is_attach, admin, status, and the file part "attach" -> the stored Message.
        s.route("POST", "alrovik/order-help", s.authed(r -> {
            String rid = str(s.restaurant(r, r.param("restaurant_id")), "id");
            String type = r.param("is_attach", "0");
            Req.Upload attach = r.files.get("attach");
            if (type.equals("0") && r.param("message", "").trim().isEmpty()) throw StandInServer.invalid("message", "The message field is required.");
            if (!type.equals("0") && attach == null) throw StandInServer.invalid("attach", "The attach field is required.");
            JsonObject m = new JsonObject();
            m.addProperty("id", st.nextId("chat_messages"));
            m.addProperty("restaurant_id", Long.parseLong(rid));
            m.addProperty("customer_id", number(r.param("customer_id")));
            m.addProperty("order_id", number(r.param("order_id")));
            m.addProperty("admin", r.intParam("admin", 1));
            m.addProperty("status", r.intParam("status", 1));
            m.addProperty("is_attach", Integer.parseInt(type));
            m.addProperty("message", r.param("message", ""));
            m.addProperty("image_url", "");
            if (attach != null) {
                JsonObject a = new JsonObject();
                a.addProperty("message_id", str(m, "id"));
                a.addProperty("filename", attach.filename);
                a.addProperty("content_type", attach.contentType);
                a.addProperty("data", Base64.getEncoder().encodeToString(attach.bytes));
                st.insert("chat_attachments", a);
                m.addProperty("image_url", s.baseUrl() + "alrovik/order-help/" + str(m, "id") + "/attach");
            }
            m.addProperty("modified", Store.now());
            st.insert("chat_messages", m);
            return Res.ok(out(m));
        }));

        // A message's attachment (its image_url), as uploaded.
        s.route("GET", "alrovik/order-help/(\\d+)/attach", r -> {
            JsonObject a = st.first("chat_attachments", "message_id", r.group(1));
            if (a == null) throw StandInServer.fail(404, "Not found");
            return Res.bytes(200, str(a, "content_type"), Base64.getDecoder().decode(str(a, "data")));
        });
    }

    /** A number param, or null when absent or not a number. */
    private static Long number(String v) {
        try { return v == null ? null : Long.parseLong(v.trim()); } catch (NumberFormatException e) { return null; }
    }

    /** The message as the app reads it: created and modified as UTC instants. */
    private static JsonObject out(JsonObject m) {
        return Store.zulu(m, "created", "modified");
    }
}
