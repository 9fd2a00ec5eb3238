package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import static server.Store.str;

/**
 * Stand-in backend area "banking": the business's issuing cards (list, balance, reveal, PIN image
 * and PIN page, spending limits, funding instructions, enable/disable, cancel), their
 * authorizations with paging, and disputes with evidence files. Collections: issuing_cards,
 * issuing_balances, issuing_funding_accounts, issuing_authorizations, issuing_disputes,
 * issuing_pin_images.
 */
final class BankingApi {
    /**
     * These are the only interval strings the spending-limit route accepts; any other interval,
     * including a missing one read as "", fails with 400.
     */
    private static final List<String> INTERVALS = Arrays.asList("per_authorization", "daily", "weekly", "monthly", "yearly", "all_time");
    /**
     * These are the dispute reasons the ISSUING_LOAD route accepts; an absent reason is read as
     * the empty string and so is rejected.
     */
    private static final List<String> REASONS = Arrays.asList("fraudulent", "not_received", "duplicate", "merchandise_not_as_described", "canceled", "other");

    private BankingApi() { }

    /**
     * Adds the banking routes to s. The PIN image route and the issuing-pin page are not wrapped
     * in s.authed; the first depends on a one-time token and the second on an account id.
     */
    static void register(StandInServer s, Store st) {
        // ISSUING_CARDS_LIST ?business_id: a plain array of the business's cards, without number, cvc and pin.
        s.route("GET", "api/issuing-cards", s.authed(r -> {
            // Only the id of the resolved business is used to filter the cards, and shown() strips
            // number, cvc and pin from copies, so the stored rows keep those fields.
            String businessId = str(s.business(r, r.param("business_id")), "id");
            JsonArray a = new JsonArray();
            for (JsonObject c : st.where("issuing_cards", "business_id", businessId)) a.add(shown(c));
            return Res.ok(a);
        }));

        // BUSINESS_CARD_BALANCE {business_id}/get-balance: the issuing balance in pence (WalletListModel.issuing_balance).
        s.route("GET", "api/issuing-cards/(\\d+)/get-balance", s.authed(r -> {
            // The number in the path is passed to s.business as a business id, not a card id. With
            // no balance row the answer is the string "0"; otherwise it is the row's available
            // field.
            String businessId = str(s.business(r, r.group(1)), "id");
            JsonObject balance = st.first("issuing_balances", "business_id", businessId);
            JsonObject o = new JsonObject();
            o.addProperty("id", businessId);
            o.addProperty("issuing_balance", balance == null ? "0" : str(balance, "available"));
            return Res.ok(o);
        }));

        // BUSINESS_CARD_BALANCE reveal/{card_id}: the full number and cvc.
        s.route("GET", "api/issuing-cards/reveal/(\\w+)", s.authed(r -> {
            // This route matches on the card_id field, while the other card routes use find on the
            // row id, so the two kinds of id cannot be swapped; card() gives 404 before any field
            // is read.
            JsonObject card = card(s, r, st.first("issuing_cards", "card_id", r.group(1)));
            JsonObject o = new JsonObject();
            o.addProperty("id", str(card, "id"));
            o.addProperty("number", str(card, "number"));
            o.addProperty("cvc", str(card, "cvc"));
            return Res.ok(o);
        }));

        // ISSUING_CARDS_LIST/{id}: spending_limits (JSON list) replaces the card's limits.
        s.route("POST", "api/issuing-cards/(\\d+)", s.authed(r -> {
            // open() runs after card(), so an unknown card gives 404 and an ownership failure is
            // raised before a canceled card can give 400.
            JsonObject card = open(card(s, r, st.find("issuing_cards", r.group(1))));
            JsonElement limits;
            try {
                // spending_limits arrives as JSON text in a single parameter; a parse error and a
                // value that is not a list both give the same 400 message.
                limits = JsonParser.parseString(StandInServer.required(r, "spending_limits"));
            } catch (RuntimeException e) {
                throw StandInServer.fail(400, "The spending limits must be a list.");
            }
            if (!limits.isJsonArray()) throw StandInServer.fail(400, "The spending limits must be a list.");
            JsonArray stored = new JsonArray();
            for (JsonElement e : limits.getAsJsonArray()) {
                // Each element must be an object; getAsJsonObject throws IllegalStateException on
                // anything else, and that exception is not turned into a 400 here.
                JsonObject l = e.getAsJsonObject();
                long amount;
                // A missing or non-integer amount is treated as 0 and then rejected by the next
                // check; for example, "500" passes as 500, while "5.00" becomes 0 and fails.
                try { amount = Long.parseLong(str(l, "amount", "")); } catch (NumberFormatException ex) { amount = 0; }
                if (amount <= 0) throw StandInServer.fail(400, "Each spending limit needs a positive amount.");
                if (!INTERVALS.contains(str(l, "interval", ""))) throw StandInServer.fail(400, "Invalid spending limit interval: " + str(l, "interval"));
                // Only amount, stored as a number, and interval are kept, so any other fields the
                // client sends are dropped.
                JsonObject one = new JsonObject();
                one.addProperty("amount", amount);
                one.addProperty("interval", str(l, "interval"));
                stored.add(one);
            }
            // The card is only touched after every element has passed, so a single bad limit
            // leaves the old limits in place. The card must already have a spending_controls
            // object, and an empty list clears all limits.
            card.getAsJsonObject("spending_controls").add("spending_limits", stored);
            return Res.ok(done(card, "Spending limits updated"));
        }));

        // ISSUING_CARDS_LIST/{id}/funding-instruction: the business's account for bank transfers to the issuing balance.
        s.route("POST", "api/issuing-cards/(\\d+)/funding-instruction", s.authed(r -> {
            JsonObject card = card(s, r, st.find("issuing_cards", r.group(1)));
            // The funding account is looked up by the card's business, so every card of the same
            // business gets the same transfer details.
            JsonObject account = st.first("issuing_funding_accounts", "business_id", str(card, "business_id"));
            if (account == null) throw StandInServer.fail(404, "No funding account for this business");
            JsonObject sortCode = new JsonObject();
            for (String f : new String[]{"account_holder_name", "account_number", "sort_code"}) sortCode.addProperty(f, str(account, f));
            JsonObject address = new JsonObject();
            address.addProperty("type", "sort_code");
            address.add("sort_code", sortCode);
            JsonArray addresses = new JsonArray();
            addresses.add(address);
            JsonObject transfer = new JsonObject();
            transfer.addProperty("type", "gb_bank_transfer");
            transfer.add("financial_addresses", addresses);
            JsonObject o = new JsonObject();
            // The currency falls back to gbp when the card has none.
            o.addProperty("currency", str(card, "currency", "gbp"));
            o.addProperty("funding_type", "bank_transfer");
            o.add("bank_transfer", transfer);
            return Res.ok(o);
        }));

        // CARD_UNBLOCK {id}/enable and CARD_BLOCK {id}/disable: the card's status to active or inactive.
        s.route("POST", "api/issuing-cards/(\\d+)/(enable|disable)", s.authed(r -> {
            JsonObject card = open(card(s, r, st.find("issuing_cards", r.group(1))));
            // The path pattern only allows enable or disable in the second group, so anything
            // other than enable means inactive.
            card.addProperty("status", r.group(2).equals("enable") ? "active" : "inactive");
            return Res.ok(done(card, "Card " + str(card, "status")));
        }));

        // CARD_UNBLOCK {id}/delete: status=canceled with cancellation_reason lost or stolen.
        s.route("POST", "api/issuing-cards/(\\d+)/delete", s.authed(r -> {
            JsonObject card = open(card(s, r, st.find("issuing_cards", r.group(1))));
            // Both status=canceled and a reason must be sent. The card row is kept and only marked
            // canceled, after which open() blocks every later change.
            if (!"canceled".equals(r.param("status"))) throw StandInServer.fail(400, "The status must be canceled.");
            String reason = r.param("cancellation_reason", "");
            if (!reason.equals("lost") && !reason.equals("stolen")) throw StandInServer.fail(400, "The cancellation reason must be lost or stolen.");
            card.addProperty("status", "canceled");
            card.addProperty("cancellation_reason", reason);
            return Res.ok(done(card, "Card canceled"));
        }));

        // GET_PIN {id}: pin_image, a one-time link to an image of the card's PIN.
        s.route("GET", "api/finance/get-pin/(\\d+)", s.authed(r -> {
            JsonObject card = card(s, r, st.find("issuing_cards", r.group(1)));
            JsonObject image = new JsonObject();
            // A random UUID with its dashes removed gives a 32-character hex token, which the
            // (\w+) image route matches.
            image.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            image.addProperty("card_id", str(card, "id"));
            st.insert("issuing_pin_images", image);
            JsonObject o = done(card, "PIN image ready");
            // The link is built from the request's Host header plus StandInServer.PREFIX, so it
            // points back at the host the client used.
            o.addProperty("pin_image", "http://" + r.header("host") + StandInServer.PREFIX + "api/issuing-pin-images/" + str(image, "token"));
            return Res.ok(o);
        }));

        // The PIN image behind a GET_PIN link (PNG); the link works once.
        s.route("GET", "api/issuing-pin-images/(\\w+)", r -> {
            // This route is not behind s.authed, so holding the token is the only check.
            JsonObject image = st.first("issuing_pin_images", "token", r.group(1));
            if (image == null) throw StandInServer.fail(404, "Not found");
            // The token row is removed before the image is drawn, so a second request with the
            // same token gets 404 even if drawing then fails.
            st.remove("issuing_pin_images", str(image, "id"));
            // The card is found by the row id stored with the token, and its pin is what gets
            // drawn.
            return Res.bytes(200, "image/png", png(str(st.find("issuing_cards", str(image, "card_id")), "pin")));
        });

        // ISSUING_PIN ?card_id&account_id: the page showing the PIN, for the card's business account only.
        s.route("GET", "issuing-pin", r -> {
            // The card is looked up by its card_id field. An unknown card, a missing business and
            // a wrong account_id all give the same 404 page.
            JsonObject card = st.first("issuing_cards", "card_id", r.param("card_id", ""));
            JsonObject business = card == null ? null : st.find("businesses", str(card, "business_id"));
            if (business == null || !r.param("account_id", "").equals(str(business, "s_account_id")))
                return Res.bytes(404, "text/html; charset=utf-8", "<html><body><p>Card not found</p></body></html>".getBytes(StandardCharsets.UTF_8));
            String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                    + "<h3>Card ending " + str(card, "last4") + "</h3><p>Your PIN</p><h1 id=\"pin\">" + str(card, "pin") + "</h1></body></html>";
            return Res.bytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });

        // ISSUING_TRANSACTIONS_LIST ?business_id&card_id&page&per_page: a page of the card's authorizations, newest first.
        s.route("GET", "api/issuing-authorizations", s.authed(r -> {
            String businessId = str(s.business(r, r.param("business_id")), "id");
            String cardId = r.param("card_id", "");
            // An empty card_id lists every authorization of the business; otherwise only that
            // card's authorizations are listed.
            List<JsonObject> items = st.where("issuing_authorizations", a -> Store.eq(a, "business_id", businessId)
                    && (cardId.isEmpty() || Store.eq(a, "card_id", cardId)));
            // Sorting by created, descending, happens before paginate receives the whole list, so
            // pages follow newest-first order from one request to the next.
            items.sort(Comparator.comparingDouble((JsonObject a) -> Store.num(a, "created")).reversed());
            return Res.ok(StandInServer.paginate(r, items, 10));
        }));

        // ISSUING_LOAD: a dispute on a transaction, multipart fields and evidence files; stored, and
        // marked on the transaction.
        s.route("POST", "api/issuing-disputes/load", s.authed(r -> {
            // The checks run in this order: transaction id, card lookup and ownership, the
            // transaction on that card, no earlier dispute, reason, explanation. The first one to
            // fail is the error returned.
            String txnId = r.param("txn_id", "");
            if (txnId.isEmpty()) throw StandInServer.fail(400, "The transaction is required.");
            JsonObject card = card(s, r, st.first("issuing_cards", "card_id", r.param("card_id", "")));
            JsonObject auth = null;
            for (JsonObject a : st.where("issuing_authorizations", "card_id", str(card, "card_id")))
                if (a.has("transaction") && a.get("transaction").isJsonObject() && Store.eq(a.getAsJsonObject("transaction"), "txn_id", txnId)) auth = a;
            if (auth == null) throw StandInServer.fail(400, "No such transaction on this card.");
            JsonObject transaction = auth.getAsJsonObject("transaction");
            // The transaction's dispute field holds its dispute's id, which allows one dispute per
            // transaction.
            if (str(transaction, "dispute") != null) throw StandInServer.fail(400, "A dispute already exists for this transaction.");
            if (!REASONS.contains(r.param("reason", ""))) throw StandInServer.fail(400, "The reason is invalid.");
            if (r.param("explanation", "").trim().isEmpty()) throw StandInServer.fail(400, "The explanation is required.");

            JsonObject dispute = new JsonObject();
            // The id is the number of stored disputes plus one; for example, with 3 stored the new
            // dispute is idp_4.
            dispute.addProperty("id", "idp_" + (st.list("issuing_disputes").size() + 1));
            dispute.addProperty("status", "unsubmitted");
            // abs makes the disputed amount positive whatever the sign of the stored authorization
            // amount, so -1500 gives 1500; the double from Store.num is cut down to a long.
            dispute.addProperty("amount", Math.abs((long) Store.num(auth, "amount")));
            dispute.addProperty("business_id", str(card, "business_id"));
            // Every form field, txn_id and card_id included, is copied after the fixed fields, so
            // a form field with the same name replaces the value set above.
            for (Map.Entry<String, String> e : r.body.entrySet()) dispute.addProperty(e.getKey(), e.getValue());
            JsonObject files = new JsonObject();
            // Only each file's name, content type and size in bytes are kept; the uploaded bytes
            // themselves are not stored.
            for (Map.Entry<String, Req.Upload> e : r.files.entrySet()) {
                JsonObject f = new JsonObject();
                f.addProperty("filename", e.getValue().filename);
                f.addProperty("content_type", e.getValue().contentType);
                f.addProperty("size", e.getValue().bytes.length);
                files.add(e.getKey(), f);
            }
            dispute.add("evidence_files", files);
            st.insert("issuing_disputes", dispute);
            // The dispute is inserted first, and then its id is written onto the nested
            // transaction object of the authorization row.
            transaction.addProperty("dispute", str(dispute, "id"));
            JsonObject o = new JsonObject();
            o.addProperty("message", "Dispute created");
            o.add("dispute", dispute);
            return Res.ok(o);
        }));
    }

