/*
 * Shows and edits the restaurant's delivery hours as fourteen rows, a first and a second opening
 * for each weekday. Instead of reading typed fields, it turns the record from getHours into a Gson
 * JSON tree and looks up keys built from prefix, day and part. That lets a subclass point it at
 * another record and another key prefix. A tapped row opens a time-range picker, whose result is
 * converted to 24-hour text and posted as a partial restaurant update; the returned restaurant
 * replaces loggedInRestaurant, is saved, and the rows are redrawn.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alrovik.partner.R;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.interfaces.FilterDialogDismissListener;
import com.alrovik.partner.models.RestaurantUser;
import com.alrovik.partner.models.TimeSlot;
import com.alrovik.partner.network.ApiEndPoints;

import java.util.Date;
import java.util.HashMap;

/**
 * Delivery hours: each day's first and second opening, from the restaurant's day fields
 * (monday_first_opentime ...). Tapping one opens TimeRangePickerFragment; the chosen range is sent
 * to the restaurant update as "HH:mm" and the restaurant the server returns is stored and shown.
 */
public class SettingsDeliveryHoursFragment extends SettingsListFragment {
    /**
     * Sets the row order, and the index in it becomes slot.id, from 0 for monday to 6 for sunday.
     */
    private static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    public static SettingsDeliveryHoursFragment getInstance() {
        return new SettingsDeliveryHoursFragment();
    }

    @Override
    protected int getTitle() {
        return R.string.settings_delivery_hours;
    }

    /** Prefix of the hours' keys. */
    protected String getPrefix() {
        return "";
    }

    /** The record holding the hours, as the server names its fields. */
    protected Object getHours() {
        return loggedInRestaurant;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showHours();
    }

    private void showHours() {
        clearRows();
        // Working through a JSON tree lets the same lookup read any record whose field names match
        // the keys.
        JsonElement tree = new Gson().toJsonTree(getHours());
        // A null record becomes a JSON null rather than an object; falling back to an empty object
        // shows every row with a blank time.
        JsonObject hours = tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
        for (int i = 0; i < DAYS.length; i++) {
            for (String part : new String[]{"first", "second"}) {
                TimeSlot slot = new TimeSlot();
                slot.id = i;
                // For example, i 0, part "second" and prefix "" give "monday_second". Its keys are
                // then monday_second_opentime and monday_second_closetime.
                slot.name = getPrefix() + DAYS[i] + "_" + part;
                slot.date = CommonFunctions.capitalize(DAYS[i]) + ("first".equals(part) ? "" : " (2)");
                String open = time(hours, slot.name + "_opentime"), close = time(hours, slot.name + "_closetime");
                // Only the opening time decides whether a row shows a range; with no opening time
                // the row is blank even if a closing time exists.
                slot.time = Validators.isNullOrEmpty(open) ? "" : open + " - " + close;
                // The lambda captures the displayed 12-hour open and close texts, so the picker
                // starts from what the row shows.
                addRow(slot.date, slot.time).setOnClickListener(v -> pick(slot, open, close));
            }
        }
    }

    /** A stored "HH:mm" time as "hh:mm a", or "" when unset. */
    private static String time(JsonObject hours, String key) {
        JsonElement e = hours.get(key);
        // A missing key, a JSON null or an empty string all give "", and that blanks the row.
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? "" : CommonFunctions.convertTimeFormat(e.getAsString());
    }

    private void pick(TimeSlot slot, String open, String close) {
        TimeRangePickerFragment picker = TimeRangePickerFragment.getInstance(slot.date, open, close);
        picker.show(getChildFragmentManager(), "time_range");
        picker.setDialogDismissListener(new FilterDialogDismissListener() {
            @Override
            public void onDialogDismiss(String from, String to) {
                HashMap<String, String> data = new HashMap<>();
                // The picker hands back 12-hour text, which is reformatted from "hh:mm a" to
                // "HH:mm" before it is sent.
                data.put(slot.name + "_opentime", CommonFunctions.formatUnknownDateTime(from, "hh:mm a", "HH:mm"));
                data.put(slot.name + "_closetime", CommonFunctions.formatUnknownDateTime(to, "hh:mm a", "HH:mm"));
                update(data);
            }

            // Not used on this screen; the listener interface requires it.
            @Override
            public void onDialogDismiss(String id, String name, String flag) {
            }

            @Override
            public void onDialogDismiss(Date fromDate, Date toDate) {
            }
        });
    }

    /**
     * The body holds only the two keys for the edited slot, so the other days are not sent.
     */
    private void update(HashMap<String, String> data) {
        progressDialog.show();
        AndroidNetworking.post(ApiEndPoints.restaurants + loggedInRestaurant.id)
                .addApplicationJsonBody(data)
                .build()
                .getAsObject(RestaurantUser.class, new ParsedRequestListener<RestaurantUser>() {
                    @Override
                    public void onResponse(RestaurantUser response) {
                        progressDialog.dismiss();
                        // Both the saved copy and the fragment's field are replaced, so later
                        // reads from preferences or from this fragment see the new hours.
                        myApp.getMyPreferences().saveLoggedInRestaurant(response);
                        loggedInRestaurant = response;
                        // Rows are redrawn only while the fragment is still attached.
                        if (isAdded()) showHours();
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        anError.printStackTrace();
                        // On failure the rows keep their previous times.
                        CommonFunctions.showSnackBar(getActivity(), llItems, "Something went wrong!");
                    }
                });
    }
}
