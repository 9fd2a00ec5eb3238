/*
 * Reuses the delivery-hours screen and changes only its title, the key prefix and the record the
 * keys are read from.
 */
package com.alrovik.partner.fragments;

import com.alrovik.partner.R;

/**
 * Collection hours: as delivery hours, from the restaurant's restaurant_timing (pick_monday_...).
 */
public class SettingsCollectionHoursFragment extends SettingsDeliveryHoursFragment {

    public static SettingsCollectionHoursFragment getInstance() {
        return new SettingsCollectionHoursFragment();
    }

    @Override
    protected int getTitle() {
        return R.string.settings_collection_hours;
    }

    @Override
    protected String getPrefix() {
        // Turns keys into the form pick_monday_first_opentime.
        return "pick_";
    }

    @Override
    protected Object getHours() {
        return loggedInRestaurant.restaurant_timing;
    }
}
