/*
 * Binds each OrderProductDetail in the given list to an inflated item_ordered_product row, one row
 * per list element in list order. The adapter keeps a reference to the caller's list rather than
 * its own copy, so edits to that list appear only after the caller notifies the adapter.
 */
package com.alrovik.partner.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.models.OrderProductDetail;

import java.util.ArrayList;

/**
 * An order's items: quantity, name with its add-ons, and (when showPrice) the line's price.
 */
public class OrderedProductItemsAdapter extends RecyclerView.Adapter<OrderedProductItemsAdapter.ViewHolder> {
    private final ArrayList<OrderProductDetail> products;
    /**
     * Fixed for the adapter's lifetime. It only toggles the price view's visibility and does not
     * change how the price text is built.
     */
    private final boolean showPrice;

    public OrderedProductItemsAdapter(ArrayList<OrderProductDetail> products, boolean showPrice) {
        this.products = products;
        this.showPrice = showPrice;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ordered_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderProductDetail product = products.get(position);
        // A quantity of 2 shows as "2x".
        holder.tvQuantity.setText(product.quantity + "x");
        holder.tvName.setText(product.menu_name);
        boolean addons = !Validators.isNullOrEmpty(product.subaddons_name);
        // Visibility is set on every bind because holders are reused. Without this, a row with no
        // add-ons could keep the add-on line of the row last bound to that holder.
        holder.tvAddons.setVisibility(addons ? View.VISIBLE : View.GONE);
        // Comma-separated add-on names become one per line, so "Cheese,Bacon" shows as two lines.
        if (addons) holder.tvAddons.setText(product.subaddons_name.replace(",", "\n"));
        holder.tvPrice.setVisibility(showPrice ? View.VISIBLE : View.GONE);
        // The price text is set even when the view is hidden: the currency symbol followed by
        // total_price as formatted by MyApp.df.
        holder.tvPrice.setText(MyApp.getInstance().getCurrencySymbol() + MyApp.df.format(product.total_price));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvQuantity, tvName, tvAddons, tvPrice;

        ViewHolder(View itemView) {
            super(itemView);
            tvQuantity = itemView.findViewById(R.id.tvQuantity);
            tvName = itemView.findViewById(R.id.tvName);
            tvAddons = itemView.findViewById(R.id.tvAddons);
            tvPrice = itemView.findViewById(R.id.tvPrice);
        }
    }
}
