/*
 * Shows the restaurant's minimum order value and lets the user edit it. Tapping the value card
 * opens an amount dialog seeded with the current value. When the dialog returns a String, the
 * value updates loggedInRestaurant and the label at once. It is then POSTed to the restaurant's
 * endpoint. Only a successful response saves the restaurant to preferences and shows a
 * confirmation snackbar. On failure an error snackbar appears, while the in-memory object and
 * label keep the new value.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.card.MaterialCardView;
import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.network.ApiEndPoints;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingsOrderRequirementFragment extends BaseFragment {
    private LinearLayout llMainLayout;
    private MaterialCardView cvOrderValue;
    private TextView tvOrderValue;
    private ImageView ivBack;

    public static SettingsOrderRequirementFragment getInstance() {
        return new SettingsOrderRequirementFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_order_requirements, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListeners();

        // Currency symbol and stored string are joined without a space; with symbol "€" and
        // minimum_order "10", the label reads "€10".
        tvOrderValue.setText(myApp.getCurrencySymbol() + loggedInRestaurant.minimum_order);
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        llMainLayout = view.findViewById(R.id.llMainLayout);
        cvOrderValue = view.findViewById(R.id.cvOrderValue);
        tvOrderValue = view.findViewById(R.id.tvOrderValue);
        ivBack = view.findViewById(R.id.ivBack);
    }

    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        cvOrderValue.setOnClickListener(view -> {
            EnterAmountDialogFragment dialogFragment = EnterAmountDialogFragment.getInstance(loggedInRestaurant.minimum_order);
            dialogFragment.show(getChildFragmentManager(), "Enter amount");
            dialogFragment.setDialogDismissListener(data -> {
                // Only String results are applied; a null or any other type leaves the value,
                // label and server untouched.
                if (data instanceof String) {
                    loggedInRestaurant.minimum_order = String.valueOf(data);
                    tvOrderValue.setText(myApp.getCurrencySymbol() + loggedInRestaurant.minimum_order);

                    // The request body carries just the one changed field, so the server receives
                    // {"minimum_order": value}.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("minimum_order", loggedInRestaurant.minimum_order);
                    updateDetails(map);
                }
            });
        });
    }

    /**
     * Sends the given fields to the endpoint for this restaurant's id. The progress dialog is
     * shown first and dismissed in both callbacks.
     */
    private void updateDetails(HashMap<String, String> body) {
        if (getActivity() != null) {
            // The progress dialog is touched only while the fragment is attached to an activity.
            getActivity().runOnUiThread(() -> progressDialog.show());
        }

        AndroidNetworking.post(ApiEndPoints.restaurants + loggedInRestaurant.id)
                .addApplicationJsonBody(body)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                        try {
                            CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Details updated");
                            // Preferences are written only after the server accepts the change, so
                            // a failed request does not persist the edit.
                            myApp.getMyPreferences().saveLoggedInRestaurant(loggedInRestaurant);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                        anError.printStackTrace();
                        // Reports the failure to the user, without rolling back the value already
                        // put on loggedInRestaurant and the label.
                        CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Something went wrong!");

                    }
                });
    }
}
