/*
 * Shows three radio options with the current tab checked, and closes as soon as the choice
 * changes, reporting the new tab. manageIntents reads the tab, initViews checks its option, and
 * setListeners attaches the change listener. setListeners must run after initViews, because
 * initViews is where rgTimeFrame is assigned.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseBottomSheet;
import com.alrovik.partner.interfaces.DialogDismissListener;

/**
 * Chooses the dashboard's time frame and hands back "daily", "weekly" or "monthly".
 */
public class OverviewFilterSelectionFragment extends BaseBottomSheet {
    private DialogDismissListener dialogDismissListener;
    private String tab;
    private RadioGroup rgTimeFrame;

    public static OverviewFilterSelectionFragment getInstance(String tab) {
        OverviewFilterSelectionFragment f = new OverviewFilterSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tab", tab);
        f.setArguments(bundle);
        return f;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overview_filter_selection, container, false);
    }

    @Override
    protected void manageIntents() {
        // Falls back to daily when there are no arguments or the tab is missing.
        tab = getArguments() == null ? "daily" : getArguments().getString("tab", "daily");
    }

    @Override
    protected void initViews(View view) {
        rgTimeFrame = view.findViewById(R.id.rgTimeFrame);
        // The match ignores case, and any other value, such as "yearly", checks daily.
        int checked = tab.equalsIgnoreCase("weekly") ? R.id.rbWeekly : tab.equalsIgnoreCase("monthly") ? R.id.rbMonthly : R.id.rbDaily;
        ((RadioButton) view.findViewById(checked)).setChecked(true);
    }

    @Override
    protected void setListeners() {
        // This fires only when the choice changes, so tapping the option already checked does not
        // close the sheet. The listener hears the choice before the dismiss.
        rgTimeFrame.setOnCheckedChangeListener((group, checkedId) -> {
            String selected = checkedId == R.id.rbWeekly ? "weekly" : checkedId == R.id.rbMonthly ? "monthly" : "daily";
            if (dialogDismissListener != null) dialogDismissListener.onDialogDismiss(selected);
            dismiss();
        });
    }
}
