/*
 * Supplies the order card rows to StatusSectionAdapter, which decides header or item by position
 * and passes only non-header entries to bindItem, cast here to RestaurantOrder. Each bind builds a
 * one-line summary from the order's type code, table or time and status. It then sets the
 * visibility of the print, View and RTC buttons and attaches the four click handlers again, since
 * a recycled holder may have shown a different order.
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
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.interfaces.RecyclerItemViewClickListener;
import com.alrovik.partner.models.RestaurantOrder;

import java.util.ArrayList;

/**
 * Orders under section headers (OrderStatusIndicatorHeader rows): a card per order with its number,
 * customer, type and time, total and status. The card, View, print and RTC (ready to collect, for
 * accepted collection orders) each report to their listener; a null listener hides its button.
 */
public class OrdersAdapter extends StatusSectionAdapter {
    /**
     * The View, print and RTC listeners are called only from buttons shown when that listener is
     * non-null. The card listener is checked at click time instead.
     */
    private final RecyclerItemViewClickListener cardListener, viewListener, printListener, rtcListener;

    public OrdersAdapter(Context context, ArrayList<Object> items, RecyclerItemViewClickListener cardListener,
                         RecyclerItemViewClickListener viewListener, RecyclerItemViewClickListener printListener,
                         RecyclerItemViewClickListener rtcListener) {
        super(context, items);
        this.cardListener = cardListener;
        this.viewListener = viewListener;
        this.printListener = printListener;
        this.rtcListener = rtcListener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new OrderHolder(inflater.inflate(R.layout.item_order, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item) {
        OrderHolder h = (OrderHolder) holder;
        RestaurantOrder order = (RestaurantOrder) item;
        h.tvOrderNumber.setText("#" + order.order_number);
        h.tvTotal.setText(MyApp.getInstance().getCurrencySymbol() + MyApp.df.format(order.order_grand_total));
        h.tvCustomerName.setText(order.customer_name);
        // Codes come from getOrderTypeCode: 0 for no type, 1 for delivery, 2 for pickup and -1 for
        // any other name.
        int type = CommonFunctions.getOrderTypeCode(order.order_type);
        String when;
        // Dine-in and unrecognised types show a table instead of a time. This part is empty when
        // there is no table number.
        if (type == 0 || type == -1) {
            when = Validators.isNullOrEmpty(order.table_no) ? "" : "Table " + order.table_no;
        } else if ("now".equalsIgnoreCase(order.assoonas) || "asap".equalsIgnoreCase(order.assoonas)) {
            when = "ASAP";
        } else {
            // Otherwise the slot is time then date. A delivery_time of "18:30:00" becomes "06:30
            // PM", and delivery_date is rewritten from MyApp.DEL_TIMEFORMAT to dd/MM/yyyy; a date
            // that fails to parse is shown as received.
            when = CommonFunctions.convertTimeFormat(order.delivery_time) + ", "
                    + CommonFunctions.formatUnknownDateTime(order.delivery_date, MyApp.DEL_TIMEFORMAT, "dd/MM/yyyy");
        }
        // An unrecognised type shows its raw name capitalised, so "takeaway" shows as "Takeaway".
        // Known codes use their label.
        String typeText = type == -1 ? CommonFunctions.capitalize(order.order_type) : CommonFunctions.getOrderType(type);
        // A pickup ASAP order with status "accepted" reads "Collection · ASAP · accepted". With an
        // empty slot the separator is dropped, so a dine-in order with no table reads "Dine In ·
        // pending".
        h.tvOrderDetails.setText(typeText + (when.isEmpty() ? "" : " · " + when) + " · " + order.status);
        boolean pending = "pending".equalsIgnoreCase(order.status);
        // Printing is offered only once the order is no longer pending.
        show(h.ivPrint, printListener != null && !pending);
        show(h.btnView, viewListener != null);
        // RTC appears only for collection orders (code 2) whose status is "accepted", in any case.
        show(h.btnRTC, rtcListener != null && type == 2 && "accepted".equalsIgnoreCase(order.status));
        h.itemView.setOnClickListener(v -> {
            // The position is read at click time, so it reflects moves since binding. During a
            // removal it can be RecyclerView.NO_POSITION.
            if (cardListener != null) cardListener.onItemClick(v, h.getAdapterPosition(), order);
        });
        h.btnView.setOnClickListener(v -> viewListener.onItemClick(v, h.getAdapterPosition(), order));
        h.ivPrint.setOnClickListener(v -> printListener.onItemClick(v, h.getAdapterPosition(), order));
        h.btnRTC.setOnClickListener(v -> rtcListener.onItemClick(v, h.getAdapterPosition(), order));
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no space in the card.
     */
    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    static class OrderHolder extends RecyclerView.ViewHolder {
        final TextView tvOrderNumber, tvTotal, tvCustomerName, tvOrderDetails;
        final View btnView, btnRTC, ivPrint;

        OrderHolder(View itemView) {
            super(itemView);
            tvOrderNumber = itemView.findViewById(R.id.tvOrderNumber);
            tvTotal = itemView.findViewById(R.id.tvTotal);
            tvCustomerName = itemView.findViewById(R.id.tvCustomerName);
            tvOrderDetails = itemView.findViewById(R.id.tvOrderDetails);
            btnView = itemView.findViewById(R.id.btnView);
            btnRTC = itemView.findViewById(R.id.btnRTC);
            ivPrint = itemView.findViewById(R.id.ivPrint);
        }
    }
}
