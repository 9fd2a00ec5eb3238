/*
 * Shows a mixed list in which any OrderStatusIndicatorHeader entry is a header row and every other
 * entry is handed to the subclass's createItemHolder and bindItem. The same object serves
 * StickHeaderItemDecoration: getHeaderLayout, bindHeaderData and isHeader let the decoration
 * inflate and bind the current section's header with the same layout and title as the in-list row.
 * The list is the caller's, shared with subclasses through the protected field.
 */
package com.alrovik.partner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.R;
import com.alrovik.partner.common.StickHeaderItemDecoration;
import com.alrovik.partner.models.OrderStatusIndicatorHeader;

import java.util.ArrayList;

/**
 * A list of items under section headers (OrderStatusIndicatorHeader rows), whose header sticks at
 * the top; subclasses make and bind the item rows.
 */
public abstract class StatusSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickHeaderItemDecoration.StickyHeaderInterface {
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int HEADER = 0, ITEM = 1;
    private final Context context;
    protected final ArrayList<Object> items;

    protected StatusSectionAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
    }

    protected abstract RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract void bindItem(RecyclerView.ViewHolder holder, Object item);

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? HEADER : ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The header holder is an empty anonymous subclass because RecyclerView.ViewHolder is
        // abstract. Its title view is looked up on each bind.
        if (viewType == HEADER) return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_order_header, parent, false)) { };
        return createItemHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // In-list headers are bound with the same bindHeaderData the sticky decoration uses, so
        // both show the same title.
        if (getItemViewType(position) == HEADER) bindHeaderData(holder.itemView, position);
        else bindItem(holder, items.get(position));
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
        // The bounds check makes out-of-range positions such as -1 or items.size() answer false
        // instead of throwing.
        return itemPosition >= 0 && itemPosition < items.size() && items.get(itemPosition) instanceof OrderStatusIndicatorHeader;
    }
}
