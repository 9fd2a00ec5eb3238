/*
 * Drives the merchant transactions screen through its views and checks each outcome in the
 * server's store. openTransactions() signs in and opens the screen, returning only once the list
 * has day groups. row() finds a card or PayPal transaction by id among those groups, and refund()
 * steps through the amount and password dialogs, found by tag. The tests cover listing by date
 * range and printing, refused and partial refunds, archiving and unarchiving, permissions by role,
 * the range picker's minimum date and set equality of records.
 */
package com.alrovik.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.activities.LoginActivity;
import com.alrovik.partner.fragments.DateRangePickerDialogFragment;
import com.alrovik.partner.fragments.MerchantPaymentTransactionsFragment;
import com.alrovik.partner.models.MerchantCardTransaction;
import com.alrovik.partner.models.MerchantPaypalTransaction;
import com.alrovik.partner.models.MerchantTransaction;
import com.alrovik.partner.storageutils.MyPreferences;
import com.alrovik.partner.utils.Constants;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashSet;

import printer.StandInPrinter;
import server.Store;

public class MerchantTransactionsTest extends AppTestBase {

    /**
     * Both waits matter: row() finds nothing until the shown fragment is the transactions one and
     * its adapter has at least one day group.
     */
    private HomeActivity openTransactions(String email, String password) {
        LoginActivity login = launchToLogin();
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        HomeActivity home = next(login, HomeActivity.class);
        click(home, R.id.flMerchantOverview);
        await(() -> shown(home) instanceof MerchantPaymentTransactionsFragment && groups(home) > 0);
        return home;
    }

    private static ExpandableListView list(HomeActivity home) {
        return home.findViewById(R.id.rvTransactions);
    }

    private static int groups(HomeActivity home) {
        return list(home).getExpandableListAdapter().getGroupCount();
    }

