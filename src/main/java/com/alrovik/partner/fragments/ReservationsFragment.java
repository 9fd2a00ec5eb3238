/*
 * Shows a restaurant's bookings and lets staff act on them. A background thread starts a request
 * to the bookings home endpoint, and the pending_bookings array is parsed into Reservation
 * objects. sortReservations then splits them into new, in-progress and completed groups behind
 * header rows, which a recycler adapter with sticky headers displays. Row callbacks open a detail
 * sheet, an accept or reject dialog, or print the booking. Accepting or rejecting posts a status
 * change for the booking in the shared id field, prints the returned booking, shows a snackbar and
 * reloads. A switch for whether bookings are taken is changed only through a password dialog.
 */
package com.alrovik.partner.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.partner.R;
import com.alrovik.partner.adapters.ReservationsAdapter;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.StickHeaderItemDecoration;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.common.bluetoothprinter.BluetoothPrinter;
import com.alrovik.partner.common.printer.SunmiPrinter;
import com.alrovik.partner.common.printer.ZoneRichPrinter;
import com.alrovik.partner.interfaces.DialogDismissListener;
import com.alrovik.partner.models.OrderStatusIndicatorHeader;
import com.alrovik.partner.models.Reservation;
import com.alrovik.partner.models.RestaurantOrderResponse;
import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner.utils.Constants;
import com.alrovik.partner.utils.LogUtils;
import com.alrovik.partner.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * myApp and progressDialog are used here but not declared in this class; they are inherited from
 * BaseFragment.
 */
public class ReservationsFragment extends BaseFragment {

    private RecyclerView rvReservations;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout llLoading, llNoRecord;
    private ReservationsAdapter reservationsAdapter;
    /**
     * Backing list handed to the adapter when it is built, mixing OrderStatusIndicatorHeader rows
     * with Reservation rows. It is never reassigned, only cleared, refilled and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Object> reservationsList = new ArrayList<>();
    /**
     * Bookings exactly as parsed from the last successful response; sortReservations reads this
     * list to rebuild reservationsList.
     */
    private ArrayList<Reservation> reservationsOriginal = new ArrayList<>();
    private SwitchCompat switchCompat;

    private Snackbar snackbar;
    private RestaurantOrderResponse ordersResponse;
    private TextView tvViewAll;
    /**
     * Gson needs this TypeToken to keep the element type, so the parsed list holds Reservation
     * objects rather than generic maps.
     */
    private Type reservationType = new TypeToken<List<Reservation>>() {
    }.getType();
    //printing
    private SunmiPrinter sunmiPrinter;
    /**
     * Static, so it is shared by every instance of this fragment. It is assigned only when a
     * printer IP is saved, so it stays null until then, and a printer built earlier stays in place
     * even if the IP is later cleared.
     */
    static public ZoneRichPrinter zoneRichPrinter;
    private BluetoothPrinter bluetoothPrinter;
    private Snackbar greySnackBar;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Booking id of the row acted on last; changeStatus builds its URL from it, so a row callback
     * must set it before a dialog can confirm.
     */
    int id;

    private final Calendar toCalendar = Calendar.getInstance();

