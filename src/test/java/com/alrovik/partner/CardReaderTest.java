package com.alrovik.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.fragments.AnimatedConfirmationDialogFragmentNew;
import com.alrovik.partner.fragments.CardReaderPaymentFragment;
import com.alrovik.partner1.fragments.PaymentTypeSelection;
import com.alrovik.partner1.fragments.StripeInternetCardReaderPaymentFragment;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.stripe.stripeterminal.Terminal;
import com.stripe.stripeterminal.external.callable.Callback;
import com.stripe.stripeterminal.external.models.TerminalException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.mpos.ui.shared.MposTransactionActivity;
import io.mpos.ui.shared.MposUi;
import printer.StandInPrinter;
import server.Store;

/** Card-reader payments from the payment entry: each reader kind, refusals, declines, the fee. */
public class CardReaderTest extends AppTestBase {
    /**
     * Row positions in the reader chooser list; readerWithoutConnectivityLeavesTheScreenStanding
     * also uses PAYWORKS as an index into the business's stored card_readers array, so the
     * chooser's order must match that array.
     */
    private static final int HANDOFF = 0, STRIPE_BLUETOOTH = 1, PAYWORKS = 2;
    private HomeActivity home;

    /**
     * Runs before each test and grants fine location plus Bluetooth scan and connect to the
     * application, so every test starts with them held;
     * internetReaderAsksForLocationThenOpensItsOwnDialog denies location itself to reach the
     * prompt.
     */
    @Before
    public void stripeAtStandIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void disconnectReader() {
        // The terminal lives as long as the process, as on a device.
        if (Terminal.isInitialized() && Terminal.getInstance().getConnectedReader() != null) {
            // Both callbacks are empty because the outcome of the disconnect is not checked, only
            // that the next test starts without a connected reader.
            Terminal.getInstance().disconnectReader(new Callback() {
                @Override
                public void onSuccess() { }

                @Override
                public void onFailure(TerminalException e) { }
            });
            // Idling the main looper lets the disconnect's callbacks run before the next test
            // begins.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void stripeBluetoothReaderTakesAmountAndTipAndPrintsTheReceipt() {
        StandInPrinter printer = start();
        pay(false, "12.50", "1.50", STRIPE_BLUETOOTH);
        approved("Payment Approved");
        // 12.50 plus a 1.50 tip gives 14.00, captured as 1400 pence; the receipt check below looks
        // for that total with the card brand and last four digits.
        assertCaptured(1400);
        await(() -> printer.jobs().size() == 1);
        String receipt = StandInPrinter.text(printer.jobs().get(0));
        assertTrue(receipt, receipt.contains("visa") && receipt.contains("4242") && receipt.contains("14.00"));
    }

    @Test
    public void tapToPayReaderPays() {
        start();
        pay(true, "8.00", "", STRIPE_BLUETOOTH);
        approved("Payment Approved");
        assertCaptured(800);
        assertEquals("tmr_sim_localmobile", Store.str(intent(), "s_terminal_id"));
    }

    @Test
    public void usbReaderPaysAndTheDrawerDisconnectsIt() {
        start();
        // Turning on the USB switch before paying makes the Stripe Bluetooth row connect the USB
        // reader, whose terminal id is checked below.
        click(home, R.id.switchIsUsb);
        pay(false, "9.00", "", STRIPE_BLUETOOTH);
        approved("Payment Approved");
        assertCaptured(900);
        assertEquals("tmr_sim_usb", Store.str(intent(), "s_terminal_id"));
        // The drawer's disconnect entry; after idling, a toast must report the disconnect and the
        // terminal must hold no connected reader.
        click(home, R.id.flDisconnectReader);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.reader_disconnected), ShadowToast.getTextOfLatestToast());
        assertNull(Terminal.getInstance().getConnectedReader());
    }

    @Test
    public void handoffReaderPays() {
        start();
        pay(false, "20.00", "", HANDOFF);
        approved("Payment Approved");
        assertCaptured(2000);
        assertEquals("tmr_sim_handoff", Store.str(intent(), "s_terminal_id"));
    }

    @Test
    public void payworksReaderPaysWithTheConnectedBusinessesApplicationFee() {
        StandInPrinter printer = start();
        pay(false, "12.50", "", PAYWORKS);
        // The terminal's screen, not the home screen that sign-in started.
        await(() -> shadowOf(home).peekNextStartedActivityForResult() != null && MposTransactionActivity.class.getName()
                .equals(shadowOf(home).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        // The app starts the terminal's activity for a result. The test builds that activity
        // itself from the same intent and hands its result code and intent back to home, which
        // completes the transaction.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        MposTransactionActivity terminal = Robolectric.buildActivity(MposTransactionActivity.class, started.intent).setup().get();
        shadowOf(home).receiveResult(started.intent, shadowOf(terminal).getResultCode(), shadowOf(terminal).getResultIntent());
        // 1.5% of £12.50 plus £0.05, from the business's connect commission.
        assertEquals("0.24", MposUi.getInitializedInstance().getTransaction().getApplicationFee().setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        // The fee check above works as 0.1875 + 0.05 = 0.2375, rounded HALF_UP to 0.24. This
        // reader's outcome dialog is titled Transaction Completed, and its receipt spells the
        // brand in capitals.
        approved("Transaction Completed");
        await(() -> printer.jobs().size() == 1);
        String receipt = StandInPrinter.text(printer.jobs().get(0));
        assertTrue(receipt, receipt.contains("VISA") && receipt.contains("4242") && receipt.contains("12.50"));
    }

    @Test
    public void emptyAmountIsRefusedAndZeroIsRefusedByTheServer() {
        start();
        CardReaderPaymentFragment screen = openCardReader(false);
        // With the amount field empty, Pay sets an error on the field and no chooser is needed.
        screen.requireView().findViewById(R.id.btnPay).performClick();
        assertEquals("Please enter amount", ((EditText) screen.requireView().findViewById(R.id.etAmount)).getError());
        // A zero amount passes the field check and reaches the reader dialog. Its refusal is shown
        // as Payment Failed, and no payment intent is stored.
        pay(screen, "0", "", STRIPE_BLUETOOTH);
        TextView message = dialogView(screen, "card_reader").findViewById(R.id.tvMessage);
        await(() -> message.getText().toString().startsWith("Payment Failed"));
        assertTrue(server.store.all("payment_intents").isEmpty());
    }

    @Test
    public void closingTheReaderChooserReturnsToTheTypeList() {
        // Signs in without the network printer, since nothing is paid here.
        home = signIn(HomeActivity.class);
        CardReaderPaymentFragment screen = openCardReader(false);
        ((EditText) screen.requireView().findViewById(R.id.etAmount)).setText("5.00");
        screen.requireView().findViewById(R.id.btnPay).performClick();
        // The close icon on the reader chooser must bring back the payment type list.
        dialogView(screen, "card_readers").findViewById(R.id.ivClose).performClick();
        await(() -> shown(home) instanceof PaymentTypeSelection);
    }

    @Test
    public void declinedCardShowsTheFailure() {
        start();
        // Stripe's test amounts ending in 05 are declined.
        pay(false, "10.05", "", STRIPE_BLUETOOTH);
        await(() -> shows(home, "Transaction was declined, aborted, or failed"));
        // A declined intent stays in requires_payment_method and carries last_payment_error.
        assertEquals("requires_payment_method", Store.str(intent(), "status"));
        assertTrue(intent().has("last_payment_error"));
    }

    @Test
    public void aLoneDecimalPointInTheAmountKeepsTheFieldFormatting() {
        home = signIn(HomeActivity.class);
        EditText amount = openCardReader(false).requireView().findViewById(R.id.etAmount);
        // The field reformats on every change: a lone "." becomes 0.00, and the digits 1250 are
        // read as pence and shown as 12.50.
        amount.setText(".");
        assertEquals("0.00", amount.getText().toString());
        amount.setText("1250");
        assertEquals("12.50", amount.getText().toString());
    }

    @Test
    public void internetReaderAsksForLocationThenOpensItsOwnDialog() {
        start();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CardReaderPaymentFragment screen = openCardReader(false);
        // With location denied, the internet reader's row asks for permission before any reader
        // dialog is added.
        pay(screen, "20.00", "", HANDOFF);
        assertNull(screen.getChildFragmentManager().findFragmentByTag("card_reader"));
        // The grant goes into the application before the prompt is answered, so the app's
        // permission state matches the granted result it is handed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answerLocation(PackageManager.PERMISSION_GRANTED);
        dialogView(screen, "card_reader");
        assertTrue(screen.getChildFragmentManager().findFragmentByTag("card_reader") instanceof StripeInternetCardReaderPaymentFragment);
        approved("Payment Approved");
        assertCaptured(2000);
    }

    @Test
    public void failedReadOfThePaidIntentClosesTheSpinnerAndSaysWhy() {
        start();
        synchronized (server.store) {
            // Both stored public keys are replaced, so reading back the paid intent fails with the
            // server's invalid key message. The payment itself is still captured at 1250 pence,
            // and no dialog may be left showing.
            server.store.find("businesses", 1).addProperty("connect_stripe_public_key", "pk_test_rotated");
            server.store.find("businesses", 1).addProperty("stripe_public_key_test", "pk_test_rotated");
        }
        pay(false, "12.50", "", STRIPE_BLUETOOTH);
        await(() -> shows(home, "Invalid API Key provided: pk_test_***"));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertCaptured(1250);
    }

    @Test
    public void readerWithoutConnectivityLeavesTheScreenStanding() {
        synchronized (server.store) {
            // The Payworks reader's connectivity is set to JSON null before sign-in. Paying with
            // it must leave the card-reader screen shown and resumed.
            server.store.find("businesses", 1).getAsJsonArray("card_readers").get(PAYWORKS).getAsJsonObject().add("connectivity", JsonNull.INSTANCE);
        }
        start();
        CardReaderPaymentFragment screen = openCardReader(false);
        pay(screen, "12.50", "", PAYWORKS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) == screen && screen.isResumed());
    }

    @Test
    public void screenTurningWhileTheHandoffReaderConnectsKeepsTheAppRunning() {
        start();
        CardReaderPaymentFragment screen = openCardReader(false);
        pay(screen, "6.00", "", HANDOFF);
        TextView message = dialogView(screen, "card_reader").findViewById(R.id.tvMessage);
        await(() -> message.getText().toString().startsWith("Connecting to terminal"));
        // Recreating the activity while the handoff reader is connecting replaces the dialog. The
        // test only requires that the connection still completes.
        home.recreate();
        // The reader that the dialog before the turn asked for connects after that dialog has gone.
        await(() -> Terminal.getInstance().getConnectedReader() != null);
    }

    @Test
    public void handoffDeclineClosesTheReaderDialog() {
        start();
        CardReaderPaymentFragment screen = openCardReader(false);
        pay(screen, "10.05", "", HANDOFF);
        await(() -> shows(home, "Transaction was declined, aborted, or failed"));
        // After a handoff decline, the reader dialog fragment must be removed from the screen's
        // child fragment manager.
        await(() -> screen.getChildFragmentManager().findFragmentByTag("card_reader") == null);
    }

    @Test
    public void handoffIntentRefusedShowsTheFailure() {
        start();
        CardReaderPaymentFragment screen = openCardReader(false);
        // A zero amount on the handoff reader must end in Payment Failed with the cancel button
        // visible.
        pay(screen, "0", "", HANDOFF);
        View dialog = dialogView(screen, "card_reader");
        await(() -> ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString().startsWith("Payment Failed")
                && visible(dialog.findViewById(R.id.btnCancel)));
    }

    // ---- steps ----

    /** Answers the app's location permission prompt. */
    private void answerLocation(int result) {
        // Waits for the app to request a permission. The answer is a single result, so it fits a
        // request for one permission.
        await(() -> shadowOf(home).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Calls the activity's callback directly with the request's own code and permissions, as
        // the system would after the prompt.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StandInPrinter start() {
        home = signIn(HomeActivity.class);
        return useNetworkPrinter();
    }

    /** Payment theme 1 from the drawer, then the card reader or tap to pay. */
    private CardReaderPaymentFragment openCardReader(boolean tapToPay) {
        // The theme 1 option makes the payment entry list the card reader and tap-to-pay choices
        // opened here.
        click(home, R.id.rbTheme1);
        PaymentEntryTest.choose(home, home.getString(tapToPay ? R.string.tap_to_pay : R.string.card_reader));
        // Requires the fragment's view as well as the fragment, because callers read fields from
        // requireView at once.
        await(() -> shown(home) instanceof CardReaderPaymentFragment && shown(home).getView() != null);
        return (CardReaderPaymentFragment) shown(home);
    }

    private void pay(boolean tapToPay, String amount, String tip, int reader) {
        // Opens a fresh card-reader screen and pays on it.
        pay(openCardReader(tapToPay), amount, tip, reader);
    }

    /** Types the amount and tip, pays, and picks the business's reader in that row. */
    private void pay(CardReaderPaymentFragment screen, String amount, String tip, int reader) {
        ((EditText) screen.requireView().findViewById(R.id.etAmount)).setText(amount);
        ((EditText) screen.requireView().findViewById(R.id.etTip)).setText(tip);
        // Pay opens the reader chooser as a child dialog tagged card_readers.
        screen.requireView().findViewById(R.id.btnPay).performClick();
        RecyclerView readers = dialogView(screen, "card_readers").findViewById(R.id.rvCardReaders);
        // Measures and lays out the list on every poll, because findViewHolderForAdapterPosition
        // returns null for rows that have not been laid out. The width is exact at 800 and the
        // height at most 2000.
        await(() -> {
            readers.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            readers.layout(0, 0, 800, 2000);
            return readers.findViewHolderForAdapterPosition(reader) != null;
        });
        // Clicks the row at the given position, which starts that reader's payment.
        readers.findViewHolderForAdapterPosition(reader).itemView.performClick();
    }

    /**
     * Waits for a child fragment of the screen with this tag and its view. The tags used are
     * card_readers for the chooser, card_reader for the reader dialog and show_confirm for the
     * outcome.
     */
    private View dialogView(Fragment screen, String tag) {
        await(() -> screen.getChildFragmentManager().findFragmentByTag(tag) != null
                && screen.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return screen.getChildFragmentManager().findFragmentByTag(tag).requireView();
    }

    /** The outcome dialog with this title; its button closes it and the receipt is printed. */
    private void approved(String title) {
        // Reads the shown fragment at call time, so the outcome dialog is looked up under
        // whichever screen is in front then.
        Fragment screen = shown(home);
        View dialog = dialogView(screen, "show_confirm");
        assertTrue(((DialogFragment) screen.getChildFragmentManager().findFragmentByTag("show_confirm")) instanceof AnimatedConfirmationDialogFragmentNew);
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        // Okay closes the dialog; idling runs the close and whatever the app does after it.
        dialog.findViewById(R.id.btnOkay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject intent() {
        // Fails unless the store holds exactly one payment intent, so each test may create only
        // one.
        List<JsonObject> intents = server.store.all("payment_intents");
        assertEquals(1, intents.size());
        return intents.get(0);
    }

    /**
     * Checks that the single intent succeeded, that amount_received equals the pence given, and
     * that its first charge was captured.
     */
    private void assertCaptured(long pence) {
        JsonObject pi = intent();
        assertEquals("succeeded", Store.str(pi, "status"));
        assertEquals(pence, pi.get("amount_received").getAsLong());
        assertTrue(pi.getAsJsonObject("charges").getAsJsonArray("data").get(0).getAsJsonObject().get("captured").getAsBoolean());
    }

    /** Whether a text view in the activity's window shows this text (e.g. a snack bar). */
    private static boolean shows(Activity activity, String text) {
        // Searches from the window's decor view, so text outside the current fragment, such as a
        // snack bar, is found too.
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        // Depth-first search that needs the whole text to match exactly and returns on the first
        // match; views that are neither TextView nor ViewGroup never match.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
