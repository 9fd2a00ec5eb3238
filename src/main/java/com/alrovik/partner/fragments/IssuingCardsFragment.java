/*
 * Lists the business's issuing cards, fetching the whole list again on each onResume and showing
 * an empty note when there are none or the fetch fails. The fetched cards replace the contents of
 * one final list that the adapter is given in initViews. A tapped card is turned into JSON with
 * Gson and passed to the next screen as the issuing_obj extra.
 */
package com.alrovik.partner.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner1.activities.IssuingCardListActivity;
import com.alrovik.partner1.adapters.IssuingCardListAdapter;
import com.alrovik.partner1.models.IssuingCardListModel;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Banking: the business's issuing cards; a card opens IssuingCardListActivity.
 */
public class IssuingCardsFragment extends BaseFragment {
    /**
     * The list is final and refilled in place, so the list handed to the adapter stays this same
     * object.
     */
    private final ArrayList<IssuingCardListModel> cards = new ArrayList<>();
    private IssuingCardListAdapter adapter;
    private TextView tvNoRecord;

    public static IssuingCardsFragment getInstance() {
        return new IssuingCardsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_issuing_cards, container, false);
    }

    @Override
    protected void initViews(View view) {
        tvNoRecord = view.findViewById(R.id.tvNoRecord);
        RecyclerView rvCards = view.findViewById(R.id.rvCards);
        // Only the tap handler is given; the other callbacks are null.
        adapter = new IssuingCardListAdapter(false, cards, (position, data) -> startActivity(
                new Intent(getActivity(), IssuingCardListActivity.class).putExtra("issuing_obj", new Gson().toJson(data))),
                null, null, null, null);
        rvCards.setAdapter(adapter);
    }

    /** Fetched on every resume, so a card frozen or cancelled on its screen shows as it now is. */
    @Override
    public void onResume() {
        super.onResume();
        AndroidNetworking.get(ApiEndPoints.ISSUING_CARDS_LIST)
                .addQueryParameter("business_id", myApp.getMyPreferences().getBusinessId())
                .build()
                .getAsObjectList(IssuingCardListModel.class, new ParsedRequestListener<List<IssuingCardListModel>>() {
                    @Override
                    public void onResponse(List<IssuingCardListModel> response) {
                        // The response can arrive after the view is destroyed; the views are then
                        // stale, and nothing is updated.
                        if (getView() == null) return;
                        cards.clear();
                        cards.addAll(response);
                        // The contents are replaced, so a second resume shows the latest list
                        // rather than adding to the last one.
                        adapter.notifyList(cards);
                        tvNoRecord.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failure shows the empty note but keeps any cards already listed.
                        if (getView() != null) tvNoRecord.setVisibility(View.VISIBLE);
                    }
                });
    }
}
