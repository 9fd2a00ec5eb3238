/*
 * Loads every booking for the logged-in restaurant in one request and shows them in a list where a
 * date header comes before each run of bookings on the same day. initViews builds the adapter over
 * a mixed list of OrderStatusIndicatorHeader and Reservation objects, adds the sticky header
 * decoration, then starts fetchReservations. Tapping a booking opens
 * ReservationViewBottomSheetFragment in its view-only form.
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
import com.alrovik.partner.adapters.ReservationsAdapter;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.StickHeaderItemDecoration;
import com.alrovik.partner.models.OrderStatusIndicatorHeader;
import com.alrovik.partner.models.Reservation;
import com.alrovik.partner.network.ApiEndPoints;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * All the restaurant's bookings, latest date first, under a header per day; a booking opens its
 * detail.
 */
public class ReservationsAllFragment extends BaseFragment {
    /**
     * Holds header and booking objects interleaved in display order; the adapter reads it by
     * position.
     */
    private final ArrayList<Object> reservations = new ArrayList<>();
    private ReservationsAdapter reservationsAdapter;
    private View llLoading, llNoRecord;

    public static ReservationsAllFragment getInstance() {
        return new ReservationsAllFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reservations_all, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        llLoading = view.findViewById(R.id.llLoading);
        llNoRecord = view.findViewById(R.id.llNoRecord);
        // Each tap shows the detail sheet on the child fragment manager under the tag
        // reservation_view, with no listener attached.
        reservationsAdapter = new ReservationsAdapter(getActivity(), reservations, (itemView, position, item) ->
                ReservationViewBottomSheetFragment.getInstance((Reservation) item).show(getChildFragmentManager(), "reservation_view"),
                null, null, null);
        RecyclerView rvReservations = view.findViewById(R.id.rvReservations);
        rvReservations.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvReservations.setAdapter(reservationsAdapter);
        rvReservations.addItemDecoration(new StickHeaderItemDecoration(reservationsAdapter));
        fetchReservations();
    }

    private void fetchReservations() {
        // The loading view is hidden again in both callbacks.
        llLoading.setVisibility(View.VISIBLE);
        AndroidNetworking.get(ApiEndPoints.bookings)
                .addQueryParameter("restaurant_id", myApp.getMyPreferences().getLoggedInRestaurant().id)
                .addQueryParameter("nopaginate", "1")
                .build()
                .getAsObjectList(Reservation.class, new ParsedRequestListener<List<Reservation>>() {
                    @Override
                    public void onResponse(List<Reservation> response) {
                        llLoading.setVisibility(View.GONE);
                        reservations.clear();
                        // A header is added only when the formatted day differs from the previous
                        // booking's, so grouping follows the server's order: days A, A, B give
                        // header A, two bookings, header B, one booking, and a day that turns up
                        // again later gets a second header.
                        String day = null;
                        for (Reservation reservation : response) {
                            String bookingDay = CommonFunctions.formatUnknownDateTime(reservation.booking_date, MyApp.DEL_TIMEFORMAT, "dd MMM yyyy");
                            // When the formatted day is null no header is added, and day becomes
                            // null, so the next non-null day starts a new header.
                            if (bookingDay != null && !bookingDay.equals(day)) reservations.add(new OrderStatusIndicatorHeader(bookingDay));
                            day = bookingDay;
                            reservations.add(reservation);
                        }
                        // The empty message is decided from the built list before the adapter is
                        // notified.
                        llNoRecord.setVisibility(reservations.isEmpty() ? View.VISIBLE : View.GONE);
                        reservationsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        llLoading.setVisibility(View.GONE);
                        llNoRecord.setVisibility(View.VISIBLE);
                        // Besides the empty message, a missing connection triggers the app's
                        // no-internet handling.
                        if (!CommonFunctions.isConnected(getActivity())) myApp.noInternet(getActivity());
                    }
                });
    }
}
