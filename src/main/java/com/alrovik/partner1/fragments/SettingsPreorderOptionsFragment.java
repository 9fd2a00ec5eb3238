/*
 * Lays out a weekly preorder-options screen: onCreateView inflates fragment_preorder_options, and
 * initViews looks up four views for each day from Monday to Sunday, plus one update button. The
 * four views per day are a switch, a row layout, a time-selection layout and a time text.
 * initViews overrides BaseFragment, so the base class decides when it runs, and every view field
 * stays null until then. onViewCreated runs the base class's onViewCreated before setListeners, so
 * whatever the base prepares there is in place before listeners are attached.
 */
package com.alrovik.partner1.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.button.MaterialButton;
import com.alrovik.partner1.R;
import com.alrovik.partner1.base.BaseFragment;

public class SettingsPreorderOptionsFragment extends BaseFragment {
    /**
     * One switch per weekday, looked up in initViews and matched to the rows, layouts and texts of
     * the same day below.
     */
    private SwitchCompat switchMonday, switchTuesday, switchWednesday, switchThursday, switchFriday,
            switchSaturday, switchSunday;
    /**
     * Per-day row containers, in the same Monday to Sunday order as the switches.
     */
    private RelativeLayout rlMonday, rlTuesday, rlWednesday, rlThursday, rlFriday, rlSaturday,
            rlSunday;
    /**
     * Per-day layouts that hold the time-selection views for each day.
     */
    private LinearLayout llMondayTimeSelection, llTuesdayTimeSelection, llWednesdayTimeSelection,
            llThursdayTimeSelection, llFridayTimeSelection, llSaturdayTimeSelection,
            llSundayTimeSelection;
    /**
     * Per-day text views that show the chosen time for each day.
     */
    private TextView tvMondayTime, tvTuesdayTime, tvWednesdayTime, tvThursdayTime, tvFridayTime,
            tvSaturdayTime, tvSundayTime;
    private MaterialButton btnUpdate;

    /**
     * Returns a fresh fragment with no arguments bundle, so the screen starts with no passed-in
     * data.
     */
    public static SettingsPreorderOptionsFragment getInstance() {
        return new SettingsPreorderOptionsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would attach it twice.
        return inflater.inflate(R.layout.fragment_preorder_options, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called only after super.onViewCreated, so the base class's setup comes first.
        setListeners();
    }

    private void setListeners() {
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
    }

    @Override
    protected void initViews(View v) {
        // The base class's initViews runs first, before any of this screen's own lookups; each id
        // must exist in fragment_preorder_options, or the matching field is left null.
        super.initViews(v);
        switchMonday = v.findViewById(R.id.switchMonday);
        switchTuesday = v.findViewById(R.id.switchTuesday);
        switchWednesday = v.findViewById(R.id.switchWednesday);
        switchThursday = v.findViewById(R.id.switchThursday);
        switchFriday = v.findViewById(R.id.switchFriday);
        switchSaturday = v.findViewById(R.id.switchSaturday);
        switchSunday = v.findViewById(R.id.switchSunday);
        rlMonday = v.findViewById(R.id.rlMonday);
        rlTuesday = v.findViewById(R.id.rlTuesday);
        rlWednesday = v.findViewById(R.id.rlWednesday);
        rlThursday = v.findViewById(R.id.rlThursday);
        rlFriday = v.findViewById(R.id.rlFriday);
        rlSaturday = v.findViewById(R.id.rlSaturday);
        rlSunday = v.findViewById(R.id.rlSunday);
        llMondayTimeSelection = v.findViewById(R.id.llMondayTimeSelection);
        llTuesdayTimeSelection = v.findViewById(R.id.llTuesdayTimeSelection);
        llWednesdayTimeSelection = v.findViewById(R.id.llWednesdayTimeSelection);
        llThursdayTimeSelection = v.findViewById(R.id.llThursdayTimeSelection);
        llFridayTimeSelection = v.findViewById(R.id.llFridayTimeSelection);
        llSaturdayTimeSelection = v.findViewById(R.id.llSaturdayTimeSelection);
        llSundayTimeSelection = v.findViewById(R.id.llSundayTimeSelection);
        tvMondayTime = v.findViewById(R.id.tvMondayTime);
        tvTuesdayTime = v.findViewById(R.id.tvTuesdayTime);
        tvWednesdayTime = v.findViewById(R.id.tvWednesdayTime);
        tvThursdayTime = v.findViewById(R.id.tvThursdayTime);
        tvFridayTime = v.findViewById(R.id.tvFridayTime);
        tvSaturdayTime = v.findViewById(R.id.tvSaturdayTime);
        tvSundayTime = v.findViewById(R.id.tvSundayTime);
        btnUpdate = v.findViewById(R.id.btnUpdate);
    }
}