    /** The card, 404 when unknown, 403 when not of the user's business. */
    private static JsonObject card(StandInServer s, Req r, JsonObject card) {
        if (card == null) throw StandInServer.fail(404, "Card not found");
        // This call is made only for its check; the business it returns is not used.
        s.business(r, str(card, "business_id"));
        return card;
    }

    /** A canceled card can no longer be changed. */
    private static JsonObject open(JsonObject card) {
        if ("canceled".equals(str(card, "status"))) throw StandInServer.fail(400, "This card has been canceled and cannot be updated.");
        return card;
    }

    private static JsonObject shown(JsonObject card) {
        // Working on a deep copy keeps the stored card whole, and the reveal, PIN image and PIN
        // page routes still read its number, cvc and pin.
        JsonObject c = card.deepCopy();
        c.remove("number");
        c.remove("cvc");
        c.remove("pin");
        return c;
    }

    /** The answer of a card change (CaxTonGetPinModel: message, id). */
    private static JsonObject done(JsonObject card, String message) {
        JsonObject o = new JsonObject();
        // The card id is stored as a string but sent back as a number; parseLong throws on a
        // non-numeric id.
        o.addProperty("id", Long.parseLong(str(card, "id")));
        o.addProperty("message", message);
        o.addProperty("status", str(card, "status"));
        return o;
    }

