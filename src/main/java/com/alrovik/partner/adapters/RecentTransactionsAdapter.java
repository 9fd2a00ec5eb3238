/*
 * Binds each TransactionModel to an item_recent_transaction row, falling back to an alternative
 * field wherever the preferred one is empty. Rows are inflated with the context given to the
 * constructor, not the parent's. The listener must be non-null, because each row's click calls it
 * directly with the row's current position and its transaction.
 */
package com.alrovik.partner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.interfaces.RecyclerItemViewClickListener;
import com.alrovik.partner.models.TransactionModel;

import java.util.ArrayList;

/**
 * The restaurant's payment transactions: method and card, date, status and amount, each row
 * handed to the listener when tapped.
 */
public class RecentTransactionsAdapter extends RecyclerView.Adapter<RecentTransactionsAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<TransactionModel> transactions;
    private final RecyclerItemViewClickListener listener;

    public RecentTransactionsAdapter(Context context, ArrayList<TransactionModel> transactions, RecyclerItemViewClickListener listener) {
        this.context = context;
        this.transactions = transactions;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recent_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TransactionModel transaction = transactions.get(position);
        // card_brand is preferred; brand is used only when card_brand is null or empty.
        String brand = !Validators.isNullOrEmpty(transaction.card_brand) ? transaction.card_brand : transaction.brand;
        // The method label is built up piece by piece. payment_method "card", brand "visa" and
        // card_number "1234" give "card visa **** 1234", and any empty piece is skipped.
        String method = Validators.isNullOrEmpty(transaction.payment_method) ? "" : transaction.payment_method;
        if (!Validators.isNullOrEmpty(brand)) method += " " + brand;
        if (!Validators.isNullOrEmpty(transaction.card_number)) method += " **** " + transaction.card_number;
        // The trim removes the leading space left when payment_method is empty, so "" + " visa"
        // shows as "visa".
        holder.tvMethod.setText(method.trim());
        // created is shown when payment_date is null or empty.
        holder.tvDate.setText(Validators.isNullOrEmpty(transaction.payment_date) ? transaction.created : transaction.payment_date);
        holder.tvStatus.setText(transaction.status);
        // total falls back to order_grand_total. It is shown as the stored string after the
        // currency symbol, with no number formatting.
        String total = Validators.isNullOrEmpty(transaction.total) ? transaction.order_grand_total : transaction.total;
        holder.tvAmount.setText(MyApp.getInstance().getCurrencySymbol() + total);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition(), transaction));
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvMethod, tvDate, tvStatus, tvAmount;

        ViewHolder(View view) {
            super(view);
            tvMethod = view.findViewById(R.id.tvMethod);
            tvDate = view.findViewById(R.id.tvDate);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvAmount = view.findViewById(R.id.tvAmount);
        }
    }
}
