/*
 * Read-only screen that fills five text fields from loggedInRestaurant.bank_detail. It makes no
 * request of its own, so it shows whatever restaurant record was last loaded into the fragment.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.models.BankDetail;

/**
 * Shows the restaurant's bank details (bank_detail of the stored restaurant, which the settings
 * hub reloads from the server).
 */
public class SettingsBankDetailsFragment extends BaseFragment {

    public static SettingsBankDetailsFragment getInstance() {
        return new SettingsBankDetailsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_bank_details, container, false);
    }

    @Override
    protected void initViews(@NonNull View view) {
        super.initViews(view);
        // The back arrow delegates to the activity's normal back handling.
        view.findViewById(R.id.ivBack).setOnClickListener(v -> getActivity().onBackPressed());
        BankDetail bankDetail = loggedInRestaurant.bank_detail;
        // When bank_detail is null, every field keeps the text the layout gives it.
        if (bankDetail != null) {
            ((TextView) view.findViewById(R.id.tvBankName)).setText(bankDetail.bank_name);
            ((TextView) view.findViewById(R.id.tvAccountName)).setText(bankDetail.account_name);
            ((TextView) view.findViewById(R.id.tvAccountNumber)).setText(bankDetail.account_number);
            ((TextView) view.findViewById(R.id.tvSortCode)).setText(bankDetail.sort_code);
            ((TextView) view.findViewById(R.id.tvAccountType)).setText(bankDetail.account_type);
        }
    }
}
