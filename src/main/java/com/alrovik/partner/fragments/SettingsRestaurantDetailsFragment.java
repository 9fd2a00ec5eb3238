/*
 * Displays the restaurant's name, phone, login username (in the email label) and description from
 * the stored restaurant record. The edit icon opens a bottom sheet seeded with the description
 * currently on screen. When the sheet is dismissed, all four labels are reloaded from preferences,
 * so whatever the sheet saved there appears here. No data is sent from this screen itself.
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
import com.alrovik.partner.interfaces.DialogDismissListener;
import com.alrovik.partner.models.RestaurantUser;

public class SettingsRestaurantDetailsFragment extends BaseFragment {
    private TextView tvRestaurantName;
    private TextView tvPhone;
    private TextView tvEmail;
    private TextView tvDescription;
    private TextView tvCompanyName;
    private ImageView ivEdit;
    /**
     * Filled at construction and refreshed by updateViews, which always re-reads preferences
     * before setting the labels.
     */
    private RestaurantUser loggedInRestaurant = myApp.getMyPreferences().getLoggedInRestaurant();
    private ImageView ivBack;

    public static SettingsRestaurantDetailsFragment getInstance() {
        return new SettingsRestaurantDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restaurant_details, container, false);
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
        ivEdit = view.findViewById(R.id.ivEdit);
        tvDescription = view.findViewById(R.id.tvDecription);
        tvCompanyName = view.findViewById(R.id.tvCompanyName);
        tvEmail = view.findViewById(R.id.tvRestaurantEmail);
        tvPhone = view.findViewById(R.id.tvRestaurantPhone);
        tvRestaurantName = view.findViewById(R.id.tvRestaurantName);
        ivBack = view.findViewById(R.id.ivBack);
    }

    private void setListeners() {
        ivEdit.setOnClickListener(view -> {
            // The sheet starts from the displayed label text, which updateViews keeps equal to
            // restaurant_about.
            EditRestaurantDescriptionBottomsheet descriptionDialog = EditRestaurantDescriptionBottomsheet.getInstance(tvDescription.getText().toString());
            descriptionDialog.show(getChildFragmentManager(), "edit_description");
            descriptionDialog.setDialogDismissListener(new DialogDismissListener() {
                @Override
                public void onDialogDismiss(Object data) {
                    // Re-reads preferences on dismissal, so the labels change only if the sheet
                    // saved a new record.
                    updateViews();
                }
            });
        });

        ivBack.setOnClickListener(view -> {
            getActivity().onBackPressed();
        });
    }

    private void updateViews() {
        loggedInRestaurant = myApp.getMyPreferences().getLoggedInRestaurant();

        tvRestaurantName.setText(loggedInRestaurant.restaurant_name);
        tvPhone.setText(loggedInRestaurant.restaurant_phone);
        // The email label is filled from username, not from a separate email field.
        tvEmail.setText(loggedInRestaurant.username);
        tvDescription.setText(loggedInRestaurant.restaurant_about);
    }
}
