/*
 * Renders issuing authorizations as transaction rows, each with a status label and icon, a signed
 * pound amount, a formatted date and the merchant name. Status is chosen in a fixed order:
 * reversed shows as refunded, then dispute, then approved equal to "true", and anything else shows
 * as declined. Amounts are in minor units and divided by 100. For reversed rows the amount is
 * taken from the "amount" key of the request_history JSON; for all other rows it comes from the
 * model's amount field. A tap rebinds every row and then passes the bound position and model to
 * the click listener.
 */
package com.alrovik.partner1.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.interfaces.RecyclerViewItemClickListener;
import com.alrovik.partner1.models.IssuingAuthorizationModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IssuingBankTransactionAdapter extends RecyclerView.Adapter< IssuingBankTransactionAdapter.CaxTonTransactioListViewHolder > {
    private ArrayList< IssuingAuthorizationModel > issuingAuthorizationModels;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;
    private boolean isFromPendingTrans = false;
    private boolean isFromUbsidiWallet = false;

    public IssuingBankTransactionAdapter(
            ArrayList< IssuingAuthorizationModel > issuingAuthorizationModels,
            RecyclerViewItemClickListener recyclerViewItemClickListener
    ) {
        this.issuingAuthorizationModels = issuingAuthorizationModels;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    public IssuingBankTransactionAdapter(
            ArrayList< IssuingAuthorizationModel > issuingAuthorizationModels,
            boolean isFromPendingTrans,
            RecyclerViewItemClickListener recyclerViewItemClickListener
    ) {
        this.isFromPendingTrans = isFromPendingTrans;
        this.issuingAuthorizationModels = issuingAuthorizationModels;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }


    /**
     * Swaps the list reference in without copying it and redraws every row, so getItemCount
     * immediately reflects the new size.
     */
    public void notifyList(
            ArrayList< IssuingAuthorizationModel > issuingAuthorizationModels
    ) {
        this.issuingAuthorizationModels = issuingAuthorizationModels;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public CaxTonTransactioListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CaxTonTransactioListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_caxton_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CaxTonTransactioListViewHolder holder, int position) {


        IssuingAuthorizationModel issuingAuthorizationModel = issuingAuthorizationModels.get(position);

        String amount = "";
        Log.e("transactionchyeck", "check " + new Gson().toJson(issuingAuthorizationModel));
        // A row counts as disputed only when it has a transaction whose dispute value is
        // non-empty.
        boolean isDispute = issuingAuthorizationModel.transaction != null && !Validators.isNullOrEmpty(issuingAuthorizationModel.transaction.dispute);
        // Reversal is checked before dispute, so a reversed row with a dispute still shows as
        // refunded.
        if (!Validators.isNullOrEmpty(issuingAuthorizationModel.status) && issuingAuthorizationModel.status.equalsIgnoreCase("reversed")) {
            holder.tvStatus.setText(R.string.refunded);
            holder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.toolbar_red));
            // The tint is cleared because a recycled holder may still carry the green or blue tint
            // from an approved or disputed row.
            holder.imgStatus.setImageTintList(null);
            holder.imgStatus.setImageResource(R.drawable.ic_declined);
        } else if (isDispute) {
            holder.tvStatus.setText(R.string.disputed);
            holder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.holo_blue_light));
            holder.imgStatus.setImageTintList(ContextCompat.getColorStateList(holder.itemView.getContext(), R.color.holo_blue_light));
            holder.imgStatus.setImageResource(R.drawable.baseline_featured_play_list_24);
        } else if (issuingAuthorizationModel.approved.equalsIgnoreCase("true")) {

            holder.tvStatus.setText(R.string.approved);
            holder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.green));
            holder.imgStatus.setImageTintList(ContextCompat.getColorStateList(holder.itemView.getContext(), R.color.green));
            holder.imgStatus.setImageResource(R.drawable.ic_approved);
        } else {
            holder.imgStatus.setImageResource(R.drawable.ic_declined);
            holder.tvStatus.setText(R.string.declined);
            holder.imgStatus.setImageTintList(null);
            holder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.toolbar_red));
            // Removes any compound drawables from the status text for declined rows.
            holder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        }


        // The amount colour is reset to black on every bind.
        holder.tvAmount.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.black));

        String merchant_name = issuingAuthorizationModel.merchant_name;

        // created is in seconds; append "000" to get milliseconds
        String date = CommonFunctions.formatMiliToDesireFormat(Long.parseLong(issuingAuthorizationModel.created + "000"), "dd MMM, hh:mm a");

        // The same reversed test as in the status block decides where the amount is read from.
        if (!Validators.isNullOrEmpty(issuingAuthorizationModel.status) && issuingAuthorizationModel.status.equalsIgnoreCase("reversed")) {
            if (!Validators.isNullOrEmpty(issuingAuthorizationModel.request_history)) {
                try {
                    // request_history must be a JSON object string. If it fails to parse,
                    // onBindViewHolder throws a RuntimeException.
                    JSONObject jsRequestHistory = new JSONObject(issuingAuthorizationModel.request_history);

                    if (jsRequestHistory.has("amount")) {
                        String refundAmount = jsRequestHistory.getString("amount");

                        // Worked example: "-1250" parses below zero, so the "-" is stripped, 1250
                        // / 100 gives 12.5, and the text becomes "-£" followed by MyApp.df's
                        // rendering of 12.5. A value of zero leaves amount empty.
                        if (!Validators.isNullOrEmpty(refundAmount) && Float.parseFloat(refundAmount) != 0) {
                            if (Float.parseFloat(refundAmount) < 0) {
                                amount = "-£" + MyApp.df.format(Float.parseFloat(refundAmount.replace("-", "")) / 100);
                            } else {
                                amount = "£" + MyApp.df.format(Float.parseFloat(refundAmount.replace("-", "")) / 100);
                            }
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            // A null or zero amount leaves the string empty. A value that is not numeric throws
            // NumberFormatException from Float.parseFloat.
            if (issuingAuthorizationModel.amount != null && Float.parseFloat(issuingAuthorizationModel.amount) != 0) {
                if (Float.parseFloat(issuingAuthorizationModel.amount) < 0) {
                    amount = "-£" + MyApp.df.format(Float.parseFloat(issuingAuthorizationModel.amount.replace("-", "")) / 100);
                } else {
                    amount = "£" + MyApp.df.format(Float.parseFloat(issuingAuthorizationModel.amount.replace("-", "")) / 100);
                }
            }
        }
        // Every row with no computed amount, whether zero, missing or a reversal without history,
        // shows "£0.00".
        if (!Validators.isNullOrEmpty(amount)) {
            holder.tvAmount.setText(amount);
        } else {
            holder.tvAmount.setText("£0.00");
        }


        holder.tvDate.setText(date);

        // The category text is hidden on every row of this list.
        holder.tvCategory.setVisibility(View.GONE);
        holder.tvDescription.setText(merchant_name);

        // The listener is set again on each bind, so it captures the position and model from this
        // bind. notifyDataSetChanged runs before the callback.
        holder.itemView.getRootView().setOnClickListener(view -> {
            notifyDataSetChanged();
            if (recyclerViewItemClickListener != null)
                recyclerViewItemClickListener.onItemClick(position, issuingAuthorizationModel);
        });

    }


    @Override
    public int getItemCount() {
        return issuingAuthorizationModels.size();
    }

    /**
     * Holds the views of item_caxton_transaction. tvCategory is looked up only so that bind can
     * hide it.
     */
    public static class CaxTonTransactioListViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate, tvAmount, tvStatus, tvDescription, tvCategory;
        private ImageView imgStatus;


        public CaxTonTransactioListViewHolder(@NonNull View itemView) {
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
