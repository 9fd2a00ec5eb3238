/*
 * Shows one order in a bottom sheet and lets staff move it through its status steps. Once the view
 * exists, a background thread requests the order by id, Gson turns the reply into orderDetail, its
 * cart lines go into the list the adapter already holds, and updateViews fills the customer text,
 * totals, payment line and action buttons. Accept, deliver and reject each post a status change to
 * the same endpoint; on success the sheet prints through the printer named in preferences, may
 * offer a kitchen copy, then asks the listener to refresh, broadcasts the new status locally and
 * closes. The fields orderDetail, justPrint, orderRejected and orderStatusMessage carry state
 * between these steps, so each must be set before printOrder or sendStatusChangeEvent reads it.
 */
package com.alrovik.partner.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.adapters.OrderedProductItemsAdapter;
import com.alrovik.partner.base.BaseBottomSheet;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.common.bluetoothprinter.BluetoothPrinter;
import com.alrovik.partner.common.printer.SunmiPrinter;
import com.alrovik.partner.common.printer.ZoneRichPrinter;
import com.alrovik.partner.interfaces.DialogDismissListener;
import com.alrovik.partner.models.OrderDetail;
import com.alrovik.partner.models.OrderProductDetail;
import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner.utils.Constants;
import com.alrovik.partner.utils.LogUtils;
import com.alrovik.partner.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class OrderViewBottomSheetFragment extends BaseBottomSheet {
    /**
     * Stays -1 until manageIntents reads it. The inline comments below treat 0 as dine in and 2 as
     * pick up, with other values falling to delivery; 1 is the value tested for a delivery address
     * and cash on delivery. Any value above 0 counts as a timed order, which enables the set-time
     * sheet on accept, the pre-order check and the delay button. At -1, none of the dine-in or
     * timed branches apply, and accept posts the status directly.
     */
    private int order_type = -1;
    private String order_id;
    private TextView tvOrderId, tvOrderType, tvPersonalDetails, tvSubTotal, tvTotal, tvServiceCharge, tvDeliveryFee, tvDiscount, tvReadMore, tvAddress, tvCardDetails,
            tvPaymentMethodName, tvTipAmount, tvRewardDiscount, tvRewardDiscountLabel, tvWalletAmount, tvInstructionTitle, tvInstructions, tvCharityAmount, tvCancelReasonTitle,
            tvCancelReason, tvGratuityAmount;
    private RecyclerView rvCartItems;
    /**
     * The adapter is built on this exact list instance in initViews, and fetchOrderDetails appends
     * to it and notifies the adapter. Assigning a new list to this field would leave the adapter
     * showing the old one.
     */
    private ArrayList<OrderProductDetail> productDetails = new ArrayList<>();
    private OrderDetail orderDetail;
    private OrderedProductItemsAdapter productItemsAdapter;
    private LinearLayout llLoader, llData, llNoRecords, llServiceCharge, llDeliveryFee, llDiscount, llTipAmount, llRewardDiscount, llWalletAmount, cvInstructions, llCharityAmount, llCancelReason, llGratuity;
    private ImageView ivMethod, ivPrint;
    private MaterialButton btnAccept, btnReject, btnDelay, btnSetReminder;
    /**
     * isPreOrder is recomputed by updateViews before anything reads it. justPrint is true only
     * after the print icon is tapped; it makes the printer helpers skip the kitchen copy prompt.
     * Every status-change path resets it to false before printing.
     */
    private boolean isPreOrder = true, justPrint = false;
    private DialogDismissListener dialogDismissListener;
    /**
     * Sent as the "message" extra of the status broadcast. It stays null when the broadcast runs
     * before any accept, reject or delay step has set it, for example after a print-icon tap with
     * the mobile printer selected.
     */
    String orderStatusMessage;
    private Snackbar snackbar;
    private View shadowDivider;
    private NestedScrollView nestedScrollView;
    /**
     * All three printer helpers are created in initViews; continuePrint picks which one to use
     * from the saved preference each time it runs.
     */
    private ZoneRichPrinter zoneRichPrinter;
    private SunmiPrinter sunmiPrinter;
    private BluetoothPrinter bluetoothPrinter;

    /**
     * The keys "order_type" and "order_id" written here are the ones manageIntents looks up, so
     * renaming one side requires renaming the other.
     */
    public static OrderViewBottomSheetFragment getInstance(int type, String order_id) {
        OrderViewBottomSheetFragment fragment = new OrderViewBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("order_type", type);
        bundle.putString("order_id", order_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Receives "refresh" when the sheet finishes a status change. In several print paths the
     * refresh, the broadcast and the dismiss all sit inside the null check, so the sheet stays
     * open after printing when no listener has been set.
     */
    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_orderview_bottomsheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request handlers write to the loader, data and no-record views, so the load is
        // started only after the view has been created.
        fetchData();
    }

    private void fetchData() {
        // Because fetchOrderDetails runs on this new thread, every view change it makes goes
        // through runOnUiThread.
        new Thread(this::fetchOrderDetails).start();
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
        try {
            if (intentExtrasData.containsKey("order_id")) {
                // String.valueOf turns whatever type was stored into text, so an id saved as a
                // number still produces a usable path segment.
                order_id = String.valueOf(intentExtrasData.get("order_id"));
            }
            if (intentExtrasData.containsKey("order_type")) {
                // The cast unboxes through Integer; a value of another boxed type throws
                // ClassCastException. The catch below handles that, leaving order_type at -1 while
                // order_id, read first, is kept.
                order_type = (int) intentExtrasData.get("order_type");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        try {
            // All three printers are built up front, whichever one is configured; the preference
            // is read only when a print happens.
            zoneRichPrinter = new ZoneRichPrinter(getActivity());
            sunmiPrinter = new SunmiPrinter(getActivity());
            bluetoothPrinter = new BluetoothPrinter(getActivity());

            // Any failing lookup jumps to the catch below, leaving this view and every later field
            // in the list null.
            ivClose = view.findViewById(R.id.ivClose);
            ivPrint = view.findViewById(R.id.ivPrint);
            tvReadMore = view.findViewById(R.id.tvReadMore);
            shadowDivider = view.findViewById(R.id.shadowDivider);
            nestedScrollView = view.findViewById(R.id.nestedScroll);
            rvCartItems = view.findViewById(R.id.rvCartItems);
            tvOrderId = view.findViewById(R.id.tvOrderId);
            tvOrderType = view.findViewById(R.id.tvOrderType);
            tvPersonalDetails = view.findViewById(R.id.tvPersonalDetails);
            tvSubTotal = view.findViewById(R.id.tvSubtotal);
            tvServiceCharge = view.findViewById(R.id.tvServiceFee);
            tvDeliveryFee = view.findViewById(R.id.tvDeliveryFee);
            tvDiscount = view.findViewById(R.id.tvDiscount);
            tvTotal = view.findViewById(R.id.tvTotal);
            tvAddress = view.findViewById(R.id.tvAddress);
            tvCardDetails = view.findViewById(R.id.tvCardDetails);
            ivMethod = view.findViewById(R.id.ivMethod);
            tvPaymentMethodName = view.findViewById(R.id.tvPaymentMethodName);
            tvTipAmount = view.findViewById(R.id.tvTipAmount);
            tvRewardDiscount = view.findViewById(R.id.tvRewardDiscount);
            tvRewardDiscountLabel = view.findViewById(R.id.tvRewardDiscountLabel);
            tvCharityAmount = view.findViewById(R.id.tvCharityAmount);
            tvWalletAmount = view.findViewById(R.id.tvWalletAmount);
            tvInstructionTitle = view.findViewById(R.id.tvInstructionsTitle);
            cvInstructions = view.findViewById(R.id.cvInstruction);
            tvInstructions = view.findViewById(R.id.tvInstructions);
            btnAccept = view.findViewById(R.id.btnAccept);
            btnReject = view.findViewById(R.id.btnReject);
            btnSetReminder = view.findViewById(R.id.btnReminder);
            btnDelay = view.findViewById(R.id.btnDelayOrder);
            tvCancelReasonTitle = view.findViewById(R.id.tvCancelReasionTitle);
            llCancelReason = view.findViewById(R.id.llCancelReason);
            tvCancelReason = view.findViewById(R.id.tvCancelReason);
            llCharityAmount = view.findViewById(R.id.ll_CharityAmount);
            llDeliveryFee = view.findViewById(R.id.ll_Delivery);
            llDiscount = view.findViewById(R.id.ll_Discount);
            llTipAmount = view.findViewById(R.id.ll_TipAmount);
            llWalletAmount = view.findViewById(R.id.ll_WalletAmount);
            llRewardDiscount = view.findViewById(R.id.llRewardDiscount);
            llLoader = view.findViewById(R.id.llLoading);
            llData = view.findViewById(R.id.llData);
            llNoRecords = view.findViewById(R.id.llNoRecord);
            llServiceCharge = view.findViewById(R.id.ll_ServiceCharge);
            llGratuity = view.findViewById(R.id.ll_Gratuity);
            tvGratuityAmount = view.findViewById(R.id.tvGratuityAmount);
            rvCartItems.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            productItemsAdapter = new OrderedProductItemsAdapter(productDetails, true);
            // Nested scrolling is off so the list scrolls as part of the surrounding
            // NestedScrollView instead of scrolling on its own.
            rvCartItems.setNestedScrollingEnabled(false);
            rvCartItems.setAdapter(productItemsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        try {
            ivPrint.setOnClickListener(view -> {
                // A manual reprint sets justPrint so that the printer helpers go straight to
                // refresh and close without offering a kitchen copy.
                justPrint = true;
                printOrder();
            });
            nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // The divider is hidden only at the very top (scrollY 0); any downward scroll
                // shows it to separate the header from the content.
                if (scrollY == 0) {
                    shadowDivider.setVisibility(View.INVISIBLE);
                } else {
                    shadowDivider.setVisibility(View.VISIBLE);
                }
            });

            tvReadMore.setOnClickListener(view -> {
                // The expanded state is read back from the label itself: "Read less" means the
                // full note is shown. Tapping then cuts it back to its first 50 characters, the
                // same cut updateViews makes, so an 80-character note shows characters 0 to 49
                // again.
                if (tvReadMore.getText().toString().contains("less")) {
                    tvReadMore.setText("Read more");
                    if (orderDetail.order_description.length() > 50) {
                        tvInstructions.setText(orderDetail.order_description.substring(0, 50));
                    } else {
                        tvInstructions.setText(orderDetail.order_description);
                    }
                } else {
                    tvReadMore.setText("Read less");
                    tvInstructions.setText(orderDetail.order_description);
                }
            });

            btnAccept.setOnClickListener(view -> {
                // The action depends on the label set at the end of updateViews. "Accept" appears
                // for pending orders and for any status not matched there; any other label means
                // the order is already beyond that step.
                if (btnAccept.getText().toString().equalsIgnoreCase("accept")) {
                    // Timed orders first open the set-time sheet, whose result reaches
                    // acceptOrderDialogListener. Dine-in (0) and unset (-1) types post "Accepted"
                    // at once.
                    if (order_type > 0) {
                        OrderSetTimeBottomSheetFragment setTimeBottomSheetFragment = OrderSetTimeBottomSheetFragment.getInstance(order_type, order_id);
                        setTimeBottomSheetFragment.show(getFragmentManager(), "accept_order_set_time");
                        setTimeBottomSheetFragment.setDialogDismissListener(acceptOrderDialogListener);
                    } else {
                        acceptOrder("Accepted");
                    }
                } else {
                    // For delivered orders the button is disabled, and for failed orders it is
                    // hidden, so in practice only an accepted order reaches this branch and moves
                    // to "Delivered".
                    if (orderDetail.status.equalsIgnoreCase("accepted")) {
                        acceptOrder("Delivered");
                    } else {
                        ToastUtils.makeToast(getActivity(), "Unknown action");
                    }
                }
            });

            // The reminder sheet receives the whole orderDetail; updateViews shows this button
            // only for pending pre-orders.
            btnSetReminder.setOnClickListener(view -> PreorderSetReminderFragment.getInstance(orderDetail).show(getChildFragmentManager(), "set_reminder"));

            btnReject.setOnClickListener(view -> {
                // The reject reasons are passed to the dialog as one comma-separated string.
                RejectReasonDialogFragment rejectReasonDialog = RejectReasonDialogFragment.getInstance("Item out of stock, Not taking orders, Customer error, Other");
                rejectReasonDialog.show(getChildFragmentManager(), "reject_order");
                rejectReasonDialog.setDialogDismissListener(rejectOrderDialogListener);
            });

            btnDelay.setOnClickListener(view -> {
                // The third argument true separates the delay case from the accept case, which
                // uses the two-argument getInstance. This sheet is shown on the activity's
                // fragment manager, while the reject and reminder dialogs use the child manager.
                OrderSetTimeBottomSheetFragment setTimeBottomSheetFragment = OrderSetTimeBottomSheetFragment.getInstance(order_type, order_id, true);
                setTimeBottomSheetFragment.show(getActivity().getSupportFragmentManager(), "delay_order_set_time");
                setTimeBottomSheetFragment.setDialogDismissListener(orderDelayDialogListener);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a String result is treated as a chosen reason; any other result, including null, sends
     * no request.
     */
    DialogDismissListener rejectOrderDialogListener = result -> {
        if (result instanceof String) {
            rejectOrder(String.valueOf(result));
        }
    };

    /**
     * No request is sent from here. The local copy is marked Accepted and stores the set-time
     * result as preparation, which updateViews would show after "Confirmed for:". The sheet then
     * goes through the normal print flow with the kitchen copy prompt enabled.
     */
    DialogDismissListener acceptOrderDialogListener = result -> {
        orderStatusMessage = "Order has been accepted";
        orderDetail.status = "Accepted";
        orderDetail.preparation = (String) result;
        justPrint = false;
        printOrder();
    };

    /**
     * The delay path neither prints nor calls the dismiss listener; it only broadcasts the new
     * message and closes the sheet.
     */
    DialogDismissListener orderDelayDialogListener = result -> {
        orderStatusMessage = "Order time has been extended";
        sendStatusChangeEvent();
        dismiss();
    };

    /**
     * Shared by two transitions, "Accepted" from the accept button and "Delivered" from the
     * follow-up button. The new status travels as a query parameter on a POST to the order's
     * change-status path.
     */
    private void acceptOrder(final String status) {
        try {
            if (getActivity() != null) {
                // The progress dialog is shown on the UI thread because this method can be reached
                // from listener callbacks.
                getActivity().runOnUiThread(() -> progressDialog.show());
            }
            HashMap<String, String> attributes = new HashMap<>();
            attributes.put("status", status);
            AndroidNetworking.post(ApiEndPoints.orders + order_id + "/change-status")
                    .addQueryParameter(attributes)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                                }

                                // The local copy takes the new status right away, so printing and
                                // the broadcast below see the changed order. Any status other than
                                // the two handled here only updates this field.
                                orderDetail.status = status;

                                if (status.equalsIgnoreCase("Accepted")) {
                                    orderDetail.status = "Accepted";
                                    // Cleared so that the broadcast sent after printing reports
                                    // the order as not rejected.
                                    orderRejected = false;
                                    orderStatusMessage = "Order has been accepted";
                                    justPrint = false;
                                    // printOrder prints if a hardware printer is set and, through
                                    // its helpers, refreshes the caller, broadcasts and closes the
                                    // sheet.
                                    printOrder();
                                }

                                // Delivery does not print; it refreshes the caller when one is
                                // set, then broadcasts and closes.
                                if (status.equalsIgnoreCase("Delivered")) {
                                    orderRejected = false;
                                    orderStatusMessage = "Order has been delivered";
                                    if (dialogDismissListener != null) {
                                        dialogDismissListener.onDialogDismiss("refresh");
                                    }
                                    sendStatusChangeEvent();
                                    dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            try {
                                error.printStackTrace();
                                LogUtils.e("Order Status Change error");
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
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
     * Sent as the "rejected" extra of the status broadcast; only a successful reject sets it to
     * true.
     */
    boolean orderRejected = false;

    /**
     * The reason and the fixed status "Failed" go as query parameters to the same change-status
     * path that acceptOrder uses.
     */
    private void rejectOrder(final String reason) {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> progressDialog.show());
            }
            HashMap<String, String> attributes = new HashMap<>();
            attributes.put("failed_reason", reason);
            attributes.put("status", "Failed");
            AndroidNetworking.post(ApiEndPoints.orders + order_id + "/change-status")
                    .addQueryParameter(attributes)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                                }

                                orderDetail.failed_reason = reason;
                                orderRejected = true;
                                orderStatusMessage = "Order has been rejected";
                                // Stored in lower case, but every status comparison in this class
                                // uses equalsIgnoreCase, so it still matches. This value makes
                                // printOrder ask before printing and stops the kitchen copy
                                // prompt.
                                orderDetail.status = "failed";
                                justPrint = false;
                                printOrder();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            try {
                                error.printStackTrace();
                                LogUtils.e("Order Status Change error");
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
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

    private void fetchOrderDetails() {
        try {
            if (getActivity() != null) {
                // The loader is shown before the request and hidden again on each outcome below: a
                // parsed order, a parse failure, a request error, or an exception while building
                // the request.
                getActivity().runOnUiThread(() -> llLoader.setVisibility(View.VISIBLE));
            }
            // The order id is appended straight to the orders base path, so an unset order_id
            // produces the text "null" in the URL.
            AndroidNetworking.get(ApiEndPoints.orders + order_id)
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                orderDetail = new Gson().fromJson(response.toString(), OrderDetail.class);
                                if (orderDetail.cart_view != null) {
                                    // Cart lines are appended to the list the adapter already
                                    // holds, then the adapter is told to redraw. A missing
                                    // cart_view leaves the list empty while the rest of the order
                                    // still shows.
                                    productDetails.addAll(orderDetail.cart_view);
                                    productItemsAdapter.notifyDataSetChanged();
                                }
                                // Views are filled before the loader is swapped for the data panel
                                // below, so the panel appears already populated.
                                updateViews();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A body that cannot be parsed is reported as not found, and the
                                // no-record view below is shown instead of the data panel.
                                ToastUtils.makeToast(getActivity(), "Order not found");
                                orderDetail = null;
                            }
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    llLoader.setVisibility(View.GONE);
                                    if (orderDetail != null)
                                        llData.setVisibility(View.VISIBLE);
                                    else
                                        llNoRecords.setVisibility(View.VISIBLE);
                                });
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                anError.printStackTrace();
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        llLoader.setVisibility(View.GONE);
                                        llNoRecords.setVisibility(View.VISIBLE);
                                    });
                                }
                                LogUtils.e("ERROR IN ORDER VIEW");
                                // The server's error body is logged on its own line after the
                                // generic marker, for diagnosis.
                                LogUtils.e(anError.getErrorBody());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions raised while building or sending the request end in the same no-record
            // view as a server error.
            e.printStackTrace();
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    llLoader.setVisibility(View.GONE);
                    llNoRecords.setVisibility(View.VISIBLE);
                });
            }
        }
    }

    private void updateViews() {
        try {
            if (orderDetail != null) {
                // Pending orders hide the print icon; every other status shows it. INVISIBLE keeps
                // the icon's space in the header layout.
                if (orderDetail.status.equalsIgnoreCase("pending")) {
                    ivPrint.setVisibility(View.INVISIBLE);
                } else {
                    ivPrint.setVisibility(View.VISIBLE);
                }
                // The type label comes from order_type as passed in at launch, not from the
                // fetched order.
                String orderTypeText = CommonFunctions.getOrderType(order_type);
                // Only timed order types are checked for pre-order status, using the delivery date
                // and the status; dine-in is never a pre-order.
                if (order_type > 0) {
                    isPreOrder = CommonFunctions.isPreOrder(orderDetail.delivery_date, orderDetail.status);
                } else {
                    isPreOrder = false;
                }
                StringBuilder stringBuilder = new StringBuilder();
                // The customer block is built line by line, and each optional line is added only
                // when its data exists or applies to this order type.
                stringBuilder.append("Name: ").append(orderDetail.customer_name).append("\n");
                if (!Validators.isNullOrEmpty(orderDetail.customer_phone)) {
                    stringBuilder.append("Mobile: ").append(orderDetail.customer_phone).append("\n");
                }
                // Table number and guest count apply only to dine-in orders.
                if (order_type == 0) {
                    stringBuilder.append("Table no: ").append(orderDetail.table_no).append("\n");
                    stringBuilder.append("Guests: ").append(orderDetail.no_of_guest).append("\n");
                }
                if (order_type == 1) {
                    if (!Validators.isNullOrEmpty(orderDetail.address)) {
                        stringBuilder.append("Delivery address: ").append(orderDetail.address).append("\n");
                    }
                }
                if (!Validators.isNullOrEmpty(orderDetail.created)) {
                    // The creation timestamp is parsed with the Zulu pattern and cut down to
                    // "HH:mm", so only the time of day is shown.
                    stringBuilder.append("Ordered at: ").append(CommonFunctions.formatUnknownDateTime(orderDetail.created, MyApp.PHP_DATE_TIME_FORMAT_ZULU, "HH:mm")).append("\n");
                }
                // Pre-orders get a "Pre-order - " prefix on the type label and always show the
                // required time and a dd/MM/yyyy date, even when delivery_time is empty.
                if (isPreOrder) {
                    tvOrderType.setText("Pre-order" + " - " + orderTypeText);
                    stringBuilder.append("Required by: ").append(CommonFunctions.convertTimeFormat(orderDetail.delivery_time)).append(", ").append(CommonFunctions.formatUnknownDateTime(orderDetail.delivery_date, MyApp.DEL_TIMEFORMAT, "dd/MM/yyyy"));
                } else {
                    tvOrderType.setText(orderTypeText);
                    if (order_type > 0) {
                        if (!Validators.isNullOrEmpty(orderDetail.delivery_time)) {
                            // For other timed orders the required-by line appears only when
                            // delivery_time is set; assoonas equal to "asap" replaces the time and
                            // date with "ASAP".
                            if (orderDetail.assoonas.equalsIgnoreCase("asap")) {
                                stringBuilder.append("Required by: ").append("ASAP");
                            } else {
                                stringBuilder.append("Required by: ").append(CommonFunctions.convertTimeFormat(orderDetail.delivery_time)).append(", ").append(CommonFunctions.formatUnknownDateTime(orderDetail.delivery_date, MyApp.DEL_TIMEFORMAT, "dd/MM/yyyy"));
                            }
                        }
                    }
                }
                // The confirmed time appears only for accepted timed orders; it shows preparation,
                // which acceptOrderDialogListener fills in locally.
                if (order_type > 0) {
                    if (orderDetail.status.equalsIgnoreCase("accepted")) {
                        stringBuilder.append("\nConfirmed for: ").append(orderDetail.preparation);
                    }
                }
                tvOrderId.setText("Order #" + orderDetail.order_number);
                tvPersonalDetails.setText(stringBuilder);
                tvSubTotal.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetail.order_sub_total)));
                // The total shown includes the charity amount, so a grand total of 20.00 plus
                // charity of 1.00 is displayed as 21.00 after the currency symbol.
                tvTotal.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format((orderDetail.order_grand_total + orderDetail.charity_amount))));
                // Offer and voucher amounts are merged into one discount row; for example an offer
                // of 2 and a voucher of 3 show as 5. The row is hidden when their sum is zero or
                // less.
                if ((orderDetail.offer_amount + orderDetail.voucher_amount) > 0) {
                    tvDiscount.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format((orderDetail.voucher_amount + orderDetail.offer_amount))));
                    llDiscount.setVisibility(View.VISIBLE);
                } else {
                    llDiscount.setVisibility(View.GONE);
                }

                if (orderDetail.reward_offer > 0) {
                    tvRewardDiscountLabel.setText("Redeem Amount" + " (" + orderDetail.reward_offer_percentage + "%)");
                    tvRewardDiscount.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetail.reward_offer)));
                    llRewardDiscount.setVisibility(View.VISIBLE);
                } else {
                    llRewardDiscount.setVisibility(View.GONE);
                }

                if (orderDetail.service_charge > 0) {
                    // A restaurant whose service_charge_status is "no" has the row hidden even
                    // when the order carries a charge; the amount text is still set.
                    if ("no".equalsIgnoreCase(loggedInRestaurant.service_charge_status)) {
                        llServiceCharge.setVisibility(View.GONE);
                    } else {
                        llServiceCharge.setVisibility(View.VISIBLE);
                    }
                    tvServiceCharge.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetail.service_charge)));
                } else {
                    llServiceCharge.setVisibility(View.GONE);
                }

                if (orderDetail.delivery_charge > 0) {
                    tvDeliveryFee.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetail.delivery_charge)));
                    llDeliveryFee.setVisibility(View.VISIBLE);
                } else {
                    llDeliveryFee.setVisibility(View.GONE);
                }
                if (orderDetail.driver_tip > 0) {
                    tvTipAmount.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetail.driver_tip)));
                    llTipAmount.setVisibility(View.VISIBLE);
                } else {
                    llTipAmount.setVisibility(View.GONE);
                }
                if (orderDetail.charity_amount > 0) {
                    // The charity line reads as the message, then the symbol and amount in
                    // brackets; for example message "Help", symbol "S" and amount 1.5 give
                    // "Help(S" plus the df-formatted 1.5 plus ")". Here the row is only ever set
                    // to GONE, so when it shows depends on its layout default.
                    tvCharityAmount.setText(String.format("%s%s", (orderDetail.charity_message + "(" + myApp.getCurrencySymbol()), MyApp.df.format(orderDetail.charity_amount)) + ")");

                } else {
                    llCharityAmount.setVisibility(View.GONE);
                }
                if (orderDetail.wallet_amount > 0) {
                    // As with charity, this branch sets only the text; the wallet row's visible
                    // state otherwise comes from the layout.
                    tvWalletAmount.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetail.wallet_amount)));

                } else {
                    llWalletAmount.setVisibility(View.GONE);
                }

                // Empty instructions hide both the title and the card. Notes longer than 50
                // characters show their first 50 together with the Read more toggle handled in
                // setListeners.
                if (Validators.isNullOrEmpty(orderDetail.order_description)) {
                    tvInstructionTitle.setVisibility(View.GONE);
                    cvInstructions.setVisibility(View.GONE);
                } else {
                    tvInstructionTitle.setVisibility(View.VISIBLE);
                    cvInstructions.setVisibility(View.VISIBLE);
                    if (orderDetail.order_description.length() > 50) {
                        tvReadMore.setVisibility(View.VISIBLE);
                        tvInstructions.setText(orderDetail.order_description.substring(0, 50));
                    } else {
                        tvInstructions.setText(orderDetail.order_description);
                        tvReadMore.setVisibility(View.GONE);
                    }
                }
                if (orderDetail.gratuity > 0) {
                    tvGratuityAmount.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(orderDetail.gratuity)));
                    llGratuity.setVisibility(View.VISIBLE);
                } else {
                    llGratuity.setVisibility(View.GONE);
                }

                // Each prepaid method shows the amount actually paid: grand total plus charity
                // minus wallet. For example 25 plus 1 minus 6 gives 20, formatted with MyApp.df
                // after the currency symbol. A payment method not listed here leaves this text
                // unchanged.
                if (orderDetail.payment_method.equalsIgnoreCase("stripe")) {
                    // The masked card line appears only when a card brand is present, and it shows
                    // card_number after four asterisks.
                    if (!Validators.isNullOrEmpty(orderDetail.card_view.card_brand)) {
                        tvCardDetails.setText(String.format("**** %s", orderDetail.card_view.card_number));
                        tvCardDetails.setVisibility(View.VISIBLE);
                    } else {
                        tvCardDetails.setVisibility(View.GONE);
                    }
                    Float finalPayAmount = orderDetail.order_grand_total + orderDetail.charity_amount - orderDetail.wallet_amount;
                    tvPaymentMethodName.setText(String.format("%s%s Paid via Credit/Debit card", myApp.getCurrencySymbol(), MyApp.df.format(finalPayAmount)));
                } else if (orderDetail.payment_method.equalsIgnoreCase("paypal")) {
                    Float finalPayAmount = orderDetail.order_grand_total + orderDetail.charity_amount - orderDetail.wallet_amount;
                    tvPaymentMethodName.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(finalPayAmount)) + " Paid via Paypal");
                } else if (orderDetail.payment_method.equalsIgnoreCase("cod")) {
                    // Cash orders with payment_status "p" show the amount as unpaid. Other cash
                    // orders show a fixed line chosen by order type, and no line is set for types
                    // other than 0, 1 and 2.
                    if (orderDetail.payment_status.equalsIgnoreCase("p")) {
                        Float finalPayAmount = orderDetail.order_grand_total + orderDetail.charity_amount - orderDetail.wallet_amount;
                        tvPaymentMethodName.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(finalPayAmount)) + " Payment Type: Cash" + "\n" + "Status: Unpaid");
                    } else {
                        if (order_type == 0) {
                            tvPaymentMethodName.setText("Due to pay at restaurant");
                        } else if (order_type == 1) {
                            tvPaymentMethodName.setText("Cash on delivery");
                        } else if (order_type == 2) {
                            tvPaymentMethodName.setText("Cash on collection");
                        }
                    }
                } else if (orderDetail.payment_method.equalsIgnoreCase("wallet") || orderDetail.payment_method.equalsIgnoreCase("credit")) {
                    Float finalPayAmount = orderDetail.order_grand_total + orderDetail.charity_amount - orderDetail.wallet_amount;
                    tvPaymentMethodName.setText(String.format("%s%s", myApp.getCurrencySymbol(), MyApp.df.format(finalPayAmount)) + " Paid via Credit");
                }

                // Buttons are reset to a baseline first: reject, delay and reminder hidden, accept
                // enabled and reject labelled "Reject". The status branches below then show only
                // what applies.
                btnReject.setVisibility(View.GONE);
                btnDelay.setVisibility(View.GONE);
                btnSetReminder.setVisibility(View.GONE);
                btnAccept.setEnabled(true);
                btnReject.setText("Reject");
                String buttonText;
                // A pending order offers Accept and Reject; the reminder button is added only for
                // pre-orders.
                if (orderDetail.status.equalsIgnoreCase("pending")) {
                    buttonText = "Accept";
                    btnReject.setVisibility(View.VISIBLE);
                    btnAccept.setVisibility(View.VISIBLE);
                    if (!isPreOrder) {
                        btnSetReminder.setVisibility(View.GONE);
                    } else {
                        btnSetReminder.setVisibility(View.VISIBLE);
                    }
                } else if (orderDetail.status.equalsIgnoreCase("accepted")) {
                    // An accepted order's button names the next step for its type, and timed
                    // orders can also be delayed.
                    if (order_type == 0) {//Dine in
                        buttonText = "Ready to serve";
                    } else if (order_type == 2) {//Pick up
                        buttonText = "Ready to collect";
                    } else {//Delivery
                        buttonText = "Mark as delivered";
                    }
                    if (order_type > 0) {
                        btnDelay.setVisibility(View.VISIBLE);
                    }
                    btnAccept.setVisibility(View.VISIBLE);
                } else if (orderDetail.status.equalsIgnoreCase("delivered")) {
                    // A delivered order keeps the button visible but disabled, with a past-tense
                    // label for its type.
                    btnAccept.setEnabled(false);
                    if (order_type == 0) {
                        buttonText = "Served";
                    } else if (order_type == 2) {
                        buttonText = "Collected";
                    } else {
                        buttonText = "Delivered";
                    }
                } else if (orderDetail.status.equalsIgnoreCase("failed")) {
                    // A rejected order hides the accept button and shows a disabled reject button
                    // labelled "Rejected".
                    buttonText = "Rejected";
                    btnAccept.setVisibility(View.GONE);
                    btnReject.setVisibility(View.VISIBLE);
                    btnReject.setEnabled(false);
                    btnReject.setText("Rejected");
                } else {
                    // Any status not matched above gets "Accept", so tapping the button starts the
                    // acceptance path for it.
                    buttonText = "Accept";
                }
                // This label is what btnAccept's click handler compares against "accept", so the
                // two must stay in step.
                btnAccept.setText(buttonText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses text in the pattern produced by java.util.Date's toString and prints the milliseconds
     * to standard output; it returns nothing, and a parse failure only prints a stack trace.
     */
    private void convertDateToLong(String date_str) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
        try {
            long x = sdf.parse(date_str).getTime();
            System.out.println("Date in milli :: " + x);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void printOrder() {
        try {
            // The "mobile" printer setting skips hardware printing entirely: the caller is
            // refreshed if set, then the broadcast is sent and the sheet closes.
            if (!myApp.getMyPreferences().getDefaultPrinter().equalsIgnoreCase("mobile")) {
                // Rejected orders ask before printing. Answering No closes the sheet only when a
                // dismiss listener is set.
                if (orderDetail.status.equalsIgnoreCase("failed")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Do you want print of this order?");
                    builder.setPositiveButton("Yes", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        continuePrint();
                    });
                    builder.setNegativeButton("No", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        if (dialogDismissListener != null) {
                            dialogDismissListener.onDialogDismiss("refresh");
                            sendStatusChangeEvent();
                            dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    continuePrint();
                }
            } else {
                if (dialogDismissListener != null) {
                    dialogDismissListener.onDialogDismiss("refresh");
                }
                sendStatusChangeEvent();
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void continuePrint() {
        try {
            // The printer is chosen by case-insensitive substring match on the saved name. A name
            // containing "zonerich" uses the network printer, a name matching either KP80 constant
            // uses Bluetooth, and any other name falls through to Sunmi.
            if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains("zonerich")) {
                if (zoneRichPrinter == null) {
                    ToastUtils.makeToast(getActivity(), "Printer is null");
                } else {
                    printZonerich(orderDetail, false);
                }
            } else if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(Constants.KP_80) || myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(Constants.KP80)) {
                try {
                    if (bluetoothPrinter != null) {
                        // Printing over Bluetooth needs a connected device. Without one, or when
                        // the helper is null, nothing is printed and the sheet stays open.
                        if (bluetoothPrinter.getConnectedPrinter() != null) {
                            // functionThatDelay(200) pauses briefly before the Bluetooth job is
                            // sent.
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

    private void printZonerich(OrderDetail orderDetail, boolean isKitchenCopy) {
        try {
            // The network printer is connected at the IP saved in preferences before each print,
            // and again before a kitchen copy.
            zoneRichPrinter.connectPrinter(myApp.getMyPreferences().getPrinterIP());
            zoneRichPrinter.printOrder(myApp.restaurantLogo, orderDetail, isKitchenCopy);
            // The kitchen copy prompt appears only after a customer copy of a non-rejected order
            // that was not a manual reprint. For example, after an accept the customer copy
            // prints, Yes prints a kitchen copy, and that second call (isKitchenCopy true) takes
            // the else branch to refresh and close.
            if (!isKitchenCopy && !orderDetail.status.equalsIgnoreCase("failed") && !justPrint) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("You want kitchen copy?");
                builder.setPositiveButton("Yes", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    zoneRichPrinter.connectPrinter(myApp.getMyPreferences().getPrinterIP());
                    printZonerich(orderDetail, true);
                });
                builder.setNegativeButton("No", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    if (dialogDismissListener != null) {
                        dialogDismissListener.onDialogDismiss("refresh");
                        sendStatusChangeEvent();
                        dismiss();
                    }
                });
                builder.create().show();
            } else {
                // Refresh, broadcast and dismiss all depend on the listener being set, so without
                // one the sheet stays open here.
                if (dialogDismissListener != null) {
                    dialogDismissListener.onDialogDismiss("refresh");
                    sendStatusChangeEvent();
                    dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printSunmi(OrderDetail orderDetail, boolean isKitchenCopy) {
        try {
            // Same flow as printZonerich, except that no connection step is needed before
            // printing.
            sunmiPrinter.printOrder(myApp.restaurantLogo, orderDetail, isKitchenCopy);
            if (!isKitchenCopy && !orderDetail.status.equalsIgnoreCase("failed") && !justPrint) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("You want kitchen copy?");
                builder.setPositiveButton("Yes", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    printSunmi(orderDetail, true);
                });
                builder.setNegativeButton("No", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    if (dialogDismissListener != null) {
                        dialogDismissListener.onDialogDismiss("refresh");
                        sendStatusChangeEvent();
                        dismiss();
                    }
                });
                builder.create().show();
            } else {
                if (dialogDismissListener != null) {
                    dialogDismissListener.onDialogDismiss("refresh");
                    sendStatusChangeEvent();
                    dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printBT(OrderDetail orderDetail, boolean isKitchenCopy) {
        try {
            // Same flow as printZonerich, sending through the Bluetooth printer already checked by
            // continuePrint.
            bluetoothPrinter.printOrder(myApp.restaurantLogo, orderDetail, isKitchenCopy);
            if (!isKitchenCopy && !orderDetail.status.equalsIgnoreCase("failed") && !justPrint) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("You want kitchen copy?");
                builder.setPositiveButton("Yes", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    printBT(orderDetail, true);
                });
                builder.setNegativeButton("No", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    if (dialogDismissListener != null) {
                        dialogDismissListener.onDialogDismiss("refresh");
                        sendStatusChangeEvent();
                        dismiss();
                    }
                });
                builder.create().show();
            } else {
                if (dialogDismissListener != null) {
                    dialogDismissListener.onDialogDismiss("refresh");
                    sendStatusChangeEvent();
                    dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells other parts of the app about the change with an in-process broadcast carrying the
     * rejected flag, the status message and the whole order as Gson JSON. orderRejected and
     * orderStatusMessage must be set before this runs, or stale or null values go out.
     */
    private void sendStatusChangeEvent() {
        LogUtils.e("sending status change");
        Intent intent = new Intent(Constants.ORDER_STATUS_CHANGE);
        intent.putExtra("rejected", orderRejected);
        intent.putExtra("message", orderStatusMessage);
        intent.putExtra("orderdetail", new Gson().toJson(orderDetail));
        // LocalBroadcastManager delivers only to receivers registered in this app's process, and
        // it needs a Context, which here comes from getActivity().
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
