/*
 * Shows a single booking passed in as Gson JSON and reveals accept and reject buttons only when a
 * caller has set a listener and the booking is pending. manageIntents restores the reservation
 * before initViews fills in the texts, and setListeners wires both buttons through finish, which
 * closes the sheet and reports the choice.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseBottomSheet;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.interfaces.DialogDismissListener;
import com.alrovik.partner.models.Reservation;
import com.google.gson.Gson;

/**
 * One booking: customer, contact, guests, date and time, status (with the cancel reason) and
 * instructions. A pending booking offers accept and reject, handed back as "accept" or "reject".
 */
public class ReservationViewBottomSheetFragment extends BaseBottomSheet {
    private Reservation reservation;
    private DialogDismissListener dialogDismissListener;

    public static ReservationViewBottomSheetFragment getInstance(Reservation reservation) {
        ReservationViewBottomSheetFragment f = new ReservationViewBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("reservation", new Gson().toJson(reservation));
        f.setArguments(bundle);
        return f;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
        reservation = new Gson().fromJson(intentExtrasData.getString("reservation"), Reservation.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reservation_view, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        ivClose = view.findViewById(R.id.ivClose);
        ((TextView) view.findViewById(R.id.tvBookingId)).setText("Booking #" + reservation.booking_id);
        String status = reservation.status;
        // Appends the reason only to a cancelled booking that has one, so status cancel with
        // reason No show reads cancel: No show, and other statuses show as received.
        if ("cancel".equalsIgnoreCase(status) && !Validators.isNullOrEmpty(reservation.cancel_reason))
            status += ": " + reservation.cancel_reason;
        ((TextView) view.findViewById(R.id.tvStatus)).setText(status);
        ((TextView) view.findViewById(R.id.tvDetails)).setText("Name: " + reservation.customer_name
                + "\nPhone: " + reservation.booking_phone + "\nEmail: " + reservation.booking_email
                + "\nGuests: " + reservation.guest_count
                + "\nDate: " + CommonFunctions.formatUnknownDateTime(reservation.booking_date, MyApp.DEL_TIMEFORMAT, "dd/MM/yyyy")
                + ", " + CommonFunctions.convertTimeFormat(reservation.booking_time));
        // The instructions heading hides when there are none, and the text is cleared so no
        // leftover value shows.
        boolean instructions = !Validators.isNullOrEmpty(reservation.booking_instruction);
        view.findViewById(R.id.tvInstructionsTitle).setVisibility(instructions ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.tvInstructions)).setText(instructions ? reservation.booking_instruction : "");
        // Tests reservation.status, not the display string built above; ReservationsAllFragment
        // opens this sheet without a listener, so the buttons stay hidden there.
        boolean actions = dialogDismissListener != null && "pending".equalsIgnoreCase(reservation.status);
        view.findViewById(R.id.llActions).setVisibility(actions ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Both buttons are wired whatever their visibility; they can be tapped only while
        // llActions is shown.
        getView().findViewById(R.id.btnAccept).setOnClickListener(v -> finish("accept"));
        getView().findViewById(R.id.btnReject).setOnClickListener(v -> finish("reject"));
    }

    private void finish(String result) {
        // Dismisses before notifying, so the listener runs once the sheet has started closing.
        dismiss();
        if (dialogDismissListener != null) dialogDismissListener.onDialogDismiss(result);
    }
}
