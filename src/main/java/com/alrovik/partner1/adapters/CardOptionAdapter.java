/*
 * Binds card options, each an icon and a name, into RecyclerView rows from item_card_option and
 * reports taps to a RecyclerItemViewClickListenerName. The owner can replace the whole list
 * through notifyList or read it back through getCardOptionList, and both work on the same list
 * reference the adapter binds from.
 */
package com.alrovik.partner1.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.R;
import com.alrovik.partner.interfaces.RecyclerItemViewClickListenerName;
import com.alrovik.partner1.models.CardOptionModel;

import java.util.ArrayList;

public class CardOptionAdapter extends RecyclerView.Adapter< CardOptionAdapter.CaxTonTransactioListViewHolder > {
    private ArrayList< CardOptionModel > cardOptionModels;
    private RecyclerItemViewClickListenerName recyclerViewItemClickListener;

    /**
     * Returns the adapter's own list field, so changes the caller makes to it show up at the next
     * bind.
     */
    public ArrayList< CardOptionModel > getCardOptionList() {
        return cardOptionModels;
    }

    /**
     * Swaps in the new list and redraws every row; the list must be non-null because getItemCount
     * reads its size.
     */
    public void notifyList(
            ArrayList< CardOptionModel > cardOptionModels
    ) {
        this.cardOptionModels = cardOptionModels;
        notifyDataSetChanged();
    }

    public CardOptionAdapter(
            ArrayList< CardOptionModel > cardOptionModels,
            RecyclerItemViewClickListenerName recyclerViewItemClickListener
    ) {
        this.cardOptionModels = cardOptionModels;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }


    @NonNull
    @Override
    public CaxTonTransactioListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CaxTonTransactioListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CaxTonTransactioListViewHolder holder, int position) {


        CardOptionModel cardOptionModel = cardOptionModels.get(position);

        holder.txtOption.setText(cardOptionModel.name);
        holder.imgOption.setImageResource(cardOptionModel.imgId);

        // The handler is set again on every bind and captures the position and model of this bind;
        // the third argument is always an empty string here.
        holder.itemView.getRootView().setOnClickListener(view -> recyclerViewItemClickListener.onItemClick(position, cardOptionModel, ""));
    }

    @Override
    public int getItemCount() {
        return cardOptionModels.size();
    }


    // View Holders
    public static class CaxTonTransactioListViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgOption;
        private TextView txtOption;


        public CaxTonTransactioListViewHolder(@NonNull View itemView) {
            super(itemView);

            imgOption = itemView.findViewById(R.id.imgOption);

            txtOption = itemView.findViewById(R.id.txtOption);


        }
    }

}
