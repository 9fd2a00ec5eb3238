/*
 * Dashboard screen for a logged-in restaurant partner. It requests an overview summary and a list
 * of partner messages on background threads, keeps the parsed OverViewModel in a field, and
 * updateViews spreads that model across the cash-flow and order-count panels, the review card, the
 * media carousel, the invoice bar chart and a "closed today" notice. Toggle groups and filter
 * dialogs re-run updateCashFlowStats, updateOrderStats or one of the chart builders against the
 * stored model, so those views only change once a response has been stored. The fetches, listeners
 * and updates all use the views that initViews assigns to fields. On resume the fragment
 * reconnects the printer service if it is not connected.
 */
package com.alrovik.partner.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.reflect.TypeToken;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.adapters.MediaAdapter;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.common.printer.AidlUtil;
import com.alrovik.partner.models.Invoice;
import com.alrovik.partner.models.OverViewModel;
import com.alrovik.partner.models.PartnerMedia;
import com.alrovik.partner.models.PartnerMessages;
import com.alrovik.partner.network.ApiEndPoints;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * Extends BaseFragment, which supplies the inherited loggedInRestaurant, myApp and progressDialog
 * fields read throughout this class.
 */
public class HomeFragment extends BaseFragment {

    private MediaAdapter mediaAdapter;
    private ScrollingPagerIndicator mediaIndicator;
    private RelativeLayout llMedia;
    private LinearLayout llCashFlowTimeFrame, llOrdersTimeFrame;
    private RecyclerView rvMedia;
    private BarChart barChart;
    /**
     * btnRange picks the chart range. Each of the cash-flow and order panels uses two groups: one
     * for payment type and one for time range; the stats methods read both checked ids together.
     */
    private MaterialButtonToggleGroup btnRange, flowRangeButtonToggle, flowButtonToggle, orderButtonToggle, orderRangeButtonToggle;
    /**
     * The range buttons are checked from code when a filter dialog returns a choice, and the group
     * listeners then refresh the stats.
     */
    private MaterialButton btnThisMonth, btnLastMonth, btnThisYear, btnCashFlowDaily, btnCashFlowWeekly, btnCashFlowMonthly,
            btnOrdersDaily, btnOrdersWeekly, btnOrdersMonthly;
    private TextView tvSelectedTab, tvPreviousPercent, tvTotal, tvCashFlowTimeFrame, tvCashFlow, tvCashFlowPreviousPercentage,
            tvOrdersCount, tvOrdersPercentage, tvOrdersTimeFrame, tvMessage;

    /**
     * Stays null until the first successful overview response, then is replaced on each refresh;
     * every stats and chart method reads it.
     */
    private OverViewModel overViewModel;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout llNewReview;
    private RelativeLayout rlNewRating;
    private TextView tvAvgNewRatingCount, tvAvgRating, tvTotalReviews, tvViewAllReview;
    private SimpleRatingBar ratingBar;
    private MaterialCardView cvCloseInstructions;
    private TextView tvCloseInstructions;

    /**
     * Passed to MediaAdapter in initViews; setUpMedia refills this same list in place and then
     * notifies the adapter instead of building a new one.
     */
    private ArrayList<PartnerMedia> mediaArrayList = new ArrayList<>();
    /**
     * Cleared and refilled on each message response before being joined into the ticker text.
     */
    private ArrayList<PartnerMessages> messageArrayList = new ArrayList<>();
    /**
     * The anonymous TypeToken subclass keeps the generic List<PartnerMessages> type available at
     * runtime, which a plain class literal cannot do.
     */
    private Type messageType = new TypeToken<List<PartnerMessages>>() {
    }.getType();

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay
     * empty and public.
     */
    public HomeFragment() {
    }

