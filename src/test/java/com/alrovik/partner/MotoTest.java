/*
 * Drives the MOTO card payment and payment link screens and checks what reaches the server's store
 * and the printer. open() picks payment theme 1 and then a payment type by title, and fill()
 * enters a card with a fixed expiry and CVV. pay() moves the clock past the pay button's guard
 * before tapping, and resultDialog() waits for the result dialog in the payment fragment's child
 * fragment manager. Store collections such as payment_intents, charges and payment_links are read
 * under the store's lock.
 */
package com.alrovik.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.activities.NoInternetActivity;
import com.alrovik.partner.fragments.AnimatedConfirmationDialogFragment;
import com.alrovik.partner.fragments.MotoAndPaymentLinkTabFragment;
import com.alrovik.partner.fragments.MotoPaymentFragment;
import com.alrovik.partner.fragments.PaymentLinkFragment;
import com.alrovik.partner.models.CardBrandCommission;
import com.alrovik.partner.models.CountryCommission;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import printer.StandInPrinter;
import server.Store;

/**
 * MOTO and payment link (issue 9): card-not-present payments through stripe-android and
 * stripe-java, their refusals, the fee from the commission cache, and payment links, opened from the
 * payment type list. The MOTO and payment link tab screen is opened in HomeActivity's host, as no
 * screen in the tree opens it.
 */
public class MotoTest extends AppTestBase {

    /** Payment theme 1 from the drawer, then the payment type with this title: its screen's view. */
    private static View open(HomeActivity home, String type, Class<?> screen) {
        click(home, R.id.rbTheme1);
        PaymentEntryTest.choose(home, type);
        // Waits for the screen type and for its view, since callers read fields from the view at
        // once.
        await(() -> screen.isInstance(shown(home)) && shown(home).getView() != null);
        return shown(home).getView();
    }

    private static void fill(View moto, String card, String amount) {
        ((TextView) moto.findViewById(R.id.etCardNumber)).setText(card);
        ((TextView) moto.findViewById(R.id.etExpDate)).setText("12/34");
        ((TextView) moto.findViewById(R.id.etCvv)).setText("123");
        // A null amount leaves the amount field as it is, which the empty-amount refusal relies
        // on.
        if (amount != null) ((TextView) moto.findViewById(R.id.etAmount)).setText(amount);
    }

    /** Pays, once the device has been up longer than the pay button's 25 s guard against double taps. */
    private static void pay(View moto) {
        // Advances only when uptime is under 30,000 ms: at 1,000 ms the clock moves to 31,000 ms,
        // past the 25 s guard. A later call finds the clock already past and taps at once.
        if (SystemClock.elapsedRealtime() < 30000) ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        moto.findViewById(R.id.btnPay).performClick();
    }

    private AnimatedConfirmationDialogFragment resultDialog(HomeActivity home) {
        Fragment moto = shown(home);
        // Both the fragment and its view are awaited, because callers read the title and buttons
        // from the view.
        await(() -> moto.getChildFragmentManager().findFragmentByTag("show_confirm") != null
                && moto.getChildFragmentManager().findFragmentByTag("show_confirm").getView() != null);
        return (AnimatedConfirmationDialogFragment) moto.getChildFragmentManager().findFragmentByTag("show_confirm");
    }

    private List<JsonObject> stored(String collection) {
        synchronized (server.store) {
            // The collection is read while holding the store's lock.
            return server.store.all(collection);
        }
    }

