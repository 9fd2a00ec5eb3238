package com.alrovik.partner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.StickHeaderItemDecoration;
import com.alrovik.partner.interfaces.RecyclerItemViewClickListener;
import com.alrovik.partner.models.OrderStatusIndicatorHeader;
import com.alrovik.partner.models.Reservation;

import java.util.ArrayList;

/**
 * Bookings under section headers (OrderStatusIndicatorHeader rows): a card per booking with the
 * customer, guests, date and time and status. The card, accept and reject (pending bookings) and
 * print each report to their listener; a null listener hides its button.
 */
public class ReservationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickHeaderItemDecoration.StickyHeaderInterface {
    private static final int HEADER = 0, BOOKING = 1;
    private final Context context;
    private final ArrayList<Object> items;
    private final RecyclerItemViewClickListener cardListener, acceptListener, rejectListener, printListener;

    public ReservationsAdapter(Context context, ArrayList<Object> items, RecyclerItemViewClickListener cardListener,
                               RecyclerItemViewClickListener acceptListener, RecyclerItemViewClickListener rejectListener,
                               RecyclerItemViewClickListener printListener) {
        this.context = context;
        this.items = items;
        this.cardListener = cardListener;
        this.acceptListener = acceptListener;
        this.rejectListener = rejectListener;
        this.printListener = printListener;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? HEADER : BOOKING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == HEADER) return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_order_header, parent, false)) { };
        return new BookingHolder(inflater.inflate(R.layout.item_reservation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof BookingHolder)) {
            bindHeaderData(holder.itemView, position);
            return;
        }
        BookingHolder h = (BookingHolder) holder;
        Reservation reservation = (Reservation) items.get(position);
        h.tvCustomerName.setText(reservation.customer_name);
        h.tvGuests.setText(reservation.guest_count + " guests");
        h.tvBookingDetails.setText(CommonFunctions.formatUnknownDateTime(reservation.booking_date, MyApp.DEL_TIMEFORMAT, "dd/MM/yyyy")
                + ", " + CommonFunctions.convertTimeFormat(reservation.booking_time) + " · #" + reservation.booking_id + " · " + reservation.status);
        boolean pending = "pending".equalsIgnoreCase(reservation.status);
        h.btnAccept.setVisibility(acceptListener != null && pending ? View.VISIBLE : View.GONE);
        h.btnReject.setVisibility(rejectListener != null && pending ? View.VISIBLE : View.GONE);
        h.ivPrint.setVisibility(printListener != null ? View.VISIBLE : View.GONE);
        h.itemView.setOnClickListener(v -> {
            if (cardListener != null) cardListener.onItemClick(v, h.getAdapterPosition(), reservation);
        });
        h.btnAccept.setOnClickListener(v -> acceptListener.onItemClick(v, h.getAdapterPosition(), reservation));
        h.btnReject.setOnClickListener(v -> rejectListener.onItemClick(v, h.getAdapterPosition(), reservation));
        h.ivPrint.setOnClickListener(v -> printListener.onItemClick(v, h.getAdapterPosition(), reservation));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.item_order_header;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        ((TextView) header.findViewById(R.id.tvHeader)).setText(((OrderStatusIndicatorHeader) items.get(headerPosition)).title);
    }

    @Override
    public boolean isHeader(int itemPosition) {
        return itemPosition >= 0 && itemPosition < items.size() && items.get(itemPosition) instanceof OrderStatusIndicatorHeader;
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
