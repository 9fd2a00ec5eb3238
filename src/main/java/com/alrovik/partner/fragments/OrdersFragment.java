/*
 * Shows the restaurant's current orders in one scrolling list grouped under section headers, and
 * lets staff open, confirm, print or send an RTC request for each order. fetchData starts a thread
 * that requests the orders summary over HTTP. The parsed response is kept in a field and flattened
 * by setupAdapter into the mixed header-and-order list that the adapter reads. Two local broadcast
 * receivers are registered between onStart and onStop: one refetches on new-order notifications,
 * the other shows a snackbar when an order status changes, including the change this fragment
 * broadcasts itself after marking an order delivered. Printing first fetches the full order detail
 * and then routes it to the printer named in preferences.
 */
package com.alrovik.partner.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.activities.SplashActivity;
import com.alrovik.partner.adapters.OrdersAdapter;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.StickHeaderItemDecoration;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.common.bluetoothprinter.BluetoothPrinter;
import com.alrovik.partner.common.printer.SunmiPrinter;
import com.alrovik.partner.common.printer.ZoneRichPrinter;
import com.alrovik.partner.interfaces.DialogDismissListener;
import com.alrovik.partner.models.OrderDetail;
import com.alrovik.partner.models.OrderStatusIndicatorHeader;
import com.alrovik.partner.models.RestaurantOrder;
import com.alrovik.partner.models.RestaurantOrderResponse;
import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner.utils.Constants;
import com.alrovik.partner.utils.LogUtils;
import com.alrovik.partner.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdersFragment extends BaseFragment {
    private CoordinatorLayout coordinatorLayout;
    private SwitchCompat switchCompat;
    private RecyclerView rvOrders;
    /**
     * Loading overlay, list container and error pane; fetchOrders switches between them on the UI
     * thread as a request starts, succeeds or fails.
     */
    private LinearLayout llLoading, llData, llNoRecord;
    private TextView tvOrders;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SunmiPrinter sunmiPrinter;
    private ZoneRichPrinter zoneRichPrinter;
    private BluetoothPrinter bluetoothPrinter;
    private Snackbar snackbar, greySnackBar;

    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver orderStatusChangedReceiver;

    private OrdersAdapter ordersAdapter;
    /**
     * Backing list shared with ordersAdapter. The same instance is cleared and refilled by
     * setupAdapter, so the adapter shows new content only after notifyDataSetChanged. Entries are
     * OrderStatusIndicatorHeader section titles, each followed by the RestaurantOrder rows of its
     * section, hence the Object element type.
     */
    private ArrayList<Object> ordersList = new ArrayList<>();
    /**
     * Latest parsed orders summary. It is null until the first successful fetch, and setupAdapter
     * leaves the list untouched while it is null.
     */
    private RestaurantOrderResponse ordersResponse;
    /**
     * True while an orders request is outstanding. It is written from the fetch thread and read by
     * the notification receiver on the main thread, hence volatile.
     */
    private volatile boolean isRequestOnGoing = false;
    /**
     * Set to true by the print callback before the detail request. While it is true, the three
     * print methods skip the kitchen-copy prompt.
     */
    private boolean justPrint = false;

    /**
     * @return a new instance of {@link OrdersFragment}
     */
    public static OrdersFragment getInstance() {
        return new OrdersFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orders, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // All binding runs inside one try. If any step throws, the remaining steps are skipped and
        // only the stack trace is printed, so the fields assigned after that step stay null.
        try {
            sunmiPrinter = new SunmiPrinter(getActivity());
            zoneRichPrinter = new ZoneRichPrinter(getActivity());
            bluetoothPrinter = new BluetoothPrinter(getActivity());
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            rvOrders = view.findViewById(R.id.rvOrders);
            switchCompat = view.findViewById(R.id.switchOrders);
            llLoading = view.findViewById(R.id.llLoading);
            tvOrders = view.findViewById(R.id.tvAllOrders);
            llData = view.findViewById(R.id.llRootData);
            llNoRecord = view.findViewById(R.id.llNoRecord);
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            // The adapter receives four item callbacks, in this order: a status-dependent action,
            // opening the order sheet, printing, and sending the RTC request. Each casts the item
            // to RestaurantOrder, so they must be raised only for order rows, not for header
            // entries.
            ordersAdapter = new OrdersAdapter(getActivity(), ordersList, (itemView, position, item) -> {
                RestaurantOrder order = (RestaurantOrder) item;
                // Maps order_type to the integer passed to the bottom sheet. Null or empty gives
                // 0, "Delivery" in any case gives 1, "PICKUP" gives 2, and any other non-empty
                // text, such as "dinein", gives -1. The same mapping is repeated in the second
                // callback, in the status receiver and in openConfirmationDialog.
                int orderType = Validators.isNullOrEmpty(order.order_type)
                        ? 0
                        : order.order_type.equalsIgnoreCase("delivery")
                        ? 1
                        : order.order_type.equalsIgnoreCase("pickup")
                        ? 2
                        : -1;
                // Only pending and accepted orders react; any other status ignores this callback.
                // A pending order opens the bottom sheet, and a dismissal result equal to
                // "refresh" in any case reloads the list.
                if (order.status.equalsIgnoreCase("pending")) {
                    OrderViewBottomSheetFragment orderViewDialogFragment = OrderViewBottomSheetFragment.getInstance(orderType, order.id);
                    orderViewDialogFragment.show(getChildFragmentManager(), "orders");
                    orderViewDialogFragment.setDialogDismissListener((dialogResult) -> {
                        if (dialogResult instanceof String && ((String) dialogResult).equalsIgnoreCase("refresh")) {
                            fetchData();
                        }
                    });
                } else if (order.status.equalsIgnoreCase("accepted")) {
                    // Title and message depend on the order type. A non-empty type other than
                    // delivery or pickup leaves both empty, and the dialog still opens.
                    String orderTitle = "", orderDescr = "";
                    if (Validators.isNullOrEmpty(order.order_type)) {
                        orderTitle = "Ready to serve";
                        orderDescr = "Do you want to confirm mark this order as ready to serve?";
                    } else if (order.order_type.equalsIgnoreCase("delivery")) {
                        orderTitle = "Mark as delivered";
                        orderDescr = "Do you want to mark this order as delivered?";
                    } else if (order.order_type.equalsIgnoreCase("pickup")) {
                        orderTitle = "Mark as picked up";
                        orderDescr = "Do you want to mark this order as picked up?";
                    }
                    openConfirmationDialog(order, orderTitle, orderDescr);
                }
            }, (itemView, position, item) -> {
                RestaurantOrder order = (RestaurantOrder) item;
                // Opens the order sheet whatever the status, unlike the first callback, with the
                // same type mapping and the same refresh-on-dismiss rule.
                OrderViewBottomSheetFragment orderViewDialogFragment = OrderViewBottomSheetFragment.getInstance(
                        Validators.isNullOrEmpty(order.order_type)
                                ? 0
                                : order.order_type.equalsIgnoreCase("delivery")
                                ? 1
                                : order.order_type.equalsIgnoreCase("pickup")
                                ? 2
                                : -1,
                        order.id);
                orderViewDialogFragment.show(getChildFragmentManager(), "orders");
                orderViewDialogFragment.setDialogDismissListener((dialogResult) -> {
                    if (dialogResult instanceof String && ((String) dialogResult).equalsIgnoreCase("refresh")) {
                        fetchData();
                    }
                });
            }, (itemView, position, item) -> {
                // The flag is set before the detail request. When the detail arrives and reaches a
                // print method, the kitchen-copy prompt is therefore skipped.
                justPrint = true;
                fetchOrderDetail(((RestaurantOrder) item));
            }, (itemView, position, item) -> sendRTC(((RestaurantOrder) item).id));
            rvOrders.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            rvOrders.setNestedScrollingEnabled(false);
            rvOrders.setAdapter(ordersAdapter);
            rvOrders.addItemDecoration(new StickHeaderItemDecoration(ordersAdapter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The switch is set from preferences before setListeners attaches its listener, so
            // this first setChecked cannot open the password dialog. fetchData then starts the
            // first load.
            updateOrderTakingStatus();
            setListeners();
            fetchData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set listeners
     */
    private void setListeners() {
        try {
            switchCompat.setOnCheckedChangeListener(checkedChangeListener);
            swipeRefreshLayout.setOnRefreshListener(this::fetchData);
            tvOrders.setOnClickListener(view -> {
                // Replaces the content of nav_host_fragment with the full orders screen and
                // records the step on the back stack, so Back returns to this list.
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.nav_host_fragment, OrdersAllFragment.getInstance(), "all_orders");
                fragmentTransaction.addToBackStack("let_go_back");
                fragmentTransaction.commit();
            });

            // Both receivers are only created here. onStart registers them, and it runs after
            // onViewCreated has called this method.
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Both extras must be true, and no orders request may be in flight. The flag is
                    // set here, before the fetch thread starts, so a burst of notifications starts
                    // at most one fetch at a time.
                    boolean isNewOrder = intent.getBooleanExtra("refresh", false);
                    boolean isOwnRestaurant = intent.getBooleanExtra("orders", false);
                    if (isNewOrder && isOwnRestaurant && !isRequestOnGoing) {
                        isRequestOnGoing = true;
                        // Showing the swipe spinner first makes fetchOrders keep the full-screen
                        // loading overlay hidden. A notification-driven refresh therefore leaves
                        // the current list visible.
                        swipeRefreshLayout.setRefreshing(true);
                        fetchData();
                    }
                }
            };

            // Reads the extras written by sendStatusChangeEvent: message, rejected and
            // orderdetail. The last is the order as Gson JSON, which is parsed back into an
            // OrderDetail to get its id and type for the view action.
            orderStatusChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String message = intent.getStringExtra("message");
                    boolean isFromReject = intent.getBooleanExtra("rejected", false);
                    String orderdetailJson = intent.getStringExtra("orderdetail");
                    OrderDetail orderDetail = new Gson().fromJson(orderdetailJson, OrderDetail.class);
                    int orderType = Validators.isNullOrEmpty(orderDetail.order_type)
                            ? 0
                            : orderDetail.order_type.equalsIgnoreCase("delivery")
                            ? 1
                            : orderDetail.order_type.equalsIgnoreCase("pickup")
                            ? 2
                            : -1;
                    try {
                        // The snackbar's view action opens the order sheet on the activity's
                        // fragment manager rather than this fragment's child manager. Dismissing
                        // that sheet with "refresh" reloads the list.
                        snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                                .setActionTextColor(getResources().getColor(R.color.white))
                                .setAction("view", view -> {
                                    OrderViewBottomSheetFragment orderViewDialogFragment = OrderViewBottomSheetFragment.getInstance(orderType, orderDetail.id);
                                    orderViewDialogFragment.show(getActivity().getSupportFragmentManager(), "order");
                                    orderViewDialogFragment.setDialogDismissListener((dialogResult) -> {
                                        if (dialogResult instanceof String && ((String) dialogResult).equalsIgnoreCase("refresh")) {
                                            fetchData();
                                        }
                                    });
                                });
                        // Rejected changes get the orange tint and all others get green. The
                        // delivered event this fragment broadcasts passes false, so it shows
                        // green.
                        if (isFromReject) {
                            snackbar.setBackgroundTint(ContextCompat.getColor(getActivity(), R.color.orders_card_bg_orange));
                        } else {
                            snackbar.setBackgroundTint(ContextCompat.getColor(getActivity(), R.color.orders_card_bg_green));
                        }
                        snackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                // Opens the password dialog with the setting key and the requested value: turning
                // the switch on asks for "Yes", turning it off asks for "No". setCancelable(false)
                // blocks dismissal by Back or an outside tap.
                EnterPasswordDialogFragment enterPasswordDialogFragment = EnterPasswordDialogFragment.getInstance("online_order", isChecked ? "Yes" : "No");
                enterPasswordDialogFragment.show(OrdersFragment.this.getChildFragmentManager(), "enter_password");
                enterPasswordDialogFragment.setCancelable(false);
                enterPasswordDialogFragment.setDialogDismissListener(changeOrderAcceptingStatusDialogListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    DialogDismissListener changeOrderAcceptingStatusDialogListener = new DialogDismissListener() {
        @Override
        public void onDialogDismiss(Object dialogResult) {
            try {
                // The listener is detached while the switch is reset from the stored preference;
                // otherwise setChecked would fire onCheckedChanged and open another password
                // dialog. If the dialog did not change the stored value, the switch returns to its
                // previous position.
                switchCompat.setOnCheckedChangeListener(null);
                updateOrderTakingStatus();
                switchCompat.setOnCheckedChangeListener(checkedChangeListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * update order taking status
     */
    private void updateOrderTakingStatus() {
        // Checked only when the logged-in restaurant's online_order equals "Yes" ignoring case.
        // "No" or any other text leaves the switch unchecked.
        switchCompat.setChecked(myApp.getMyPreferences().getLoggedInRestaurant().online_order.equalsIgnoreCase("Yes"));
    }

    /**
     * setting up orders recycler view
     */
    private void setupAdapter() {
        try {
            // With no response yet, the list is left as is. Otherwise sections are appended in a
            // fixed order: pre orders, new orders, orders in progress, completed orders. Each has
            // a header carrying its count, and a section is skipped when it is empty.
            if (ordersResponse != null) {
                ordersList.clear();
                int totalPendingOrdersCount = 0;
                // Delivery and pickup orders arrive in different arrays from dine-in orders. A
                // null array counts as zero, so a response with missing arrays still renders the
                // sections it has.
                totalPendingOrdersCount += ordersResponse.pending_orders != null ? ordersResponse.pending_orders.size() : 0;
                totalPendingOrdersCount += ordersResponse.pending_dinein_orders != null ? ordersResponse.pending_dinein_orders.size() : 0;
                if (totalPendingOrdersCount > 0) {
                    ArrayList<RestaurantOrder> pendingOrders = new ArrayList<>();
                    if (ordersResponse.pending_orders != null) {
                        pendingOrders.addAll(ordersResponse.pending_orders);
                    }
                    if (ordersResponse.pending_dinein_orders != null) {
                        pendingOrders.addAll(ordersResponse.pending_dinein_orders);
                    }
                    ArrayList<RestaurantOrder> newOrderList = new ArrayList<>();
                    ArrayList<RestaurantOrder> preOrderList = new ArrayList<>();
                    for (RestaurantOrder restaurantOrder: pendingOrders) {
                        // Orders without an order_type always go to the new-order section. Typed
                        // orders are compared by day: today and the delivery date are both reduced
                        // to dd-MM-yyyy and parsed back, which drops the time. Only a delivery day
                        // later than today makes a pre order; today or an earlier day counts as
                        // new.
                        if (!Validators.isNullOrEmpty(restaurantOrder.order_type)) {
                            Date today = CommonFunctions.convertStringDateToDate(CommonFunctions.getCurrentTimeFormatted("dd-MM-yyyy"), "dd-MM-yyyy");
                            Date orderDate = CommonFunctions.convertStringDateToDate(CommonFunctions.formatUnknownDateTime(restaurantOrder.delivery_date, "yyyy-MM-dd", "dd-MM-yyyy"), "dd-MM-yyyy");
                            LogUtils.e("Today " + today);
                            LogUtils.e("orderDate " + orderDate);
                            LogUtils.e("deliverydate " + restaurantOrder.delivery_date);
                            if (orderDate.after(today)) {
                                preOrderList.add(restaurantOrder);
                            } else {
                                newOrderList.add(restaurantOrder);
                            }
                        } else {
                            newOrderList.add(restaurantOrder);
                        }
                    }
                    // For example, a delivery due tomorrow, a pickup due today and one dine-in
                    // order give "Pre order (1)" holding the delivery. They are followed by "New
                    // order (2)" holding the pickup and the dine-in order, sorted by time.
                    if (preOrderList.size() > 0) {
                        ordersList.add(new OrderStatusIndicatorHeader("Pre order (" + preOrderList.size() + ")"));
                        ordersList.addAll(sortOrdersByNew(preOrderList));
                    }
                    if (newOrderList.size() > 0) {
                        ordersList.add(new OrderStatusIndicatorHeader("New order (" + newOrderList.size() + ")"));
                        ordersList.addAll(sortOrdersByNew(newOrderList));
                    }
                }

                int totalAcceptedOrdersCount = 0;
                totalAcceptedOrdersCount += ordersResponse.accepted_orders != null ? ordersResponse.accepted_orders.size() : 0;
                totalAcceptedOrdersCount += ordersResponse.accepted_dinein_orders != null ? ordersResponse.accepted_dinein_orders.size() : 0;
                if (totalAcceptedOrdersCount > 0) {
                    ArrayList<RestaurantOrder> acceptedOrders = new ArrayList<>();
                    if (ordersResponse.accepted_orders != null) {
                        acceptedOrders.addAll(ordersResponse.accepted_orders);
                    }
                    if (ordersResponse.accepted_dinein_orders != null) {
                        acceptedOrders.addAll(ordersResponse.accepted_dinein_orders);
                    }
                    // The header count is the total computed above, which equals the size of the
                    // merged list.
                    ordersList.add(new OrderStatusIndicatorHeader("Order in progress (" + totalAcceptedOrdersCount + ")"));
                    ordersList.addAll(sortOrdersByNew(acceptedOrders));
                }

                int totalCompletedOrdersCount = 0;
                totalCompletedOrdersCount += ordersResponse.completed_orders != null ? ordersResponse.completed_orders.size() : 0;
                totalCompletedOrdersCount += ordersResponse.completed_dinein_orders != null ? ordersResponse.completed_dinein_orders.size() : 0;
                if (totalCompletedOrdersCount > 0) {
                    ArrayList<RestaurantOrder> completedOrders = new ArrayList<>();
                    // Here the header is added before the orders are merged, which gives the same
                    // list layout as in the other sections.
                    ordersList.add(new OrderStatusIndicatorHeader("Completed order (" + totalCompletedOrdersCount + ")"));
                    if (ordersResponse.completed_orders != null) {
                        completedOrders.addAll(ordersResponse.completed_orders);
                    }
                    if (ordersResponse.completed_dinein_orders != null) {
                        completedOrders.addAll(ordersResponse.completed_dinein_orders);
                    }
                    ordersList.addAll(sortOrdersByNew(completedOrders));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the given list in place by ascending date-time, so the earliest order comes first, and
     * returns the same list. A typed order's key is delivery_date up to the first "T", joined with
     * delivery_time after convertTimeFormat and parsed as yyyy-MM-dd hh:mm a. A dine-in order's
     * key is created, reformatted from MyApp.PHP_DATE_TIME_FORMAT_ZULU to dd-MM-yyyy hh:mm a and
     * parsed back. Keys have minute precision and are recomputed on every comparison.
     * Collections.sort is stable, so orders within the same minute keep their incoming order.
     */
    private ArrayList<RestaurantOrder> sortOrdersByNew(ArrayList<RestaurantOrder> restaurantOrderArrayList) {
        Collections.sort(restaurantOrderArrayList, (RestaurantOrder restaurantOrder, RestaurantOrder otherOrder) -> {
            Date orderDateTime = !Validators.isNullOrEmpty(restaurantOrder.order_type)
                    ? CommonFunctions.convertStringDateToDate(restaurantOrder.delivery_date.split("T")[0] + " " + CommonFunctions.convertTimeFormat(restaurantOrder.delivery_time), "yyyy-MM-dd hh:mm a")
                    : CommonFunctions.convertStringDateToDate(CommonFunctions.formatUnknownDateTime(restaurantOrder.created, MyApp.PHP_DATE_TIME_FORMAT_ZULU, "dd-MM-yyyy hh:mm a"), "dd-MM-yyyy hh:mm a");
            Date otherDateTime = !Validators.isNullOrEmpty(otherOrder.order_type)
                    ? CommonFunctions.convertStringDateToDate(otherOrder.delivery_date.split("T")[0] + " " + CommonFunctions.convertTimeFormat(otherOrder.delivery_time), "yyyy-MM-dd hh:mm a")
                    : CommonFunctions.convertStringDateToDate(CommonFunctions.formatUnknownDateTime(otherOrder.created, MyApp.PHP_DATE_TIME_FORMAT_ZULU, "dd-MM-yyyy hh:mm a"), "dd-MM-yyyy hh:mm a");
            return orderDateTime.compareTo(otherDateTime);
        });
        return restaurantOrderArrayList;
    }

    /**
     * open confirmation dialog fragment
     *
     * @param restaurantOrder the order to mark as served, delivered or picked up
     */
    private void openConfirmationDialog(RestaurantOrder restaurantOrder, String title, String descr) {
        try {
            ConfirmationDialogFragment confirmationDialogFragment = ConfirmationDialogFragment.getInstance(title, descr, false);
            confirmationDialogFragment.show(getChildFragmentManager(), "order_accepted");
            confirmationDialogFragment.setDialogDismissListener((dialogResult) -> {
                // Only a dismissal result equal to "confirm" ignoring case sends the status
                // change. The result is cast to String before the comparison.
                if (((String) dialogResult).equalsIgnoreCase("confirm")) {
                    // The type is mapped again with the same rule (0, 1, 2, or -1 when nothing
                    // matches). changeOrderStatus uses it only to label the order it broadcasts.
                    int orderType = -1;
                    if (Validators.isNullOrEmpty(restaurantOrder.order_type)) {
                        orderType = 0;
                    } else if (restaurantOrder.order_type.equalsIgnoreCase("delivery")) {
                        orderType = 1;
                    } else if (restaurantOrder.order_type.equalsIgnoreCase("pickup")) {
                        orderType = 2;
                    }
                    changeOrderStatus(orderType, restaurantOrder.id);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fetch data
     */
    private void fetchData() {
        // Each call starts a new thread, so calls made while a request is running start another
        // request. Only the notification receiver checks isRequestOnGoing before calling.
        new Thread(this::fetchOrders).start();
    }

    /**
     * fetch the orders data
     */
    private void fetchOrders() {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    // View changes are posted to the UI thread because this method runs on the
                    // thread started by fetchData. When the fragment is detached, getActivity is
                    // null and the views are not touched. The overlay stays hidden while the swipe
                    // spinner is visible, so only one indicator shows.
                    if (swipeRefreshLayout.isRefreshing()) {
                        llLoading.setVisibility(View.GONE);
                    } else {
                        llLoading.setVisibility(View.VISIBLE);
                    }
                });
            }
            HashMap<String, String> params = new HashMap<>();
            // The logged-in restaurant's id is sent as the restaurant_id query parameter of the
            // home orders endpoint.
            params.put("restaurant_id", myApp.getMyPreferences().getLoggedInRestaurant().id);
            // The flag is set here as well as in the receiver. Refreshes started by
            // pull-to-refresh or by dialogs therefore also block notification-triggered fetches
            // until a callback clears the flag.
            isRequestOnGoing = true;
            AndroidNetworking.get(ApiEndPoints.orders + "home")
                    .addQueryParameter(params)
                    .build()
                    .getAsObject(RestaurantOrderResponse.class, new ParsedRequestListener<RestaurantOrderResponse>() {
                        @Override
                        public void onResponse(RestaurantOrderResponse response) {
                            try {
                                isRequestOnGoing = false;
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        llLoading.setVisibility(View.GONE);
                                        llNoRecord.setVisibility(View.GONE);
                                        llData.setVisibility(View.VISIBLE);
                                        swipeRefreshLayout.setRefreshing(false);
                                    });
                                }
                                // The response is stored before setupAdapter runs, because
                                // setupAdapter reads only this field. notifyDataSetChanged then
                                // redraws from the refilled ordersList.
                                ordersResponse = response;
                                setupAdapter();
                                ordersAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                // HTTP 401 or 403 is treated as an ended session: both stored
                                // logins are cleared and a toast is shown. 1500 ms later
                                // SplashActivity starts with flags that clear the existing task,
                                // so Back cannot return to this screen.
                                if (anError.getErrorCode() == 401 || anError.getErrorCode() == 403) {
                                    myApp.getMyPreferences().logoutMerchant();
                                    myApp.getMyPreferences().logout();
                                    ToastUtils.makeLongToast(getActivity(), "Session expired");
                                    if (getActivity() != null) {
                                        // The delay is posted to the looper of the thread running
                                        // this callback. Objects.requireNonNull throws if that
                                        // thread has no looper, and the catch below then absorbs
                                        // it.
                                        new Handler(Objects.requireNonNull(Looper.myLooper())).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                startActivity(new Intent(getActivity(), SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            }
                                        }, 1500);
                                    }
                                } else {
                                    // Any other failure, including a request that got no HTTP
                                    // status, clears the flag and shows the no-record pane instead
                                    // of the loading overlay.
                                    isRequestOnGoing = false;
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(() -> {
                                            llLoading.setVisibility(View.GONE);
                                            llNoRecord.setVisibility(View.VISIBLE);
                                            swipeRefreshLayout.setRefreshing(false);
                                        });
                                    }
                                }
                                anError.printStackTrace();
                                // Connectivity is checked after either branch, so an offline
                                // failure also calls myApp.noInternet.
                                if (!CommonFunctions.isConnected(getActivity())) {
                                    myApp.noInternet(getActivity());
                                }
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
     * fetch order detail
     */
    private void fetchOrderDetail(RestaurantOrder order) {
        try {
            if (getActivity() != null) {
                // progressDialog is inherited. It is shown on the UI thread and dismissed in both
                // callbacks and in onStop.
                getActivity().runOnUiThread(() -> progressDialog.show());
            }
            AndroidNetworking.get(ApiEndPoints.orders + order.id)
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                                }
                                // The raw JSON is mapped onto OrderDetail with Gson and printed
                                // straight away. A failure while mapping shows "Order not found".
                                OrderDetail orderDetail = new Gson().fromJson(response.toString(), OrderDetail.class);
                                createPrint(orderDetail);
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonFunctions.showSnackBar(getActivity(), coordinatorLayout, "Order not found");
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                anError.printStackTrace();
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                                }
                                // A failed detail request only dismisses the dialog and logs the
                                // error body; no message reaches the user.
                                LogUtils.e("ERROR IN ORDER VIEW");
                                LogUtils.e(anError.getErrorBody());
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
     * send rtc for the order
     *
     * @param order_id the order id
     */
    private void sendRTC(String order_id) {
        try {
            // POSTs to the order's rtc path with no body and shows the message field of the reply.
            // If the reply has no message, the JSONException is printed and nothing is shown. Any
            // request failure shows a fixed text.
            AndroidNetworking.post(ApiEndPoints.orders + order_id + "/rtc")
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                CommonFunctions.showSnackBar(getActivity(), coordinatorLayout, response.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            CommonFunctions.showSnackBar(getActivity(), coordinatorLayout, "Something went wrong!");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * change order status
     *
     * @param order_type the order type
     * @param order_id   the order id
     */
    private void changeOrderStatus(int order_type, String order_id) {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> progressDialog.show());
            }
            HashMap<String, String> params = new HashMap<>();
            // "Delivered" is sent as the status query parameter for every order type. The type
            // only labels the broadcast that follows a success.
            params.put("status", "Delivered");
            AndroidNetworking.post(ApiEndPoints.orders + order_id + "/change-status")
                    .addQueryParameter(params)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> progressDialog.dismiss());
                            }
                            try {
                                // A minimal OrderDetail carrying only the id and a type label is
                                // broadcast, which is enough for the status receiver to build its
                                // view action. 0 becomes "Dine in", 1 becomes "Delivery" and 2
                                // becomes "Pickup"; -1 leaves order_type unset.
                                OrderDetail orderDetail = new OrderDetail();
                                orderDetail.id = order_id;
                                if (order_type == 0) {
                                    orderDetail.order_type = "Dine in";
                                } else if (order_type == 1) {
                                    orderDetail.order_type = "Delivery";
                                } else if (order_type == 2) {
                                    orderDetail.order_type = "Pickup";
                                }
                                sendStatusChangeEvent("Order has been delivered", orderDetail, false);
                                // The list is reloaded after the broadcast so it reflects the new
                                // status.
                                fetchData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            anError.printStackTrace();
                            LogUtils.e("Order Status Change error");
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> progressDialog.dismiss());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create print
     *
     * @param orderDetail the order detail
     */
    private void createPrint(OrderDetail orderDetail) {
        try {
            // The printer comes from the default-printer preference, checked in order. Exactly
            // "mobile" ignoring case prints nothing. Text containing "zonerich" uses the Zonerich
            // printer. Text containing Constants.KP_80 or KP80 uses Bluetooth. Anything else falls
            // back to Sunmi. The later checks lowercase the setting first, so only lowercase text
            // in those constants can match.
            if (myApp.getMyPreferences().getDefaultPrinter().equalsIgnoreCase("mobile")) {
                // nothing is printed for the mobile setting
            } else if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains("zonerich")) {
                if (zoneRichPrinter == null) {
                    CommonFunctions.showSnackBar(getActivity(), coordinatorLayout, "Printer is null");
                } else {
                    printZonerich(orderDetail, false);
                }
            } else if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(Constants.KP_80)
                    || myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(Constants.KP80)) {
                try {
                    if (bluetoothPrinter != null){
                        // Bluetooth printing needs an already connected device; with none, a toast
                        // is shown. A null bluetoothPrinter skips printing without any message.
                        // CommonFunctions.functionThatDelay(200) is called just before printing.
                        if (bluetoothPrinter.getConnectedPrinter() != null) {
                            CommonFunctions.functionThatDelay(200);
                            printBT(orderDetail, false);
                        } else {
                            ToastUtils.makeToast(getActivity(), "No bluetooth device found.");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                printSunmi(orderDetail, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * method to print with zonerich
     *
     * @param orderDetail the order detail
     * @param isKitchen   to print kitchen copy
     */
    private void printZonerich(OrderDetail orderDetail, boolean isKitchen) {
        try {
            // The Zonerich printer is connected to the IP address stored in preferences before
            // each print, including the kitchen copy printed from the Yes handler.
            zoneRichPrinter.connectPrinter(myApp.getMyPreferences().getPrinterIP());
            zoneRichPrinter.printOrder(myApp.restaurantLogo, orderDetail, isKitchen);
            // The kitchen-copy prompt appears only for a customer copy of an order whose status is
            // not "failed", and only while justPrint is false. Choosing Yes reprints with
            // isKitchen true, which fails the first test, so the prompt is asked at most once per
            // print.
            if (!isKitchen && !orderDetail.status.equalsIgnoreCase("failed") && !justPrint) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("You want kitchen copy?");
                builder.setPositiveButton("Yes", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    zoneRichPrinter.connectPrinter(myApp.getMyPreferences().getPrinterIP());
                    printZonerich(orderDetail, true);
                });
                builder.setNegativeButton("No", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
                builder.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printSunmi(OrderDetail orderDetail, boolean isKitchen) {
        try {
            // Same flow as printZonerich but without a connection step. An exception from the
            // printer is printed, and the prompt is then skipped.
            sunmiPrinter.printOrder(myApp.restaurantLogo, orderDetail, isKitchen);
            if (!isKitchen && !orderDetail.status.equalsIgnoreCase("failed") && !justPrint) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("You want kitchen copy?");
                builder.setPositiveButton("Yes", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    printSunmi(orderDetail, true);
                });
                builder.setNegativeButton("No", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
                builder.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printBT(OrderDetail orderDetail, boolean isKitchen) {
        try {
            // Same prompt rule as the other print methods. Printing goes through the Bluetooth
            // printer whose connection createPrint checked.
            bluetoothPrinter.printOrder(myApp.restaurantLogo, orderDetail, isKitchen);
            if (!isKitchen && !orderDetail.status.equalsIgnoreCase("failed") && !justPrint) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("You want kitchen copy?");
                builder.setPositiveButton("Yes", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    printBT(orderDetail, true);
                });
                builder.setNegativeButton("No", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
                builder.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // myApp.initService is called on every resume, not only on the first one.
        myApp.initService();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Receivers are registered on start and unregistered in onStop, so a pause and resume
        // without a stop leaves one registration. The null checks cover the case where
        // setListeners failed before creating them.
        if (getActivity() != null && broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(Constants.NOTIFICATION));
        }
        if (getActivity() != null && orderStatusChangedReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(orderStatusChangedReceiver, new IntentFilter(Constants.ORDER_STATUS_CHANGE));
        }
    }

    @Override
    public void onStop() {
        if (getActivity() != null && broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
        if (getActivity() != null && orderStatusChangedReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(orderStatusChangedReceiver);
        }
        // The inherited progress dialog is dismissed here, so a dialog shown for a detail or
        // status request does not stay open once the fragment stops. super.onStop runs last.
        if (getActivity() != null && progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Broadcast the order status change locally
     *
     * @param orderStatusMessage order status change message
     * @param rejected           if the order has been rejected or not
     */
    private void sendStatusChangeEvent(String orderStatusMessage, OrderDetail orderDetail, boolean rejected) {
        try {
            LogUtils.e("sending status change");
            // The three extras use the keys read by orderStatusChangedReceiver, with the order
            // carried as Gson JSON text. That receiver is registered while this fragment is
            // started, so it also handles this fragment's own broadcast.
            Intent intent = new Intent(Constants.ORDER_STATUS_CHANGE);
            intent.putExtra("rejected", rejected);
            intent.putExtra("message", orderStatusMessage);
            intent.putExtra("orderdetail", new Gson().toJson(orderDetail));
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
