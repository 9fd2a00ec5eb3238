/*
 * Hub screen whose six rows each open an options screen in place of the current content of
 * nav_host_fragment. Each one is opened as a replace added to the back stack, so Back pops that
 * screen and brings this one back.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;

/**
 * Restaurant management: lists the option screens (order, dine-in, reservation and pre-order
 * options, opening hours, offers) and opens each in the nav host, Back returning here.
 */
public class SettingsRestaurantManagementFragment extends BaseFragment {

    public static SettingsRestaurantManagementFragment getInstance() {
        return new SettingsRestaurantManagementFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_management, container, false);
    }

    @Override
    protected void initViews(@NonNull View view) {
        super.initViews(view);
        // The back arrow delegates to the activity's normal back handling.
        view.findViewById(R.id.ivBack).setOnClickListener(v -> getActivity().onBackPressed());
        view.findViewById(R.id.llOrderOptions).setOnClickListener(v -> open(SettingsOrderOptionsFragment.getInstance(), "Order options"));
        view.findViewById(R.id.llDineinOptions).setOnClickListener(v -> open(SettingsDineinOptionsFragment.getInstance(), "Dine-in options"));
        view.findViewById(R.id.llReservationOptions).setOnClickListener(v -> open(SettingsReservationOptionsFragment.getInstance(), "Reservation options"));
        view.findViewById(R.id.llPreorderOptions).setOnClickListener(v -> open(SettingsPreorderOptionsFragment.getInstance(), "Pre-order options"));
        view.findViewById(R.id.llOpeningHours).setOnClickListener(v -> open(SettingsOpeningHoursFragment.getInstance(), "Opening hours"));
        view.findViewById(R.id.llOffers).setOnClickListener(v -> open(SettingsOffersFragment.getInstance(), "Offers"));
    }

    private void open(Fragment fragment, String tag) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Replace removes whatever the container holds, including this screen, and uses the
        // display name as the fragment's tag.
        ft.replace(R.id.nav_host_fragment, fragment, tag);
        // Without this, Back would not return to this screen. Every entry shares the same
        // back-stack name.
        ft.addToBackStack("can_go_back");
        // commit is scheduled rather than run at once, and it throws if the activity has already
        // saved its state.
        ft.commit();
    }
}
