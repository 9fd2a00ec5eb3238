/*
 * Drives the Banking area through the UI. It opens Banking from the drawer, waits for the two
 * issuing cards to load, opens one card's screen, and then exercises card details, balance,
 * transaction paging, spending limits, freezing, funding instructions, the PIN page and disputes.
 * Results are checked in the server's store, read under its lock, and in the views. Rows are
 * reached by adapter position once the looper has run layout. Dialogs are found as the latest one
 * shown, so each click that opens a dialog must come before the next lookup.
 */
package com.alrovik.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.fragments.IssuingCardsFragment;
import com.alrovik.partner1.activities.DisputeIssuing;
import com.alrovik.partner1.activities.IssuingCardListActivity;
import com.alrovik.partner1.activities.IssuingCardTransactionListActivity;
import com.alrovik.partner1.activities.WebViewActivityCommon;
import com.alrovik.partner1.fragments.ViewIssuingTransaction;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Banking from the drawer: the business's issuing cards, a card's screen and its actions,
 * transactions and disputes.
 */
public class BankingTest extends AppTestBase {

    /** Signs in, opens Banking and the card at the index in the list. */
    private IssuingCardListActivity openCard(int index) {
        // Every card test starts signed in on HomeActivity; the card screen is started from there.
        HomeActivity home = signIn(HomeActivity.class);
        home.findViewById(R.id.flBankingService).performClick();
        // Waits until Banking is the visible fragment and its list holds both cards, so the row
        // lookup below finds a laid-out row.
        await(() -> shown(home) instanceof IssuingCardsFragment && rows(home.findViewById(R.id.rvCards)) == 2);
        row(home.findViewById(R.id.rvCards), index).performClick();
        IssuingCardListActivity card = next(home, IssuingCardListActivity.class);
        // Waits until the card's transactions have loaded before handing the screen back.
        await(() -> rows(card.findViewById(R.id.rv_transaction_list)) > 0);
        return card;
    }

