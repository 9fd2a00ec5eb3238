/*
 * Lists issuing cards in one of two row layouts, chosen once by isFromAllCard. Each row shows the
 * cardholder name and the card number after a fixed "XXXX-" prefix, plus the expiry in all-card
 * mode. The block and get-PIN taps and a whole-row tap go to separate listeners, each receiving
 * the bound position and card model. The active/inactive, block and get-PIN views are hidden on
 * every bind.
 */
package com.alrovik.partner1.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.R;
import com.alrovik.partner.interfaces.RecyclerViewItemClickListener;
import com.alrovik.partner1.models.IssuingCardListModel;

import java.util.ArrayList;

public class IssuingCardListAdapter extends RecyclerView.Adapter< IssuingCardListAdapter.CaxTonCardListViewHolder > {
    private ArrayList< IssuingCardListModel > issuingCardListModels;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;
    private RecyclerViewItemClickListener getPinItemClickListener;
    private RecyclerViewItemClickListener blockCardItemClickListener;
    private RecyclerViewItemClickListener activeInActiveClickListener;
    private RecyclerViewItemClickListener viewItemClickListener;
    /**
     * Fixed at construction. It picks the row layout and decides whether the expiry text is
     * written.
     */
    private boolean isFromAllCard = false;

    public void notifyList(
            ArrayList< IssuingCardListModel > issuingCardListModels
    ) {
        // Keeps the caller's list reference and redraws all rows.
        this.issuingCardListModels = issuingCardListModels;
        notifyDataSetChanged();
    }

    public IssuingCardListAdapter(
            boolean isFromAllCard,
            ArrayList< IssuingCardListModel > issuingCardListModels,
            RecyclerViewItemClickListener recyclerViewItemClickListener,
            RecyclerViewItemClickListener getPinItemClickListener,
            RecyclerViewItemClickListener blockCardItemClickListener,
            RecyclerViewItemClickListener activeInActiveClickListener,
            RecyclerViewItemClickListener viewItemClickListener
    ) {
        this.isFromAllCard = isFromAllCard;
        this.issuingCardListModels = issuingCardListModels;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
        this.getPinItemClickListener = getPinItemClickListener;
        this.blockCardItemClickListener = blockCardItemClickListener;
        this.activeInActiveClickListener = activeInActiveClickListener;
        this.viewItemClickListener = viewItemClickListener;
    }

    @NonNull
    @Override
    public IssuingCardListAdapter.CaxTonCardListViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType
    ) {
        // item_caxton_card_view is used in all-card mode and item_caxton_card otherwise. Both go
        // through the same holder lookups.
        return new IssuingCardListAdapter.CaxTonCardListViewHolder(
                LayoutInflater.from(parent.getContext()).
                        inflate(isFromAllCard ? R.layout.item_caxton_card_view :
                                R.layout.item_caxton_card, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull CaxTonCardListViewHolder holder, int position) {




        IssuingCardListModel issuingCardListModel = issuingCardListModels.get(position);
        Log.e("caxTonCardListModel", "caxTonCardListModelv " + issuingCardListModel.brand);
        // issuingCardHolderModel must be non-null for every card in the list.
        holder.tvCardName.setText(issuingCardListModel.issuingCardHolderModel.name);
        // For example, card_number "4242" displays as "XXXX-4242".
        holder.tvCardNumber.setText("XXXX-" + issuingCardListModel.card_number);

        if (isFromAllCard) {
            // Month and year are joined without padding, so exp_month 3 and exp_year 29 give
            // "3/29".
            holder.tvCardExpiry.setText(issuingCardListModel.exp_month + "/" + issuingCardListModel.exp_year);
        }

        // The listener is reattached each bind so that it refers to this row's position and model,
        // even though the view is hidden just below.
        holder.tvBlock.setOnClickListener(view -> {
            if (blockCardItemClickListener != null)
                blockCardItemClickListener.onItemClick(position, issuingCardListModel);
        });


        // These are hidden on every bind, so a recycled holder never keeps actions visible from an
        // earlier row.
        holder.tvActiveInActive.setVisibility(View.GONE);
        holder.tvBlock.setVisibility(View.GONE);
        holder.tvGetPin.setVisibility(View.GONE);


        if (issuingCardListModel.type != null && issuingCardListModel.type.equalsIgnoreCase("physical")) {
            holder.tvGetPin.setVisibility(View.GONE);

        }
        holder.tvGetPin.setOnClickListener(view -> {
            if (getPinItemClickListener != null)
                getPinItemClickListener.onItemClick(position, issuingCardListModel);
        });


        // Rebinds every row first, then reports the tapped position and card to the row listener
        // when one is set.
        holder.itemView.getRootView().setOnClickListener(view -> {
            notifyDataSetChanged();
            if (recyclerViewItemClickListener != null)
                recyclerViewItemClickListener.onItemClick(position, issuingCardListModel);
        });

    }

    /**
     * Returns the first two characters, or the whole string if it is shorter. For example, "ABC"
     * gives "AB", "A" gives "A" and "" gives "". A null argument throws.
     */
    public String firstTwo(String str) {
        return str.length() < 2 ? str : str.substring(0, 2);
    }

    @Override
    public int getItemCount() {
        return issuingCardListModels.size();
    }

    public static class CaxTonCardListViewHolder extends RecyclerView.ViewHolder {
        private TextView tvGetPin, tvCardExpiry, tvCardName, tvCardNumber, tvActiveInActive, tvBlock;
        private ImageView imgMore;

        public CaxTonCardListViewHolder(@NonNull View itemView) {
            super(itemView);

            imgMore = itemView.findViewById(R.id.imgMore);

            tvActiveInActive = itemView.findViewById(R.id.tvActiveInActive);
            // The block view is looked up under the tvBlock1 id.
            tvBlock = itemView.findViewById(R.id.tvBlock1);
            tvCardExpiry = itemView.findViewById(R.id.tvCardExpiry);
            tvGetPin = itemView.findViewById(R.id.tvGetPin);
            tvCardName = itemView.findViewById(R.id.tvCardName);
            tvCardNumber = itemView.findViewById(R.id.tvCardNumber);
        }
    }
}
