/*
 * Robolectric tests of the reservations board, reusing `OrdersTest`'s helpers for section headers,
 * rows by text, dialogs by tag and buttons by label. `openBoard` opens the board from the home
 * screen and waits until it has rows. Accepting a new booking moves it to in progress, stores
 * Approved and prints a receipt, and View all then lists one row per stored booking. Rejecting
 * with a reason moves the booking to completed and stores Cancel with that reason. Turning
 * bookings off asks for a password, and after a wrong one and Cancel the switch and the stored
 * status stay on.
 */
package com.alrovik.partner;

import static com.alrovik.partner.OrdersTest.button;
import static com.alrovik.partner.OrdersTest.dialog;
import static com.alrovik.partner.OrdersTest.headers;
import static com.alrovik.partner.OrdersTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.adapters.ReservationsAdapter;
import com.alrovik.partner.fragments.ReservationsAllFragment;
import com.alrovik.partner.fragments.ReservationsFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import printer.StandInPrinter;

/**
 * Screen height is set to 2000dp, giving the board room to lay out its rows.
 */
@Config(qualifiers = "h2000dp")
public class ReservationsTest extends AppTestBase {

    @Test
    public void boardShowsBookingsByStateAcceptsAndPrintsOneAndListsThemAll() {
        HomeActivity home = signIn(HomeActivity.class);
        StandInPrinter printer = useNetworkPrinter();
        RecyclerView board = openBoard(home);
        // The seeded bookings give one new, one in progress and two completed.
        assertEquals(List.of("New booking (1)", "Booking in progress (1)", "Completed bookings (2)"), headers(board));

        row(board, "Ava Green").findViewById(R.id.btnAccept).performClick();
        // The accept dialog is found in the board fragment's child fragment manager by its tag.
        dialog(shown(home).getChildFragmentManager(), "reservation_accept").getView().findViewById(R.id.btnConfirm).performClick();
        // Accepting moves Ava Green's booking out of New, raising In progress from 1 to 2.
        await(() -> headers(board).contains("Booking in progress (2)"));
        assertEquals("Approved", server.store.find("bookings", "1").get("status").getAsString());
        await(() -> printer.jobs().size() == 1);
        String receipt = StandInPrinter.text(printer.jobs().get(0));
        assertTrue(receipt, receipt.contains("Booking BK1001") && receipt.contains("Ava Green") && receipt.contains("Approved"));

        shown(home).getView().findViewById(R.id.tvViewAll).performClick();
        await(() -> shown(home) instanceof ReservationsAllFragment);
        RecyclerView all = shown(home).getView().findViewById(R.id.rvReservations);
        await(() -> all.getAdapter().getItemCount() > 0);
        ReservationsAdapter adapter = (ReservationsAdapter) all.getAdapter();
        int bookings = 0;
        // Header rows are skipped, so the count holds bookings only and must equal the store's
        // list size.
        for (int i = 0; i < adapter.getItemCount(); i++) if (!adapter.isHeader(i)) bookings++;
        assertEquals(server.store.list("bookings").size(), bookings);
    }

    @Test
    public void rejectingABookingStoresTheReasonAndMovesIt() {
        HomeActivity home = signIn(HomeActivity.class);
        RecyclerView board = openBoard(home);
        // Captured once; the view, reject and reason dialogs all live in this child manager.
        FragmentManager fm = shown(home).getChildFragmentManager();
        row(board, "Ava Green").performClick();
        dialog(fm, "reservation_view").getView().findViewById(R.id.btnReject).performClick();
        DialogFragment reason = dialog(fm, "reject_reservation");
        button(reason.getView(), "Fully booked").performClick();
        reason.getView().findViewById(R.id.btnConfirm).performClick();
        // A rejected booking joins the completed section, from 2 to 3.
        await(() -> headers(board).contains("Completed bookings (3)"));
        assertEquals("Cancel", server.store.find("bookings", "1").get("status").getAsString());
        assertEquals("Fully booked", server.store.find("bookings", "1").get("cancel_reason").getAsString());
    }

    @Test
    public void bookingSwitchSpringsBackOnAWrongPassword() {
        HomeActivity home = signIn(HomeActivity.class);
        openBoard(home);
        SwitchCompat bookings = shown(home).getView().findViewById(R.id.switchReservations);
        assertTrue(bookings.isChecked());
        // The tap asks for a password; the checks below expect the switch to end on again.
        bookings.performClick();
        DialogFragment password = dialog(shown(home).getChildFragmentManager(), "enter_password");
        EditText field = password.getView().findViewById(R.id.etPassword);
        field.setText("wrong");
        password.getView().findViewById(R.id.btnConfirm).performClick();
        // A wrong password sets an error on the field and leaves the dialog open.
        await(() -> field.getError() != null);
        password.getView().findViewById(R.id.btnCancel).performClick();
        // Cancel returns the switch to on, and the store keeps `booking_status` as "Yes".
        await(bookings::isChecked);
        assertEquals("Yes", server.store.find("restaurants", "1").get("booking_status").getAsString());
    }

    private static RecyclerView openBoard(HomeActivity home) {
        click(home, R.id.flReservations);
        await(() -> shown(home) instanceof ReservationsFragment && shown(home).getView() != null);
        RecyclerView board = shown(home).getView().findViewById(R.id.rvReservations);
        // Waits until the board has at least one row shown, so callers can search it.
        await(() -> board.getChildCount() > 0);
        return board;
    }
}