    /** Whether a view under the root (a snackbar's, say) shows this text. */
    private static boolean showsText(View v, String text) {
        // Searches depth first and stops at the first TextView whose whole text equals the given
        // one.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            if (showsText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void motoPaymentSucceedsIsStoredAsPaidAndItsReceiptPrints() {
        HomeActivity home = signIn(HomeActivity.class);
        StandInPrinter printer = useNetworkPrinter();
        View moto = open(home, "Moto", MotoPaymentFragment.class);
        fill(moto, "4242424242424242", "1250");
        // The card field groups the 16 digits in fours as they are entered.
        assertEquals("4242 4242 4242 4242", ((TextView) moto.findViewById(R.id.etCardNumber)).getText().toString());
        pay(moto);

        AnimatedConfirmationDialogFragment dialog = resultDialog(home);
        assertEquals("Approved", ((TextView) dialog.getView().findViewById(R.id.tvTitle)).getText().toString());
        // Amounts are in minor units: 1250 is stored as the intent's amount and shows as 12.50 on
        // the receipt.
        JsonObject intent = stored("payment_intents").stream().filter(o -> Store.num(o, "amount") == 1250).findFirst().orElseThrow();
        assertEquals("succeeded", Store.str(intent, "status"));
        assertEquals(1250, intent.get("amount_received").getAsLong());

        // Once the result dialog is dismissed, a receipt job is expected at the printer.
        dialog.getView().findViewById(R.id.btnOkay).performClick();
        await(() -> !printer.jobs().isEmpty());
        String receipt = StandInPrinter.text(printer.jobs().get(0));
        assertTrue(receipt.contains("Customer Copy"));
        assertTrue(receipt.contains("12.50"));
        assertTrue(receipt.contains("4242"));
    }

    @Test
    public void badCardNumberAndEmptyAmountAreRefused() {
        HomeActivity home = signIn(HomeActivity.class);
        View moto = open(home, "Moto", MotoPaymentFragment.class);
        View root = home.getWindow().getDecorView();

        fill(moto, "4242424242424242", null);
        pay(moto);
        // With no amount, paying is refused with a message shown somewhere under the window's
        // root.
        await(() -> showsText(root, "Please enter amount"));

        fill(moto, "4242424242424241", "1250");
        // The field shows the invalid-card error as soon as this number is entered, before paying.
        assertEquals(home.getString(R.string.moto_invalid_card), ((TextView) moto.findViewById(R.id.etCardNumber)).getError());
        pay(moto);
        await(() -> showsText(root, "Your card number is incorrect."));
        // Neither refused attempt stores a payment method or a payment intent.
        assertTrue(stored("payment_methods").isEmpty());
        assertTrue(stored("payment_intents").isEmpty());
    }

    @Test
    public void offlinePaymentOpensNoInternet() {
        HomeActivity home = signIn(HomeActivity.class);
        View moto = open(home, "Moto", MotoPaymentFragment.class);
        fill(moto, "4242424242424242", "1250");
        // Clearing the active network leaves the app with no connection, so paying opens
        // NoInternetActivity and nothing is stored.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pay(moto);
        assertNotNull(next(home, NoInternetActivity.class));
        assertTrue(stored("payment_methods").isEmpty());
    }

    @Test
    public void chargeWithoutConnectCarriesTheFeeOfTheCommissionRowsAndTheBusiness() {
        synchronized (server.store) {
            // Business 1 is changed before sign-in so the app loads it with connect_service false.
            server.store.find("businesses", 1).addProperty("connect_service", false);
        }
        HomeActivity home = signIn(HomeActivity.class);
        CardBrandCommission visa = new CardBrandCommission();
        visa.id = 1;
        visa.brand_name = "visa";
        visa.stripe_fixed = 1;
        visa.stripe_percentage = 2;
        CountryCommission gbp = new CountryCommission();
        gbp.id = 1;
        gbp.currency_code = "GBP";
        gbp.stripe_percentage = 1;
        // The commission rows go into the app database after sign-in and before the MOTO screen
        // opens, for the 10000 charge below.
        MyApp.getInstance().appDatabase.commissionDao().insertCardBrands(Collections.singletonList(visa));
        MyApp.getInstance().appDatabase.commissionDao().insertCountryCommissions(Collections.singletonList(gbp));
        View moto = open(home, "Moto", MotoPaymentFragment.class);
        fill(moto, "4242424242424242", "10000");
        pay(moto);

        AnimatedConfirmationDialogFragment dialog = resultDialog(home);
        assertEquals("Approved", ((TextView) dialog.getView().findViewById(R.id.tvTitle)).getText().toString());
        JsonObject charge = stored("charges").stream().filter(o -> Store.num(o, "amount") == 10000).findFirst().orElseThrow();
        // £100: brand 1 + 2% = 3, country 0 + 1% = 1, connect auth flat 0.05, processing 1.5% = 1.5: £5.55.
        assertEquals(555, charge.get("application_fee_amount").getAsLong());
        // The charge carries acct_standin0001 as its destination.
        assertEquals("acct_standin0001", Store.str(charge, "destination"));
    }

