/*
 * Shows and edits a restaurant's dine-in settings through three switches: dine-in ordering, tips,
 * and cash on delivery for dine-in. updateViews sets the switches from the shared
 * loggedInRestaurant object. The dine-in and tips listeners then write each change straight back
 * into that object as "1" or "0". Pressing update posts only the gratuity and dine_in values to
 * the restaurant endpoint, and on success the same in-memory object is saved to preferences. The
 * object is therefore edited before the server answers, so after a failed request it stays changed
 * in memory but is not saved.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.android.material.button.MaterialButton;
import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.models.RestaurantPaymentMethod;
import com.alrovik.partner.models.RestaurantUser;
import com.alrovik.partner.network.ApiEndPoints;

import java.util.HashMap;

public class SettingsDineinOptionsFragment extends BaseFragment {

    private LinearLayout llMainLayout;
    private SwitchCompat switchCod, switchOrders, switchTips;
    private MaterialButton btnUpdate;
    private ImageView ivBack;

    public static SettingsDineinOptionsFragment getInstance() {
        return new SettingsDineinOptionsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dinein_options, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // updateViews and setListeners use the view fields that initViews assigns, so those fields
        // must be set before these two calls.
        super.onViewCreated(view, savedInstanceState);
        // The switches get their starting state before any listener is attached, so this setup
        // does not fire the listeners or write back into loggedInRestaurant.
        updateViews();
        setListeners();
    }

    private void updateViews() {
        // Any failure here, such as a null flag string or a null payment list, is caught and
        // printed, and the switches after the failing line keep their default state.
        try {
            // Only the text "1", ignoring case, counts as on; "0" or any other value leaves the
            // switch off.
            switchTips.setChecked(loggedInRestaurant.gratuity.equalsIgnoreCase("1"));
            switchOrders.setChecked(loggedInRestaurant.dine_in.equalsIgnoreCase("1"));

            // The COD switch is on if any payment method named "cod" has dinein_android_status
            // "y". For example, [card/y, cod/n] leaves it off, while [cod/n, cod/y] turns it on
            // because the loop never resets status.
            boolean status = false;

            for (RestaurantPaymentMethod gateway : loggedInRestaurant.payment_methods) {
                if (gateway.payment_method_name.equalsIgnoreCase("cod")
                        && gateway.dinein_android_status.equalsIgnoreCase("y")) {
                    status = true;
                }
            }
            switchCod.setChecked(status);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setListeners() {

        try {

            // The switch writes straight into the shared loggedInRestaurant, so other code holding
            // that object sees the change before update is pressed.
            switchOrders.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    loggedInRestaurant.dine_in = "1";
                } else {
                    loggedInRestaurant.dine_in = "0";
                }
            });


            switchTips.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    loggedInRestaurant.gratuity = "1";
                } else {
                    loggedInRestaurant.gratuity = "0";
                }
            });

            btnUpdate.setOnClickListener(v -> {

                // The body holds just these two flags as strings, read from loggedInRestaurant at
                // click time, for example {"gratuity":"1","dine_in":"0"}.
                HashMap<String, String> MyData = new HashMap<>();
                MyData.put("gratuity", loggedInRestaurant.gratuity);
                MyData.put("dine_in", loggedInRestaurant.dine_in);
                updateDetails(MyData);
            });

            // Back hands control to the host activity's own back handling.
            ivBack.setOnClickListener(view -> getActivity().onBackPressed());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
    }

    @Override
    protected void initViews(@NonNull View view) {
        super.initViews(view);

        llMainLayout = view.findViewById(R.id.llMainLayout);
        switchCod = view.findViewById(R.id.switchCod);
        switchOrders = view.findViewById(R.id.switchOrders);
        switchTips = view.findViewById(R.id.switchTips);
        btnUpdate = view.findViewById(R.id.btnUpdate);
        ivBack = view.findViewById(R.id.ivBack);
    }

    /**
     * Posts the map as a JSON body to the restaurants endpoint with the restaurant id appended;
     * for example, id 42 posts to restaurants + "42".
     */
    private void updateDetails(HashMap<String, String> myData) {

        // The progress dialog is shown on the UI thread and skipped if the fragment is detached,
        // but the request is sent either way.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> progressDialog.show());
        }
        AndroidNetworking.post(ApiEndPoints.restaurants + loggedInRestaurant.id)
                .addApplicationJsonBody(myData)
                .build()
                .getAsObject(RestaurantUser.class, new ParsedRequestListener<RestaurantUser>() {
                    @Override
                    public void onResponse(RestaurantUser response) {

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                        try {
                            CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Details updated");
                            // Success saves the locally edited loggedInRestaurant; the parsed
                            // response object is not read.
                            myApp.getMyPreferences().saveLoggedInRestaurant(loggedInRestaurant);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                        anError.printStackTrace();
                        CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Something went wrong!");
                    }
                });
    }

}
