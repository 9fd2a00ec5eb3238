/*
 * Pages through the transactions of one issuing card, whose JSON arrives in the issuing_obj extra.
 * initViews parses the card, wires the list and loads the first page. Afterwards the scroll
 * listener and onResume call fetchNextPage, whose loading and lastPage flags allow one request at
 * a time and stop paging once a short page arrives. Each response appends to the transactions list
 * and refreshes the adapter and the empty-state text.
 */
package com.alrovik.partner1.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseActivity;
import com.alrovik.partner.models.ApiError;
import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner.utils.ToastUtils;
import com.alrovik.partner1.adapters.IssuingBankTransactionAdapter;
import com.alrovik.partner1.fragments.ViewIssuingTransaction;
import com.alrovik.partner1.models.IssuingAuthorizationModel;
import com.alrovik.partner1.models.IssuingCardListModel;
import com.alrovik.partner1.models.IssuingTransactionResponseModel;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * All transactions of the card in the "issuing_obj" extra, a page at a time: reaching the end of
 * the list loads the next page while the last one came back full. A row opens
 * ViewIssuingTransaction.
 */
public class IssuingCardTransactionListActivity extends BaseActivity {
    /**
     * Page size sent to the server, and the test for the last page: a response with fewer items
     * than this ends paging.
     */
    private static final int PER_PAGE = 10;
    private final ArrayList<IssuingAuthorizationModel> transactions = new ArrayList<>();
    private IssuingCardListModel issuingCardListModel;
    private IssuingBankTransactionAdapter adapter;
    private TextView txtNoCard;
    /**
     * Count of pages already loaded. Each request asks for page + 1, so the server's pages are
     * numbered from 1.
     */
    private int page = 0;
    private boolean loading, lastPage;

    @Override
    protected void setXML() {
        setContentView(R.layout.activity_issuing_card_transaction_list);
    }

    @Override
    protected void initViews() {
        // Parsed first because the row click and every request read the card's number and id.
        issuingCardListModel = new Gson().fromJson(getIntent().getStringExtra("issuing_obj"), IssuingCardListModel.class);
        txtNoCard = findViewById(R.id.txt_no_card);
        findViewById(R.id.ivBack).setOnClickListener(view -> finish());
        RecyclerView rvTransactionList = findViewById(R.id.rv_transaction_list);
        // A tapped row reaches the dialog as JSON, together with the card's number and id.
        adapter = new IssuingBankTransactionAdapter(transactions, (position, data) ->
                ViewIssuingTransaction.getInstance(new Gson().toJson(data), issuingCardListModel.card_number, issuingCardListModel.card_id)
                        .show(getSupportFragmentManager(), "view_transaction"));
        rvTransactionList.setAdapter(adapter);
        rvTransactionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) turns false at the bottom, so every scroll event there
                // asks for more; fetchNextPage's flags turn the repeats into no-ops.
                if (!recyclerView.canScrollVertically(1)) fetchNextPage();
            }
        });
        fetchNextPage();
    }

    /** A dispute filed from here asks for a reload, which starts again from the first page. */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first so the reload happens only once. Clearing the list and
        // resetting page and lastPage makes the next fetch request page 1 again.
        if (myApp.getMyPreferences().isRefreshOnResume()) {
            myApp.getMyPreferences().setRefreshOnResume(false);
            transactions.clear();
            page = 0;
            lastPage = false;
            fetchNextPage();
        }
    }

    private void fetchNextPage() {
        // Returns at once while a request is in flight or the last page has arrived, so repeated
        // scroll events send at most one request.
        if (loading || lastPage) return;
        loading = true;
        AndroidNetworking.get(ApiEndPoints.ISSUING_TRANSACTIONS_LIST)
                .addQueryParameter("business_id", myApp.getMyPreferences().getBusinessId())
                .addQueryParameter("card_id", issuingCardListModel.card_id)
                .addQueryParameter("page", String.valueOf(page + 1))
                .addQueryParameter("per_page", String.valueOf(PER_PAGE))
                .build()
                .getAsObject(IssuingTransactionResponseModel.class, new ParsedRequestListener<IssuingTransactionResponseModel>() {
                    @Override
                    public void onResponse(IssuingTransactionResponseModel response) {
                        loading = false;
                        // page advances only on success. From page 0, a response of 10 items sets
                        // page to 1 and leaves lastPage false; a response of 7 also sets lastPage,
                        // so no further request is sent.
                        page++;
                        lastPage = response.issuingTransactionListModels.size() < PER_PAGE;
                        transactions.addAll(response.issuingTransactionListModels);
                        adapter.notifyList(transactions);
                        // The empty-state text shows only when no transaction has loaded at all.
                        txtNoCard.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // loading is cleared but page stays the same, so the next scroll to the
                        // bottom retries the same page.
                        loading = false;
                        // Falls back to the generic string when the error body does not parse as
                        // ApiError or carries no message.
                        ApiError apiError = anError.getErrorAsObject(ApiError.class);
                        ToastUtils.makeSnackToast(IssuingCardTransactionListActivity.this,
                                apiError != null && apiError.getMessage() != null ? apiError.getMessage() : getString(R.string.something_went_wrong));
                    }
                });
    }
}
