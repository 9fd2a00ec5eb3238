/*
 * Shows the logged-in restaurant's contact name, email and phone, read from stored preferences,
 * with a back button. The data is read again each time the view is created, so the screen reflects
 * the latest saved restaurant.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.models.RestaurantUser;

public class SettingsProfileFragment extends BaseFragment {
    private TextView tvContactName;
    private TextView tvEmail;
    private TextView tvPhone;
    /**
     * Read once when the fragment is constructed, then replaced by updateViews each time the view
     * is created.
     */
    private RestaurantUser loggedInRestaurant = myApp.getMyPreferences().getLoggedInRestaurant();
    private ImageView ivBack;

    public static SettingsProfileFragment getInstance() {
        return new SettingsProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateViews();
        setListeners();
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        tvContactName = view.findViewById(R.id.tvContactName);
        tvEmail = view.findViewById(R.id.tvContactEmail);
        tvPhone = view.findViewById(R.id.tvContactNumber);
        ivBack = view.findViewById(R.id.ivBack);
    }

    private void setListeners() {
        ivBack.setOnClickListener(view -> getActivity().onBackPressed());
    }

    private void updateViews() {
        // Re-reads from preferences instead of trusting the field, so the three labels show the
        // currently saved contact details.
        loggedInRestaurant = myApp.getMyPreferences().getLoggedInRestaurant();

        tvContactName.setText(loggedInRestaurant.contact_name);
        tvPhone.setText(loggedInRestaurant.contact_phone);
        tvEmail.setText(loggedInRestaurant.contact_email);
    }
}
