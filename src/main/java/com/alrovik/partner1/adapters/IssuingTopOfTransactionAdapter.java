/*
 * Binds a list of top-up transactions to RecyclerView rows, each showing a signed pound amount, a
 * formatted date and a description. Callers pass the list and an optional click listener to a
 * constructor, then swap data through notifyList, which rebinds all rows. Each bind first resets
 * the recycled row's views to defaults, then fills them from the model at that position, so state
 * from a previous item does not carry over. A row tap refreshes every row, then reports the
 * position and model to the listener when one is set.
 */
package com.alrovik.partner1.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.alrovik.partner1.MyApp;
import com.alrovik.partner1.R;
import com.alrovik.partner1.common.CommonFunctions;
import com.alrovik.partner1.common.Validators;
import com.alrovik.partner1.interfaces.RecyclerViewItemClickListener;
import com.alrovik.partner1.models.IssuingTopUpModel;

import java.util.ArrayList;

public class IssuingTopOfTransactionAdapter extends RecyclerView.Adapter<IssuingTopOfTransactionAdapter.CaxTonTransactioListViewHolder> {

    private ArrayList<IssuingTopUpModel> issuingTopUpModels;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;
    /**
     * Both flags default to false; only isFromPendingTrans can be set, through the three-argument
     * constructor.
     */
    private boolean isFromPendingTrans = false, isFromUbsidiWallet = false;

    public IssuingTopOfTransactionAdapter(ArrayList<IssuingTopUpModel> issuingTopUpModels, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.issuingTopUpModels = issuingTopUpModels;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }


    public IssuingTopOfTransactionAdapter(ArrayList<IssuingTopUpModel> issuingTopUpModels, boolean isFromPendingTrans, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.isFromPendingTrans = isFromPendingTrans;
        this.issuingTopUpModels = issuingTopUpModels;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }


    /**
     * Keeps the passed list itself, not a copy, so later changes to it show on the next bind;
     * every row is then redrawn.
     */
    public void notifyList(ArrayList<IssuingTopUpModel> issuingTopUpModels) {
        this.issuingTopUpModels = issuingTopUpModels;
        this.notifyDataSetChanged();
    }

    @Override
    public CaxTonTransactioListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        return new CaxTonTransactioListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_caxton_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(CaxTonTransactioListViewHolder holder, final int position) {
        final IssuingTopUpModel issuingTopUpModel = issuingTopUpModels.get(position);
        String amount = "";
        Log.e("transactionchyeck", "check " + new Gson().toJson(issuingTopUpModel));
        // Holders are reused, so the status views are hidden again on every bind.
        holder.tvStatus.setVisibility(View.GONE);
        holder.imgStatus.setVisibility(View.GONE);


        // Green is the default and is reset on each bind; without this, a row that last showed a
        // debit in red would stay red for a credit.
        holder.tvAmount.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.green));


        String description = issuingTopUpModel.description;
        // created is a whole-number string; appending "000" scales it by 1000, so "1234" is parsed
        // as 1234000 before being formatted as day, month and time. A value that is not all digits
        // throws here.
        String date = CommonFunctions.formatMiliToDesireFormat(Long.parseLong(issuingTopUpModel.created + "000"), "dd MMM, hh:mm a");

        // amount is in hundredths: "-1250" gives 12.5 before formatting, shown as "-£" plus the
        // formatted value. A null or zero amount leaves amount empty, which shows as "£0.00".
        if (issuingTopUpModel.amount != null && Float.parseFloat(issuingTopUpModel.amount) != 0) {
            // The sign is decided on the parsed value. The minus is then stripped so it can be
            // placed before the £ sign; a debit shows in red, a credit with a plus in green.
            if (Float.parseFloat(issuingTopUpModel.amount) < 0) {
                amount = "-£" + MyApp.df.format((Float.parseFloat(issuingTopUpModel.amount.replace("-", "")) / 100));
                holder.tvAmount.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.toolbar_red));
            } else
                amount = "+£" + MyApp.df.format((Float.parseFloat(issuingTopUpModel.amount.replace("-", "")) / 100));

        }

        // Empty only when amount was null or zero, since both branches above always produce text.
        if (!Validators.isNullOrEmpty(amount))
            holder.tvAmount.setText(amount);
        else
            holder.tvAmount.setText("£0.00");
        holder.tvDate.setText(date);


        holder.tvCategory.setVisibility(View.GONE);

        holder.tvDescription.setText(description);

        // The click handler is set on the view returned by getRootView() and captures the position
        // and model from this bind.
        holder.itemView.getRootView().setOnClickListener(view -> {
            notifyDataSetChanged();
            if (recyclerViewItemClickListener != null)
                recyclerViewItemClickListener.onItemClick(position, issuingTopUpModel);
        });

    }

    @Override
    public int getItemCount() {
        return issuingTopUpModels.size();
    }

    public static class CaxTonTransactioListViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgStatus;
        private TextView tvAmount, tvStatus, tvDate, tvCategory, tvDescription;

        public CaxTonTransactioListViewHolder(View itemView) {
            super(itemView);

            imgStatus = itemView.findViewById(R.id.imgStatus);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvCategory = itemView.findViewById(R.id.tvCategory);

        }

    }
}
