/*
 * Robolectric tests of the home screen's two payment themes, driven through the drawer. Theme 2 is
 * a keypad that builds an amount and hands it to the payment type list. Theme 1 is that type list,
 * whose entries depend on the signed-in role and the business's permissions. Each type opens its
 * own payment screen, and the QR screen's image is decoded with ZXing and compared with the link
 * the server stored. The helpers `keypad`, `types` and `choose` each open a theme or wait for its
 * fragment first, and `layout` makes a list lay out all its rows so every view holder can be
 * found.
 */
package com.alrovik.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.activities.LoginActivity;
import com.alrovik.partner.fragments.CardReaderPaymentFragment;
import com.alrovik.partner.fragments.MotoPaymentFragment;
import com.alrovik.partner.fragments.PaymentLinkFragment;
import com.alrovik.partner.utils.Constants;
import com.alrovik.partner1.fragments.PaymentTypeSelection;
import com.alrovik.partner1.fragments.QRCodeFragment;
import com.alrovik.partner1.fragments.Theme2PaymentSelection;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

/** Payment entry from the drawer's payment themes: keypad, payment types by role, QR payment. */
public class PaymentEntryTest extends AppTestBase {

    @Test
    public void theme2KeypadTakesAnAmountForTheTypeList() {
        HomeActivity home = signIn(HomeActivity.class);
        // The keys 1, 2, 5, 0 must show as £12.50, so the keypad reads its keys as pence filling
        // from the right.
        keypad(home, "1", "2", "5", "0");
        assertEquals("Charge £12.50", ((TextView) home.findViewById(R.id.btnSubmit)).getText().toString());
        click(home, R.id.btnSubmit);
        // Both the fragment and its view must exist before `edt_amount` can be looked up.
        await(() -> shown(home) instanceof PaymentTypeSelection && shown(home).getView() != null);
        assertEquals("£12.50", ((TextView) home.findViewById(R.id.edt_amount)).getText().toString());
    }

    @Test
    public void keypadRefusesThirtyPenceOrLess() {
        HomeActivity home = signIn(HomeActivity.class);
        // Keys 3 and 0 make exactly £0.30, the boundary; the toast demands more than 0.30, so this
        // amount itself is refused.
        keypad(home, "3", "0");
        click(home, R.id.btnSubmit);
        assertEquals("Amount should be greater than 0.30", ShadowToast.getTextOfLatestToast());
        // Idling lets any queued fragment change run, so the check below would catch a screen
        // change.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof Theme2PaymentSelection);
    }

    @Test
    public void typesFollowTheRoleAndItsPermissions() {
        HomeActivity owner = signIn(HomeActivity.class);
        // The owner gets all five types, in this order.
        assertEquals(Arrays.asList("Card reader", "Tap to pay", "Pay by link", "Moto", "QR"), types(owner));

        JsonObject business = server.store.find("businesses", 1);
        // With `payworks` off for supervisors, the supervisor's list below drops Card reader and
        // Tap to pay and keeps the other three.
        business.getAsJsonObject("supervisor_permissions").addProperty("payworks", false);
        // Both the user and the merchant are logged out so that the next launch stops at the login
        // screen.
        MyApp.getInstance().getMyPreferences().logout();
        MyApp.getInstance().getMyPreferences().logoutMerchant();
        LoginActivity login = launchToLogin();
        type(login, R.id.etEmail, "supervisor@example.com");
        type(login, R.id.etPassword, "super123");
        click(login, R.id.btnLogin);
        HomeActivity supervisor = next(login, HomeActivity.class);
        assertEquals(Arrays.asList("Pay by link", "Moto", "QR"), types(supervisor));
    }

    @Test
    public void eachTypeOpensItsPaymentScreen() {
        HomeActivity home = signIn(HomeActivity.class);
        // Indexes match the owner's type order; Card reader and Tap to pay share one fragment and
        // differ only by the `IS_TAP2_PAY` argument.
        Class<?>[] screens = {CardReaderPaymentFragment.class, CardReaderPaymentFragment.class, PaymentLinkFragment.class,
                MotoPaymentFragment.class, QRCodeFragment.class};
        List<String> titles = types(home);
        for (int i = 0; i < titles.size(); i++) {
            // The previous pass left a payment screen shown, so theme 1 is opened again before
            // each choice.
            click(home, R.id.rbTheme1);
            choose(home, titles.get(i));
            // Copied to a local because the lambda can't capture the changing loop index.
            Class<?> screen = screens[i];
            await(() -> screen.isInstance(shown(home)));
            // The flag is true only for the Tap to pay entry.
            assertEquals(titles.get(i).equals("Tap to pay"), shown(home).requireArguments().getBoolean(Constants.IS_TAP2_PAY));
        }
    }