    /**
     * Takes no arguments, so the new fragment carries no arguments bundle.
     */
    public static HomeFragment getInstance() {
        return new HomeFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * The overview request runs only when a restaurant is logged in, but messages and listeners
     * are always set up. Any exception is printed and swallowed, so a throw from fetchMessage
     * would skip setListeners.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            if (loggedInRestaurant != null) {
                fetchData();
            }
            fetchMessage();
            setListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void manageIntents() {
        // Only defers to the base implementation.
        super.manageIntents();
    }

    @Override
    protected void initViews(View view) {
        // Any failure here leaves later fields null, and the methods that use them then throw
        // inside their own catch blocks.
        super.initViews(view);
        try {
            cvCloseInstructions = view.findViewById(R.id.cvCloseInstructions);
            tvCloseInstructions = view.findViewById(R.id.tvCloseInstructions);
            tvSelectedTab = view.findViewById(R.id.tvSelectedTab);
            tvPreviousPercent = view.findViewById(R.id.tvPreviousPercent);
            tvTotal = view.findViewById(R.id.tvTotal);
            tvMessage = view.findViewById(R.id.tvMessage);
            llMedia = view.findViewById(R.id.llMedia);
            rvMedia = view.findViewById(R.id.rvMedia);
            mediaIndicator = view.findViewById(R.id.mediaIndicators);
            // The adapter wraps the field list, so later changes show only after
            // notifyDataSetChanged.
            mediaAdapter = new MediaAdapter(mediaArrayList);
            rvMedia.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            rvMedia.setAdapter(mediaAdapter);
            // PagerSnapHelper makes each horizontal swipe settle on a single item, and the
            // indicator follows the same RecyclerView so its dot matches the snapped page.
            PagerSnapHelper helper = new PagerSnapHelper();
            helper.attachToRecyclerView(rvMedia);
            mediaIndicator.attachToRecyclerView(rvMedia);
            // Hidden until setUpMedia finds at least one media item.
            llMedia.setVisibility(View.GONE);

            barChart = view.findViewById(R.id.barChart);
            // Value labels sit above the bars, while axis labels, grid lines and axis lines are
            // all switched off, so the chart shows only bars, their values and the date labels
            // along the bottom.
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
            // Granularity 1 keeps the x labels on whole steps, matching bar indices 0, 1, 2 and
            // the index-based label list the chart builders install.
            barChart.getXAxis().setGranularity(1f);
            barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            barChart.setDoubleTapToZoomEnabled(false);
            barChart.setDoubleTapToZoomEnabled(false);
            // Pinch, scale and double-tap zoom are all disabled, so the chart stays static.
            barChart.setPinchZoom(false);
            barChart.setScaleEnabled(false);

            btnRange = view.findViewById(R.id.btnRangeGroup);
            btnThisMonth = view.findViewById(R.id.btnThisMonth);
            btnLastMonth = view.findViewById(R.id.btnLastMonth);
            btnThisYear = view.findViewById(R.id.btnThisYear);

            tvCashFlow = view.findViewById(R.id.tvCashFlow);
            tvCashFlowPreviousPercentage = view.findViewById(R.id.tvCashFlowPreviousPercentage);
            tvOrdersCount = view.findViewById(R.id.tvOrdersCount);
            tvOrdersPercentage = view.findViewById(R.id.tvOrdersPercentage);

            flowRangeButtonToggle = view.findViewById(R.id.flow_range_toggle_button_group);
            flowButtonToggle = view.findViewById(R.id.flow_toggle_button_group);

            tvCashFlowTimeFrame = view.findViewById(R.id.tvCashFlowTimeFrame);
            llCashFlowTimeFrame = view.findViewById(R.id.llCashFlowTimeFrame);

            orderButtonToggle = view.findViewById(R.id.orders_toggle_button_group);
            orderRangeButtonToggle = view.findViewById(R.id.orders_range_toggle_button_group);

            tvOrdersTimeFrame = view.findViewById(R.id.tvOrdersTimeFrame);
            llOrdersTimeFrame = view.findViewById(R.id.llOrdersTimeFrame);

            btnCashFlowDaily = view.findViewById(R.id.btnCashFlowDaily);
            btnCashFlowWeekly = view.findViewById(R.id.btnCashFlowWeekly);
            btnCashFlowMonthly = view.findViewById(R.id.btnCashFlowMonthly);
            btnOrdersDaily = view.findViewById(R.id.btnOrdersDaily);
            btnOrdersWeekly = view.findViewById(R.id.btnOrdersWeekly);
            btnOrdersMonthly = view.findViewById(R.id.btnOrdersMonthly);

            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

            rlNewRating = view.findViewById(R.id.rlAvgUnreadCount);
            llNewReview = view.findViewById(R.id.llNewReview);
            tvAvgRating = view.findViewById(R.id.tvRating);
            tvAvgNewRatingCount = view.findViewById(R.id.tvAvgNewReview);
            ratingBar = view.findViewById(R.id.rating);
            tvViewAllReview = view.findViewById(R.id.tvViewAll);
            tvTotalReviews = view.findViewById(R.id.tvTotalreview);
            // Hidden until updateViews works out today's opening status.
            cvCloseInstructions.setVisibility(View.GONE);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the views from overViewModel and then sets the closed notice. The notice part runs
     * even when the model is null, because it reads only loggedInRestaurant.
     */
    private void updateViews() {
        try {
            if (overViewModel != null) {
                // The overall COD totals are written first. updateCashFlowStats and
                // updateOrderStats then overwrite them with the checked type and range, and if
                // they throw, these totals remain on screen.
                tvCashFlow.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(overViewModel.cod_price)));
                tvCashFlowPreviousPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.previous_cod_percentage)));
                updateCashFlowStats();
                tvOrdersCount.setText(overViewModel.cod_count);
                tvOrdersPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.previous_cod_count)));
                updateOrderStats();
                setUpMedia();
                // The label is set before the visibility check, so it is current even while
                // hidden.
                tvAvgNewRatingCount.setText("New review (" + overViewModel.new_review_count + ")");

                // A positive count shows the badge on a filled background. Zero or less uses
                // INVISIBLE, which keeps the badge's space in the layout, and a grey background.
                if (overViewModel.new_review_count > 0) {
                    rlNewRating.setVisibility(View.VISIBLE);
                    tvAvgNewRatingCount.setVisibility(View.VISIBLE);
                    llNewReview.setBackgroundResource(R.drawable.bottom_rounded_filled);
                } else {
                    rlNewRating.setVisibility(View.INVISIBLE);
                    tvAvgNewRatingCount.setVisibility(View.INVISIBLE);
                    llNewReview.setBackgroundResource(R.drawable.bottom_rounded_filled_grey);
                }

                // The same final_review value drives both the star bar and the "x/5" text.
                ratingBar.setRating(overViewModel.final_review);
                tvTotalReviews.setText(overViewModel.total_rating + " total reviews");
                tvAvgRating.setText(overViewModel.final_review + "/5");
                // Redraws the chart for the checked range so a refresh keeps the user's choice. If
                // no button is checked the group returns View.NO_ID, no branch matches and the old
                // chart stays.
                int checkedButtonId = btnRange.getCheckedButtonId();
                if (checkedButtonId == R.id.btnThisMonth) {
                    setUpThisMonthChart();
                } else if (checkedButtonId == R.id.btnLastMonth) {
                    setUpLastMonthChart();
                } else if (checkedButtonId == R.id.btnThisYear) {
                    setUpThisYearChart();
                }
            }

            // Work out today's closed notice from the delivery and pickup statuses
            boolean isClosed = false;
            // Stays empty unless one of the closed branches below sets it.
            String closedMsg = "";

            // Only one day block runs. Delivery status is the <day>_status field on
            // loggedInRestaurant and pickup status is restaurant_timing.pick_<day>_status; any
            // non-empty value counts as closed, whatever its content. For example, monday_status
            // "x" with pick_monday_status "" gives "Currently closed for delivery ". A null status
            // throws, and the outer catch leaves the notice as it was.
            if (CommonFunctions.getTodayDay().equalsIgnoreCase("monday")) {
                if (loggedInRestaurant.monday_status.equalsIgnoreCase("") &&
                        loggedInRestaurant.restaurant_timing.pick_monday_status.equalsIgnoreCase("")) {
                    isClosed = false;
                } else if (!loggedInRestaurant.monday_status.equalsIgnoreCase("") &&
                        loggedInRestaurant.restaurant_timing.pick_monday_status.equalsIgnoreCase("")) {
                    isClosed = true;
                    closedMsg = "Currently closed for delivery ";
                } else if (loggedInRestaurant.monday_status.equalsIgnoreCase("") &&
                        !loggedInRestaurant.restaurant_timing.pick_monday_status.equalsIgnoreCase("")) {
                    isClosed = true;
                    closedMsg = "Currently closed for pickup ";
                } else {
                    isClosed = true;
                    closedMsg = "Currently closed for pickup and delivery ";
                }
            } else if (CommonFunctions.getTodayDay().equalsIgnoreCase("tuesday")) {
                if (loggedInRestaurant.tuesday_status.equalsIgnoreCase("") &&
                        loggedInRestaurant.restaurant_timing.pick_tuesday_status.equalsIgnoreCase("")) {
                    isClosed = false;
                } else if (!loggedInRestaurant.tuesday_status.equalsIgnoreCase("") &&
                        loggedInRestaurant.restaurant_timing.pick_tuesday_status.equalsIgnoreCase("")) {
                    isClosed = true;
                    closedMsg = "Currently closed for delivery ";
                } else if (loggedInRestaurant.tuesday_status.equalsIgnoreCase("") &&
                        !loggedInRestaurant.restaurant_timing.pick_tuesday_status.equalsIgnoreCase("")) {
                    isClosed = true;
                    closedMsg = "Currently closed for pickup ";
                } else {
                    isClosed = true;
                    closedMsg = "Currently closed for pickup and delivery ";
                }
            } else if (CommonFunctions.getTodayDay().equalsIgnoreCase("wednesday")) {
                if (loggedInRestaurant.wednesday_status.equalsIgnoreCase("") &&
                        loggedInRestaurant.restaurant_timing.pick_wednesday_status.equalsIgnoreCase("")) {
                    isClosed = false;
                } else if (!loggedInRestaurant.wednesday_status.equalsIgnoreCase("") &&
                        loggedInRestaurant.restaurant_timing.pick_wednesday_status.equalsIgnoreCase("")) {
                    isClosed = true;
                    closedMsg = "Currently closed for delivery ";
                } else if (loggedInRestaurant.wednesday_status.equalsIgnoreCase("") &&
                        !loggedInRestaurant.restaurant_timing.pick_wednesday_status.equalsIgnoreCase("")) {
                    isClosed = true;
                    closedMsg = "Currently closed for pickup ";
                } else {
                    isClosed = true;
                    closedMsg = "Currently closed for pickup and delivery ";
                }
            } else if (CommonFunctions.getTodayDay().equalsIgnoreCase("thursday")) {
                if (loggedInRestaurant.thursday_status.equalsIgnoreCase("") &&
                        loggedInRestaurant.restaurant_timing.pick_thursday_status.equalsIgnoreCase("")) {
                    isClosed = false;
                } else if (!loggedInRestaurant.thursday_status.equalsIgnoreCase("") &&
                        loggedInRestaurant.restaurant_timing.pick_thursday_status.equalsIgnoreCase("")) {
                    isClosed = true;
                    closedMsg = "Currently closed for delivery ";
                } else if (loggedInRestaurant.thursday_status.equalsIgnoreCase("") &&
                        !loggedInRestaurant.restaurant_timing.pick_thursday_status.equalsIgnoreCase("")) {
                    isClosed = true;
                    closedMsg = "Currently closed for pickup ";
                } else {
                    isClosed = true;
                    closedMsg = "Currently closed for pickup and delivery ";
                }
            } else if (CommonFunctions.getTodayDay().equalsIgnoreCase("friday")) {
                if (loggedInRestaurant.friday_status.equalsIgnoreCase("") &&
                        loggedInRestaurant.restaurant_timing.pick_friday_status.equalsIgnoreCase("")) {
                    isClosed = false;
                } else if (!loggedInRestaurant.friday_status.equalsIgnoreCase("") &&
                        loggedInRestaurant.restaurant_timing.pick_friday_status.equalsIgnoreCase("")) {
                    isClosed = true;
                    closedMsg = "Currently closed for delivery ";
                } else if (loggedInRestaurant.friday_status.equalsIgnoreCase("") &&
                        !loggedInRestaurant.restaurant_timing.pick_friday_status.equalsIgnoreCase("")) {
                    isClosed = true;
                    closedMsg = "Currently closed for pickup ";
                } else {
                    isClosed = true;
                    closedMsg = "Currently closed for pickup and delivery ";
                }
            } else if (CommonFunctions.getTodayDay().equalsIgnoreCase("saturday")) {
                if (loggedInRestaurant.saturday_status.equalsIgnoreCase("") &&
                        loggedInRestaurant.restaurant_timing.pick_saturday_status.equalsIgnoreCase("")) {
                    isClosed = false;
                } else if (!loggedInRestaurant.saturday_status.equalsIgnoreCase("") &&
                        loggedInRestaurant.restaurant_timing.pick_saturday_status.equalsIgnoreCase("")) {
                    isClosed = true;
                    closedMsg = "Currently closed for delivery ";
                } else if (loggedInRestaurant.saturday_status.equalsIgnoreCase("") &&
                        !loggedInRestaurant.restaurant_timing.pick_saturday_status.equalsIgnoreCase("")) {
                    isClosed = true;
                    closedMsg = "Currently closed for pickup ";
                } else {
                    isClosed = true;
                    closedMsg = "Currently closed for pickup and delivery ";
                }
            } else if (CommonFunctions.getTodayDay().equalsIgnoreCase("sunday")) {
                if (loggedInRestaurant.sunday_status.equalsIgnoreCase("") &&
                        loggedInRestaurant.restaurant_timing.pick_sunday_status.equalsIgnoreCase("")) {
                    isClosed = false;
                } else if (!loggedInRestaurant.sunday_status.equalsIgnoreCase("") &&
                        loggedInRestaurant.restaurant_timing.pick_sunday_status.equalsIgnoreCase("")) {
                    isClosed = true;
                    closedMsg = "Currently closed for delivery ";
                } else if (loggedInRestaurant.sunday_status.equalsIgnoreCase("") &&
                        !loggedInRestaurant.restaurant_timing.pick_sunday_status.equalsIgnoreCase("")) {
                    isClosed = true;
                    closedMsg = "Currently closed for pickup ";
                } else {
                    isClosed = true;
                    closedMsg = "Currently closed for pickup and delivery ";
                }
            }

            // Both states are set explicitly, so a restaurant that reopens has the notice removed
            // on the next refresh.
            if (isClosed) {
                cvCloseInstructions.setVisibility(View.VISIBLE);
                tvCloseInstructions.setText(closedMsg);
            } else {
                cvCloseInstructions.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the list first so a refresh replaces the items instead of appending to them. The
     * notify call runs in both branches, so the adapter also drops old items when the new list is
     * null or empty.
     */
    private void setUpMedia() {
        mediaArrayList.clear();
        if (overViewModel.partner_medias != null && overViewModel.partner_medias.size() > 0) {
            llMedia.setVisibility(View.VISIBLE);
            mediaArrayList.addAll(overViewModel.partner_medias);
        } else {
            llMedia.setVisibility(View.GONE);
        }
        mediaAdapter.notifyDataSetChanged();
    }

    private void setListeners() {
        // A toggle group calls this listener for the button losing its check as well as the one
        // gaining it. The isChecked test limits it to one refresh per change.
        flowButtonToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (isChecked) {
                updateCashFlowStats();
            }
        });
        flowRangeButtonToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (isChecked) {
                updateCashFlowStats();
            }
        });
        orderButtonToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (isChecked) {
                updateOrderStats();
            }
        });
        orderRangeButtonToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (isChecked) {
                updateOrderStats();
            }
        });

        // Pull-to-refresh reloads only the overview; the partner messages are fetched once, from
        // onViewCreated.
        swipeRefreshLayout.setOnRefreshListener(this::fetchData);
        // Replaces the navigation host content with the review list and adds the transaction to
        // the back stack, so Back returns to this screen.
        llNewReview.setOnClickListener(view -> {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.nav_host_fragment, ReviewListFragment.getInstance(), "Reviews");
            transaction.addToBackStack("reviews");
            transaction.commit();
        });
        // Builds the chart for the newly checked range from the stored model. Before the first
        // response, the builders throw a NullPointerException, catch it and change nothing.
        btnRange.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (isChecked) {
                if (checkedId == R.id.btnThisMonth) {
                    setUpThisMonthChart();
                } else if (checkedId == R.id.btnLastMonth) {
                    setUpLastMonthChart();
                } else if (checkedId == R.id.btnThisYear) {
                    setUpThisYearChart();
                }
            }
        });
        // Opens the filter dialog preset to "weekly" when Weekly is checked; any other checked id
        // leaves the default "daily".
        llOrdersTimeFrame.setOnClickListener(view -> {
            String tab = "daily";
            if (orderRangeButtonToggle.getCheckedButtonId() == R.id.btnOrdersDaily)
                tab = "daily";
            else if (orderRangeButtonToggle.getCheckedButtonId() == R.id.btnOrdersWeekly)
                tab = "weekly";
            OverviewFilterSelectionFragment f = OverviewFilterSelectionFragment.getInstance(tab);
            f.show(getActivity().getSupportFragmentManager(), "filter");
            // A String result checks the matching button and relabels the time frame. Checking the
            // button fires the range group listener, which calls updateOrderStats. Any non-String
            // result, or a string matching no case, changes nothing.
            f.setDialogDismissListener(dialogResult -> {
                if (dialogResult instanceof String) {
                    String selectedTab = (String) dialogResult;
                    if (selectedTab.equalsIgnoreCase("daily")) {
                        btnOrdersDaily.setChecked(true);
                        tvOrdersTimeFrame.setText("Daily");
                    } else if (selectedTab.equalsIgnoreCase("weekly")) {
                        btnOrdersWeekly.setChecked(true);
                        tvOrdersTimeFrame.setText("Weekly");
                    } else if (selectedTab.equalsIgnoreCase("monthly")) {
                        btnOrdersMonthly.setChecked(true);
                        tvOrdersTimeFrame.setText("Monthly");
                    }
                }
            });
        });
        // Same dialog flow as the orders panel, but it drives the cash-flow range group, whose
        // listener calls updateCashFlowStats.
        llCashFlowTimeFrame.setOnClickListener(view -> {
            String tab = "daily";
            if (flowRangeButtonToggle.getCheckedButtonId() == R.id.btnCashFlowDaily)
                tab = "daily";
            else if (flowRangeButtonToggle.getCheckedButtonId() == R.id.btnCashFlowWeekly)
                tab = "weekly";
            OverviewFilterSelectionFragment f = OverviewFilterSelectionFragment.getInstance(tab);
            f.show(getActivity().getSupportFragmentManager(), "filter");
            f.setDialogDismissListener(dialogResult -> {
                if (dialogResult instanceof String) {
                    String selectedTab = (String) dialogResult;
                    if (selectedTab.equalsIgnoreCase("daily")) {
                        btnCashFlowDaily.setChecked(true);
                        tvCashFlowTimeFrame.setText("Daily");
                    } else if (selectedTab.equalsIgnoreCase("weekly")) {
                        btnCashFlowWeekly.setChecked(true);
                        tvCashFlowTimeFrame.setText("Weekly");
                    } else if (selectedTab.equalsIgnoreCase("monthly")) {
                        btnCashFlowMonthly.setChecked(true);
                        tvCashFlowTimeFrame.setText("Monthly");
                    }
                }
            });
        });
    }

    /**
     * Picks the amount and percentage for the checked payment type and range. Prices arrive as
     * strings and are parsed with Float.parseFloat. A malformed price throws
     * NumberFormatException, and a missing price, or a toggle before the overview has loaded,
     * throws NullPointerException; both are caught, and the earlier text stays.
     */
    private void updateCashFlowStats() {
        try {
            // When no button matches a branch, both texts keep their previous values.
            int range = flowRangeButtonToggle.getCheckedButtonId();
            int type = flowButtonToggle.getCheckedButtonId();
            if (type == R.id.btnCashFlowCod) {
                if (range == R.id.btnCashFlowDaily) {
                    tvCashFlow.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(Float.parseFloat(overViewModel.cod.daily.price))));
                    tvCashFlowPreviousPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.cod.daily.previous_percentage)));
                } else if (range == R.id.btnCashFlowWeekly) {
                    tvCashFlow.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(Float.parseFloat(overViewModel.cod.weekly.price))));
                    tvCashFlowPreviousPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.cod.weekly.previous_percentage)));
                } else if (range == R.id.btnCashFlowMonthly) {
                    tvCashFlow.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(Float.parseFloat(overViewModel.cod.monthly.price))));
                    tvCashFlowPreviousPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.cod.monthly.previous_percentage)));
                }
            } else if (type == R.id.btnCashFlowPayPal) {
                // PayPal and Card first write the overall percentage for the type, and a matched
                // range then replaces it with that range's value.
                tvCashFlowPreviousPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.previous_paypal_percentage)));
                if (range == R.id.btnCashFlowDaily) {
                    tvCashFlow.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(Float.parseFloat(overViewModel.paypal.daily.price))));
                    tvCashFlowPreviousPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.paypal.daily.previous_percentage)));
                } else if (range == R.id.btnCashFlowWeekly) {
                    tvCashFlow.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(Float.parseFloat(overViewModel.paypal.weekly.price))));
                    tvCashFlowPreviousPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.paypal.weekly.previous_percentage)));
                } else if (range == R.id.btnCashFlowMonthly) {
                    tvCashFlow.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(Float.parseFloat(overViewModel.paypal.monthly.price))));
                    tvCashFlowPreviousPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.paypal.monthly.previous_percentage)));
                }
            } else if (type == R.id.btnCashFlowCard) {
                tvCashFlowPreviousPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.previous_card_percentage)));
                if (range == R.id.btnCashFlowDaily) {
                    tvCashFlow.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(Float.parseFloat(overViewModel.card.daily.price))));
                    tvCashFlowPreviousPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.card.daily.previous_percentage)));
                } else if (range == R.id.btnCashFlowWeekly) {
                    tvCashFlow.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(Float.parseFloat(overViewModel.card.weekly.price))));
                    tvCashFlowPreviousPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.card.weekly.previous_percentage)));
                } else if (range == R.id.btnCashFlowMonthly) {
                    tvCashFlow.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(Float.parseFloat(overViewModel.card.monthly.price))));
                    tvCashFlowPreviousPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.card.monthly.previous_percentage)));
                }
            }
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same type-and-range selection as the cash-flow panel, but for order counts, and it catches
     * every exception type. Before the model loads, the resulting NullPointerException is printed
     * and the texts stay as they were.
     */
    private void updateOrderStats() {
        try {
            int range = orderRangeButtonToggle.getCheckedButtonId();
            int type = orderButtonToggle.getCheckedButtonId();
            if (type == R.id.btnOrdersCod) {
                if (range == R.id.btnOrdersDaily) {
                    // %s prints the count through String.valueOf, with no number formatting, while
                    // the percentage goes through MyApp.df.
                    tvOrdersCount.setText(String.format("%s", overViewModel.cod.daily.count));
                    tvOrdersPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.cod.daily.previous_count)));
                } else if (range == R.id.btnOrdersWeekly) {
                    tvOrdersCount.setText(String.format("%s", overViewModel.cod.weekly.count));
                    tvOrdersPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.cod.weekly.previous_count)));
                } else if (range == R.id.btnOrdersMonthly) {
                    tvOrdersCount.setText(String.format("%s", overViewModel.cod.monthly.count));
                    tvOrdersPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.cod.monthly.previous_count)));
                }
            } else if (type == R.id.btnOrdersPayPal) {
                if (range == R.id.btnOrdersDaily) {
                    tvOrdersCount.setText(String.format("%s", overViewModel.paypal.daily.count));
                    tvOrdersPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.paypal.daily.previous_count)));
                } else if (range == R.id.btnOrdersWeekly) {
                    tvOrdersCount.setText(String.format("%s", overViewModel.paypal.weekly.count));
                    tvOrdersPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.paypal.weekly.previous_count)));
                } else if (range == R.id.btnOrdersMonthly) {
                    tvOrdersCount.setText(String.format("%s", overViewModel.paypal.monthly.count));
                    tvOrdersPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.paypal.monthly.previous_count)));
                }
            } else if (type == R.id.btnOrdersCard) {
                if (range == R.id.btnOrdersDaily) {
                    tvOrdersCount.setText(String.format("%s", overViewModel.card.daily.count));
                    tvOrdersPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.card.daily.previous_count)));
                } else if (range == R.id.btnOrdersWeekly) {
                    tvOrdersCount.setText(String.format("%s", overViewModel.card.weekly.count));
                    tvOrdersPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.card.weekly.previous_count)));
                } else if (range == R.id.btnOrdersMonthly) {
                    tvOrdersCount.setText(String.format("%s", overViewModel.card.monthly.count));
                    tvOrdersPercentage.setText(String.format("%s%% from previous", MyApp.df.format(overViewModel.card.monthly.previous_count)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a new thread, so repeated pulls can have several requests in flight; each
     * response replaces overViewModel in turn.
     */
    private void fetchData() {
        new Thread(this::fetchOverviews).start();
    }

    /**
     * Turns the refresh spinner on and requests the overview by restaurant id. The id comes from
     * the preferences' stored restaurant, not from the loggedInRestaurant field. The getActivity
     * checks skip the UI update when the fragment is no longer attached.
     */
    private void fetchOverviews() {
        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> swipeRefreshLayout.setRefreshing(true));
            AndroidNetworking.get(ApiEndPoints.overview)
                    .addQueryParameter("restaurant_id", myApp.getMyPreferences().getLoggedInRestaurant().id)
                    .build()
                    .getAsObject(OverViewModel.class, new ParsedRequestListener<OverViewModel>() {
                        @Override
                        public void onResponse(OverViewModel response) {
                            try {
                                // The model is stored before updateViews runs, because updateViews
                                // and every later toggle read this field.
                                overViewModel = response;
                                updateViews();
                                // The spinner is cleared only after the views are updated. If
                                // updateViews threw past its own catch, the spinner would stay on.
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                anError.printStackTrace();
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on its own thread, in parallel with fetchData, and both share the same refresh spinner.
     */
    private void fetchMessage() {
        new Thread(this::fetchPartnerMessage).start();
    }

    /**
     * Sends nopaginate=1 and parses the response as a list of PartnerMessages.
     */
    private void fetchPartnerMessage() {
        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> swipeRefreshLayout.setRefreshing(true));
            AndroidNetworking.get(ApiEndPoints.partner_message)
                    .addQueryParameter("nopaginate", "1")
                    .build()
                    .getAsObjectList(PartnerMessages.class, new ParsedRequestListener<List<PartnerMessages>>() {
                        @Override
                        public void onResponse(List<PartnerMessages> response) {
                            // Messages are joined with ", ", so ["A", "B", "C"] becomes "A, B, C".
                            // The colours are set on every pass, so the last message's font_color
                            // and bg_color are the ones that stay. A null or malformed colour
                            // makes parseColor throw inside the loop, which skips setText while
                            // the view is already visible. An empty list sets empty text and
                            // leaves the colours unchanged.
                            try {
                                tvMessage.setVisibility(View.VISIBLE);
                                messageArrayList.clear();
                                String messageText = "";
                                messageArrayList.addAll(response);
                                for (int i = 0; i < messageArrayList.size(); i++) {
                                    messageText += messageArrayList.get(i).message;
                                    if (i != messageArrayList.size() - 1) {
                                        messageText += ", ";
                                    }

                                    tvMessage.setTextColor(Color.parseColor(messageArrayList.get(i).font_color));
                                    tvMessage.setBackgroundColor(Color.parseColor(messageArrayList.get(i).bg_color));
                                }
                                tvMessage.setText(messageText);
                                // Selection is what starts marquee scrolling on a TextView laid
                                // out with marquee ellipsizing; this runs one second after the
                                // text is set.
                                tvMessage.postDelayed(() -> {
                                    tvMessage.setSelected(true);
                                }, 1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Sits outside the try block so the spinner stops even when building
                            // the text failed.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // A message failure only stops the spinner; the ticker keeps its
                            // previous text and visibility.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bar x positions are the running index 0..n-1, and labels are appended in the same loop, so
     * label i always belongs to bar i; for example, three invoices give bars at 0, 1 and 2. The
     * label comes from end_date, else start_date, else "01/01". A null invoice list gives an empty
     * chart, but the title and total are still set. A range tapped before the overview has loaded
     * changes nothing here; updateViews draws the checked range once it arrives.
     */
    private void setUpThisMonthChart() {
        // This fresh entry list and label list replace the whole previous data set on the chart.
        try {
            List<BarEntry> entries = new ArrayList<>();
            int i = 0;
            ArrayList<String> labels = new ArrayList<>();
            if (overViewModel.this_month_invoices != null) {
                for (Invoice model : overViewModel.this_month_invoices) {
                    entries.add(new BarEntry(i, model.grand_total));
                    if (!Validators.isNullOrEmpty(model.end_date))
                        labels.add(CommonFunctions.formatUnknownDateTime(model.end_date, MyApp.DEL_TIMEFORMAT, "dd/MM"));
                    else if (!Validators.isNullOrEmpty(model.start_date))
                        labels.add(CommonFunctions.formatUnknownDateTime(model.start_date, MyApp.DEL_TIMEFORMAT, "dd/MM"));
                    else
                        labels.add("01/01");
                    i++;
                }
            }
            BarDataSet barDataSet = new BarDataSet(entries, "Dates");
            // The bar colour is set only while the fragment is attached; otherwise the data set
            // keeps the chart library's default colour.
            if (getActivity() != null)
                barDataSet.setColor(ContextCompat.getColor(getActivity(), R.color.persian_green));
            // Bars with value 0 get no label. Others show the currency symbol followed by the raw
            // float text, for example 12.5f gives symbol + "12.5"; MyApp.df is not applied here.
            barDataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (value == 0) return "";
                    return myApp.getCurrencySymbol() + value;
                }
            });
            barDataSet.setValueTextSize(12f);
            BarData barData = new BarData(barDataSet);
            // With bars one unit apart, a width of 0.9 leaves a 0.1 gap between neighbours.
            barData.setBarWidth(0.9f);
            barChart.setData(barData);
            // IndexAxisValueFormatter shows labels.get(x) under bar x, which is why labels and
            // entries must be added in the same loop.
            barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
            // invalidate forces a redraw so the new data shows immediately.
            barChart.invalidate();
            tvPreviousPercent.setVisibility(View.VISIBLE);
            tvSelectedTab.setText("This Month");
            // Only the This Month view shows a previous-period percentage; the other two ranges
            // hide this text.
            tvPreviousPercent.setText(MyApp.df.format(overViewModel.this_month_percentage) + "% from previous");
            // The grand total arrives as a string and is parsed with Float.parseFloat before
            // formatting; a malformed value is caught, leaving the earlier total.
            tvTotal.setText(myApp.getCurrencySymbol() + "" + MyApp.df.format(Float.parseFloat(overViewModel.this_month_grand_total)));
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pipeline as the This Month chart, over previous_month_invoices, with the percentage
     * line hidden and previous_month_grand_total as the total.
     */
    private void setUpLastMonthChart() {
        try {
            List<BarEntry> entries = new ArrayList<>();
            int i = 0;
            ArrayList<String> labels = new ArrayList<>();
            if (overViewModel.previous_month_invoices != null) {
                for (Invoice model : overViewModel.previous_month_invoices) {
                    entries.add(new BarEntry(i, model.grand_total));
                    if (!Validators.isNullOrEmpty(model.end_date))
                        labels.add(CommonFunctions.formatUnknownDateTime(model.end_date, MyApp.DEL_TIMEFORMAT, "dd/MM"));
                    else if (!Validators.isNullOrEmpty(model.start_date))
                        labels.add(CommonFunctions.formatUnknownDateTime(model.start_date, MyApp.DEL_TIMEFORMAT, "dd/MM"));
                    else
                        labels.add("01/01");
                    i++;
                }
            }
            BarDataSet barDataSet = new BarDataSet(entries, "Dates");
            if (getActivity() != null)
                barDataSet.setColor(ContextCompat.getColor(getActivity(), R.color.persian_green));
            barDataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (value == 0) return "";
                    return myApp.getCurrencySymbol() + value;
                }
            });
            barDataSet.setValueTextSize(12f);
            BarData barData = new BarData(barDataSet);
            barData.setBarWidth(0.9f);
            barChart.setData(barData);
            barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
            barChart.invalidate();
            tvPreviousPercent.setVisibility(View.GONE);
            tvSelectedTab.setText("Last Month");
            tvTotal.setText(myApp.getCurrencySymbol() + "" + MyApp.df.format(Float.parseFloat(overViewModel.previous_month_grand_total)));
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pipeline as the This Month chart, over this_year_invoices, with the percentage line
     * hidden and this_year_grand_total as the total; labels are still day/month dates.
     */
    private void setUpThisYearChart() {
        try {
            List<BarEntry> entries = new ArrayList<>();
            int i = 0;
            ArrayList<String> labels = new ArrayList<>();
            if (overViewModel.this_year_invoices != null) {
                for (Invoice model : overViewModel.this_year_invoices) {
                    entries.add(new BarEntry(i, model.grand_total));
                    if (!Validators.isNullOrEmpty(model.end_date))
                        labels.add(CommonFunctions.formatUnknownDateTime(model.end_date, MyApp.DEL_TIMEFORMAT, "dd/MM"));
                    else if (!Validators.isNullOrEmpty(model.start_date))
                        labels.add(CommonFunctions.formatUnknownDateTime(model.start_date, MyApp.DEL_TIMEFORMAT, "dd/MM"));
                    else
                        labels.add("01/01");
                    i++;
                }
            }
            BarDataSet barDataSet = new BarDataSet(entries, "Dates");
            if (getActivity() != null)
                barDataSet.setColor(ContextCompat.getColor(getActivity(), R.color.persian_green));
            barDataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (value == 0) return "";
                    return myApp.getCurrencySymbol() + value;
                }
            });
            barDataSet.setValueTextSize(12f);

            BarData barData = new BarData(barDataSet);
            barData.setBarWidth(0.9f);
            barChart.setData(barData);
            barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
            barChart.invalidate();
            tvPreviousPercent.setVisibility(View.GONE);
            tvSelectedTab.setText("This Year");
            tvTotal.setText(myApp.getCurrencySymbol() + "" + MyApp.df.format(Float.parseFloat(overViewModel.this_year_grand_total)));
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the inherited progress dialog, if there is one and the fragment is attached,
     * before calling the base onStop.
     */
    public void onStop() {
        try {
            if (getActivity() != null && progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Checks on every resume whether the shared AidlUtil instance is connected to the printer
     * service and connects with the current activity if not. Failures are printed and ignored.
     */
    public void onResume() {
        super.onResume();
        try {
            if (!AidlUtil.getInstance().isConnect()) {
                AidlUtil.getInstance().connectPrinterService(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
