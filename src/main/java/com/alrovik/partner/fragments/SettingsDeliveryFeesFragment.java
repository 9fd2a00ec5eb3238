/*
 * Builds one row per delivery-fee band from the stored restaurant, with no network request.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.models.DeliveryFee;

/**
 * The restaurant's delivery fees by distance (delivery_setting of the stored restaurant).
 */
public class SettingsDeliveryFeesFragment extends SettingsListFragment {

    public static SettingsDeliveryFeesFragment getInstance() {
        return new SettingsDeliveryFeesFragment();
    }

    @Override
    protected int getTitle() {
        return R.string.settings_delivery_fees;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clearing first keeps a recreated view from duplicating rows. A null delivery_setting
        // leaves only the empty note.
        clearRows();
        if (loggedInRestaurant.delivery_setting != null) {
            for (DeliveryFee fee : loggedInRestaurant.delivery_setting) {
                // For example, delivery_miles 3 gives the label "Up to 3 miles". The value is the
                // currency symbol plus the charge from getDelivery_charge, formatted by MyApp.df.
                addRow("Up to " + fee.delivery_miles + " miles", myApp.getCurrencySymbol() + MyApp.df.format(fee.getDelivery_charge()));
            }
        }
    }
}