    /**
     * Returns 0 while no adapter is attached, so awaits can poll before the data arrives.
     */
    private static int rows(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * Idles the main looper for 100 ms so pending layout runs first.
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and .itemView
     * would then throw.
     */
    private static View row(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns a deep copy taken under the store's lock, so assertions work on a snapshot while the
     * server keeps answering the app. Store id 1 is the first card in the list.
     */
    private JsonObject card(int id) {
        synchronized (server.store) {
            return server.store.find("issuing_cards", id).deepCopy();
        }
    }

    /**
     * Returns whichever dialog was shown most recently. Tests keep earlier dialogs, such as the
     * manage or limits dialogs, in locals before opening the next one.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the dispute screen from the first card's first transaction. */
    private DisputeIssuing openDispute() {
        // The transaction sheet is tagged "edit_description", and its view exists only after it is
        // created. The awaits below wait for both before clicking Dispute.
        IssuingCardListActivity card = openCard(0);
        row(card.findViewById(R.id.rv_transaction_list), 0).performClick();
        await(() -> card.getSupportFragmentManager().findFragmentByTag("edit_description") != null
                && card.getSupportFragmentManager().findFragmentByTag("edit_description").getView() != null);
        card.getSupportFragmentManager().findFragmentByTag("edit_description").getView().findViewById(R.id.cardDispute).performClick();
        return next(card, DisputeIssuing.class);
    }

    /** Opens a date field's picker and keeps the date it offers. */
    private static void pickDate(View field) {
        // The click opens a date picker shown as an AlertDialog. Pressing its positive button
        // keeps the date it offers, and idling lets the chosen date reach the field.
        field.performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bankingListsTheCardsAndACardShowsItsTransactionsAndBalance() {
        // The first card shows its holder's name, its number masked down to the last four digits,
        // and three transactions.
        IssuingCardListActivity card = openCard(0);
        assertEquals("Priya Shah", ((TextView) card.findViewById(R.id.tvCardName)).getText().toString());
        assertEquals("XXXX-4242", ((TextView) card.findViewById(R.id.tvCardNumber)).getText().toString());
        assertEquals(3, rows(card.findViewById(R.id.rv_transaction_list)));
        // Virtual card: card detail, manage, balance.
        row(card.findViewById(R.id.rvOptionsCard), 2).performClick();
        // The balance is loaded after the click, so the test waits for the text rather than
        // reading it at once.
        TextView balance = card.findViewById(R.id.txtAvaialbleBalanceValue);
        await(() -> balance.getText().toString().equals("£2450.75"));
        // Card details reveal the full number.
        row(card.findViewById(R.id.rvOptionsCard), 0).performClick();
        // The details dialog is also looked up anew on each poll, because it appears only after
        // the card's full number arrives.
        await(() -> dialog().findViewById(R.id.txtCardNumber) != null
                && ((TextView) dialog().findViewById(R.id.txtCardNumber)).getText().toString().equals("4000009990004242"));
    }

    /**
     * Opening View All shows ten transactions. Scrolling to the last loaded row, position 9, must
     * load the next page and bring the total to 12.
     */
    @Test
    public void viewAllPagesThroughTheCardsTransactions() {
        IssuingCardListActivity card = openCard(0);
        card.findViewById(R.id.txtViewAll).performClick();
        IssuingCardTransactionListActivity all = next(card, IssuingCardTransactionListActivity.class);
        RecyclerView list = all.findViewById(R.id.rv_transaction_list);
        await(() -> rows(list) == 10);
        list.scrollToPosition(9);
        await(() -> rows(list) == 12);
    }

    @Test
    public void addingAndRemovingASpendingLimitChangesTheCardOnTheServer() {
        // Row 1 of the options opens the manage dialog. Spending limit opens the limits dialog,
        // and float_add opens the form for a new limit.
        IssuingCardListActivity card = openCard(0);
        row(card.findViewById(R.id.rvOptionsCard), 1).performClick();
        dialog().findViewById(R.id.constSpendingLimit).performClick();
        Dialog limits = dialog();
        limits.findViewById(R.id.float_add).performClick();
        Spinner interval = limits.findViewById(R.id.spinnerBene);
        // Position 3 of the interval spinner is sent as "weekly", as the assertion below checks.
        // The 100 ms idle lets the selection callback run before Confirm is pressed.
        interval.setSelection(3);
        ((EditText) limits.findViewById(R.id.etAmount)).setText("7500");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        limits.findViewById(R.id.btnConfirm).performClick();
        // The card had one limit before this, so a second entry in the server's list marks the add
        // as done. The amount reaches the server unchanged, as 7500.
        await(() -> card(1).getAsJsonObject("spending_controls").getAsJsonArray("spending_limits").size() == 2);
        JsonObject added = card(1).getAsJsonObject("spending_controls").getAsJsonArray("spending_limits").get(1).getAsJsonObject();
        assertEquals(7500, added.get("amount").getAsInt());
        assertEquals("weekly", added.get("interval").getAsString());

        // Deleting row 0 goes through a confirmation dialog and removes the limit that was there
        // before, so the weekly limit is the one left.
        RecyclerView rvLimit = limits.findViewById(R.id.rvLimit);
        await(() -> rows(rvLimit) == 2);
        row(rvLimit, 0).findViewById(R.id.imgMore).performClick();
        dialog().findViewById(R.id.tvConfirm).performClick();
        await(() -> card(1).getAsJsonObject("spending_controls").getAsJsonArray("spending_limits").size() == 1);
        assertEquals("weekly", card(1).getAsJsonObject("spending_controls").getAsJsonArray("spending_limits")
                .get(0).getAsJsonObject().get("interval").getAsString());
    }

    /**
     * Freezing goes through a confirmation dialog and sets the server's status to "inactive", and
     * the manage dialog's label then reads "Inactive". Clicking again, with no confirmation
     * pressed, must set the status back to "active".
     */
    @Test
    public void freezeThenUnfreezeChangesTheCardsStatus() {
        IssuingCardListActivity card = openCard(0);
        row(card.findViewById(R.id.rvOptionsCard), 1).performClick();
        Dialog manage = dialog();
        manage.findViewById(R.id.constFreezeCard).performClick();
        dialog().findViewById(R.id.tvConfirm).performClick();
        await(() -> card(1).get("status").getAsString().equals("inactive"));
        TextView label = manage.findViewById(R.id.txtFreezeCard);
        await(() -> label.getText().toString().equals("Inactive"));
        manage.findViewById(R.id.constFreezeCard).performClick();
        await(() -> card(1).get("status").getAsString().equals("active"));
    }

    /**
     * The bank note opens a dialog that shows the funding account's number and sort code as the
     * server returns them.
     */
    @Test
    public void fundingInstructionsShowTheBusinessAccount() {
        IssuingCardListActivity card = openCard(0);
        card.findViewById(R.id.tvNoteBank).performClick();
        await(() -> dialog() != null && dialog().findViewById(R.id.txtAccountNumberValue) != null);
        assertEquals("00012345", ((TextView) dialog().findViewById(R.id.txtAccountNumberValue)).getText().toString());
        assertEquals("108800", ((TextView) dialog().findViewById(R.id.txtSortCodeValue)).getText().toString());
    }

    /**
     * On the second card, the first option opens the PIN page in a WebView. The URL is the API
     * base with issuing-pin and the card and account ids as query parameters, ending in "&".
     */
    @Test
    public void thePhysicalCardOpensThePinPage() {
        IssuingCardListActivity card = openCard(1);
        row(card.findViewById(R.id.rvOptionsCard), 0).performClick();
        WebViewActivityCommon page = next(card, WebViewActivityCommon.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webViewCommon)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "issuing-pin?card_id=ic_standin0002&account_id=acct_standin0001&", url);
    }

    /**
     * Files a duplicate-charge dispute with a card statement as the proof of the original charge.
     * The server must store the transaction id, the reason "duplicate", the explanation, and a
     * card_statement evidence file of 4 bytes, the size of the temporary file written below.
     */
    @Test
    public void aDisputeFiledFromATransactionIsStoredWithItsEvidence() throws Exception {
        IssuingCardListActivity card = openCard(0);
        row(card.findViewById(R.id.rv_transaction_list), 0).performClick();
        await(() -> card.getSupportFragmentManager().findFragmentByTag("edit_description") instanceof ViewIssuingTransaction);
        ViewIssuingTransaction sheet = (ViewIssuingTransaction) card.getSupportFragmentManager().findFragmentByTag("edit_description");
        await(() -> sheet.getView() != null);
        sheet.getView().findViewById(R.id.cardDispute).performClick();
        DisputeIssuing dispute = next(card, DisputeIssuing.class);
        row(dispute.findViewById(R.id.rvDisputeSelection), 2).performClick(); // duplicate charge
        ((Spinner) dispute.findViewById(R.id.spinnerProofOfOriginal)).setSelection(4); // card statement
        shadowOf(Looper.getMainLooper()).idle();

        File receipt = File.createTempFile("receipt", ".jpg");
        Files.write(receipt.toPath(), new byte[]{1, 2, 3, 4});
        // The image picker is pointed at the temporary file through this property. The property is
        // cleared in finally so no later pick receives it, even when the await fails.
        System.setProperty("imagepicker.file", receipt.getPath());
        try {
            dispute.findViewById(R.id.cardUploadFileDuplicateCharge).performClick();
            await(() -> ((TextView) dispute.findViewById(R.id.tvUploadFileDuplicateCharge)).getText().toString().equals(receipt.getName()));
        } finally {
            System.clearProperty("imagepicker.file");
        }
        ((EditText) dispute.findViewById(R.id.etExplanation)).setText("I did not make this purchase");
        dispute.findViewById(R.id.txtSave).performClick();
        // The screen finishes only after a successful save, so once it is finishing the dispute is
        // already in the store.
        await(dispute::isFinishing);
        JsonObject stored;
        synchronized (server.store) {
            stored = server.store.all("issuing_disputes").get(0);
        }
        assertEquals("ipi_0001", stored.get("txn_id").getAsString());
        assertEquals("duplicate", stored.get("reason").getAsString());
        assertEquals("I did not make this purchase", stored.get("explanation").getAsString());
        assertEquals(4, stored.getAsJsonObject("evidence_files").getAsJsonObject("card_statement").get("size").getAsInt());
    }

    /**
     * Choosing "not received" (row 1) shows its extra section. Saving without an expected date
     * must stop at a toast and send nothing.
     */
    @Test
    public void aNotReceivedDisputeWithoutTheExpectedDateIsRefused() {
        IssuingCardListActivity card = openCard(0);
        row(card.findViewById(R.id.rv_transaction_list), 0).performClick();
        await(() -> card.getSupportFragmentManager().findFragmentByTag("edit_description") != null
                && card.getSupportFragmentManager().findFragmentByTag("edit_description").getView() != null);
        card.getSupportFragmentManager().findFragmentByTag("edit_description").getView().findViewById(R.id.cardDispute).performClick();
        DisputeIssuing dispute = next(card, DisputeIssuing.class);
        row(dispute.findViewById(R.id.rvDisputeSelection), 1).performClick();
        assertTrue(visible(dispute.findViewById(R.id.constNotReceived)));
        ((EditText) dispute.findViewById(R.id.etDescription)).setText("Boxes of napkins");
        ((EditText) dispute.findViewById(R.id.etExplanation)).setText("Never delivered");
        dispute.findViewById(R.id.txtSave).performClick();
        assertEquals("Please enter Expected date", ShadowToast.getTextOfLatestToast());
        // Idling 300 ms gives any posted work time to run, so an empty store really means nothing
        // was filed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        synchronized (server.store) {
            assertTrue(server.store.all("issuing_disputes").isEmpty());
        }
    }

    /**
     * For a previously cancelled dispute (row 4), the return status chosen in its list is sent as
     * its key. Row 1 must arrive as "merchant_rejected". Each required date is filled through
     * pickDate before saving.
     */
    @Test
    public void aPreviouslyCancelledDisputeSendsTheReturnStatusChosenInItsList() {
        DisputeIssuing dispute = openDispute();
        row(dispute.findViewById(R.id.rvDisputeSelection), 4).performClick(); // previously cancelled
        ((EditText) dispute.findViewById(R.id.etProductDescription)).setText("Boxes of napkins");
        pickDate(dispute.findViewById(R.id.llExpectedDate));
        row(dispute.findViewById(R.id.rvPreviousCancelledReturnStatus), 1).performClick(); // rejected
        pickDate(dispute.findViewById(R.id.llAttemptedReturnDate));
        pickDate(dispute.findViewById(R.id.llCancellationDate));
        ((EditText) dispute.findViewById(R.id.etCancellation)).setText("Order cancelled by phone");
        ((EditText) dispute.findViewById(R.id.etExplanation)).setText("The merchant refused the return");
        dispute.findViewById(R.id.txtSave).performClick();
        await(dispute::isFinishing);
        synchronized (server.store) {
            assertEquals("merchant_rejected", server.store.all("issuing_disputes").get(0).get("return_status").getAsString());
        }
    }

    /**
     * With the check image proof (spinner position 2), the 3-byte upload must be stored under
     * check_image, not under card_statement as in the test above.
     */
    @Test
    public void aCheckImageIsFiledUnderTheCheckImageEvidence() throws Exception {
        DisputeIssuing dispute = openDispute();
        row(dispute.findViewById(R.id.rvDisputeSelection), 2).performClick(); // duplicate charge
        ((Spinner) dispute.findViewById(R.id.spinnerProofOfOriginal)).setSelection(2); // check image
        shadowOf(Looper.getMainLooper()).idle();
        File check = File.createTempFile("check", ".jpg");
        Files.write(check.toPath(), new byte[]{1, 2, 3});
        System.setProperty("imagepicker.file", check.getPath());
        try {
            dispute.findViewById(R.id.cardUploadFileDuplicateCharge).performClick();
            await(() -> ((TextView) dispute.findViewById(R.id.tvUploadFileDuplicateCharge)).getText().toString().equals(check.getName()));
        } finally {
            System.clearProperty("imagepicker.file");
        }
        ((EditText) dispute.findViewById(R.id.etExplanation)).setText("Charged twice for one order");
        dispute.findViewById(R.id.txtSave).performClick();
        await(dispute::isFinishing);
        synchronized (server.store) {
            assertEquals(3, server.store.all("issuing_disputes").get(0).getAsJsonObject("evidence_files")
                    .getAsJsonObject("check_image").get("size").getAsInt());
        }
    }
}
