/*
 * Shows a dialog where the user picks a from date and a to date, each through a platform
 * DatePickerDialog, and returns both as yyyy/MM/dd strings. getInstance packs the title and the
 * optional starting dates into arguments. onViewCreated reads them, binds the views, wires the
 * click listeners and parses the given dates into the two calendars. Each pick updates a string, a
 * calendar and the shown text, and each calendar bounds the other picker. Confirm hands both
 * strings to the listener only when both are set.
 */
package com.alrovik.partner.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.alrovik.partner.R;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.interfaces.FilterDialogDismissListener;
import com.alrovik.partner.utils.ToastUtils;

import java.util.Calendar;
import java.util.Date;

public class DateRangePickerDialogFragment extends DialogFragment {

    private TextView tvTitle, tvFromDate,tvInfo, tvToDate;
    private LinearLayout llFromDate, llToDate;
    private MaterialButton btnConfirm, btnCancel;
    private String title,fromDateString, toDateString;
    private FilterDialogDismissListener dialogDismissListener;
    /**
     * Today's date, used as the from picker's opening date every time it is shown.
     */
    private Calendar today = Calendar.getInstance();
    /**
     * Bounds for the pickers: fromCalender is the to picker's minimum and toCalender is the from
     * picker's maximum. Both start at the current moment and are replaced by parsed argument dates
     * or by picks.
     */
    private Calendar fromCalender = Calendar.getInstance();
    private Calendar toCalender = Calendar.getInstance();

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window to the full screen width, with a height that fits its
        // content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The dates are expected in yyyy/MM/dd form, the pattern onViewCreated parses them with and
     * the form the pickers produce, so a range can be passed back in to reopen the dialog.
     */
    public static DateRangePickerDialogFragment getInstance(String dialogTitle, String fromDate, String toDate) {
        DateRangePickerDialogFragment f = new DateRangePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", dialogTitle);
        bundle.putString("fromDate", fromDate);
        bundle.putString("toDate", toDate);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Optional: without a listener Confirm still dismisses, but the chosen range is not reported
     * anywhere.
     */
    public void setDialogDismissListener(FilterDialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_date_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The arguments are read before initViews because initViews shows the title.
            title = getArguments().getString("title");
            fromDateString = getArguments().getString("fromDate");
            toDateString = getArguments().getString("toDate");
            initViews(view);
            setListeners();
            // The given dates bound the pickers until the user picks others.
            Date givenFrom = CommonFunctions.convertStringDateToDate(fromDateString, "yyyy/MM/dd");
            if (givenFrom != null) fromCalender.setTime(givenFrom);
            Date givenTo = CommonFunctions.convertStringDateToDate(toDateString, "yyyy/MM/dd");
            if (givenTo != null) toCalender.setTime(givenTo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        try {
            btnConfirm = view.findViewById(R.id.btnConfirm);
            btnCancel = view.findViewById(R.id.btnCancel);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvFromDate = view.findViewById(R.id.tvFromDate);
            tvToDate = view.findViewById(R.id.tvToDate);
            llFromDate = view.findViewById(R.id.llFromDate);
            llToDate = view.findViewById(R.id.llToDate);
            tvTitle.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        try {
            llFromDate.setOnClickListener(view -> {
                DatePickerDialog fromDateDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, dayOfMonth) -> {
                    // Recorded in the fields below, but the from picker does not reopen at them;
                    // it always opens at today.
                    fromDay = dayOfMonth;
                    fromMonth = month;
                    fromYear = year;
                    // DatePicker months are zero-based, hence month + 1. Picking month index 2 and
                    // day 5 gives text ending in /03/05.
                    fromDateString = String.format("%02d", (year)) + "/" + String.format("%02d", (month + 1)) + "/" + String.format("%02d", (dayOfMonth));
                    tvFromDate.setText(fromDateString);
                    // Only the date fields change here, so fromCalender keeps the time of day it
                    // had (now, or midnight of a given date). It becomes the lower bound of the
                    // to-date picker.
                    fromCalender.set(year, month, dayOfMonth);
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                // The maximum is applied only when a to date exists, whether passed in or picked,
                // so the from date cannot be set after it. It is set on the picker after show().
                fromDateDialog.show();
                if (!Validators.isNullOrEmpty(toDateString)) {
                    fromDateDialog.getDatePicker().setMaxDate(toCalender.getTimeInMillis());
                }
            });
            llToDate.setOnClickListener(view -> {
                // The to picker opens only once a from date exists, given or picked, because its
                // minimum comes from fromCalender. Otherwise the tap does nothing.
                if (!Validators.isNullOrEmpty(fromDateString)) {
                    // Opens at the last to date picked in this dialog when toYear is above 0, else
                    // at today. A to date passed in the arguments does not set toYear, so the
                    // picker still opens at today.
                    DatePickerDialog toDateDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, dayOfMonth) -> {
                        toDateString = String.format("%02d", (year)) + "/" + String.format("%02d", (month + 1)) + "/" + String.format("%02d", (dayOfMonth));
                        toDay = dayOfMonth;
                        toMonth = month;
                        toYear = year;
                        tvToDate.setText(toDateString);
                        // Like fromCalender, only the date fields change. The result becomes the
                        // from picker's maximum the next time it opens.
                        toCalender.set(year, month, dayOfMonth);
                    }, toYear > 0 ? toYear : today.get(Calendar.YEAR), toYear > 0 ? toMonth : today.get(Calendar.MONTH), toDay > 0 ? toDay : today.get(Calendar.DAY_OF_MONTH));
                    // Days before the from date are blocked; the minimum carries fromCalender's
                    // time of day.
                    toDateDialog.getDatePicker().setMinDate(fromCalender.getTimeInMillis());
                    toDateDialog.show();
                }
            });
            btnConfirm.setOnClickListener(view -> {
                // Both strings must be non-empty, and either may come from the arguments rather
                // than a pick.
                if (!Validators.isNullOrEmpty(fromDateString) && !Validators.isNullOrEmpty(toDateString)) {
                    if (this.dialogDismissListener != null)
                        dialogDismissListener.onDialogDismiss(fromDateString, toDateString);
                    dismiss();
                } else {
                    ToastUtils.makeToast(getActivity(),"Please select date range");
                }

            });
            btnCancel.setOnClickListener(view -> {
                dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These stay 0 until a date is picked in this dialog. Only the to fields are read back, to
     * choose the to picker's opening date.
     */
    int fromYear,fromMonth,fromDay,toYear,toMonth,toDay;

    @Override
    public int getTheme() {
        // Same dialog style as the other dialog fragments here.
        return R.style.MyDialog;
    }
}
