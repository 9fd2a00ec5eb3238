/*
 * Shows a list of payment links in item_qr_payment rows. onBindViewHolder casts each entry of
 * items to PaymentLink and fills in the amount (the currency symbol plus the amount formatted by
 * MyApp.df), the created time and the status. A tap on a row passes its position and link to the
 * listener.
 */
package com.alrovik.partner1.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.interfaces.RecyclerViewItemClickListener;
import com.alrovik.partner.models.PaymentLink;

import java.util.ArrayList;

/**
 * Lists payment links (amount, time, status); a tap reports the position and the link.
 */
public class TransactionsAndStatementsAdapter extends RecyclerView.Adapter<TransactionsAndStatementsAdapter.ViewHolder> {
    private final Context context;
    /**
     * The caller's list is kept by reference, not copied. Every element must be a PaymentLink, or
     * the cast in onBindViewHolder throws. Changes the caller makes to the list show once the
     * adapter is notified.
     */
    private final ArrayList<Object> items;
    private final RecyclerViewItemClickListener listener;

    /** isPaymentLink: the rows are payment links, as every caller lists. */
    public TransactionsAndStatementsAdapter(boolean isPaymentLink, Context context, ArrayList<Object> items, RecyclerViewItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_qr_payment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PaymentLink link = (PaymentLink) items.get(position);
        holder.tvAmount.setText(MyApp.getInstance().getCurrencySymbol() + MyApp.df.format(link.amount));
        holder.tvDate.setText(link.created);
        holder.tvStatus.setText(link.status);
        // The position is read when the row is tapped, not when it was bound, so it follows later
        // moves. It is RecyclerView.NO_POSITION for a row that is being removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition(), link));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvAmount, tvDate, tvStatus;

        ViewHolder(View itemView) {
            super(itemView);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvStatus = itemView.findViewById(R.id.tvStatus);
        }
    }
}