    public static ReservationsFragment getInstance() {
        return new ReservationsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reservations, container, false);
    }

    /**
     * The views used below are assigned in initViews, so that must already have run.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Sets the switch from the stored status before its listener is attached, so this
            // setChecked does not open the password dialog.
            updateBookingStatus();
            setListeners();
            fetchData();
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
            sunmiPrinter = new SunmiPrinter(getActivity());
            // An empty saved IP leaves zoneRichPrinter as it was, which is null unless an earlier
            // instance created it.
            if (!Validators.isNullOrEmpty(myApp.getMyPreferences().getPrinterIP()))
                zoneRichPrinter = new ZoneRichPrinter(getActivity());
            bluetoothPrinter = new BluetoothPrinter(getActivity());

            rvReservations = view.findViewById(R.id.rvReservations);
            switchCompat = view.findViewById(R.id.switchReservations);
            llLoading = view.findViewById(R.id.llLoading);
            llNoRecord = view.findViewById(R.id.llNoRecord);
            tvViewAll = view.findViewById(R.id.tvViewAll);
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);

            // The four callbacks, in order, open the detail sheet, accept, reject and print. Each
            // casts the item to Reservation, so only booking rows, never header rows, may fire
            // them.
            reservationsAdapter = new ReservationsAdapter(getActivity(), reservationsList, (itemView, position, item) -> {
                Reservation reservation = (Reservation) item;
                id = reservation.id;
                ReservationViewBottomSheetFragment reservationViewBottomSheetFragment = ReservationViewBottomSheetFragment.getInstance(reservation);
                reservationViewBottomSheetFragment.show(getChildFragmentManager(), "reservation_view");
                reservationViewBottomSheetFragment.setDialogDismissListener(reservationViewDismissListener);
            }, (itemView, position, item) -> {
                Reservation reservation = (Reservation) item;
                id = reservation.id;
                openConfirmReservationDialog();
            }, (itemView, position, item) -> {
                Reservation reservation = (Reservation) item;
                id = reservation.id;
                openRejectReservationDialog();
            }, (itemView, position, item) -> {
                Reservation reservation = (Reservation) item;
                // Printer choice by the saved default name: "mobile" prints nothing, a name
                // containing zonerich prints over the saved IP, one containing either KP 80
                // constant prints over Bluetooth, and any other name goes to the Sunmi printer.
                if (!myApp.getMyPreferences().getDefaultPrinter().equalsIgnoreCase("mobile")) {
                    if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains("zonerich")) {
                        if (zoneRichPrinter == null) {
                            CommonFunctions.showSnackBar(getActivity(), coordinatorLayout, "Printer is not connected");
                        } else {
                            // Connects to the saved IP again before every print rather than
                            // keeping a connection open.
                            zoneRichPrinter.connectPrinter(myApp.getMyPreferences().getPrinterIP());
                            zoneRichPrinter.printReservation(reservation, myApp.restaurantLogo);
                        }
                    } else if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(Constants.KP_80) || myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(Constants.KP80)) {
                        try {
                            if (bluetoothPrinter != null) {
                                if (bluetoothPrinter.getConnectedPrinter() != null) {
                                    CommonFunctions.functionThatDelay(200);
                                    bluetoothPrinter.printReservation(reservation, myApp.restaurantLogo);
                                } else {
                                    // The toast appears only when a Bluetooth printer object
                                    // exists but reports no connected printer.
                                    ToastUtils.makeToast(getActivity(), "No bluetooth device found.");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        sunmiPrinter.printReservation(getActivity(), reservation);
                    }
                }
            });
            rvReservations.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            rvReservations.setNestedScrollingEnabled(false);

            // The decoration is given the adapter so it can find which rows are headers and keep
            // the current one pinned.
            rvReservations.addItemDecoration(new StickHeaderItemDecoration(reservationsAdapter));

            rvReservations.setAdapter(reservationsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openConfirmReservationDialog() {
        try {
            // Only a result equal to "confirm", ignoring case, sends the Approved status; any
            // other result closes the dialog without a request.
            ConfirmationDialogFragment confirmationDialogFragment = ConfirmationDialogFragment.getInstance("Accept Booking", "Do you want to confirm this booking?", false);
            confirmationDialogFragment.show(getChildFragmentManager(), "reservation_accept");
            confirmationDialogFragment.setDialogDismissListener(result -> {
                if (((String) result).equalsIgnoreCase("confirm"))
                    changeStatus("Approved");
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        try {
            switchCompat.setOnCheckedChangeListener(checkedChangeListener);
            // A pull to refresh reloads the data; fetchOrders sees the spinner is already
            // refreshing and so keeps the full loading view hidden.
            swipeRefreshLayout.setOnRefreshListener(this::fetchData);
            tvViewAll.setOnClickListener(v -> {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replaces the whole navigation host and adds it to the back stack, so Back
                // returns to this list.
                fragmentTransaction.replace(R.id.nav_host_fragment, ReservationsAllFragment.getInstance(), "all_reservations");
                fragmentTransaction.addToBackStack("let_go_back");
                fragmentTransaction.commit();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openRejectReservationDialog() {
        try {
            // The reasons are passed as a single comma-separated string.
            RejectReasonDialogFragment rejectionDialogFragment = RejectReasonDialogFragment.getInstance("Customer cancelled,Fully booked,Customer error,Other");
            rejectionDialogFragment.show(getChildFragmentManager(), "reject_reservation");
            rejectionDialogFragment.setDialogDismissListener(result -> {
                // Whatever result the dialog dismisses with is stored as the reason, and Cancel is
                // always sent afterwards.
                cancelReason = (String) result;
                changeStatus("Cancel");
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flipping the switch does not change anything by itself. It opens a password dialog carrying
     * the requested value, "Yes" for on and "No" for off, and setCancelable(false) means it can
     * only be closed through its own buttons.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            try {
                EnterPasswordDialogFragment dialog = EnterPasswordDialogFragment.getInstance(
                        "booking_status", isChecked ? "Yes" : "No");
                dialog.show(getChildFragmentManager(), "enter_password");
                dialog.setCancelable(false);
                dialog.setDialogDismissListener(changeBookingStatusDialogListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Whatever the result, the switch is reset from the stored restaurant booking_status. For
     * example, if the user turns it on and the stored value is still "No", it snaps back to off.
     * The listener is detached around the reset so this setChecked does not reopen the password
     * dialog.
     */
    DialogDismissListener changeBookingStatusDialogListener = new DialogDismissListener() {
        @Override
        public void onDialogDismiss(Object result) {
            switchCompat.setOnCheckedChangeListener(null);
            updateBookingStatus();
            switchCompat.setOnCheckedChangeListener(checkedChangeListener);
        }
    };

    private void updateBookingStatus() {
        // Only "Yes", in any case, turns the switch on; any other value leaves it off.
        switchCompat.setChecked(myApp.getMyPreferences().getLoggedInRestaurant().booking_status.equalsIgnoreCase("Yes"));
    }

    /**
     * The detail sheet was opened from a row tap that already set id, so "accept" or "reject" goes
     * straight on to the matching dialog for that same booking.
     */
    DialogDismissListener reservationViewDismissListener = result -> {
        String res = (String) result;
        if (res.equalsIgnoreCase("accept"))
            openConfirmReservationDialog();
        else if (res.equalsIgnoreCase("reject"))
            openRejectReservationDialog();
    };

    private void fetchData() {
        // The thread only sets up the loading view and starts the request; the response arrives in
        // the listener callbacks.
        new Thread(this::fetchOrders).start();
    }

    private void fetchOrders() {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    // The full-screen loading view is shown only for a first or manual load;
                    // during a pull to refresh the spinner already shows progress.
                    if (swipeRefreshLayout.isRefreshing())
                        llLoading.setVisibility(View.GONE);
                    else
                        llLoading.setVisibility(View.VISIBLE);
                });
            }

            HashMap<String, String> params = new HashMap<>();
            // The restaurant id from the logged-in restaurant is sent as a query parameter.
            params.put("restaurant_id", myApp.getMyPreferences().getLoggedInRestaurant().id);

            AndroidNetworking.get(ApiEndPoints.bookings + "/home")
                    .addQueryParameter(params)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    llLoading.setVisibility(View.GONE);
                                    llNoRecord.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);
                                });
                            }

                            // Both lists are emptied before parsing, so if parsing throws, the
                            // screen keeps no bookings from the previous load.
                            reservationsOriginal.clear();
                            reservationsList.clear();

                            try {

                                // Only the pending_bookings array of the response is read; any
                                // other keys are ignored.
                                reservationsOriginal.addAll(new Gson().fromJson(response.getJSONArray("pending_bookings").toString(), reservationType));
                                sortReservations();
                                if (reservationsOriginal.size() == 0)
                                    reservationsAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError anError) {

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    llLoading.setVisibility(View.GONE);
                                    // A failed load shows the no-record view, and if the device is
                                    // also offline the app's no-internet handler is called.
                                    llNoRecord.setVisibility(View.VISIBLE);
                                    swipeRefreshLayout.setRefreshing(false);
                                });
                            }
                            LogUtils.e("FETCH RESERVATIONS ERROR");
                            anError.printStackTrace();
                            if (!CommonFunctions.isConnected(getActivity())) {
                                myApp.noInternet(getActivity());
                            }

                        }

                    });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups bookings with a cutoff of exactly one day before now. Pending goes to new whatever
     * its date. Approved with a booking date after the cutoff is in progress. Cancelled, or any
     * booking dated before the cutoff, is completed. For example, a date of today parses to
     * today's midnight, which is after the cutoff, so an approved booking for today is in
     * progress. A date of yesterday parses to yesterday's midnight, before the cutoff, so it is
     * completed. Any other status with a date after the cutoff fits no group and is not shown.
     */
    private void sortReservations() {
        try {

            ArrayList<Reservation> inactiveReservations = new ArrayList<>();
            ArrayList<Reservation> activeReservations = new ArrayList<>();
            ArrayList<Reservation> completedReservations = new ArrayList<>();

            final Calendar cutoff = Calendar.getInstance();
            cutoff.add(Calendar.DATE, -1);

            for (Reservation reservation : reservationsOriginal) {
                if (reservation.status.equalsIgnoreCase("pending")) {
                    inactiveReservations.add(reservation);
                } else if (CommonFunctions.convertStringDateToDate(reservation.booking_date, "yyyy-MM-dd").after(cutoff.getTime()) && reservation.status.equalsIgnoreCase("approved")) {
                    activeReservations.add(reservation);
                } else if (reservation.status.equalsIgnoreCase("cancel") || CommonFunctions.convertStringDateToDate(reservation.booking_date, "yyyy-MM-dd").before(cutoff.getTime())) {
                    completedReservations.add(reservation);
                }
            }

            // Each non-empty group adds a header with its count followed by its rows. For example,
            // three pending bookings give "New booking (3)" and then three rows; empty groups get
            // no header.
            reservationsList.clear();
            if (inactiveReservations.size() > 0) {
                reservationsList.add(new OrderStatusIndicatorHeader("New booking (" + inactiveReservations.size() + ")"));
                reservationsList.addAll(inactiveReservations);
            }
            if (activeReservations.size() > 0) {
                reservationsList.add(new OrderStatusIndicatorHeader("Booking in progress" + " (" + activeReservations.size() + ")"));
                reservationsList.addAll(activeReservations);
            }
            if (completedReservations.size() > 0) {
                reservationsList.add(new OrderStatusIndicatorHeader("Completed bookings" + " (" + completedReservations.size() + ")"));
                reservationsList.addAll(completedReservations);
            }
            reservationsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled by the reject dialog and sent only with the Cancel status. It is reset after a
     * successful change but kept after a failed one, until the next reject dialog overwrites it.
     */
    String cancelReason = "";

    /**
     * Posts status, restaurant_id and, for Cancel, cancel_reason as query parameters to the
     * change-status URL for the current id. The response is parsed into a Reservation and then
     * used for printing and for the snackbar's view action.
     */
    private void changeStatus(final String status) {
        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> progressDialog.show());

            HashMap<String, String> params = new HashMap<>();
            params.put("restaurant_id", myApp.getMyPreferences().getLoggedInRestaurant().id);
            if (status.equalsIgnoreCase("Cancel"))
                params.put("cancel_reason", cancelReason);
            params.put("status", status);

            AndroidNetworking.post(ApiEndPoints.bookings + "/" + id + "/change-status")
                    .addQueryParameter(params)
                    .build()
                    .getAsObject(Reservation.class, new ParsedRequestListener<Reservation>() {
                        @Override
                        public void onResponse(Reservation response) {
                            try {
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(() -> progressDialog.dismiss());

                                cancelReason = "";

                                // Uses the same printer choice as the row print callback, but
                                // prints the booking returned by the server, so the printout shows
                                // its new status.
                                if (!myApp.getMyPreferences().getDefaultPrinter().equalsIgnoreCase("mobile")) {
                                    if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains("zonerich")) {
                                        if (zoneRichPrinter == null) {
                                            CommonFunctions.showSnackBar(getActivity(), coordinatorLayout, "Printer is not connected");
                                        } else {
                                            zoneRichPrinter.connectPrinter(myApp.getMyPreferences().getPrinterIP());
                                            zoneRichPrinter.printReservation(response, myApp.restaurantLogo);
                                        }
                                    } else if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(Constants.KP_80) || myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(Constants.KP80)) {
                                        try {
                                            if (bluetoothPrinter != null) {
                                                if (bluetoothPrinter.getConnectedPrinter() != null) {
                                                    CommonFunctions.functionThatDelay(200);
                                                    bluetoothPrinter.printReservation(response, myApp.restaurantLogo);
                                                } else {
                                                    ToastUtils.makeToast(getActivity(), "No bluetooth device found.");
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        sunmiPrinter.printReservation(getActivity(), response);
                                    }
                                }

                                // Shows the snackbar first, then reloads the list so the booking
                                // moves into its new group.
                                showSnackBar(status, response);
                                fetchData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            anError.printStackTrace();
                            if (getActivity() != null)
                                getActivity().runOnUiThread(() -> progressDialog.dismiss());
                            // A failed request leaves the list unchanged and calls the no-internet
                            // handler only when the device is offline.
                            if (!CommonFunctions.isConnected(getActivity())) {
                                myApp.noInternet(getActivity());
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The snackbar is orange for a cancel and green for any other status. Its view action opens
     * the changed booking and reloads the list when that sheet closes. Only a missing-resource
     * error is caught here.
     */
    private void showSnackBar(String status, Reservation reservation) {
        try {
            snackbar = Snackbar.make(coordinatorLayout, "Reservation status has been changed", Snackbar.LENGTH_LONG).setActionTextColor(getResources().getColor(R.color.white))
                    .setAction("view", view -> {
                        ReservationViewBottomSheetFragment reservationViewBottomSheetFragment = ReservationViewBottomSheetFragment.getInstance(reservation);
                        reservationViewBottomSheetFragment.show(getChildFragmentManager(), "reservation_view");
                        reservationViewBottomSheetFragment.setDialogDismissListener(result -> fetchData());
                    });
            if (status.equalsIgnoreCase("cancel"))
                snackbar.setBackgroundTint(ContextCompat.getColor(getActivity(), R.color.orders_card_bg_orange));
            else
                snackbar.setBackgroundTint(ContextCompat.getColor(getActivity(), R.color.orders_card_bg_green));
            snackbar.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Dismisses a progress dialog that changeStatus may have left showing, so it does not stay up
     * once the fragment stops; onStop of the parent still runs afterwards.
     */
    @Override
    public void onStop() {
        try {
            if (getActivity() != null)
                if (progressDialog != null)
                    progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

}
