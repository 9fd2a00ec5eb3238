/*
 * Opening-hours menu that shows a delivery-hours entry and a collection-hours entry, each only
 * when the restaurant offers that service. initViews sets visibility from loggedInRestaurant and
 * wires each entry to open its hours screen. The hours screen replaces this fragment's own
 * container rather than nav_host_fragment, and a back-stack entry lets back return here.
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
import androidx.fragment.app.FragmentTransaction;

import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;

public class SettingsOpeningHoursFragment extends BaseFragment {

    private ImageView ivBack;

    public static SettingsOpeningHoursFragment getInstance() {
        return new SettingsOpeningHoursFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_openinghours, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListeners();
    }

    private void setListeners() {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back hands control to the host activity's own back handling.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void initViews(@NonNull View view) {
        super.initViews(view);

        LinearLayout llDelivery = view.findViewById(R.id.llDeliveryHours);
        LinearLayout llCollection = view.findViewById(R.id.llCollectionHours);
        ivBack = view.findViewById(R.id.ivBack);

        // Only "yes", in any case, shows the delivery row. Any other text hides it with GONE, so
        // it takes no space in the layout.
        if (loggedInRestaurant.restaurant_delivery.equalsIgnoreCase("yes")) {
            llDelivery.setVisibility(View.VISIBLE);
        } else {
            llDelivery.setVisibility(View.GONE);
        }

        // The collection row follows the same rule, using restaurant_pickup.
        if (loggedInRestaurant.restaurant_pickup.equalsIgnoreCase("yes")) {
            llCollection.setVisibility(View.VISIBLE);
        } else {
            llCollection.setVisibility(View.GONE);
        }

        // Listeners are attached even to hidden rows; a GONE row cannot be tapped, so a listener
        // only acts while its row is shown.
        llCollection.setOnClickListener(view1 -> {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // getId() returns the id of the container holding this fragment, so the hours screen
            // takes its place wherever this fragment was added.
            ft.replace(getId(), SettingsCollectionHoursFragment.getInstance(), "CollectionHours");
            ft.addToBackStack("can_go_back");
            ft.commit();

        });

        llDelivery.setOnClickListener(view1 -> {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // The delivery screen uses the same container and back-stack name as the collection
            // screen, so back from either returns here.
            ft.replace(getId(), SettingsDeliveryHoursFragment.getInstance(), "DeliveryHours");
            ft.addToBackStack("can_go_back");
            ft.commit();

        });


    }
}