    @Test
    public void chargeWithoutAConnectedAccountCarriesNoFee() {
        synchronized (server.store) {
            server.store.find("businesses", 1).addProperty("connect_service", false);
            // With s_account_id also set to JSON null, the charge must carry no application fee at
            // all.
            server.store.find("businesses", 1).add("s_account_id", JsonNull.INSTANCE);
        }
        HomeActivity home = signIn(HomeActivity.class);
        View moto = open(home, "Moto", MotoPaymentFragment.class);
        fill(moto, "4242424242424242", "10000");
        pay(moto);

        AnimatedConfirmationDialogFragment dialog = resultDialog(home);
        assertEquals("Approved", ((TextView) dialog.getView().findViewById(R.id.tvTitle)).getText().toString());
        JsonObject charge = stored("charges").stream().filter(o -> Store.num(o, "amount") == 10000).findFirst().orElseThrow();
        assertFalse(charge.has("application_fee_amount"));
    }

    @Test
    public void paymentLinkIsStoredAndListed() {
        HomeActivity home = signIn(HomeActivity.class);
        // The amount keyed on payment theme 2 is carried to the link screen.
        PaymentEntryTest.keypad(home, "2", "0", "0", "0");
        click(home, R.id.btnSubmit);
        PaymentEntryTest.choose(home, "Pay by link");
        await(() -> shown(home) instanceof PaymentLinkFragment && shown(home).getView() != null);
        View link = shown(home).getView();
        RecyclerView list = link.findViewById(R.id.rvPaymentLinks);
        // The list starts with one link, so the send shows up when the count reaches two.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("20.00", ((TextView) link.findViewById(R.id.etAmount)).getText().toString());
        ((TextView) link.findViewById(R.id.etPhoneEmail)).setText("customer@example.com");
        link.findViewById(R.id.btnSend).performClick();

        await(() -> list.getAdapter().getItemCount() == 2);
        List<JsonObject> sent = stored("payment_links").stream().filter(o -> "customer@example.com".equals(Store.str(o, "email"))).toList();
        assertEquals(1, sent.size());
        assertEquals(20.0, Store.num(sent.get(0), "amount"), 0.001);
        // Measuring at 1080 wide and up to 2000 tall, then laying out, makes the RecyclerView bind
        // its rows, so a view holder exists for position 0 when it is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Position 0 holds the newest link, the one just sent.
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("customer@example.com", ((TextView) newest.findViewById(R.id.tvContact)).getText().toString());
        assertEquals("£20.00", ((TextView) newest.findViewById(R.id.tvAmount)).getText().toString());
    }

    @Test
    public void tabScreenSelectsBothPages() {
        HomeActivity home = signIn(HomeActivity.class);
        home.open(MotoAndPaymentLinkTabFragment.getInstance());
        await(() -> shown(home) != null && shown(home).getView() != null);
        Fragment tabs = shown(home);
        TabLayout tabLayout = tabs.requireView().findViewById(R.id.tabLayout);
        ViewPager pager = tabs.requireView().findViewById(R.id.viewPager);
        // Tab 0 is the payment link page and tab 1 is the MOTO page.
        assertEquals("Payment link", tabLayout.getTabAt(0).getText().toString());
        assertEquals("Moto", tabLayout.getTabAt(1).getText().toString());
        tabLayout.getTabAt(1).select();
        await(() -> pager.getCurrentItem() == 1 && page(tabs, MotoPaymentFragment.class).isResumed());
        tabLayout.getTabAt(0).select();
        // Returning to tab 0 must also leave the MOTO page no longer resumed.
        await(() -> pager.getCurrentItem() == 0 && page(tabs, PaymentLinkFragment.class).isResumed()
                && !page(tabs, MotoPaymentFragment.class).isResumed());
    }

    private static Fragment page(Fragment tabs, Class<?> type) {
        // Returns the first child fragment of the given type, or null when the tab screen has
        // none.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }
}
