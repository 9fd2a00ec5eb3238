/*
 * Shows spending limits as rows. Each row has an amount converted from minor units and prefixed
 * with the app's currency symbol, the interval text that CommonFunctions.getSpendingLimitText
 * builds from the model's interval, and a menu icon. Tapping the icon passes the row's position
 * and limit model to the single click listener. notifyList swaps in a new list reference and
 * redraws everything.
 */
package com.alrovik.partner1.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.interfaces.RecyclerViewItemClickListener;
import com.alrovik.partner1.models.IssuingSpendingLimitModel;

import java.util.ArrayList;

public class IssuingSpendingLimitAdapter extends RecyclerView.Adapter< com.alrovik.partner1.adapters.IssuingSpendingLimitAdapter.CaxTonCardListViewHolder > {
    private ArrayList< IssuingSpendingLimitModel > issuingSpendingLimitModels;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;

    public void notifyList(
            ArrayList< IssuingSpendingLimitModel > issuingSpendingLimitModels
    ) {
        this.issuingSpendingLimitModels = issuingSpendingLimitModels;
        notifyDataSetChanged();
    }

    public IssuingSpendingLimitAdapter(
            ArrayList< IssuingSpendingLimitModel > issuingSpendingLimitModels,
            RecyclerViewItemClickListener recyclerViewItemClickListener
    ) {
        this.issuingSpendingLimitModels = issuingSpendingLimitModels;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    @NonNull
    @Override
    public CaxTonCardListViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType
    ) {
        return new CaxTonCardListViewHolder(
                LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_issuing_spending, parent, false));
    }


    @Override
    public void onBindViewHolder(
            @NonNull CaxTonCardListViewHolder holder, int position
    ) {
        IssuingSpendingLimitModel spendingLimit = issuingSpendingLimitModels.get(position);
        // When amount is null or empty, the amount text is cleared during this bind.
        if (!Validators.isNullOrEmpty(spendingLimit.amount)) {
            // For example, "5000" becomes 50.0 and displays as the app's currency symbol followed
            // by MyApp.df's rendering of 50.0. A value that is not numeric throws
            // NumberFormatException.
            float amount = Float.parseFloat(spendingLimit.amount) / 100;
            holder.tvAmountValue.setText(MyApp.getInstance().currencySymbol + MyApp.df.format(amount));
        } else {
            holder.tvAmountValue.setText("");
        }
        holder.tvIntervalValue.setText(CommonFunctions.getSpendingLimitText(spendingLimit.interval));

        // The listener is called with no null check, so the adapter must be constructed with a
        // non-null listener before any menu icon is tapped.
        holder.imgMore.setOnClickListener(view -> {
            recyclerViewItemClickListener.onItemClick(position, spendingLimit);
        });
    }

    /**
     * Returns the first two characters, or the whole string when it has fewer than two. A null
     * argument throws.
     */
    public String firstTwo(String str) {
        return str.length() < 2 ? str : str.substring(0, 2);
    }

    @Override
    public int getItemCount() {
        return issuingSpendingLimitModels.size();
    }

    /**
     * Only the amount value, interval value and menu icon are looked up from
     * item_issuing_spending. These are the views that bind writes to.
     */
    public static class CaxTonCardListViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAmount, tvInterval, tvAmountValue, tvIntervalValue;
        private ImageView imgMore;

        public CaxTonCardListViewHolder(@NonNull View itemView) {
            super(itemView);
            tvAmountValue = itemView.findViewById(R.id.tvAmountValue);
            tvIntervalValue = itemView.findViewById(R.id.tvIntervalValue);
            imgMore = itemView.findViewById(R.id.imgMore);
        }
    }
}
