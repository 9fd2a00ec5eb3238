/*
 * Inflates the pre-order options screen. It binds, for each of the seven weekdays, a switch, a row
 * layout, a time-selection layout and a time label, plus an update button. The shown code only
 * looks these views up; no values are loaded into them and no handlers are attached.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.button.MaterialButton;
import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;

/**
 * Views are kept per weekday in parallel fields named by day, so each day's switch, row, time
 * selector and time label share the day prefix.
 */
public class SettingsPreorderOptionsFragment extends BaseFragment {
    private SwitchCompat switchMonday;
    private SwitchCompat switchTuesday;
    private SwitchCompat switchWednesday;
    private SwitchCompat switchThursday;
    private SwitchCompat switchFriday;
    private SwitchCompat switchSaturday;
    private SwitchCompat switchSunday;
    private RelativeLayout rlMonday;
    private RelativeLayout rlTuesday;
    private RelativeLayout rlWednesday;
    private RelativeLayout rlThursday;
    private RelativeLayout rlFriday;
    private RelativeLayout rlSaturday;
    private RelativeLayout rlSunday;
    private LinearLayout llMondayTimeSelection;
    private LinearLayout llTuesdayTimeSelection;
    private LinearLayout llWednesdayTimeSelection;
    private LinearLayout llThursdayTimeSelection;
    private LinearLayout llFridayTimeSelection;
    private LinearLayout llSaturdayTimeSelection;
    private LinearLayout llSundayTimeSelection;
    private TextView tvMondayTime;
    private TextView tvTuesdayTime;
    private TextView tvWednesdayTime;
    private TextView tvThursdayTime;
    private TextView tvFridayTime;
    private TextView tvSaturdayTime;
    private TextView tvSundayTime;
    private MaterialButton btnUpdate;

    public static SettingsPreorderOptionsFragment getInstance() {
        return new SettingsPreorderOptionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preorder_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated, by which point initViews must have filled every view
        // field.
        setListeners();
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
    }

    /**
     * Every field below is assigned only here, so this must run before any method that reads the
     * views.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        switchMonday = view.findViewById(R.id.switchMonday);
        switchTuesday = view.findViewById(R.id.switchTuesday);
        switchWednesday = view.findViewById(R.id.switchWednesday);
        switchThursday = view.findViewById(R.id.switchThursday);
        switchFriday = view.findViewById(R.id.switchFriday);
        switchSaturday = view.findViewById(R.id.switchSaturday);
        switchSunday = view.findViewById(R.id.switchSunday);

        rlMonday = view.findViewById(R.id.rlMonday);
        rlTuesday = view.findViewById(R.id.rlTuesday);
        rlWednesday = view.findViewById(R.id.rlWednesday);
        rlThursday = view.findViewById(R.id.rlThursday);
        rlFriday = view.findViewById(R.id.rlFriday);
        rlSaturday = view.findViewById(R.id.rlSaturday);
        rlSunday = view.findViewById(R.id.rlSunday);

        llMondayTimeSelection = view.findViewById(R.id.llMondayTimeSelection);
        llTuesdayTimeSelection = view.findViewById(R.id.llTuesdayTimeSelection);
        llWednesdayTimeSelection = view.findViewById(R.id.llWednesdayTimeSelection);
        llThursdayTimeSelection = view.findViewById(R.id.llThursdayTimeSelection);
        llFridayTimeSelection = view.findViewById(R.id.llFridayTimeSelection);
        llSaturdayTimeSelection = view.findViewById(R.id.llSaturdayTimeSelection);
        llSundayTimeSelection = view.findViewById(R.id.llSundayTimeSelection);

        tvMondayTime = view.findViewById(R.id.tvMondayTime);
        tvTuesdayTime = view.findViewById(R.id.tvTuesdayTime);
        tvWednesdayTime = view.findViewById(R.id.tvWednesdayTime);
        tvThursdayTime = view.findViewById(R.id.tvThursdayTime);
        tvFridayTime = view.findViewById(R.id.tvFridayTime);
        tvSaturdayTime = view.findViewById(R.id.tvSaturdayTime);
        tvSundayTime = view.findViewById(R.id.tvSundayTime);

        btnUpdate = view.findViewById(R.id.btnUpdate);
    }

    private void setListeners() {

    }
}
