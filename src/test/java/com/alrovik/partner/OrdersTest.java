/*
 * Checks the orders board, order history, detail sheet actions, the online-order switch, sign-out
 * on an unauthorised answer and refresh broadcasts against records in the server's store. The
 * static helpers at the end do the view work. openBoard() and openHistory() wait for rows, and
 * row() finds a laid-out row by one of its texts. button() finds a TextView by its text, dialog()
 * waits for a tagged dialog fragment with a view, and answerLatestDialog() taps a button of the
 * newest showing AlertDialog.
 */
package com.alrovik.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.activities.SplashActivity;
import com.alrovik.partner.adapters.OrdersAdapter;
import com.alrovik.partner.fragments.OrdersAllFragment;
import com.alrovik.partner.fragments.OrdersFragment;
import com.alrovik.partner.utils.Constants;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/**
 * A 2000 dp tall screen lets the lists lay out more rows; the helpers only see rows the
 * RecyclerView has laid out as children.
 */
@Config(qualifiers = "h2000dp")
public class OrdersTest extends AppTestBase {

    @Test
    public void boardShowsTheOrdersUnderTheirHeadingsAndMarksOneDelivered() {
        HomeActivity home = signIn(HomeActivity.class);
        RecyclerView board = openBoard(home);
        // Each heading carries the count of seeded orders under it, and the headings appear in
        // this order.
        assertEquals(List.of("Pre order (1)", "New order (2)", "Order in progress (1)", "Completed order (1)"), headers(board));

        // ALV10003 is the order in progress; tapping it asks for confirmation, and confirming
        // moves it to Completed with status Delivered.
        row(board, "#ALV10003").performClick();
        // Dialogs opened from the board live in the shown fragment's child fragment manager.
        DialogFragment confirm = dialog(shown(home).getChildFragmentManager(), "order_accepted");
        confirm.getView().findViewById(R.id.btnConfirm).performClick();
        await(() -> headers(board).contains("Completed order (2)"));
        assertEquals("Delivered", order("3").get("status").getAsString());
    }

    @Test
    public void orderDetailShowsItemsAndAcceptsWithATimeAndRejectsWithAReason() {
        HomeActivity home = signIn(HomeActivity.class);
        RecyclerView board = openBoard(home);
        FragmentManager fm = shown(home).getChildFragmentManager();

        row(board, "#ALV10001").performClick();
        DialogFragment sheet = dialog(fm, "orders");
        // The sheet's total fills in after the detail loads, so it is awaited before the items are
        // read.
        await(() -> text(sheet.getView(), R.id.tvTotal).equals("£24.50"));
        assertTrue(texts(sheet.getView().findViewById(R.id.rvCartItems)).contains("Chicken Tikka Masala"));
        sheet.getView().findViewById(R.id.btnAccept).performClick();
        DialogFragment setTime = dialog(fm, "accept_order_set_time");
        // Picking a 30 minute time accepts the order and sets a non-empty preparation value.
        button(setTime.getView(), "30 min").performClick();
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE); // no kitchen copy
        await(() -> headers(board).contains("Order in progress (2)"));
        assertEquals("Accepted", order("1").get("status").getAsString());
        assertFalse(order("1").get("preparation").getAsString().isEmpty());

