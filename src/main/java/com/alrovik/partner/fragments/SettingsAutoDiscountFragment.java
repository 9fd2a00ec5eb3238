/*
 * Lists the restaurant's auto-discount offers from the offers endpoint, one row per offer showing
 * its discount and its date range. It builds on SettingsListFragment's row helpers: the list is
 * cleared when the view is created, and rows are added when the response arrives. Tapping a row
 * opens the offer editor for that offer.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.models.Offer;
import com.alrovik.partner.network.ApiEndPoints;

import java.util.List;

/**
 * The restaurant's auto discounts (offers): each opens in AutodiscountEditBottomFragment, and Add
 * opens it for a new offer.
 */
public class SettingsAutoDiscountFragment extends SettingsListFragment {

    public static SettingsAutoDiscountFragment getInstance() {
        return new SettingsAutoDiscountFragment();
    }

    @Override
    protected int getTitle() {
        return R.string.settings_auto_discount;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared list layout's Add button is made visible on this screen and opens the editor
        // with no offer.
        View btnAdd = view.findViewById(R.id.btnAdd);
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(v -> edit(null));
        // Starts empty with the empty note showing until the response adds rows.
        clearRows();
        fetchOffers();
    }

    private void edit(Offer offer) {
        // Shown through the child fragment manager, so the sheet belongs to this fragment.
        AutodiscountEditBottomFragment.getInstance(offer).show(getChildFragmentManager(), "edit_offer");
    }

    private void fetchOffers() {
        // The progress dialog is dismissed in both callbacks, so it never stays up after the
        // request ends.
        progressDialog.show();
        AndroidNetworking.get(ApiEndPoints.offers)
                .addQueryParameter("resid", loggedInRestaurant.id)
                .build()
                .getAsObjectList(Offer.class, new ParsedRequestListener<List<Offer>>() {
                    @Override
                    public void onResponse(List<Offer> offers) {
                        progressDialog.dismiss();
                        // The dialog is dismissed before this check, so it closes even if the
                        // fragment has detached; row inflation needs an attached fragment.
                        if (!isAdded()) return;
                        for (Offer offer : offers) {
                            // A percentage above zero wins over a price. For example,
                            // normal_percentage 0 with normal_price 5 gives the currency symbol, 5
                            // as formatted by MyApp.df, and " off".
                            String value = offer.normal_percentage > 0 ? MyApp.df.format(offer.normal_percentage) + "% off"
                                    : myApp.getCurrencySymbol() + MyApp.df.format(offer.normal_price) + " off";
                            // Each row's lambda captures its own offer, so a tap edits the offer
                            // shown on that row.
                            addRow(value, offer.offer_from + " - " + offer.offer_to).setOnClickListener(v -> edit(offer));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        anError.printStackTrace();
                        // On failure no rows are added, so the empty note set by clearRows stays
                        // visible.
                        CommonFunctions.showSnackBar(getActivity(), llItems, "Something went wrong!");
                    }
                });
    }
}
