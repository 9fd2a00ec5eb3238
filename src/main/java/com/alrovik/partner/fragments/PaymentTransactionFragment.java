/*
 * Fetches the logged-in restaurant's payment transactions once during view setup and shows them
 * through RecentTransactionsAdapter on the shared fragment_payment_records layout. The adapter is
 * handed the transactions list itself, so the callback refills that list and notifies the adapter
 * rather than replacing it.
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

import com.alrovik.partner.R;
import com.alrovik.partner.adapters.RecentTransactionsAdapter;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.models.TransactionModel;
import com.alrovik.partner.network.ApiEndPoints;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * All the restaurant's payment transactions (payment_transactions), newest first.
 */
public class PaymentTransactionFragment extends BaseFragment {
    private final ArrayList<TransactionModel> transactions = new ArrayList<>();
    private RecyclerView rvRecords;
    private TextView tvNoRecord;

    public static PaymentTransactionFragment getInstance() {
        return new PaymentTransactionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_records, container, false);
    }

    @Override
    protected void initViews(View view) {
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.transactions);
        tvNoRecord = view.findViewById(R.id.tvNoRecord);
        rvRecords = view.findViewById(R.id.rvRecords);
        rvRecords.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The item click listener is empty, so tapping a transaction row does nothing here.
        rvRecords.setAdapter(new RecentTransactionsAdapter(getActivity(), transactions, (v, position, item) -> {
        }));
        // Filtered by restaurant_id of the logged-in restaurant from preferences, unlike the
        // statements screen, which uses a business id path parameter.
        AndroidNetworking.get(ApiEndPoints.payment_transactions)
                .addQueryParameter("restaurant_id", myApp.getMyPreferences().getLoggedInRestaurant().id)
                .build()
                .getAsObjectList(TransactionModel.class, new ParsedRequestListener<List<TransactionModel>>() {
                    @Override
                    public void onResponse(List<TransactionModel> response) {
                        // Skips the update when the view has been destroyed before the reply
                        // arrived.
                        if (getView() == null) return;
                        transactions.clear();
                        transactions.addAll(response);
                        rvRecords.getAdapter().notifyDataSetChanged();
                        tvNoRecord.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // An error shows the no-record message, so a failed load looks the same as
                        // an empty one.
                        if (getView() != null) tvNoRecord.setVisibility(View.VISIBLE);
                    }
                });
    }
}
