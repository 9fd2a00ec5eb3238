/*
 * Loads every order of the logged-in restaurant in one request using nopaginate. It then rebuilds
 * a mixed list of day headers and orders, which the adapter and its sticky-header decoration draw.
 * fetchOrders runs once in initViews and again whenever an opened order's sheet closes with
 * "refresh"; each run clears and refills the same list. Tapping an order opens its detail sheet
 * with the order's type code and id.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.adapters.OrdersAdapter;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.StickHeaderItemDecoration;
import com.alrovik.partner.interfaces.RecyclerItemViewClickListener;
import com.alrovik.partner.models.OrderStatusIndicatorHeader;
import com.alrovik.partner.models.RestaurantOrder;
import com.alrovik.partner.network.ApiEndPoints;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * All the restaurant's orders, newest first, under a header per day; an order opens its detail.
 */
public class OrdersAllFragment extends BaseFragment {
    /**
     * Holds OrderStatusIndicatorHeader and RestaurantOrder objects side by side, hence the Object
     * type.
     */
    private final ArrayList<Object> orders = new ArrayList<>();
    private OrdersAdapter ordersAdapter;
    private View llLoading, llNoRecord;

    public static OrdersAllFragment getInstance() {
        return new OrdersAllFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orders_all, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        llLoading = view.findViewById(R.id.llLoading);
        llNoRecord = view.findViewById(R.id.llNoRecord);
        // The item is cast to RestaurantOrder, so this handler must only ever be given orders,
        // never headers.
        RecyclerItemViewClickListener open = (itemView, position, item) -> {
            RestaurantOrder order = (RestaurantOrder) item;
            int type = CommonFunctions.getOrderTypeCode(order.order_type);
            OrderViewBottomSheetFragment sheet = OrderViewBottomSheetFragment.getInstance(type, order.id);
            sheet.show(getChildFragmentManager(), "orders");
            // Only a "refresh" result reloads the list; any other result, or null, leaves it as it
            // is.
            sheet.setDialogDismissListener(result -> {
                if ("refresh".equals(result)) fetchOrders();
            });
        };
        // open is passed twice, so both of those adapter callbacks open the order sheet.
        ordersAdapter = new OrdersAdapter(getActivity(), orders, open, open, null, null);
        RecyclerView rvOrders = view.findViewById(R.id.rvOrders);
        rvOrders.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvOrders.setAdapter(ordersAdapter);
        rvOrders.addItemDecoration(new StickHeaderItemDecoration(ordersAdapter));
        fetchOrders();
    }

    private void fetchOrders() {
        llLoading.setVisibility(View.VISIBLE);
        AndroidNetworking.get(ApiEndPoints.orders)
                .addQueryParameter("restaurant_id", myApp.getMyPreferences().getLoggedInRestaurant().id)
                .addQueryParameter("nopaginate", "1")
                .build()
                .getAsObjectList(RestaurantOrder.class, new ParsedRequestListener<List<RestaurantOrder>>() {
                    @Override
                    public void onResponse(List<RestaurantOrder> response) {
                        llLoading.setVisibility(View.GONE);
                        orders.clear();
                        // Holds the previous order's day; it is null before the first order.
                        String day = null;
                        for (RestaurantOrder order : response) {
                            String orderDay = CommonFunctions.formatUnknownDateTime(order.created, MyApp.PHP_DATE_TIME_FORMAT_ZULU, "dd MMM yyyy");
                            // A header is added whenever the day differs from the order before, so
                            // orders must arrive grouped by day. For example, days 03 Mar, 03 Mar,
                            // 02 Mar give a 03 Mar header, two orders, a 02 Mar header and one
                            // order. An unparseable date gives null: that order gets no header and
                            // resets day, so 03 Mar, null, 03 Mar shows the 03 Mar header twice.
                            if (orderDay != null && !orderDay.equals(day)) orders.add(new OrderStatusIndicatorHeader(orderDay));
                            day = orderDay;
                            orders.add(order);
                        }
                        // Headers are only added alongside orders, so an empty list means there
                        // are no orders.
                        llNoRecord.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                        ordersAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        llLoading.setVisibility(View.GONE);
                        llNoRecord.setVisibility(View.VISIBLE);
                        // The no-internet handling runs only when the device reports no
                        // connection; other failures just show the empty view.
                        if (!CommonFunctions.isConnected(getActivity())) myApp.noInternet(getActivity());
                    }
                });
    }
}