    /** The row of a transaction as the list shows it once its day is expanded; null when absent. */
    private static View row(HomeActivity home, String id) {
        ExpandableListView list = list(home);
        for (int g = 0; g < groups(home); g++) {
            // Each group is expanded as it is searched, so every group up to the match, or all of
            // them when none matches, is left expanded.
            list.expandGroup(g);
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                Object t = list.getExpandableListAdapter().getChild(g, c);
                // Only card and PayPal records can match, by their id field; && binds tighter than
                // ||, so each instanceof guards its own cast.
                if (t instanceof MerchantCardTransaction && id.equals(((MerchantCardTransaction) t).id)
                        || t instanceof MerchantPaypalTransaction && id.equals(((MerchantPaypalTransaction) t).id))
                    return list.getExpandableListAdapter().getChildView(g, c, false, null, list);
            }
        }
        // Null means no group holds the id, which the archive tests wait for after a row leaves
        // the list.
        return null;
    }

    private JsonObject card(String id) {
        // The read holds the store's lock, and the deep copy means later store changes do not
        // alter the returned object.
        synchronized (server.store) {
            return server.store.find("card_transactions", id).deepCopy();
        }
    }

    private JsonObject paypal(String id) {
        synchronized (server.store) {
            return server.store.find("paypal_transactions", id).deepCopy();
        }
    }

    private static DialogFragment dialog(HomeActivity home, String tag) {
        // The dialog is looked up by the tag it was shown with; pending fragment transactions are
        // run before the fragment is returned for getView().
        await(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
        home.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Taps the row's refund button, enters the amount in the enter_amount dialog and the password
     * in the password dialog. It does not wait for the outcome, so callers await the toast or the
     * store.
     */
    private static void refund(HomeActivity home, String id, String amount, String password) {
        row(home, id).findViewById(R.id.btnRefund).performClick();
        View amountDialog = dialog(home, "enter_amount").getView();
        ((EditText) amountDialog.findViewById(R.id.etAmount)).setText(amount);
        amountDialog.findViewById(R.id.btnConfirm).performClick();
        View passwordDialog = dialog(home, "password").getView();
        ((EditText) passwordDialog.findViewById(R.id.etPassword)).setText(password);
        passwordDialog.findViewById(R.id.btnConfirm).performClick();
    }

    @Test
    public void listsTheSeedByDayForAChosenRangeAndPrints() {
        StandInPrinter printer = useNetworkPrinter();
        HomeActivity home = openTransactions("admin@example.com", "admin123");
        // With no date change the seed fills two day groups; a from-date a week back widens the
        // list to five.
        assertEquals(2, groups(home));
        click(home, R.id.llFromDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate weekAgo = LocalDate.now().minusDays(7);
        // DatePicker months count from 0, so March, month value 3, is passed as 2.
        picker.updateDate(weekAgo.getYear(), weekAgo.getMonthValue() - 1, weekAgo.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> groups(home) == 5);

        row(home, "ch_1001").findViewById(R.id.btnPrint).performClick();
        await(() -> printer.jobs().size() == 1);
        // The printed job for ch_1001 carries its amount, 32.40.
        assertTrue(StandInPrinter.text(printer.jobs().get(0)).contains("32.40"));
    }

    @Test
    public void refundsAreRefusedWithTheServersMessageAndAPartialOneIsStored() {
        HomeActivity home = openTransactions("admin@example.com", "admin123");
        // A wrong password is refused first, then an amount above what is left; neither changes
        // refunded_amount.
        refund(home, "ch_1001", "10.00", "wrong");
        await(() -> "The password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        refund(home, "ch_1001", "40.00", "admin123");
        await(() -> "The refund amount is more than the 32.40 left to refund.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Store.num(card("ch_1001"), "refunded_amount"), 0);

        refund(home, "ch_1001", "10.00", "admin123");
        // refunded_amount is in minor units: the 10.00 refund is stored as 1000.
        await(() -> Store.num(card("ch_1001"), "refunded_amount") == 1000);
        await(() -> "Transaction refunded successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The refund appears as its own row, typed refund, with the id re_ plus the charge id plus
        // _1.
        await(() -> row(home, "re_ch_1001_1") != null);
        assertEquals("refund", ((TextView) row(home, "re_ch_1001_1").findViewById(R.id.tvType)).getText().toString());
    }

    @Test
    public void archivingTwoAndUnarchivingOneIsStoredAndListed() {
        HomeActivity home = openTransactions("admin@example.com", "admin123");
        // Tapping this enters selection mode, in which tapping a row's main layout selects that
        // row.
        click(home, R.id.tvSelectTransactions);
        row(home, "ch_1001").findViewById(R.id.llMainLayout).performClick();
        row(home, "ch_1002").findViewById(R.id.llMainLayout).performClick();
        click(home, R.id.btnArchive);
        // Archiving sets archived to "true" on both records, and the first row then leaves the
        // active list.
        await(() -> "true".equals(Store.str(card("ch_1001"), "archived")) && "true".equals(Store.str(card("ch_1002"), "archived")));
        await(() -> row(home, "ch_1001") == null);

        // Opens the archived list, whose title starts with Archived; there the same archive button
        // unarchives the selected rows.
        home.open(MerchantPaymentTransactionsFragment.getInstance(true, false));
        await(() -> shown(home) instanceof MerchantPaymentTransactionsFragment && ((TextView) home.findViewById(R.id.tvTitle)).getText().toString().startsWith("Archived") && groups(home) > 0);
        click(home, R.id.tvSelectTransactions);
        row(home, "ch_1002").findViewById(R.id.llMainLayout).performClick();
        click(home, R.id.btnArchive);
        await(() -> "false".equals(Store.str(card("ch_1002"), "archived")));
        // Only the selected record is unarchived; ch_1001 stays archived.
        assertEquals("true", Store.str(card("ch_1001"), "archived"));
    }

    @Test
    public void aSupervisorWithoutThosePermissionsGetsNoSelectOrRefund() {
        HomeActivity home = openTransactions("supervisor@example.com", "super123");
        // The supervisor account sees neither the selection control nor the refund button.
        assertFalse(visible(home.findViewById(R.id.tvSelectTransactions)));
        assertFalse(visible(row(home, "ch_1001").findViewById(R.id.btnRefund)));
    }

    @Test
    public void archivingAfterADateChangeSendsOnlyTheRowsChosenSince() {
        HomeActivity home = openTransactions("admin@example.com", "admin123");
        click(home, R.id.tvSelectTransactions);
        // pp_2001 is selected before the date change and ch_1002 after it; only ch_1002 is
        // archived, so the earlier selection is not sent.
        row(home, "pp_2001").findViewById(R.id.llMainLayout).performClick();
        click(home, R.id.llFromDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate weekAgo = LocalDate.now().minusDays(7);
        picker.updateDate(weekAgo.getYear(), weekAgo.getMonthValue() - 1, weekAgo.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> row(home, "ch_1005") != null);
        row(home, "ch_1002").findViewById(R.id.llMainLayout).performClick();
        click(home, R.id.btnArchive);
        await(() -> row(home, "ch_1002") == null);
        assertEquals("true", Store.str(card("ch_1002"), "archived"));
        assertEquals("false", Store.str(paypal("pp_2001"), "archived"));
    }

    @Test
    public void cancelledSelectionLeavesNoRowChecked() {
        HomeActivity home = openTransactions("admin@example.com", "admin123");
        click(home, R.id.tvSelectTransactions);
        row(home, "ch_1001").findViewById(R.id.llMainLayout).performClick();
        // Cancel leaves selection mode; entering it again must show ch_1001 unchecked.
        click(home, R.id.btnCancel);
        click(home, R.id.tvSelectTransactions);
        assertFalse(((RadioButton) row(home, "ch_1001").findViewById(R.id.rbChecked)).isChecked());
    }

    @Test
    public void aRowCanBeCheckedAfterAnUnarchiveShortensTheList() {
        // Both records are archived in the store before sign-in, so the archived list opens with
        // them.
        synchronized (server.store) {
            server.store.find("card_transactions", "ch_1001").addProperty("archived", true);
            server.store.find("card_transactions", "ch_1002").addProperty("archived", true);
        }
        HomeActivity home = openTransactions("admin@example.com", "admin123");
        home.open(MerchantPaymentTransactionsFragment.getInstance(true, false));
        await(() -> ((TextView) home.findViewById(R.id.tvTitle)).getText().toString().startsWith("Archived") && row(home, "ch_1002") != null);
        click(home, R.id.tvSelectTransactions);
        row(home, "ch_1002").findViewById(R.id.llMainLayout).performClick();
        click(home, R.id.btnArchive);
        await(() -> row(home, "ch_1002") == null);
        // After ch_1002 is unarchived the list is one row shorter; checking ch_1001 must still
        // work and show the unarchive prompt.
        row(home, "ch_1001").findViewById(R.id.llMainLayout).performClick();
        assertEquals("Are you sure you want unarchive?", ((TextView) home.findViewById(R.id.tvSelectedTransactions)).getText().toString());
    }

    @Test
    public void aSignInWithAnotherRoleGivesTheListThatRolesRights() {
        HomeActivity home = openTransactions("supervisor@example.com", "super123");
        MyPreferences preferences = MyApp.getInstance().getMyPreferences();
        // Re-saves the signed-in merchant with 2 and broadcasts LOGIN_UPDATE with refresh set. The
        // select control and refund button, hidden at sign-in, must then appear without a new
        // sign-in.
        preferences.saveLoggedInMerchant(preferences.getLoggedInMerchant(), 2);
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(Constants.LOGIN_UPDATE).putExtra("refresh", true));
        await(() -> visible(home.findViewById(R.id.tvSelectTransactions)) && visible(row(home, "ch_1001").findViewById(R.id.btnRefund)));
    }

    @Test
    public void recordsWithoutASourceIdCompareInASet() {
        // Two records built with no source id count as equal, so the set holds one.
        assertEquals(1, new HashSet<>(Arrays.asList(new MerchantTransaction(), new MerchantTransaction())).size());
    }

    @Test
    public void theRangeDialogsToPickerStartsAtTheGivenFromDate() {
        HomeActivity home = openTransactions("admin@example.com", "admin123");
        // The range dialog is shown from 2020/01/10 to 2020/01/20; the to-date picker's minimum
        // must be the local midnight that starts the from-date, in epoch milliseconds.
        DateRangePickerDialogFragment.getInstance("Dates", "2020/01/10", "2020/01/20").show(home.getSupportFragmentManager(), "range");
        dialog(home, "range").getView().findViewById(R.id.llToDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(LocalDate.of(2020, 1, 10).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), picker.getDatePicker().getMinDate());
    }

    @Test
    public void aCardRowWithoutItsDateTimeIsListedByItsCreatedTime() {
        synchronized (server.store) {
            // The date-time field is removed before sign-in, so the row can only be placed by its
            // created time.
            server.store.find("card_transactions", "ch_1001").remove("transaction_date_time");
        }
        HomeActivity home = openTransactions("admin@example.com", "admin123");
        assertTrue(row(home, "ch_1001") != null);
    }
}
