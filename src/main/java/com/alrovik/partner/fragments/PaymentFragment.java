/*
 * Shows a partner's payment overview: scheduled payments in a swipeable pager with a dot
 * indicator, a list of recent transactions, and a bar chart of invoice totals for this month, last
 * month or this year. initViews looks up the views and styles the chart. onViewCreated then either
 * calls fetchData, which sends the request from a background thread, or hides the restaurant
 * section when no restaurant is logged in. The response is kept in paymentModel, which updateViews
 * and the three chart builders all read, and the pager and list adapters hold the same list
 * objects that are later refilled in place.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.lwj.widget.viewpagerindicator.ViewPagerIndicator;
import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.adapters.RecentTransactionsAdapter;
import com.alrovik.partner.adapters.ScheduledPaymentViewPagerAdapter;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.models.Invoice;
import com.alrovik.partner.models.PaymentModel;
import com.alrovik.partner.models.SchedulePayment;
import com.alrovik.partner.models.TransactionModel;
import com.alrovik.partner.network.ApiEndPoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentFragment extends BaseFragment {

    private ScheduledPaymentViewPagerAdapter vpAdapter;
    private ViewPager vpPayment;
    private ViewPagerIndicator vpIndicator;
    private RecentTransactionsAdapter recentTransactionsAdapter;
    private LinearLayout llLoading;
    private RecyclerView rvRecentTransactions;
    private LinearLayout llViewStatements;
    private LinearLayout llTransactions;
    /**
     * Shared with recentTransactionsAdapter; it is cleared and refilled in place, never
     * reassigned, so the adapter keeps seeing the current rows.
     */
    private ArrayList<TransactionModel> recentTransactions = new ArrayList<>();
    /**
     * Shared with the pager adapter and rebuilt by updateViews; it holds up to two pages, the next
     * payment and the latest payment.
     */
    private ArrayList<SchedulePayment> schedulePayments = new ArrayList<>();
    /**
     * Null until a response arrives; the range toggle and updateViews skip all chart drawing while
     * it is null.
     */
    private PaymentModel paymentModel;
    private BarChart barChart;
    private MaterialButtonToggleGroup btnRange;
    private TextView tvSelectedTab;
    private TextView tvPreviousPercent;
    private TextView tvTotal;
    private LinearLayout llRestaurantRelated;
    private LinearLayout llNoRecords;

    public PaymentFragment() {
    }

    public static PaymentFragment getInstance() {
        return new PaymentFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // setListeners runs on both branches, so the statement and transaction rows work even
        // without a logged-in restaurant.
        super.onViewCreated(view, savedInstanceState);
        try {

            if (loggedInRestaurant != null) {
                fetchData();
            } else {
                updateViews();
            }
            setListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
    }


    @Override
    protected void initViews(View view) {
        super.initViews(view);
        try {

            vpPayment = view.findViewById(R.id.vpPayment);
            vpIndicator = view.findViewById(R.id.circleIndicator);
            llLoading = view.findViewById(R.id.llLoading);
            llNoRecords = view.findViewById(R.id.llNoRecord);
            rvRecentTransactions = view.findViewById(R.id.rvRecentTransactions);
            llViewStatements = view.findViewById(R.id.llViewStatements);
            llTransactions = view.findViewById(R.id.llTransactions);
            tvSelectedTab = view.findViewById(R.id.tvSelectedTab);
            tvPreviousPercent = view.findViewById(R.id.tvPreviousPercent);
            tvTotal = view.findViewById(R.id.tvTotal);
            barChart = view.findViewById(R.id.barChart);
            // The chart is stripped down to bars with their value labels and bottom date labels.
            // Zoom and scaling are turned off, and granularity 1 gives one x label per
            // whole-number bar position.
            barChart.setDrawValueAboveBar(true);
            barChart.setFitBars(false);
            barChart.setDescription(null);
            barChart.getLegend().setEnabled(false);
            barChart.getAxisLeft().setDrawLabels(false);
            barChart.getAxisLeft().setDrawGridLines(false);
            barChart.getAxisLeft().setDrawAxisLine(false);
            barChart.getAxisRight().setDrawLabels(false);
            barChart.getAxisRight().setDrawGridLines(false);
            barChart.getAxisRight().setDrawAxisLine(false);
            barChart.getXAxis().setDrawAxisLine(false);
            barChart.getXAxis().setDrawGridLines(false);
            barChart.getXAxis().setGranularity(1f);
            barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            barChart.setDoubleTapToZoomEnabled(false);
            barChart.setDoubleTapToZoomEnabled(false);
            barChart.setPinchZoom(false);
            barChart.setScaleEnabled(false);
            btnRange = view.findViewById(R.id.btnRangeGroup);
            // Both adapters are created around the empty field lists, so later data shows up only
            // after those lists are filled and the adapters are notified.
            vpAdapter = new ScheduledPaymentViewPagerAdapter(getActivity(), schedulePayments);
            vpPayment.setAdapter(vpAdapter);
            vpIndicator.setViewPager(vpPayment);
            rvRecentTransactions.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recentTransactionsAdapter = new RecentTransactionsAdapter(getActivity(), recentTransactions, (v, position, item) -> {

            });
            rvRecentTransactions.setAdapter(recentTransactionsAdapter);
            llRestaurantRelated = view.findViewById(R.id.llRestaurantRelated);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        try {

            llViewStatements.setOnClickListener(view -> {
                // Each row swaps the activity's nav_host_fragment for the target screen and adds
                // the transaction to the back stack, so Back returns to this overview.
                FragmentTransaction fT = getActivity().getSupportFragmentManager().beginTransaction();
                fT.replace(R.id.nav_host_fragment, PaymentStatementsFragment.getInstance(), "Statements");
                fT.addToBackStack("can_go_back");
                fT.commit();
            });
            llTransactions.setOnClickListener(view -> {
                FragmentTransaction fT = getActivity().getSupportFragmentManager().beginTransaction();
                fT.replace(R.id.nav_host_fragment, PaymentTransactionFragment.getInstance(), "Transactions");
                fT.addToBackStack("can_go_back");
                fT.commit();
            });
            // The toggle group also reports buttons being unchecked, so only the newly checked
            // button redraws the chart; before data has loaded, switching range only changes the
            // button state.
            btnRange.addOnButtonCheckedListener((MaterialButtonToggleGroup group, int checkedId, boolean isChecked) -> {
                // Charts need loaded payment data
                if (isChecked && paymentModel != null) {
                    if (checkedId == R.id.btnThisMonth) setUpThisMonthChart();
                    else if (checkedId == R.id.btnLastMonth) setUpLastMonthChart();
                    else if (checkedId == R.id.btnThisYear) setUpThisYearChart();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateViews() {
        // Called with or without data. With no restaurant it hides the loading and restaurant
        // sections. With a model it rebuilds the pager pages, refreshes the list, and redraws the
        // chart for the selected range.
        try {
            if (loggedInRestaurant == null) {
                llLoading.setVisibility(View.GONE);
                llRestaurantRelated.setVisibility(View.GONE);
            }
            // Clearing first stops a repeat call from adding duplicate pages. For example, if only
            // latest_schedule_date is set, the pager ends up with one "Latest scheduled payment"
            // page.
            schedulePayments.clear();
            if (paymentModel != null) {
                if (!Validators.isNullOrEmpty(paymentModel.next_schedule_date)) {
                    SchedulePayment schedulePayment = new SchedulePayment();
                    schedulePayment.title = "Next scheduled payment";
                    schedulePayment.scheduleDate = paymentModel.next_schedule_date;
                    schedulePayment.weekFrom = paymentModel.for_week_next_start;
                    schedulePayment.weekTo = paymentModel.for_week_next_end;
                    schedulePayments.add(schedulePayment);
                }
                if (!Validators.isNullOrEmpty(paymentModel.latest_schedule_date)) {
                    SchedulePayment schedulePayment = new SchedulePayment();
                    schedulePayment.title = "Latest scheduled payment";
                    schedulePayment.scheduleDate = paymentModel.latest_schedule_date;
                    schedulePayment.weekFrom = paymentModel.for_week_latest_start;
                    schedulePayment.weekTo = paymentModel.for_week_latest_end;
                    schedulePayments.add(schedulePayment);
                }
                vpAdapter.notifyDataSetChanged();
                // The indicator is given the new page count directly so its dots match 0, 1 or 2
                // pages.
                vpIndicator.setViewPager(vpPayment, schedulePayments.size());
                recentTransactionsAdapter.notifyDataSetChanged();
                // If no range button is checked the id matches none of the three and the chart is
                // left as it was.
                int checkedId = btnRange.getCheckedButtonId();
                if (checkedId == R.id.btnThisMonth) setUpThisMonthChart();
                else if (checkedId == R.id.btnLastMonth) setUpLastMonthChart();
                else if (checkedId == R.id.btnThisYear) setUpThisYearChart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchData() {
        // Only the request setup runs on this new thread, so any UI change from
        // fetchPaymentOverview has to go through runOnUiThread.
        new Thread(this::fetchPaymentOverview).start();
    }

    private void fetchPaymentOverview() {
        // The getActivity checks skip UI updates once the fragment has no activity.
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> llLoading.setVisibility(View.VISIBLE));
            }
            HashMap<String, String> params = new HashMap<>();
            // The restaurant id is read from the stored preferences, not from the
            // loggedInRestaurant field checked in onViewCreated.
            params.put("restaurant_id", myApp.getMyPreferences().getLoggedInRestaurant().id);
            AndroidNetworking.get(ApiEndPoints.payment_overview)
                    .addQueryParameter(params)
                    .build()
                    .getAsObject(PaymentModel.class, new ParsedRequestListener<PaymentModel>() {
                        @Override
                        public void onResponse(PaymentModel response) {
                            try {
                                // paymentModel is set before updateViews so that the chart
                                // builders it calls read this response. When payment_transactions
                                // is null, the previous recent transactions stay in the list.
                                paymentModel = response;
                                if (paymentModel.payment_transactions != null) {
                                    recentTransactions.clear();
                                    recentTransactions.addAll(paymentModel.payment_transactions);
                                }
                                updateViews();
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> llLoading.setVisibility(View.GONE));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // On failure the loading view is swapped for the no-records view and
                            // paymentModel keeps whatever it held before.
                            anError.printStackTrace();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    llLoading.setVisibility(View.GONE);
                                    llNoRecords.setVisibility(View.VISIBLE);
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setUpThisMonthChart() {
        // Each invoice becomes one bar at x = 0, 1, 2…, and the label at the same list position
        // names it. For three invoices, bars sit at 0, 1 and 2, and IndexAxisValueFormatter prints
        // labels[0..2] beneath them.
        try {
            List<BarEntry> entries = new ArrayList<>();
            float index = 0f;
            ArrayList<String> labels = new ArrayList<>();
            for (Invoice invoice : paymentModel.this_month_invoices) {
                entries.add(new BarEntry(index, invoice.grand_total));
                // The label uses the end date, falls back to the start date, and otherwise uses a
                // fixed "01/01", so labels stays the same length as entries.
                if (!Validators.isNullOrEmpty(invoice.end_date))
                    labels.add(CommonFunctions.formatUnknownDateTime(invoice.end_date, MyApp.DEL_TIMEFORMAT, "dd/MM"));
                else if (!Validators.isNullOrEmpty(invoice.start_date))
                    labels.add(CommonFunctions.formatUnknownDateTime(invoice.start_date, MyApp.DEL_TIMEFORMAT, "dd/MM"));
                else
                    labels.add("01/01");
                index++;
            }

            BarDataSet dataSet = new BarDataSet(entries, "Dates");
            dataSet.setColor(ContextCompat.getColor(getActivity(), R.color.persian_green));
            dataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Zero-value bars get no label. Any other value prints the currency symbol
                    // followed by the raw float, for example 12.5 gives the symbol plus "12.5",
                    // without MyApp.df formatting.
                    if (value == 0f)
                        return "";
                    return myApp.getCurrencySymbol() + value;
                }
            });
            dataSet.setValueTextSize(12);
            BarData data = new BarData(dataSet);
            data.setBarWidth(0.9f); // set custom bar width
            barChart.setData(data);
            barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
            barChart.invalidate();

            // This is the only range that shows the percentage line, so its visibility is restored
            // here after the other two ranges hide it.
            tvPreviousPercent.setVisibility(View.VISIBLE);
            tvSelectedTab.setText("This Month");
            tvPreviousPercent.setText(paymentModel.this_month_percentage + "% from previous");
            // The total comes from a string field. If it is not numeric, the NumberFormatException
            // is caught after the chart and labels are already drawn, and tvTotal keeps its
            // previous text.
            tvTotal.setText(myApp.getCurrencySymbol() + MyApp.df.format(Float.parseFloat(paymentModel.this_month_grand_total)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the bars exactly as the this-month chart does, but from previous_month_invoices. It
     * hides the percentage line and shows the previous month's grand total.
     */
    private void setUpLastMonthChart() {
        try {

            List<BarEntry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            // An int index is widened to float for each BarEntry x value, which gives the same
            // positions as the float counter in the this-month chart.
            int index = 0;
            for (Invoice invoice : paymentModel.previous_month_invoices) {
                entries.add(new BarEntry(index, invoice.grand_total));
                if (!Validators.isNullOrEmpty(invoice.end_date))
                    labels.add(CommonFunctions.formatUnknownDateTime(invoice.end_date, MyApp.DEL_TIMEFORMAT, "dd/MM"));
                else if (!Validators.isNullOrEmpty(invoice.start_date))
                    labels.add(CommonFunctions.formatUnknownDateTime(invoice.start_date, MyApp.DEL_TIMEFORMAT, "dd/MM"));
                else
                    labels.add("01/01");
                index++;
            }
            BarDataSet dataSet = new BarDataSet(entries, "Dates");
            dataSet.setColor(ContextCompat.getColor(getActivity(), R.color.persian_green));
            dataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (value == 0f)
                        return "";
                    return myApp.getCurrencySymbol() + value;
                }
            });
            dataSet.setValueTextSize(12);
            BarData data = new BarData(dataSet);
            data.setBarWidth(0.9f); // set custom bar width
            barChart.setData(data);
            barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
            barChart.invalidate();
            // No percentage comparison is shown for last month, so the line is hidden rather than
            // left showing the this-month text.
            tvPreviousPercent.setVisibility(View.GONE);
            tvSelectedTab.setText("Last Month");
            tvTotal.setText(myApp.getCurrencySymbol() + MyApp.df.format(Float.parseFloat(paymentModel.previous_month_grand_total)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same per-invoice bar layout and label fallback for this_year_invoices. Labels still
     * use the "dd/MM" pattern, so each yearly bar is named by a day and month.
     */
    private void setUpThisYearChart() {
        try {

            List<BarEntry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            int index = 0;
            for (Invoice invoice : paymentModel.this_year_invoices) {
                entries.add(new BarEntry(index, invoice.grand_total));
                if (!Validators.isNullOrEmpty(invoice.end_date))
                    labels.add(CommonFunctions.formatUnknownDateTime(invoice.end_date, MyApp.DEL_TIMEFORMAT, "dd/MM"));
                else if (!Validators.isNullOrEmpty(invoice.start_date))
                    labels.add(CommonFunctions.formatUnknownDateTime(invoice.start_date, MyApp.DEL_TIMEFORMAT, "dd/MM"));
                else
                    labels.add("01/01");
                index++;
            }
            BarDataSet dataSet = new BarDataSet(entries, "Dates");
            dataSet.setColor(ContextCompat.getColor(getActivity(), R.color.persian_green));
            dataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (value == 0f)
                        return "";
                    return myApp.getCurrencySymbol() + value;
                }
            });
            dataSet.setValueTextSize(12);
            BarData data = new BarData(dataSet);
            data.setBarWidth(0.9f); // set custom bar width
            barChart.setData(data);
            barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
            barChart.invalidate();
            tvPreviousPercent.setVisibility(View.GONE);
            tvSelectedTab.setText("This Year");
            // As with the other ranges, a non-numeric this_year_grand_total leaves the chart drawn
            // but tvTotal unchanged.
            tvTotal.setText(myApp.getCurrencySymbol() + MyApp.df.format(Float.parseFloat(paymentModel.this_year_grand_total)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
