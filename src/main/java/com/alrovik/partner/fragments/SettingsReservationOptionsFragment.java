/*
 * Shows the reservation options screen, where one switch turns table booking on or off for the
 * logged-in restaurant. The switch starts from the stored booking_status value. Each user toggle
 * asks for a password through a dialog. When that dialog is dismissed, the switch is re-read from
 * the stored value without firing its listener.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.interfaces.DialogDismissListener;

public class SettingsReservationOptionsFragment extends BaseFragment {
    private ImageView ivBack;
    private SwitchCompat switchCompat;

    public static SettingsReservationOptionsFragment getInstance() {
        return new SettingsReservationOptionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_reservation_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set the switch before attaching the listener, so this initial state does not open the
        // password dialog.
        updateReservationStatus();
        setListeners();
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        ivBack = view.findViewById(R.id.ivBack);
        switchCompat = view.findViewById(R.id.switchReservations);
    }

    private void setListeners() {
        ivBack.setOnClickListener(view -> getActivity().onBackPressed());
        switchCompat.setOnCheckedChangeListener(checkedChangeListener);
    }

    private void updateReservationStatus() {
        // Checked only when booking_status is "Yes", ignoring letter case.
        switchCompat.setChecked(myApp.getMyPreferences().getLoggedInRestaurant().booking_status.equalsIgnoreCase("Yes"));
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Sends the field name "booking_status" and the requested value, for example "No" when
            // the user switches bookings off.
            EnterPasswordDialogFragment dialogFragment = EnterPasswordDialogFragment.getInstance("booking_status", isChecked ? "Yes" : "No");
            dialogFragment.show(getChildFragmentManager(), "enter_password");
            // Not cancelable, so a back press or an outside touch cannot close the prompt.
            dialogFragment.setCancelable(false);
            dialogFragment.setDialogDismissListener(changeBookingStatusDialogListener);
        }
    };

    DialogDismissListener changeBookingStatusDialogListener = new DialogDismissListener() {
        @Override
        public void onDialogDismiss(Object data) {
            // The listener is removed during the reset so the programmatic setChecked cannot loop
            // back into another password prompt. It is attached again afterward so later toggles
            // still open the dialog.
            switchCompat.setOnCheckedChangeListener(null);
            updateReservationStatus();
            switchCompat.setOnCheckedChangeListener(checkedChangeListener);
        }
    };

}
