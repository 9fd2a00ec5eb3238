/*
 * Loads the business's statements once when the views are set up and shows each as a row with
 * type, period and currency-formatted net total. initViews binds the shared
 * fragment_payment_records layout, sets its title, attaches StatementsAdapter and starts the
 * request; the callback refills the statements list that the adapter reads.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.models.MerchantStatement;
import com.alrovik.partner.network.ApiEndPoints;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The business's payment statements (MERCHANT_BUSINESSES_STATEMENT): type, period and net total.
 */
public class PaymentStatementsFragment extends BaseFragment {
    /**
     * Shared between the request callback and StatementsAdapter; it is refilled in place, so the
     * adapter never needs a new reference.
     */
    private final ArrayList<MerchantStatement> statements = new ArrayList<>();
    private RecyclerView rvRecords;
    private TextView tvNoRecord;

    public static PaymentStatementsFragment getInstance() {
        return new PaymentStatementsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_records, container, false);
    }

    @Override
    protected void initViews(View view) {
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.statements);
        tvNoRecord = view.findViewById(R.id.tvNoRecord);
        rvRecords = view.findViewById(R.id.rvRecords);
        rvRecords.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvRecords.setAdapter(new StatementsAdapter());
        // The business id from preferences fills the business_id path segment of the endpoint; the
        // request runs once per view creation, with no retry.
        AndroidNetworking.get(ApiEndPoints.MERCHANT_BUSINESSES_STATEMENT)
                .addPathParameter("business_id", myApp.getMyPreferences().getBusinessId())
                .build()
                .getAsObjectList(MerchantStatement.class, new ParsedRequestListener<List<MerchantStatement>>() {
                    @Override
                    public void onResponse(List<MerchantStatement> response) {
                        // The reply can arrive after the view is destroyed; returning then keeps
                        // the callback from touching views of a layout no longer shown.
                        if (getView() == null) return;
                        statements.clear();
                        statements.addAll(response);
                        rvRecords.getAdapter().notifyDataSetChanged();
                        tvNoRecord.setVisibility(statements.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure the no-record message is shown while the list keeps what it
                        // held, which is nothing on a first load.
                        if (getView() != null) tvNoRecord.setVisibility(View.VISIBLE);
                    }
                });
    }

    private class StatementsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An anonymous subclass is needed because ViewHolder is abstract; onBindViewHolder
            // looks up its text views on every bind instead of caching them.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statement, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The period is shown as from_date - to_date exactly as received, with no date
            // reformatting.
            MerchantStatement statement = statements.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tvType)).setText(statement.transaction_type);
            ((TextView) holder.itemView.findViewById(R.id.tvPeriod)).setText(statement.from_date + " - " + statement.to_date);
            ((TextView) holder.itemView.findViewById(R.id.tvAmount)).setText(myApp.getCurrencySymbol() + MyApp.df.format(statement.net_total));
        }

        @Override
        public int getItemCount() {
            return statements.size();
        }
    }
}
