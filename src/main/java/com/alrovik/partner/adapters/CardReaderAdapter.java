/*
 * Shows one row per reader from a list that holds the business's MerchantCardReader records,
 * Stripe Reader objects from discovery, or both, telling them apart by type at bind time.
 * updateReaders replaces the contents of the list handed to the constructor in place and redraws.
 * Each row's tap passes its current position and the reader object to the listener.
 */
package com.alrovik.partner.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.R;
import com.alrovik.partner.interfaces.RecyclerViewItemClickListener;
import com.alrovik.partner.models.MerchantCardReader;
import com.stripe.stripeterminal.external.models.Reader;

import java.util.ArrayList;

/**
 * Lists card readers: the business's readers (name and connectivity) or the Stripe readers found
 * by discovery (serial number). A tap reports the position and the reader.
 */
public class CardReaderAdapter extends RecyclerView.Adapter<CardReaderAdapter.ViewHolder> {
    private final ArrayList<Object> readers;
    private final RecyclerViewItemClickListener listener;

    public CardReaderAdapter(ArrayList<Object> readers, RecyclerViewItemClickListener listener) {
        this.readers = readers;
        this.listener = listener;
    }

    /**
     * The list passed to the constructor is cleared and refilled, so a caller still holding that
     * list sees the new contents too.
     */
    public void updateReaders(ArrayList<Object> newReaders) {
        readers.clear();
        readers.addAll(newReaders);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_reader, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object reader = readers.get(position);
        if (reader instanceof MerchantCardReader) {
            holder.tvName.setText(((MerchantCardReader) reader).name);
            holder.tvDetail.setText(((MerchantCardReader) reader).connectivity);
        } else if (reader instanceof Reader) {
            holder.tvName.setText(((Reader) reader).getSerialNumber());
            // The detail line is the name of the Stripe device type's enum constant.
            holder.tvDetail.setText(((Reader) reader).getDeviceType().name());
        }
        // The position is read at tap time, so it reflects any moves since the row was bound.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition(), reader));
    }

    @Override
    public int getItemCount() {
        return readers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName, tvDetail;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvDetail = itemView.findViewById(R.id.tvDetail);
        }
    }
}
