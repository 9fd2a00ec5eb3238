/*
 * Uses each inflated page view as its own page key. instantiateItem inflates, fills and adds the
 * view to the container, destroyItem removes that same view, and isViewFromObject matches the two
 * by identity. The adapter keeps a reference to the caller's list, so changes reach the pager only
 * through notifyDataSetChanged.
 */
package com.alrovik.partner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.alrovik.partner.R;
import com.alrovik.partner.models.SchedulePayment;

import java.util.ArrayList;

/**
 * The payments screen's pager of scheduled payments: each page shows its title, payment date and
 * the week it pays for.
 */
public class ScheduledPaymentViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<SchedulePayment> schedulePayments;

    public ScheduledPaymentViewPagerAdapter(Context context, ArrayList<SchedulePayment> schedulePayments) {
        this.context = context;
        this.schedulePayments = schedulePayments;
    }

    @Override
    public int getCount() {
        return schedulePayments.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        SchedulePayment payment = schedulePayments.get(position);
        // Inflated with attachToRoot false, so the explicit addView below is the only attach.
        View view = LayoutInflater.from(context).inflate(R.layout.item_scheduled_payment, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(payment.title);
        ((TextView) view.findViewById(R.id.tvScheduleDate)).setText(payment.scheduleDate);
        ((TextView) view.findViewById(R.id.tvWeek)).setText(context.getString(R.string.for_week, payment.weekFrom, payment.weekTo));
        // The PagerAdapter contract requires instantiateItem to add its page to the container
        // itself.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity works because the key returned by instantiateItem is the page view itself.
        return view == object;
    }

    /** The pages are rebuilt on each change of the list. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