    /** The digits drawn in a 3x5 pixel font, 8 times enlarged, dark on white. */
    private static byte[] png(String digits) throws Exception {
        String[] font = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        // Each digit takes 4 columns, 3 pixels plus a gap, with one extra leading column; the
        // height is 5 rows plus one above and one below, all multiplied by scale. For example, 4
        // digits give (4*4+1)*8 = 136 by 7*8 = 56 pixels.
        int scale = 8, w = (digits.length() * 4 + 1) * scale, h = 7 * scale;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // A TYPE_INT_RGB image starts out black, so every pixel is first set to white.
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, 0xFFFFFF);
        for (int i = 0; i < digits.length(); i++) {
            // Each character must be 0 to 9, because its offset from '0' is used as an index into
            // the font array.
            String glyph = font[digits.charAt(i) - '0'];
            for (int p = 0; p < 15; p++) {
                if (glyph.charAt(p) != '1') continue;
                // Pixel p of a glyph is at row p/3 and column p%3, moved one unit right and down
                // for the margin. For example, for the second digit (i=1), p=4 gives
                // x0=(1+4+1)*8=48 and y0=(1+1)*8=16.
                int x0 = (1 + i * 4 + p % 3) * scale, y0 = (1 + p / 3) * scale;
                for (int x = x0; x < x0 + scale; x++) for (int y = y0; y < y0 + scale; y++) img.setRGB(x, y, 0x212121);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write can throw a checked IOException, which is one reason png declares throws
        // Exception.
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
