/*
 * Fetches the restaurant's vouchers and lists one row per voucher, with the code as the label and
 * the discount plus validity dates as the value. It uses SettingsListFragment's clearRows and
 * addRow, starting empty and filling in when the response arrives. Rows have no click action.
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
import com.alrovik.partner.models.Voucher;
import com.alrovik.partner.network.ApiEndPoints;

import java.util.List;

/**
 * The restaurant's voucher codes (restaurants_vouchers): code, value and validity.
 */
public class SettingsVoucherCodesFragment extends SettingsListFragment {

    public static SettingsVoucherCodesFragment getInstance() {
        return new SettingsVoucherCodesFragment();
    }

    @Override
    protected int getTitle() {
        return R.string.settings_voucher_codes;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts empty with the empty note showing until vouchers arrive.
        clearRows();
        fetchVouchers();
    }

    private void fetchVouchers() {
        // Dismissed in both callbacks, so the progress dialog does not outlive the request.
        progressDialog.show();
        AndroidNetworking.get(ApiEndPoints.restaurants_vouchers)
                .addQueryParameter("restaurant_id", loggedInRestaurant.id)
                .build()
                .getAsObjectList(Voucher.class, new ParsedRequestListener<List<Voucher>>() {
                    @Override
                    public void onResponse(List<Voucher> vouchers) {
                        progressDialog.dismiss();
                        // Stops after dismissing the progress dialog if the fragment has detached,
                        // because addRow needs its layout inflater.
                        if (!isAdded()) return;
                        for (Voucher voucher : vouchers) {
                            // Only type_offer "percentage", in any case, gives a percent; any
                            // other value, including null, gives a currency amount. For example,
                            // "PERCENTAGE" with offer_value 15 gives 15, as formatted by MyApp.df,
                            // followed by "% off".
                            String value = "percentage".equalsIgnoreCase(voucher.type_offer) ? MyApp.df.format(voucher.offer_value) + "% off"
                                    : myApp.getCurrencySymbol() + MyApp.df.format(voucher.offer_value) + " off";
                            // The value joins the discount, a comma, and the from and to dates
                            // separated by " - ".
                            addRow(voucher.voucher_code, value + ", " + voucher.voucher_from + " - " + voucher.voucher_to);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        anError.printStackTrace();
                        // On failure no rows are added, so the empty note stays visible.
                        CommonFunctions.showSnackBar(getActivity(), llItems, "Something went wrong!");
                    }
                });
    }
}
