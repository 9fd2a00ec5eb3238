package server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static server.Store.str;

/**
 * Stand-in backend area "payment entry": the device registrations (which say whether a device may
 * take tap to pay) and the payment messages, i.e. payment links and QR payments, with the link a
 * customer pays at. Collections: device_registrations, payment_links; read: businesses
 * (epos_device_allow: how many devices a business may register; tap_to_pay: whether new devices
 * may take tap to pay).
 */
final class PaymentEntryApi {
    private PaymentEntryApi() { }

    static void register(StandInServer s, Store st) {
        // MERCHANT_DEVICE_REGISTRATION: device_id, device_type -> this device's registration (made
        // on first sign-in, within the business's device allowance).
        s.route("POST", "merchant/businesses/(\\d+)/device-registrations", s.authed(r -> {
            JsonObject business = s.business(r, r.group(1));
            String bid = str(business, "id"), device = r.param("device_id", "");
            JsonObject reg = st.where("device_registrations", o -> Store.eq(o, "business_id", bid) && device.equals(str(o, "device_id", ""))).stream().findFirst().orElse(null);
            if (reg != null) return Res.ok(reg);
            int allowed = (int) Store.num(business, "epos_device_allow");
            if (st.where("device_registrations", "business_id", bid).size() >= allowed)
                throw StandInServer.fail(400, "This business has reached its limit of " + allowed + " devices.");
            reg = new JsonObject();
            reg.addProperty("business_id", bid);
            reg.addProperty("device_id", device);
            reg.addProperty("device_type", r.param("device_type", "android"));
            reg.addProperty("status", "1");
            reg.addProperty("is_tap_to_pay", business.has("tap_to_pay") && business.get("tap_to_pay").getAsBoolean());
            return Res.ok(st.insert("device_registrations", reg));
        }));

        // payment_message (params in the query or body): amount in pounds, name, phone or email, business_id,
        // order_id, qr ("1" for a QR payment), device_id, description, descriptor -> {"payment_link": url}.
        s.route("POST", "alrovik/payment-message", s.authed(r -> {
            JsonObject business = s.business(r, StandInServer.required(r, "business_id"));
            double amount;
            try {
                amount = Double.parseDouble(StandInServer.required(r, "amount").replace(",", ""));
            } catch (NumberFormatException e) {
                throw StandInServer.invalid("amount", "The amount must be a number.");
            }
            if (amount <= 0.30) throw StandInServer.invalid("amount", "The amount must be greater than 0.30.");
            String token = UUID.randomUUID().toString().replace("-", "");
            JsonObject link = new JsonObject();
            link.addProperty("business_id", str(business, "id"));
            link.addProperty("amount", Math.round(amount * 100) / 100.0);
            link.addProperty("name", r.param("name", str(business, "name")));
            link.addProperty("phone", r.param("phone", ""));
            link.addProperty("email", r.param("email"));
            link.addProperty("order_id", r.param("order_id", ""));
            link.addProperty("device_id", r.param("device_id", ""));
            link.addProperty("description", r.param("description"));
            link.addProperty("descriptor", r.param("descriptor"));
            link.addProperty("qr", "1".equals(r.param("qr")) ? 1 : 0);
            link.addProperty("status", "pending");
            link.addProperty("link", "http://" + r.header("host") + "/pay/" + token);
            st.insert("payment_links", link);
            JsonObject o = new JsonObject();
            o.addProperty("message", "Payment link generated");
            o.addProperty("payment_link", str(link, "link"));
            o.add("data", link);
            return Res.ok(o);
        }));

        // payment_message list: business_id, qr, from_date, to_date (yyyy-MM-dd), nopaginate -> PaymentLink[] newest first.
        s.route("GET", "alrovik/payment-message", s.authed(r -> {
            String bid = str(s.business(r, StandInServer.required(r, "business_id")), "id");
            int qr = "1".equals(r.param("qr")) ? 1 : 0;
            LocalDate from = date(r.param("from_date")), to = date(r.param("to_date"));
            List<JsonObject> links = st.where("payment_links", o -> {
                LocalDateTime t = Store.time(o, "created");
                LocalDate d = t == null ? null : t.toLocalDate();
                return Store.eq(o, "business_id", bid) && Store.eq(o, "qr", qr) && d != null
                        && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
            });
            links.sort(Comparator.comparing((JsonObject o) -> str(o, "created", "")).thenComparing(o -> Store.num(o, "id")).reversed());
            return Res.ok(StandInServer.listOrPage(r, links));
        }));

        // The page a payment link opens: what is to be paid.
        s.route("GET", "/pay/(\\w+)", r -> {
            JsonObject link = st.where("payment_links", o -> str(o, "link", "").endsWith("/pay/" + r.group(1))).stream().findFirst().orElse(null);
            if (link == null) throw StandInServer.fail(404, "Payment link not found");
            String html = "<html><body><h1>" + str(link, "name") + "</h1><p>Pay £"
                    + String.format(Locale.ROOT, "%.2f", Store.num(link, "amount")) + "</p><p>Status: " + str(link, "status") + "</p></body></html>";
            return Res.bytes(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
    }

    private static LocalDate date(String s) {
        LocalDateTime t = Store.time(s);
        return t == null ? null : t.toLocalDate();
    }
}
