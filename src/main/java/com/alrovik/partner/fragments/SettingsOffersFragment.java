/*
 * Offers menu with two rows: one opens the automatic-discount screen and the other opens the
 * voucher-code screen. Each row replaces the nav_host_fragment content and pushes the change onto
 * the back stack as "can_go_back", so back returns here. The back icon hands control to the host
 * activity.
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

public class SettingsOffersFragment extends BaseFragment {

    private LinearLayout llDiscountCodes, llAutoDiscount;
    private ImageView ivBack;

    public static SettingsOffersFragment getInstance() {
        return new SettingsOffersFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restaurant_offers, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListeners();
    }

    private void setListeners() {

        llAutoDiscount.setOnClickListener(view -> {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // The tag "Offers" marks the auto-discount screen in the fragment manager.
            ft.replace(R.id.nav_host_fragment, SettingsAutoDiscountFragment.getInstance(), "Offers");
            ft.addToBackStack("can_go_back");
            ft.commit();
        });

        llDiscountCodes.setOnClickListener(view -> {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // The tag "Vouchers" marks the voucher-code screen in the fragment manager.
            ft.replace(R.id.nav_host_fragment, SettingsVoucherCodesFragment.getInstance(), "Vouchers");
            ft.addToBackStack("can_go_back");
            ft.commit();
        });

        ivBack.setOnClickListener(view -> getActivity().onBackPressed());

    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
    }

    @Override
    protected void initViews(@NonNull View view) {
        super.initViews(view);

        // The layout id llDiscountCode is bound to the llDiscountCodes field.
        llDiscountCodes = view.findViewById(R.id.llDiscountCode);
        llAutoDiscount = view.findViewById(R.id.llAutoDiscount);
        ivBack = view.findViewById(R.id.ivBack);

    }
}
