/*
 * Shows a bottom sheet with one button per lead time and, on a tap, works out when the reminder
 * should fire from the order's delivery date and time. The order travels through the arguments as
 * Gson JSON and is read back in manageIntents before initViews builds the buttons. setReminder
 * splits the reminder moment into a day offset from today plus an hour and minute, the form
 * NotificationScheduler.setReminder takes.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseBottomSheet;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.models.OrderDetail;
import com.alrovik.partner.services_receivers.NotificationScheduler;
import com.alrovik.partner.utils.ToastUtils;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Sets a reminder some minutes before a pre-order is due (its delivery date and time), scheduled
 * through NotificationScheduler.
 */
public class PreorderSetReminderFragment extends BaseBottomSheet {
    /**
     * Lead times in minutes; each gets its own button, added in the order listed.
     */
    private static final int[] MINUTES_BEFORE = {15, 30, 60, 120};
    private OrderDetail orderDetail;

    public static PreorderSetReminderFragment getInstance(OrderDetail orderDetail) {
        PreorderSetReminderFragment f = new PreorderSetReminderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("order", new Gson().toJson(orderDetail));
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
        // Rebuilt from the JSON written by getInstance, so the order here is a new object, not the
        // caller's instance.
        orderDetail = new Gson().fromJson(intentExtrasData.getString("order"), OrderDetail.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_time, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        ivClose = view.findViewById(R.id.ivClose);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.remind_me);
        LinearLayout llTimes = view.findViewById(R.id.llTimes);
        for (int minutes : MINUTES_BEFORE) {
            MaterialButton button = new MaterialButton(requireContext());
            button.setText(minutes + " min before");
            // The loop variable is a fresh final value on each pass, so each button's lambda
            // captures its own minutes.
            button.setOnClickListener(v -> setReminder(minutes));
            llTimes.addView(button);
        }
    }

    private void setReminder(int minutesBefore) {
        // A null delivery time becomes empty; the pattern includes seconds only when the time is
        // longer than five characters, so 14:30:00 uses HH:mm:ss and 14:30 uses HH:mm.
        String time = orderDetail.delivery_time == null ? "" : orderDetail.delivery_time;
        Date due = CommonFunctions.convertStringDateToDate(orderDetail.delivery_date + " " + time,
                time.length() > 5 ? MyApp.DEL_TIMEFORMAT + " HH:mm:ss" : MyApp.DEL_TIMEFORMAT + " HH:mm");
        // Rejects the reminder when no date comes back or when due minus the lead time is not in
        // the future; for an order due in 20 minutes, 15 is accepted and 30 is rejected.
        if (due == null || due.getTime() - TimeUnit.MINUTES.toMillis(minutesBefore) <= System.currentTimeMillis()) {
            ToastUtils.makeToast(getActivity(), "That time has already passed");
            return;
        }
        Calendar remind = Calendar.getInstance();
        remind.setTimeInMillis(due.getTime() - TimeUnit.MINUTES.toMillis(minutesBefore));
        // Day offset example: today at 22:00 with a reminder at 09:30 tomorrow compares noon with
        // noon, 24 hours apart, so days is 1, and the hour and minute passed are 9 and 30.
        Calendar today = Calendar.getInstance();
        // setReminder adds the day offset to today within this month, so the month is today's.
        int days = (int) TimeUnit.MILLISECONDS.toDays(startOfDay(remind) - startOfDay(today));
        NotificationScheduler.setReminder(requireContext(), today.get(Calendar.MONTH), days,
                remind.get(Calendar.HOUR_OF_DAY), remind.get(Calendar.MINUTE));
        ToastUtils.makeToast(getActivity(), "Reminder set for " + CommonFunctions.formatMiliToDesireFormat(remind.getTimeInMillis(), "dd/MM hh:mm a"));
        // The sheet closes only after scheduling; the early return above leaves it open so another
        // lead time can be chosen.
        dismiss();
    }

    /**
     * Moves a copy of the calendar to 12:00:00.000 of its own day, leaving the caller's calendar
     * untouched, so the time of day drops out when two such values are subtracted.
     */
    private static long startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