        row(board, "#ALV10002").performClick();
        DialogFragment second = dialog(fm, "orders");
        await(() -> visible(second.getView().findViewById(R.id.btnReject)));
        second.getView().findViewById(R.id.btnReject).performClick();
        // The reason dialog is a child of the detail sheet, not of the board's fragment.
        DialogFragment reason = dialog(second.getChildFragmentManager(), "reject_order");
        button(reason.getView(), "Customer error").performClick();
        // The chosen reason is stored as failed_reason, and the order's status becomes Failed.
        reason.getView().findViewById(R.id.btnConfirm).performClick();
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE); // no print
        await(() -> headers(board).contains("Completed order (2)"));
        assertEquals("Failed", order("2").get("status").getAsString());
        assertEquals("Customer error", order("2").get("failed_reason").getAsString());
    }

    @Test
    public void aPreOrderReminderIsScheduledBeforeTheOrderIsDue() {
        HomeActivity home = signIn(HomeActivity.class);
        RecyclerView board = openBoard(home);
        row(board, "#ALV10013").performClick();
        DialogFragment sheet = dialog(shown(home).getChildFragmentManager(), "orders");
        await(() -> visible(sheet.getView().findViewById(R.id.btnReminder)));
        sheet.getView().findViewById(R.id.btnReminder).performClick();
        button(dialog(sheet.getChildFragmentManager(), "set_reminder").getView(), "30 min before").performClick();
        AlarmManager alarms = home.getSystemService(AlarmManager.class);
        JsonObject order = order("13");
        // The due time joins delivery_date and delivery_time into ISO form, date T time.
        LocalDateTime due = LocalDateTime.parse(order.get("delivery_date").getAsString() + "T" + order.get("delivery_time").getAsString());
        long expected = due.minusMinutes(30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Times are compared in whole minutes so seconds are ignored: 90,000 ms and 119,999 ms
        // both give 1.
        assertEquals(expected / 60000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime / 60000);
    }

    @Test
    public void ordersHistoryListsAllOrdersAndShowsAnOrderAcceptedThere() {
        HomeActivity home = signIn(HomeActivity.class);
        RecyclerView list = openHistory(home);
        OrdersAdapter adapter = (OrdersAdapter) list.getAdapter();
        int orders = 0;
        // The adapter mixes header items with orders; only non-header items are counted.
        for (int i = 0; i < adapter.getItemCount(); i++) if (!adapter.isHeader(i)) orders++;
        // Every order in the store must be listed in the history.
        assertEquals(server.store.list("orders").size(), orders);

        row(list, "#ALV10001").performClick();
        FragmentManager fm = shown(home).getChildFragmentManager();
        DialogFragment sheet = dialog(fm, "orders");
        await(() -> text(sheet.getView(), R.id.tvTotal).equals("£24.50"));
        assertTrue(text(sheet.getView(), R.id.tvPersonalDetails).contains("Required by: ASAP"));
        sheet.getView().findViewById(R.id.btnAccept).performClick();
        button(dialog(fm, "accept_order_set_time").getView(), "30 min").performClick();
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE); // no kitchen copy
        // The history row updates in place to show the accepted status.
        await(() -> texts(row(list, "#ALV10001")).contains("Delivery · ASAP · Accepted"));
    }

    @Test
    public void aDineInOrderShowsItsTableAndTimeAndIsMarkedReadyToServe() {
        // Order 7 is set to Accepted before sign-in so the board shows it as in progress.
        order("7").addProperty("status", "Accepted");
        HomeActivity home = signIn(HomeActivity.class);
        RecyclerView board = openBoard(home);
        assertTrue(texts(row(board, "#ALV10007")).contains("Dine In · Table 3 · Accepted"));
        row(board, "#ALV10007").performClick();
        DialogFragment confirm = dialog(shown(home).getChildFragmentManager(), "order_accepted");
        // For this dine-in order the confirm dialog offers Ready to serve; it is cancelled here.
        assertEquals("Ready to serve", text(confirm.getView(), R.id.tvTitle));
        confirm.getView().findViewById(R.id.btnCancel).performClick();

        RecyclerView history = openHistory(home);
        row(history, "#ALV10007").performClick();
        DialogFragment sheet = dialog(shown(home).getChildFragmentManager(), "orders");
        await(() -> text(sheet.getView(), R.id.tvOrderType).equals("Dine In"));
        String details = text(sheet.getView(), R.id.tvPersonalDetails);
        // (?s) lets .* cross line breaks, so the Ordered at line, with an HH:MM time, may sit
        // anywhere in the details.
        assertTrue(details, details.contains("Table no: 3\n") && details.matches("(?s).*Ordered at: \\d\\d:\\d\\d\n.*"));
    }

    @Test
    public void onlineOrderSwitchSpringsBackOnAWrongPasswordAndChangesOnTheRightOne() {
        HomeActivity home = signIn(HomeActivity.class);
        openBoard(home);
        SwitchCompat online = shown(home).getView().findViewById(R.id.switchOrders);
        assertTrue(online.isChecked());

        // Tapping the switch asks for a password before anything changes.
        online.performClick();
        DialogFragment wrong = dialog(shown(home).getChildFragmentManager(), "enter_password");
        ((EditText) wrong.getView().findViewById(R.id.etPassword)).setText("wrong");
        wrong.getView().findViewById(R.id.btnConfirm).performClick();
        EditText password = wrong.getView().findViewById(R.id.etPassword);
        await(() -> password.getError() != null);
        wrong.getView().findViewById(R.id.btnCancel).performClick();
        // After a wrong password and Cancel the switch springs back on, and online_order in the
        // store stays Yes.
        await(online::isChecked);
        assertEquals("Yes", server.store.find("restaurants", "1").get("online_order").getAsString());

        online.performClick();
        DialogFragment right = dialog(shown(home).getChildFragmentManager(), "enter_password");
        ((EditText) right.getView().findViewById(R.id.etPassword)).setText("secret123");
        right.getView().findViewById(R.id.btnConfirm).performClick();
        // With the right password the dialog closes, the switch turns off and online_order becomes
        // No.
        await(() -> !right.isAdded());
        assertFalse(online.isChecked());
        assertEquals("No", server.store.find("restaurants", "1").get("online_order").getAsString());
    }

    @Test
    public void anUnauthorisedAnswerSignsOutToSplash() {
        HomeActivity home = signIn(HomeActivity.class);
        while (server.store.list("tokens").size() > 0) server.store.list("tokens").remove(0);
        click(home, R.id.flOrders);
        await(() -> MyApp.getInstance().getMyPreferences().getLoggedInRestaurant() == null);
        // Runs the main looper 2 s ahead, so tasks posted with a delay of up to that run before
        // the next started activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNotificationBroadcastRefreshesTheBoard() {
        HomeActivity home = signIn(HomeActivity.class);
        RecyclerView board = openBoard(home);
        // A copy of order 1 under id 14 and number ALV10014 is a new order the app has not fetched
        // yet.
        JsonObject order = server.store.find("orders", "1").deepCopy();
        order.addProperty("id", 14);
        order.addProperty("order_number", "ALV10014");
        server.store.insert("orders", order);
        // The broadcast with refresh and orders set makes the board fetch again, taking New order
        // from 2 to 3.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(Constants.NOTIFICATION)
                .putExtra("refresh", true).putExtra("orders", true));
        await(() -> headers(board).contains("New order (3)"));
        assertTrue(row(board, "#ALV10014") != null);
    }

    @Test
    public void aRefreshAfterAFailedFetchShowsTheBoardWithoutTheNoRecordView() {
        HomeActivity home = signIn(HomeActivity.class);
        // With the server stopped, opening the orders screen fails to fetch and shows the
        // no-record view.
        server.stop();
        click(home, R.id.flOrders);
        await(() -> shown(home) instanceof OrdersFragment && shown(home).getView() != null);
        View noRecord = shown(home).getView().findViewById(R.id.llNoRecord);
        await(() -> visible(noRecord));
        // The server restarts on the same port with the same store, so the app's requests reach it
        // again.
        server = StandInServer.start(server.port(), server.store);
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(Constants.NOTIFICATION)
                .putExtra("refresh", true).putExtra("orders", true));
        RecyclerView board = shown(home).getView().findViewById(R.id.rvOrders);
        await(() -> board.getChildCount() > 0);
        // Once rows are shown, the refreshed board must hide the no-record view.
        assertFalse(visible(noRecord));
    }

    // ---- helpers ----

    static RecyclerView openBoard(HomeActivity home) {
        // Waits for the orders fragment with its view, then for at least one laid-out row, so
        // callers can search rows at once.
        click(home, R.id.flOrders);
        await(() -> shown(home) instanceof OrdersFragment && shown(home).getView() != null);
        RecyclerView board = shown(home).getView().findViewById(R.id.rvOrders);
        await(() -> board.getChildCount() > 0);
        return board;
    }

    private static RecyclerView openHistory(HomeActivity home) {
        // Works the same way as openBoard() for the history screen, which uses the same rvOrders
        // id.
        click(home, R.id.flOrdersHistory);
        await(() -> shown(home) instanceof OrdersAllFragment && shown(home).getView() != null);
        RecyclerView list = shown(home).getView().findViewById(R.id.rvOrders);
        await(() -> list.getChildCount() > 0);
        return list;
    }

    private JsonObject order(String id) {
        // No lock is taken and no copy is made here.
        return server.store.find("orders", id);
    }

    static List<String> headers(RecyclerView list) {
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only laid-out direct children with the tvHeader id count, so headings outside the
            // laid-out rows are missed.
            if (child.getId() == R.id.tvHeader) headers.add(((TextView) child).getText().toString());
        }
        return headers;
    }

    /** The list's row holding the text. */
    static View row(RecyclerView list, String text) {
        // Waits until some laid-out row matches, then searches once more for the view to return.
        await(() -> findRow(list, text) != null);
        return findRow(list, text);
    }

    private static View findRow(RecyclerView list, String text) {
        // Matches when one TextView's whole text equals the given text; part of a text does not
        // match.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        // Collects texts depth first, a TextView's own text before any children.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    static View button(View root, String text) {
        // Returns the first TextView, depth first, whose whole text equals the given text; buttons
        // count because they are TextViews. Returns null when none matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        // The view must exist and be a TextView, or this throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static DialogFragment dialog(FragmentManager fm, String tag) {
        // Waits for the view as well, so callers can use getView() at once.
        await(() -> {
            Fragment f = fm.findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    /**
     * which is a DialogInterface button constant such as BUTTON_NEGATIVE, and the button is tapped
     * only once it is visible.
     */
    static void answerLatestDialog(int which) {
        // The latest dialog with that button showing (progress dialogs have none).
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && visible(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }
}
