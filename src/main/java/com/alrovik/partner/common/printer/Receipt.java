/*
 * Builds a receipt as an ordered list of styled lines plus an optional logo bitmap. Chained
 * private helpers each append to that list and return the same instance. The static factories
 * order, reservation, cardReader and moto each start a new Receipt, load the logo, and append
 * their sections top to bottom. Text that Validators rejects is skipped, so an absent field drops
 * its whole line. toEscPos serialises the result for byte-stream printers, while AidlUtil reads
 * lines and logo directly.
 */
package com.alrovik.partner.common.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.models.OrderDetail;
import com.alrovik.partner.models.OrderProductDetail;
import com.alrovik.partner.models.Reservation;
import com.alrovik.partner.models.RestaurantUser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A receipt laid out as styled lines under an optional logo, the same for every printer: orders
 * (customer and kitchen copies), reservations, card-reader and MOTO receipts. Printers render it,
 * as ESC/POS bytes ({@link #toEscPos()}) or line by line through the Sunmi service.
 */
public class Receipt {
    /** Characters in a line of the normal font; the big font holds half as many. */
    public static final int WIDTH = 32;
    /**
     * These codes serve both as the ESC a argument in toEscPos and as the alignment passed to the
     * Sunmi service.
     */
    public static final int LEFT = 0, CENTER = 1, RIGHT = 2;
    /**
     * Thirty-two dashes, one full line of the normal font.
     */
    private static final String RULE = "--------------------------------";

    /** One printed line: its text, alignment, bold and double-size font. */
    public static class Line {
        public final String text;
        public final int align;
        public final boolean bold, big;

        /**
         * Package-private, so lines are only built by the helpers here.
         */
        Line(String text, int align, boolean bold, boolean big) {
            this.text = text;
            this.align = align;
            this.bold = bold;
            this.big = big;
        }
    }

    /**
     * Stays null when no logo resource is given or it can't be loaded; no image is printed then.
     */
    public Bitmap logo;
    /**
     * Kept in print order: each helper appends at the end.
     */
    public final List<Line> lines = new ArrayList<>();

    /**
     * Skips text that is null, blank or "null", ignoring case. Splits on newlines, so "a\nb"
     * becomes two lines with the same style. Returns this so calls can be chained.
     */
    private Receipt add(String text, int align, boolean bold, boolean big) {
        if (!Validators.isNullOrEmpty(text)) {
            for (String part : text.split("\n")) lines.add(new Line(part, align, bold, big));
        }
        return this;
    }

    private Receipt text(String text) {
        return add(text, LEFT, false, false);
    }

    private Receipt center(String text) {
        return add(text, CENTER, false, false);
    }

    private Receipt title(String text) {
        return add(text, CENTER, true, true);
    }

    /**
     * Added directly rather than through add, so it is never filtered.
     */
    private Receipt rule() {
        lines.add(new Line(RULE, LEFT, false, false));
        return this;
    }

    /** A label on the left and its value on the right of one line (or more when they don't fit). */
    private Receipt row(String label, String value, boolean bold, boolean big) {
        // Example: "SubTotal:" (9 characters) with "12.50" (5) at width 32 gives gap 18. The
        // format becomes "%-27s%s", padding the label to 27 so the value ends at column 32. When
        // gap is below 1, the label and value go on separate lines, left and right, and an empty
        // value line is dropped by add. The label must not be null.
        int width = big ? WIDTH / 2 : WIDTH;
        String v = value == null ? "" : value;
        int gap = width - label.length() - v.length();
        if (gap < 1) return add(label, LEFT, bold, big).add(v, RIGHT, bold, big);
        return add(String.format("%-" + (width - v.length()) + "s%s", label, v), LEFT, bold, big);
    }

    private Receipt logo(Context context, int logoRes) {
        // A resource id of 0 means no logo.
        Drawable drawable = logoRes == 0 ? null : ContextCompat.getDrawable(context, logoRes);
        if (drawable == null) return this;
        // A drawable with no intrinsic size reports -1. Clamping to at least 1 keeps createBitmap
        // from failing on a non-positive dimension.
        int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
        logo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(logo));
        return this;
    }

    private static String money(float amount) {
        // Uses the app-wide number format, so every amount on the receipt is formatted the same
        // way.
        return MyApp.df.format(amount);
    }

    /**
     * An order: customer copy with prices, charges and customer details, or kitchen copy with the
     * items' short names in the big font and no prices.
     */
    public static Receipt order(Context context, int logoRes, OrderDetail order, boolean kitchenCopy) {
        // May be null; the restaurant name, address and the service-charge check then fall back or
        // are skipped.
        RestaurantUser restaurant = MyApp.getInstance().getMyPreferences().getLoggedInRestaurant();
        // Order type codes as CommonFunctions.getOrderType reads them: 1 delivery, 2 collection, else dine in.
        int type = "delivery".equalsIgnoreCase(order.order_type) ? 1
                : "pickup".equalsIgnoreCase(order.order_type) || "collection".equalsIgnoreCase(order.order_type) ? 2 : 0;
        Receipt r = new Receipt().logo(context, logoRes);
        String orderDate = CommonFunctions.formatUnknownDateTime(order.delivery_date, MyApp.DEL_TIMEFORMAT, "dd-MM-yyyy");
        // Both dates use the same dd-MM-yyyy pattern, so a plain string compare tells whether the
        // order is for today. A null date adds no warning.
        if (orderDate != null && !orderDate.equals(CommonFunctions.getCurrentTimeFormatted("dd-MM-yyyy")))
            r.add("This order is not for today", CENTER, true, false);
        if (restaurant != null) r.center(restaurant.restaurant_name);
        r.title(CommonFunctions.getOrderType(type));
        if (kitchenCopy) r.title("KITCHEN COPY");
        r.rule().add("ORDER NO: " + order.order_number, LEFT, true, false);
        // Only delivery (1) and collection (2) get a time line. "now" or "asap" prints ASAP;
        // anything else prints the time followed by the date.
        if (type > 0) {
            r.text("now".equalsIgnoreCase(order.assoonas) || "asap".equalsIgnoreCase(order.assoonas) ? "ASAP"
                    : CommonFunctions.convertTimeFormat(order.delivery_time) + " " + orderDate);
        }
        if (!Validators.isNullOrEmpty(order.table_no)) r.text("Table No: " + order.table_no);
        r.rule();
        if (order.cart_view != null) {
            for (OrderProductDetail item : order.cart_view) {
                // The kitchen copy prefers the short name and falls back to the menu name when it
                // is empty.
                String name = kitchenCopy && !Validators.isNullOrEmpty(item.short_name) ? item.short_name : item.menu_name;
                // On the kitchen copy the value is empty and the row is big, so the width is 16.
                // The label is padded to 16 characters, or printed alone when it is 16 characters
                // or longer.
                r.row(item.quantity + "x " + name, kitchenCopy ? "" : money(item.total_price), kitchenCopy, kitchenCopy);
                if (!Validators.isNullOrEmpty(item.subaddons_name)) {
                    // Add-ons are comma separated; each is trimmed, blank ones are skipped, and
                    // the rest are indented three spaces.
                    for (String addon : item.subaddons_name.split(",")) if (!addon.trim().isEmpty()) r.text("   " + addon.trim());
                }
            }
        }
        r.rule();
        if (!kitchenCopy) {
            // The subtotal and grand total always print; each charge below prints only when it is
            // above zero.
            r.row("SubTotal:", money(order.order_sub_total), false, false);
            if (order.delivery_charge > 0) r.row("Delivery Charge:", money(order.delivery_charge), false, false);
            if (order.offer_amount > 0) r.row("Offer:", money(order.offer_amount), false, false);
            if (order.voucher_amount > 0) r.row("Voucher:", money(order.voucher_amount), false, false);
            // Hidden only when a restaurant is known and its service_charge_status is "no".
            if (order.service_charge > 0 && (restaurant == null || !"no".equalsIgnoreCase(restaurant.service_charge_status)))
                r.row("Service Charge:", money(order.service_charge), false, false);
            if (order.tax > 0) r.row("Tax:", money(order.tax), false, false);
            if (order.driver_tip > 0) r.row("Driver Tip:", money(order.driver_tip), false, false);
            if (order.tipAmount > 0) r.row("Tip:", money(order.tipAmount), false, false);
            if (order.reward_offer > 0) r.row("Loyalty Point Discount:", money(order.reward_offer), false, false);
            if (order.wallet_amount > 0) r.row("Wallet:", money(order.wallet_amount), false, false);
            r.row("Grand Total:", money(order.order_grand_total), true, false).rule();
        }
        if (!Validators.isNullOrEmpty(order.order_description)) r.text("Comments: " + order.order_description).rule();
        if (!kitchenCopy) {
            r.text("Cust Name: " + order.customer_name);
            if (!Validators.isNullOrEmpty(order.customer_phone)) r.text("Cust No: " + order.customer_phone);
            // Only delivery orders print the address.
            if (type == 1) r.rule().add("Del. address: " + order.address, LEFT, true, false);
            r.rule();
        }
        if ("accepted".equalsIgnoreCase(order.status) && !Validators.isNullOrEmpty(order.preparation))
            r.text("Confirmed for:").text(order.preparation).rule();
        // Only a payment_status of "np" reads Unpaid; any other value, null included, prints Paid.
        r.text("Order " + ("np".equalsIgnoreCase(order.payment_status) ? "Unpaid" : "Paid"));
        String method = order.payment_method == null ? "" : order.payment_method.toLowerCase();
        // An unrecognised or null method leaves the label with nothing after it.
        r.text("Payment Type: " + (method.equals("stripe") ? "ONLINE" : method.equals("cod") ? "COD"
                : method.equals("wallet") || method.equals("credit") ? "WALLET" : method.equals("paypal") ? "PAYPAL" : ""));
        r.rule().text("Receipt Time: " + CommonFunctions.getCurrentTimeFormatted("dd/MM/yyyy hh:mm a"));
        r.text("Order status: " + order.status);
        if ("failed".equalsIgnoreCase(order.status)) r.text("Reason: " + order.failed_reason);
        if (restaurant != null) r.center(restaurant.restaurant_name + ", " + restaurant.contact_address);
        return r.center("Thanks!");
    }

    /** A table booking with the restaurant's contact and the customer's details. */
    public static Receipt reservation(Context context, int logoRes, Reservation reservation) {
        RestaurantUser restaurant = MyApp.getInstance().getMyPreferences().getLoggedInRestaurant();
        Receipt r = new Receipt().logo(context, logoRes);
        if (restaurant != null) {
            r.title(restaurant.restaurant_name).center("Tel   : " + restaurant.restaurant_phone)
                    .center("Email : " + restaurant.contact_email);
        }
        // The booking date and time are joined as they come, with no reformatting.
        r.rule().add("Booking " + reservation.booking_id, CENTER, true, false)
                .center(reservation.booking_date + " / " + reservation.booking_time).rule();
        r.text("Customer name : " + reservation.customer_name);
        r.text("Guest Count   : " + reservation.guest_count);
        r.text("Booking Email : " + reservation.booking_email);
        r.text("Booking Phone : " + reservation.booking_phone);
        r.text("Status        : " + reservation.status);
        // A cancel reason prints only when the status is exactly "cancel", ignoring case.
        if ("cancel".equalsIgnoreCase(reservation.status) && !Validators.isNullOrEmpty(reservation.cancel_reason))
            r.text("Reason        : " + reservation.cancel_reason);
        if (!Validators.isNullOrEmpty(reservation.booking_instruction))
            r.text("Instructions  : " + reservation.booking_instruction);
        return r.rule();
    }

    /**
     * A card payment receipt: headers, title (customer or merchant copy), amount and tip only when
     * a tip is given, the total in the big font, the card's details, date and footers.
     */
    public static Receipt cardReader(Context context, int logoRes, String title, String headerA, String headerB,
                                     String address, String amount, String tip, String total, String cardData,
                                     String please, String dateTime, String footerA, String footerB) {
        Receipt r = new Receipt().logo(context, logoRes);
        // Any null or empty header or address line is skipped by add, so missing headers leave no
        // blank lines.
        r.add(headerA, CENTER, true, false).center(headerB).center(address).title(title).rule();
        // The Amount and Tip rows appear only when a tip is given. The word "Tip" is stripped from
        // the value, e.g. "Tip 2.00" becomes "2.00".
        if (!Validators.isNullOrEmpty(tip)) r.row("Amount", amount, false, false).row("Tip", tip.replace("Tip", "").trim(), false, false);
        r.title(total).text(cardData).center(please).center(dateTime).rule();
        return r.center(footerA).center(footerB);
    }

    /** A MOTO payment receipt: headers, title, amount in the big font, the card's details, date and footers. */
    public static Receipt moto(Context context, int logoRes, String title, String headerA, String headerB,
                               String address, String amount, String mainContent, String date, String please,
                               String footerA, String footerB) {
        Receipt r = new Receipt().logo(context, logoRes);
        r.add(headerA, CENTER, true, false).center(headerB).center(address).title(title).rule();
        r.title(amount).text(mainContent).center(date).center(please).rule();
        return r.center(footerA).center(footerB);
    }

    /** The receipt as ESC/POS commands in code page WPC1252: logo as a raster image, lines, feed and cut. */
    public byte[] toEscPos() {
        // Text that windows-1252 can't encode becomes that charset's replacement byte when
        // getBytes runs.
        Charset charset = Charset.forName("windows-1252");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ESC @ resets the printer; ESC t then picks the character table the text bytes are meant
        // for.
        out.write(0x1B);
        out.write('@');
        out.write(0x1B);
        out.write('t');
        out.write(16);
        if (logo != null) {
            write(out, new byte[]{0x1B, 'a', CENTER});
            write(out, raster(logo));
            out.write('\n');
        }
        for (Line line : lines) {
            // Every line sets alignment (ESC a), bold (ESC E) and size (GS !) afresh, so no style
            // carries to the next line. 0x11 doubles both width and height, which is why big lines
            // hold WIDTH / 2 characters.
            write(out, new byte[]{0x1B, 'a', (byte) line.align, 0x1B, 'E', (byte) (line.bold ? 1 : 0),
                    0x1D, '!', (byte) (line.big ? 0x11 : 0)});
            write(out, line.text.getBytes(charset));
            out.write('\n');
        }
        // ESC d feeds four lines, then GS V cuts the paper.
        write(out, new byte[]{0x1B, 'd', 4, 0x1D, 'V', 66, 0});
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    /** GS v 0: one bit a pixel, dark pixels printed. */
    private static byte[] raster(Bitmap bitmap) {
        // Rounds up to whole bytes: width 200 gives 25 bytes a row, width 201 gives 26. Unused
        // bits at the end of a row stay 0 and print blank.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), bytesPerRow = (w + 7) / 8;
        byte[] out = new byte[8 + bytesPerRow * h];
        // The header is GS v 0 in normal mode, then the row width in bytes and the height in dots,
        // each as a low byte then a high byte.
        byte[] head = {0x1D, 'v', '0', 0, (byte) bytesPerRow, (byte) (bytesPerRow >> 8), (byte) h, (byte) (h >> 8)};
        System.arraycopy(head, 0, out, 0, 8);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = bitmap.getPixel(x, y);
                // A pixel prints only when it is mostly opaque and its average channel value is
                // below 160, so transparent areas stay blank.
                boolean dark = Color.alpha(p) > 127 && (Color.red(p) + Color.green(p) + Color.blue(p)) / 3 < 160;
                // The most significant bit is the leftmost pixel: x = 0 sets 0x80 of byte 0, and x
                // = 9 sets 0x40 of byte 1.
                if (dark) out[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        return out;
    }
}
