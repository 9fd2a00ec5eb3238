/*
 * Shows six switches for which merchant roles, supervisor and user, may see charts, view
 * transactions and print reports, and saves them to preferences on Update. onViewCreated calls
 * updateViews to load the stored values into the switches, then setListeners. Nothing is written
 * until Update is pressed, when each switch is saved back under the same role and permission it
 * was loaded from.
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

import com.google.android.material.button.MaterialButton;
import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.utils.Constants;

public class MerchantSettingsFragment extends BaseFragment {

    private LinearLayout llMainLayout;
    private SwitchCompat switchChartUser, switchChartSupervisor, switchTransactionsSupervisor, switchTransactionsUser, switchPrintReportSupervisor, switchPrintReportUser;
    private MaterialButton btnUpdate;
    private ImageView ivBack;

    public static MerchantSettingsFragment getInstance() {
        return new MerchantSettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_merchant_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // updateViews needs the switches assigned by initViews below before it runs.
        super.onViewCreated(view, savedInstanceState);

        updateViews();
        setListeners();
    }

    private void updateViews() {
        // Each switch mirrors one stored permission for one role: three permissions for each of
        // two roles.
        switchChartSupervisor.setChecked(myApp.getMyPreferences().getChartPermission(Constants.ROLE_MERCHANT_SUPERVISOR));
        switchChartUser.setChecked(myApp.getMyPreferences().getChartPermission(Constants.ROLE_MERCHANT_USER));
        switchPrintReportSupervisor.setChecked(myApp.getMyPreferences().getPrintReportPermission(Constants.ROLE_MERCHANT_SUPERVISOR));
        switchPrintReportUser.setChecked(myApp.getMyPreferences().getPrintReportPermission(Constants.ROLE_MERCHANT_USER));
        switchTransactionsSupervisor.setChecked(myApp.getMyPreferences().getMerchantTransactionPermission(Constants.ROLE_MERCHANT_SUPERVISOR));
        switchTransactionsUser.setChecked(myApp.getMyPreferences().getMerchantTransactionPermission(Constants.ROLE_MERCHANT_USER));
    }

    private void setListeners() {
        switchChartUser.setOnCheckedChangeListener((compoundButton, b) -> {
        });
        switchChartSupervisor.setOnCheckedChangeListener((compoundButton, b) -> {
        });
        btnUpdate.setOnClickListener(view -> {
            // The message appears before the six saves run. Toggling switches without pressing
            // Update leaves the stored values unchanged.
            CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Settings saved");
            myApp.getMyPreferences().saveChartPermission(Constants.ROLE_MERCHANT_SUPERVISOR, switchChartSupervisor.isChecked());
            myApp.getMyPreferences().saveChartPermission(Constants.ROLE_MERCHANT_USER, switchChartUser.isChecked());
            myApp.getMyPreferences().saveMerchantTransactionPermission(Constants.ROLE_MERCHANT_SUPERVISOR, switchTransactionsSupervisor.isChecked());
            myApp.getMyPreferences().saveMerchantTransactionPermission(Constants.ROLE_MERCHANT_USER, switchTransactionsUser.isChecked());
            myApp.getMyPreferences().savePrintReportPermission(Constants.ROLE_MERCHANT_SUPERVISOR, switchPrintReportSupervisor.isChecked());
            myApp.getMyPreferences().savePrintReportPermission(Constants.ROLE_MERCHANT_USER, switchPrintReportUser.isChecked());
        });
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        llMainLayout = view.findViewById(R.id.llMainLayout);
        switchChartUser = view.findViewById(R.id.switchChartUser);
        switchChartSupervisor = view.findViewById(R.id.switchChartSupervisor);
        switchTransactionsSupervisor = view.findViewById(R.id.switchTransactionsSupervisor);
        switchTransactionsUser = view.findViewById(R.id.switchTransactionsUser);
        // The layout ids for the two print-report switches put ReportPrint in the other order from
        // the field names.
        switchPrintReportSupervisor = view.findViewById(R.id.switchReportPrintSupervisor);
        switchPrintReportUser = view.findViewById(R.id.switchReportPrintUser);
        btnUpdate = view.findViewById(R.id.btnUpdate);
    }
}
