/*
 * Shows a dialog with two tappable rows that open clock pickers for a start time and an end time,
 * both shown as hh:mm a. getInstance packs the title and any preset times into the arguments.
 * onViewCreated turns them into Calendars, binds the views, then wires the listeners, in that
 * order because the listeners read the bound views. Each picker writes hour and minute into its
 * Calendar and refreshes both the label and the stored string. Confirm checks that both strings
 * are set and that the start is not after the end, then hands the two strings to the dismiss
 * listener and closes.
 */
package com.alrovik.partner.fragments;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.alrovik.partner.R;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.interfaces.FilterDialogDismissListener;
import com.alrovik.partner.utils.ToastUtils;

import java.util.Calendar;
import java.util.Date;

public class TimeRangePickerFragment extends DialogFragment {

    private FilterDialogDismissListener dialogDismissListener;
    private MaterialButton btnConfirm, btnCancel;
    private TextView tvTitle, tvFromDate, tvToDate, tvInfo;
    private LinearLayout llFromDate, llToDate;
    private Calendar today = Calendar.getInstance();
    private String title;
    /**
     * Current start text: set from the arguments, replaced after each pick, and what Confirm
     * checks and sends.
     */
    String fromDateString;
    String toDateString;
    Date fromDate;
    Date toDate;
    /**
     * Both Calendars keep the date part of their starting Date; the pickers change only hour and
     * minute.
     */
    Calendar fromCalendar;
    Calendar toCalendar;

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the dialog exists, widening its window to full width while the height follows
        // the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Presets may be null or empty; onViewCreated then starts both pickers at the current time.
     */
    public static TimeRangePickerFragment getInstance(String title, String fromDate, String toDate) {
        TimeRangePickerFragment dialogFragment = new TimeRangePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("from", fromDate);
        bundle.putString("to", toDate);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Optional; if unset, Confirm still validates and closes but reports nothing.
     */
    public void setDialogDismissListener(FilterDialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_date_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = getArguments().getString("title");
        fromDateString = getArguments().getString("from");
        toDateString = getArguments().getString("to");
        fromDate = new Date();
        toDate = new Date();
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        // Only fromDateString is tested, so a preset start always causes the end string to be
        // parsed as well.
        if (!Validators.isNullOrEmpty(fromDateString)) {
            fromDate = CommonFunctions.convertStringDateToDate(fromDateString, "hh:mm a");
            toDate = CommonFunctions.convertStringDateToDate(toDateString, "hh:mm a");
        }
        // Seeds the pickers: with no presets both Calendars hold now, otherwise the parsed times.
        fromCalendar.setTime(fromDate);
        toCalendar.setTime(toDate);

        // Views must be bound before setListeners, which touches llFromDate, btnConfirm and the
        // other views.
        initViews(view);
        setListeners();
    }

    private void initViews(View view) {
        btnConfirm = view.findViewById(R.id.btnConfirm);
        btnCancel = view.findViewById(R.id.btnCancel);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvFromDate = view.findViewById(R.id.tvFromDate);
        tvToDate = view.findViewById(R.id.tvToDate);
        llFromDate = view.findViewById(R.id.llFromDate);
        llToDate = view.findViewById(R.id.llToDate);
        tvTitle.setText(title);
        tvFromDate.setGravity(Gravity.CENTER);
        tvToDate.setGravity(Gravity.CENTER);
        tvFromDate.setText(fromDateString);
        tvToDate.setText(toDateString);
    }

    private void setListeners() {
        llFromDate.setOnClickListener(view -> {
            // Passing false as the 24-hour flag gives an AM/PM clock, opened at the Calendar's
            // current hour and minute.
            TimePickerDialog fromDateDialog = new TimePickerDialog(getActivity(), fromListener, fromCalendar.get(Calendar.HOUR_OF_DAY), fromCalendar.get(Calendar.MINUTE), false);
            fromDateDialog.show();
            // Cancelling does nothing, so the previous time and text stay as they were.
            fromDateDialog.setOnCancelListener(dialogInterface -> {
            });
        });
        llToDate.setOnClickListener(view -> {
            TimePickerDialog toDateDialog = new TimePickerDialog(getActivity(), toListener, toCalendar.get(Calendar.HOUR_OF_DAY), toCalendar.get(Calendar.MINUTE), false);
            toDateDialog.show();
            toDateDialog.setOnCancelListener(dialogInterface -> {
            });
        });

        btnConfirm.setOnClickListener(view -> {
            // Tests the strings, not the Calendars, because the Calendars always hold some time.
            if (Validators.isNullOrEmpty(fromDateString) || Validators.isNullOrEmpty(toDateString)) {
                ToastUtils.makeToast(getActivity(), "Please select date range");
                return;
            }

            // Compares epoch milliseconds, and equal times pass. Example: a start of 10:30 PM and
            // an end of 09:00 AM on the same day compare as 22:30 after 09:00, so the range is
            // refused.
            if (fromCalendar.getTime().getTime() > toCalendar.getTime().getTime()) {
                ToastUtils.makeToast(getActivity(), "Invalid time range selected");
                return;
            }

            if (dialogDismissListener != null) {
                // Sends the displayed strings through the two-String overload; no Date values are
                // passed.
                dialogDismissListener.onDialogDismiss(fromDateString, toDateString);
            }
            dismiss();
        });

        btnCancel.setOnClickListener(view -> dismiss());

    }

    /**
     * The field initialiser runs at construction, but the body runs only after a pick, by which
     * time tvFromDate is bound.
     */
    TimePickerDialog.OnTimeSetListener fromListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            fromCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            fromCalendar.set(Calendar.MINUTE, minute);
            fromDate = fromCalendar.getTime();
            tvFromDate.setText(CommonFunctions.formatMiliToDesireFormat(fromDate.getTime(), "hh:mm a"));
            // Reads the label back so the stored string matches exactly what the user sees.
            fromDateString = tvFromDate.getText().toString();
        }
    };

    TimePickerDialog.OnTimeSetListener toListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            toCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            toCalendar.set(Calendar.MINUTE, minute);
            toDate = toCalendar.getTime();
            tvToDate.setText(CommonFunctions.formatMiliToDesireFormat(toDate.getTime(), "hh:mm a"));
            toDateString = tvToDate.getText().toString();
        }
    };

    @Override
    public int getTheme() {
        return R.style.MyDialog;
    }

}