    @Test
    public void qrShowsTheServersLinkAsItsCodeAndListsTodaysQrPayments() throws Exception {
        HomeActivity home = signIn(HomeActivity.class);
        keypad(home, "1", "2", "5", "0");
        click(home, R.id.btnSubmit);
        await(() -> shown(home) instanceof PaymentTypeSelection && shown(home).getView() != null);
        choose(home, "QR");
        await(() -> shown(home) instanceof QRCodeFragment && visible(home.findViewById(R.id.img_qr_code))
                && ((ImageView) home.findViewById(R.id.img_qr_code)).getDrawable() != null);
        ImageView code = home.findViewById(R.id.img_qr_code);
        // Exactly one QR link for 12.5 must exist, the one this flow created.
        List<JsonObject> qr = server.store.where("payment_links", o -> Store.eq(o, "qr", 1) && Store.num(o, "amount") == 12.5);
        assertEquals(1, qr.size());
        // The bitmap shown must decode to the stored link's text.
        assertEquals(Store.str(qr.get(0), "link"), decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
        RecyclerView today = home.findViewById(R.id.rvPaymentLinks);
        // The seed's QR payment of today and the new one; not yesterday's, nor a payment link.
        await(() -> today.getAdapter().getItemCount() == 2);
    }

    @Test
    public void qrOfABusinessWithoutConnectedAccountUsesItsStripeMode() {
        JsonObject business = server.store.find("businesses", 1);
        business.remove("s_account_id");
        business.addProperty("stripe_mode", "live");
        HomeActivity home = signIn(HomeActivity.class);
        click(home, R.id.rbTheme1);
        choose(home, "QR");
        await(() -> shown(home) instanceof QRCodeFragment && shown(home).getView() != null);
        assertEquals("YOUR_STRIPE_LIVE_PUBLISHABLE_KEY", ((QRCodeFragment) shown(home)).getStripe_public_key());
    }

    // ---- steps ----

    /** Payment theme 2 from the drawer, then these keys of its keypad. */
    static void keypad(HomeActivity home, String... keys) {
        // Opening theme 2 and waiting for its view comes first, because the pad lives inside that
        // fragment.
        click(home, R.id.rbTheme2);
        await(() -> shown(home) instanceof Theme2PaymentSelection && shown(home).getView() != null);
        RecyclerView pad = home.findViewById(R.id.rv_amount_selection);
        for (String key : keys) {
            // The pad is laid out again before each key, because a row with no view holder makes
            // `findViewHolderForAdapterPosition` return null.
            layout(pad);
            for (int i = 0; i < pad.getAdapter().getItemCount(); i++) {
                View card = pad.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.card_number);
                // Only a visible card whose label equals the key is tapped; a key with no match is
                // skipped without error.
                if (card.getVisibility() == View.VISIBLE && key.equals(((TextView) card.findViewById(R.id.txt_card)).getText().toString())) {
                    card.performClick();
                    // One tap per key, even if two cards carry the same label.
                    break;
                }
            }
        }
    }

    /** The payment types the payment type list offers, after payment theme 1 from the drawer. */
    private static List<String> types(HomeActivity home) {
        click(home, R.id.rbTheme1);
        await(() -> shown(home) instanceof PaymentTypeSelection && shown(home).getView() != null);
        RecyclerView list = home.findViewById(R.id.rvSelection);
        layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtType)).getText().toString());
        return titles;
    }

    /** Taps the payment type with this title in the shown payment type list. */
    static void choose(HomeActivity home, String title) {
        await(() -> shown(home) instanceof PaymentTypeSelection && shown(home).getView() != null);
        // The search stays inside the shown fragment's view, so a `rvSelection` elsewhere in the
        // activity is not matched.
        RecyclerView list = shown(home).requireView().findViewById(R.id.rvSelection);
        layout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (title.equals(((TextView) row.findViewById(R.id.txtType)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // Reaching here means no row carried this title.
        throw new AssertionError("No payment type " + title);
    }

    private static void layout(RecyclerView list) {
        // Queued main-thread work runs first, so the adapter holds its latest items before the
        // list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // The width is exactly 1080 pixels and the height is at most 5000, tall enough for every
        // row to get a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // ARGB pixels in rows of `getWidth()`, for example 300 × 300 gives 90000 ints.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // Luminance source, then hybrid binarizer, then QR reader; ZXing throws if no QR code is
        // found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
