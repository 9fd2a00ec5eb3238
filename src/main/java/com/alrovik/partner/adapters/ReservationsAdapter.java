/*
 * Supplies booking card rows to StatusSectionAdapter, which passes only non-header entries to
 * bindItem, cast here to Reservation. Each bind writes the customer, guest count and a details
 * line. It then shows accept and reject only for pending bookings whose listeners exist, shows
 * print whenever its listener exists, and attaches the click handlers again since holders are
 * recycled.
 */
package com.alrovik.partner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.interfaces.RecyclerItemViewClickListener;
import com.alrovik.partner.models.Reservation;

import java.util.ArrayList;

/**
 * Bookings under section headers (OrderStatusIndicatorHeader rows): a card per booking with the
 * customer, guests, date and time and status. The card, accept and reject (pending bookings) and
 * print each report to their listener; a null listener hides its button.
 */
public class ReservationsAdapter extends StatusSectionAdapter {
    /**
     * A null accept, reject or print listener keeps its button hidden, so its handler never runs.
     * The card listener is checked at click time.
     */
    private final RecyclerItemViewClickListener cardListener, acceptListener, rejectListener, printListener;

    public ReservationsAdapter(Context context, ArrayList<Object> items, RecyclerItemViewClickListener cardListener,
                               RecyclerItemViewClickListener acceptListener, RecyclerItemViewClickListener rejectListener,
                               RecyclerItemViewClickListener printListener) {
        super(context, items);
        this.cardListener = cardListener;
        this.acceptListener = acceptListener;
        this.rejectListener = rejectListener;
        this.printListener = printListener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new BookingHolder(inflater.inflate(R.layout.item_reservation, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item) {
        BookingHolder h = (BookingHolder) holder;
        Reservation reservation = (Reservation) item;
        h.tvCustomerName.setText(reservation.customer_name);
        h.tvGuests.setText(reservation.guest_count + " guests");
        // The details line reads "<date>, 07:00 PM · #<booking_id> · <status>" for a booking_time
        // of "19:00". booking_date is rewritten from MyApp.DEL_TIMEFORMAT to dd/MM/yyyy and is
        // shown as received when it fails to parse.
        h.tvBookingDetails.setText(CommonFunctions.formatUnknownDateTime(reservation.booking_date, MyApp.DEL_TIMEFORMAT, "dd/MM/yyyy")
                + ", " + CommonFunctions.convertTimeFormat(reservation.booking_time) + " · #" + reservation.booking_id + " · " + reservation.status);
        // The status compare ignores case, so "Pending" also counts as pending.
        boolean pending = "pending".equalsIgnoreCase(reservation.status);
        h.btnAccept.setVisibility(acceptListener != null && pending ? View.VISIBLE : View.GONE);
        h.btnReject.setVisibility(rejectListener != null && pending ? View.VISIBLE : View.GONE);
        // Unlike OrdersAdapter, print does not depend on status; only the listener's presence
        // decides it.
        h.ivPrint.setVisibility(printListener != null ? View.VISIBLE : View.GONE);
        h.itemView.setOnClickListener(v -> {
            // getAdapterPosition is read when tapped, so it reflects moves since binding. It can
            // be RecyclerView.NO_POSITION while the row is being removed.
            if (cardListener != null) cardListener.onItemClick(v, h.getAdapterPosition(), reservation);
        });
        h.btnAccept.setOnClickListener(v -> acceptListener.onItemClick(v, h.getAdapterPosition(), reservation));
        h.btnReject.setOnClickListener(v -> rejectListener.onItemClick(v, h.getAdapterPosition(), reservation));
        h.ivPrint.setOnClickListener(v -> printListener.onItemClick(v, h.getAdapterPosition(), reservation));
    }

    static class BookingHolder extends RecyclerView.ViewHolder {
        final TextView tvCustomerName, tvGuests, tvBookingDetails;
        final View btnAccept, btnReject, ivPrint;

        BookingHolder(View itemView) {
            super(itemView);
            tvCustomerName = itemView.findViewById(R.id.tvCustomerName);
            tvGuests = itemView.findViewById(R.id.tvGuests);
            tvBookingDetails = itemView.findViewById(R.id.tvBookingDetails);
            btnAccept = itemView.findViewById(R.id.btnAccept);
            btnReject = itemView.findViewById(R.id.btnReject);
            ivPrint = itemView.findViewById(R.id.ivPrint);
        }
    }
}
