/*
 * Shows the printer names as a single-choice list of radio buttons, checking the row that matches
 * the public selectedMerchantPrinter field; a tap updates that field, redraws every row and then
 * tells the listener.
 */
package com.alrovik.partner.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.R;
import com.alrovik.partner.interfaces.RecyclerViewItemClickListener;

import java.util.ArrayList;

/**
 * The printers to choose from, one radio row each; the chosen one is checked and handed to the
 * listener.
 */
public class MerchantPrinterAdapter extends RecyclerView.Adapter<MerchantPrinterAdapter.ViewHolder> {
    private final ArrayList<String> printers;
    private final RecyclerViewItemClickListener listener;
    /**
     * Set by the caller to mark the current printer; null leaves every row unchecked.
     */
    public String selectedMerchantPrinter;

    public MerchantPrinterAdapter(ArrayList<String> printers, RecyclerViewItemClickListener listener) {
        this.printers = printers;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_merchant_printer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String printer = printers.get(position);
        holder.rbPrinter.setText(printer);
        // Compared ignoring case, so a saved "sunmi" checks the "Sunmi" row.
        holder.rbPrinter.setChecked(printer.equalsIgnoreCase(selectedMerchantPrinter));
        holder.rbPrinter.setOnClickListener(v -> {
            selectedMerchantPrinter = printer;
            // Rebinding every row unchecks the previously chosen radio button, which sits in
            // another row and would otherwise stay checked.
            notifyDataSetChanged();
            listener.onItemClick(holder.getAdapterPosition(), printer);
        });
    }

    @Override
    public int getItemCount() {
        return printers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final RadioButton rbPrinter;

        ViewHolder(View itemView) {
            super(itemView);
            rbPrinter = itemView.findViewById(R.id.rbPrinter);
        }
    }
}
