/*
 * Shows a merchant business's card, PayPal and order transactions for a chosen date range, grouped
 * into collapsible day groups with a total for each day. Staff whose permissions allow it can
 * select rows to archive or unarchive, refund card and PayPal rows, and print card receipts. Two
 * creation flags pick a normal, archived or refunded mode, and the mode changes the title, the
 * request filter and the selection rules. The swipe gesture, the date pickers, refunds, archiving
 * and a login broadcast all end in fetchTransactions, which rebuilds expandableModals (the list
 * the adapter draws) and clears every selection. Selection state lives in three id lists plus the
 * last checked group and child positions.
 */
package com.alrovik.partner.fragments;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.adapters.MerchantTransactionsAdapter;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.common.bluetoothprinter.BluetoothPrinter;
import com.alrovik.partner.common.printer.SunmiPrinter;
import com.alrovik.partner.common.printer.ZoneRichPrinter;
import com.alrovik.partner.models.ApiError;
import com.alrovik.partner.models.Header;
import com.alrovik.partner.models.MerchantBusinessesAllTransaction;
import com.alrovik.partner.models.MerchantCardTransaction;
import com.alrovik.partner.models.MerchantExpandableModal;
import com.alrovik.partner.models.MerchantOrderTransaction;
import com.alrovik.partner.models.MerchantPaypalTransaction;
import com.alrovik.partner.models.MerchantUserPermission;
import com.alrovik.partner.models.SiteSetting;
import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner.utils.Constants;
import com.alrovik.partner.utils.LogUtils;
import com.alrovik.partner.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MerchantPaymentTransactionsFragment extends BaseFragment {
    private TextView tvErrorMessage,
            tvTitle, tvSelectTransactions, tvSelectedTransactions;
    private LinearLayout llArchiveActions, llMainLayout;
    private MaterialButton btnArchive, btnCancel;
    private ImageView ivBack;
    private CardView cvCalender;
    private BluetoothPrinter bluetoothPrinter;
    private ZoneRichPrinter zoneRichPrinter;
    private MerchantUserPermission permission;
    private TextView tvToDate, tvFromDate;
    private RelativeLayout llToDate, llFromDate;
    private ExpandableListView rvTransactions;
    private MerchantTransactionsAdapter merchantTransactionsAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SunmiPrinter sunmiPrinter;
    private SiteSetting headerAlignmentSetting;
    /**
     * Flat list of every transaction from the last response, sorted newest first. unSelectAll
     * walks it to clear checked flags, and that reaches the groups because fetchTransactions fills
     * the day lists with these same objects.
     */
    private ArrayList<Object> transactions = new ArrayList<>();

    private ArrayList<Header> rawHeaders = new ArrayList<>();
    /**
     * Day groups the adapter draws. This is the list object passed to the adapter's constructor,
     * and fetchTransactions clears and refills it in place instead of assigning a new list, so
     * that object stays the one that changes.
     */
    private ArrayList<MerchantExpandableModal> expandableModals = new ArrayList<>();
    private List<Header> _listDataHeader = new ArrayList<>();
    private HashMap<Header, List<MerchantCardTransaction>> _listDataChild = new HashMap<>();


    /**
     * Request range in yyyy-MM-dd as sent to the server. updateViews replaces these starting
     * values with yesterday and today before the first fetch, and the date pickers overwrite them
     * afterwards.
     */
    private String fromDate = "2019-06-01", toDate = "2020-12-31";
    private Calendar today = Calendar.getInstance();
    /**
     * Calendars behind the date labels and the picker limits. They are changed together with
     * fromDate and toDate, which hold the same days as strings.
     */
    private Calendar fromCalendar = Calendar.getInstance(),
            toCalendar = Calendar.getInstance();
    /**
     * Ids checked in selection mode, one list per payment type, because the archive request sends
     * them as separate stripe_ids, paypal_ids and order_ids parameters; card rows go into
     * checkedStripeIds.
     */
    private ArrayList<String> checkedStripeIds = new ArrayList<>();
    private ArrayList<String> checkedPaypalIds = new ArrayList<>();
    private ArrayList<String> checkedOrderIds = new ArrayList<>();

    /**
     * Mode flags taken from the creation arguments. If a caller passes both as true, the refunded
     * filter and title win, since those are applied after the archived ones.
     */
    private boolean archivedTransactions = false,
            refundedTransactions = false;

    /**
     * merchantRole is read from preferences when the fragment object is built, and read again when
     * a refresh broadcast arrives; it decides which permission set applies.
     */
    private int lastCheckedPosition = -1,
            merchantRole = myApp.getMyPreferences().getMerchantRole(),
            headerAlignment = 0;

    /**
     * Group and child index of the most recently checked row, or -1 when none. Single-selection
     * mode uses them to uncheck that row when another is picked, and every reload resets them
     * because positions change.
     */
    int lastCheckedGroupPosition = -1;
    int lastCheckedChildPosition = -1;
    /**
     * Creates the fragment with its mode. The keys archived and refunded are the ones
     * manageIntents reads back, so renaming one means changing both places.
     */
    public static MerchantPaymentTransactionsFragment getInstance(boolean archivedTransactions,
                                                    boolean refundedTransactions) {
        MerchantPaymentTransactionsFragment fragment = new MerchantPaymentTransactionsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("archived", archivedTransactions);
        bundle.putBoolean("refunded", refundedTransactions);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_merchant_transactions, container,
                false);
    }

    /**
     * Loads the default date range before setting listeners and fetching, so the first request
     * covers yesterday to today. The receiver registered last is removed in onStop. All steps
     * share one try, so an exception in an early step skips the fetch and the registration.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            updateViews();
            setListeners();
            getData();
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(loginUpdateReceiver,
                            new IntentFilter(Constants.LOGIN_UPDATE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the mode flags from the arguments; with no arguments both stay false and the screen
     * shows the normal list.
     */
    @Override
    protected void manageIntents() {
        super.manageIntents();
        try {
            if (getArguments() != null) {
                archivedTransactions =
                        getArguments().getBoolean("archived");
                refundedTransactions =
                        getArguments().getBoolean("refunded");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the permission set from the role before building the adapter, because
     * setMerchantTransactionAdapter reads permission to set canRefund. A role other than admin or
     * supervisor gets null, which turns off refunds, archiving and the Select control.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        try {
            sunmiPrinter = new SunmiPrinter(getActivity());
            bluetoothPrinter = new BluetoothPrinter(getActivity());
            // The ZoneRich printer is created only when a printer IP is stored; when that printer
            // is the default and no IP exists, printTransaction shows a snackbar instead of
            // printing.
            if (!Validators.isNullOrEmpty(myApp.getMyPreferences().getPrinterIP())) {
                zoneRichPrinter = new ZoneRichPrinter(getActivity());
            }
            if (merchantRole == Constants.ROLE_MERCHANT_ADMIN) {
                permission = merchantBusiness.admin_permissions;
            } else if (merchantRole == Constants.ROLE_MERCHANT_SUPERVISOR) {
                permission = merchantBusiness.supervisor_permissions;
            } else {
                permission = null;
            }
            llMainLayout = view.findViewById(R.id.llMainLayout);
            tvErrorMessage = view.findViewById(R.id.tvErrorMessage);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvSelectTransactions = view.findViewById(R.id.tvSelectTransactions);
            tvSelectedTransactions = view.findViewById(R.id.tvSelectedTransactions);
            llArchiveActions = view.findViewById(R.id.llArchiveAction);
            btnArchive = view.findViewById(R.id.btnArchive);
            btnCancel = view.findViewById(R.id.btnCancel);
            tvToDate = view.findViewById(R.id.tvToDate);
            tvFromDate = view.findViewById(R.id.tvFromDate);
            llToDate = view.findViewById(R.id.llToDate);
            llFromDate = view.findViewById(R.id.llFromDate);
            cvCalender = view.findViewById(R.id.cvCalender);
            ivBack = view.findViewById(R.id.ivBack);
            rvTransactions = view.findViewById(R.id.rvTransactions);
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            setMerchantTransactionAdapter();
            if (archivedTransactions) {
                btnArchive.setText("Unarchive");
                tvTitle.setText("Archived Transactions");
            }
            // The date card and the action bar start hidden, and Select stays disabled until
            // fetchTransactions has built the groups.
            cvCalender.setVisibility(View.GONE);
            llArchiveActions.setVisibility(View.GONE);
            tvSelectTransactions.setEnabled(false);
            if (refundedTransactions) {
                tvSelectTransactions.setVisibility(View.GONE);
            }
            if (archivedTransactions) {
                tvTitle.setText("Archived Transactions");
                btnArchive.setText("Unarchive");
            }
            // Applied after the archived branch, so if both flags were set the refunded title is
            // the one shown.
            if (refundedTransactions) {
                tvTitle.setText("Refunded Transactions");
            }
            // Adds the underline bit to the existing paint flags rather than replacing them, so
            // other flags on the text are kept.
            tvSelectTransactions.setPaintFlags(tvSelectTransactions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter with three row callbacks: check change, refund and print. canRefund is
     * true only when the role's permissions allow refunds and the screen is not the refunded list,
     * so refunded rows offer no second refund.
     */
    private void setMerchantTransactionAdapter() {
        try {
            merchantTransactionsAdapter =
                    new MerchantTransactionsAdapter(getActivity(),
                            expandableModals,
                            (groupPosition, childPosition, merchantTransaction) -> {
                                // In archived/refunded mode only a single transaction stays selected
                                if (merchantTransaction instanceof MerchantCardTransaction) {
                                    // Re-reads the row from the adapter by position and acts on
                                    // its checked flag. When the flag is true the id is added
                                    // once; when it is false the id is removed and both last
                                    // positions go back to -1.
                                    MerchantCardTransaction merchantCardTransaction =
                                            (MerchantCardTransaction) merchantTransactionsAdapter.getChild(groupPosition,
                                                    childPosition);
                                    if (merchantCardTransaction.checked) {
                                        if (!checkedStripeIds.contains(merchantCardTransaction.id)) {
                                            if (archivedTransactions || refundedTransactions) {
                                                // Unchecks the row at the stored last position if it
                                                // is of the same type, then empties this type's id
                                                // list, so after the add below the list holds only
                                                // the new id. For example, checking card row (0,2)
                                                // and then card row (1,0) unchecks row (0,2) and
                                                // leaves checkedStripeIds with only the id of row
                                                // (1,0).
                                                if (lastCheckedGroupPosition != -1) {
                                                    Object lastTransaction =
                                                            expandableModals.get(lastCheckedGroupPosition).merchantTransactions.get(lastCheckedChildPosition);
                                                    if (lastTransaction instanceof MerchantCardTransaction) {
                                                        ((MerchantCardTransaction) lastTransaction).checked = false;
                                                    }
                                                }
                                                checkedStripeIds.clear();
                                                if (lastCheckedChildPosition != -1) {
                                                    merchantCardTransaction.checked = true;
                                                }
                                            }
                                            checkedStripeIds.add(merchantCardTransaction.id);
                                        }
                                        // Stored after the add so that the next pick in
                                        // single-selection mode knows which row to uncheck.
                                        lastCheckedChildPosition = childPosition;
                                        lastCheckedGroupPosition = groupPosition;
                                    } else {
                                        lastCheckedChildPosition = -1;
                                        lastCheckedGroupPosition = -1;
                                        checkedStripeIds.remove(merchantCardTransaction.id);
                                    }
                                }
                                // PayPal rows go through the same add, single-selection and remove
                                // steps as card rows, using checkedPaypalIds.
                                if (merchantTransaction instanceof MerchantPaypalTransaction) {
                                    MerchantPaypalTransaction merchantPaypalTransaction =
                                            (MerchantPaypalTransaction) merchantTransactionsAdapter.getChild(groupPosition,
                                                    childPosition);
                                    if (merchantPaypalTransaction.checked) {
                                        if (!checkedPaypalIds.contains(merchantPaypalTransaction.id)) {
                                            if (archivedTransactions || refundedTransactions) {
                                                if (lastCheckedGroupPosition != -1) {
                                                    Object lastTransaction =
                                                            expandableModals.get(lastCheckedGroupPosition).merchantTransactions.get(lastCheckedChildPosition);
                                                    if (lastTransaction instanceof MerchantPaypalTransaction) {
                                                        ((MerchantPaypalTransaction) lastTransaction).checked = false;
                                                    }
                                                }
                                                checkedPaypalIds.clear();
                                                if (lastCheckedChildPosition != -1) {
                                                    merchantPaypalTransaction.checked = true;
                                                }
                                            }
                                            checkedPaypalIds.add(merchantPaypalTransaction.id);
                                        }
                                        lastCheckedChildPosition = childPosition;
                                        lastCheckedGroupPosition = groupPosition;
                                    } else {
                                        lastCheckedChildPosition = -1;
                                        lastCheckedGroupPosition = -1;
                                        checkedPaypalIds.remove(merchantPaypalTransaction.id);
                                    }
                                }
                                // Order rows go through the same steps again, using
                                // checkedOrderIds.
                                if (merchantTransaction instanceof MerchantOrderTransaction) {
                                    MerchantOrderTransaction merchantOrderTransaction =
                                            (MerchantOrderTransaction) merchantTransactionsAdapter.getChild(groupPosition,
                                                    childPosition);
                                    if (merchantOrderTransaction.checked) {
                                        if (!checkedOrderIds.contains(merchantOrderTransaction.id)) {
                                            if (archivedTransactions || refundedTransactions) {
                                                if (lastCheckedGroupPosition != -1) {
                                                    Object lastTransaction =
                                                            expandableModals.get(lastCheckedGroupPosition).merchantTransactions.get(lastCheckedChildPosition);
                                                    if (lastTransaction instanceof MerchantOrderTransaction) {
                                                        ((MerchantOrderTransaction) lastTransaction).checked = false;
                                                    }
                                                }
                                                checkedOrderIds.clear();
                                                if (lastCheckedChildPosition != -1) {
                                                    merchantOrderTransaction.checked = true;
                                                }
                                            }
                                            checkedOrderIds.add(merchantOrderTransaction.id);
                                        }
                                        lastCheckedChildPosition = childPosition;
                                        lastCheckedGroupPosition = groupPosition;
                                    } else {
                                        lastCheckedChildPosition = -1;
                                        lastCheckedGroupPosition = -1;
                                        checkedOrderIds.remove(merchantOrderTransaction.id);
                                    }
                                }
                                // Shows the action bar while any id of any type is checked and
                                // sets its text from the combined count. With exactly one id,
                                // archived mode asks to confirm unarchiving and refunded mode asks
                                // to confirm a refund; otherwise the text is the count, so 3 ids
                                // give "3 transaction selected".
                                if ((checkedStripeIds.size() + checkedPaypalIds.size()
                                        + checkedOrderIds.size()) > 0) {
                                    llArchiveActions.setVisibility(View.VISIBLE);
                                    if ((checkedStripeIds.size() + checkedPaypalIds.size()
                                            + checkedOrderIds.size()) == 1) {
                                        if (archivedTransactions) {
                                            tvSelectedTransactions.setText("Are you sure you want unarchive?");

                                        } else if (refundedTransactions) {
                                            tvSelectedTransactions.setText("Are you sure you want refund?");

                                        } else {
                                            tvSelectedTransactions.setText((checkedStripeIds.size() + checkedPaypalIds.size()
                                                    + checkedOrderIds.size()) + " transaction selected");
                                        }
                                    } else {
                                        tvSelectedTransactions.setText((checkedStripeIds.size() + checkedPaypalIds.size()
                                                + checkedOrderIds.size()) + " transaction selected");
                                    }

                                } else {
                                    llArchiveActions.setVisibility(View.GONE);
                                }
                                // Redraws all groups, because the single-selection step may have
                                // unchecked a row in another group.
                                merchantTransactionsAdapter.notifyDataSetChanged();
                            }, (groupPosition, childPosition, merchantTransaction) -> {
                        // Refund callback. Card rows are re-read from the adapter by position,
                        // while PayPal rows use the object passed in. Other types, such as orders,
                        // do nothing here.
                        if (merchantTransaction instanceof MerchantCardTransaction) {
                            MerchantCardTransaction transaction =
                                    (MerchantCardTransaction) merchantTransactionsAdapter.getChild(groupPosition,
                                            childPosition);
                            openRefundAmountDialog(transaction);
                        }
                        if (merchantTransaction instanceof MerchantPaypalTransaction) {
                            openRefundAmountDialog((MerchantPaypalTransaction) merchantTransaction);
                        }
                    }, (groupPosition, childPosition, merchantTransaction) -> {
                        // Print callback. Only card rows print here, as the merchant copy, which
                        // then offers a customer copy.
                        if (merchantTransaction instanceof MerchantCardTransaction) {
                            MerchantCardTransaction currentMerchantTransaction =
                                    (MerchantCardTransaction) merchantTransactionsAdapter.getChild(groupPosition,
                                            childPosition);
                            printTransaction("Merchant Copy", currentMerchantTransaction);
                        }
                    });
            rvTransactions.setAdapter(merchantTransactionsAdapter);
            if (permission != null && permission.refund) {
                merchantTransactionsAdapter.canRefund = !refundedTransactions;
                merchantTransactionsAdapter.notifyDataSetChanged();
            } else {
                merchantTransactionsAdapter.canRefund = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Chains two dialogs. The amount dialog is prefilled with the card amount converted from minor
     * units (for example 1250 / 100 = 12.5 before formatting). Its string result opens the
     * password dialog, and a string password then starts the refund with the typed amount. A
     * dismissal that yields no string ends the chain at that step.
     */
    private void openRefundAmountDialog(MerchantCardTransaction merchantTransaction) {
        try {
            EnterAmountDialogFragment enterAmountDialogFragment =
                    EnterAmountDialogFragment.getInstance(MyApp.df.format((merchantTransaction.amount / 100)),
                            "Enter amount you want to refund");
            enterAmountDialogFragment.show(getActivity().getSupportFragmentManager(),
                    "enter_amount");
            enterAmountDialogFragment.setDialogDismissListener(response -> {
                if (response instanceof String) {
                    String responseString = (String) response;
                    EnterPasswordDialogFragment enterPasswordDialogFragment =
                            EnterPasswordDialogFragment.getInstance("",
                                    "Please enter password",
                                    "Please enter to refund transaction.");
                    enterPasswordDialogFragment.show(getActivity().getSupportFragmentManager(),
                            "password");
                    enterPasswordDialogFragment.setDialogDismissListener(passwordResponse -> {
                        if (passwordResponse instanceof String) {
                            String password = (String) passwordResponse;
                            // The typed amount goes through Float.parseFloat, so it must be plain
                            // numeric text such as 12.50. refundTransaction converts it back to
                            // minor units only after the server accepts the refund.
                            refundTransaction(merchantTransaction,
                                    Float.parseFloat(responseString), password);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog chain for PayPal, except the prefilled amount is transaction_amount as it is,
     * since this class keeps PayPal amounts in major units throughout.
     */
    private void openRefundAmountDialog(MerchantPaypalTransaction merchantTransaction) {
        try {
            EnterAmountDialogFragment enterAmountDialogFragment =
                    EnterAmountDialogFragment.getInstance(MyApp.df.format((merchantTransaction.transaction_amount)),
                            "Enter amount you want to refund");
            enterAmountDialogFragment.show(getActivity().getSupportFragmentManager(),
                    "enter_amount");
            enterAmountDialogFragment.setDialogDismissListener(response -> {
                if (response instanceof String) {
                    String responseString = (String) response;
                    EnterPasswordDialogFragment enterPasswordDialogFragment =
                            EnterPasswordDialogFragment.getInstance("",
                                    "Please enter password",
                                    "Please enter to refund transaction.");
                    enterPasswordDialogFragment.show(getActivity().getSupportFragmentManager(),
                            "password");
                    enterPasswordDialogFragment.setDialogDismissListener(passwordResponse -> {
                        if (passwordResponse instanceof String) {
                            String password = (String) passwordResponse;
                            refundTransaction(merchantTransaction,
                                    Float.parseFloat(responseString), password);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves fromCalendar back one day so the default range runs from yesterday to today, then
     * writes the range twice: as yyyy-MM-dd strings for the request and as dd/MM/yyyy labels. It
     * must run once, before the first fetch; calling it again would move the start back another
     * day.
     */
    private void updateViews() {
        try {
            fromCalendar.add(Calendar.DATE, -1);
            fromDate =
                    CommonFunctions.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(),
                            "yyyy-MM-dd");
            toDate =
                    CommonFunctions.formatMiliToDesireFormat(toCalendar.getTimeInMillis(),
                            "yyyy-MM-dd");
            tvToDate.setText("To: " + CommonFunctions.formatMiliToDesireFormat(toCalendar.getTimeInMillis(),
                    "dd/MM/yyyy"));
            tvFromDate.setText("From: " + CommonFunctions.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the swipe gesture to getData, the two date rows to pickers, the Select toggle, the
     * action bar buttons and the back arrow.
     */
    private void setListeners() {
        try {
            swipeRefreshLayout.setOnRefreshListener(this::getData);
            // The from picker opens on the current start day and is capped at the end day, and the
            // to picker is floored at the start day, so the pickers can't make the range run
            // backwards. Each pick updates the string, calendar and label together, then fetches
            // at once on the calling thread.
            llFromDate.setOnClickListener(view -> {
                DatePickerDialog datePickerDialog =
                        new DatePickerDialog(getActivity(),
                                (datePicker, year, monthOfYear, dayOfMonth) -> {
                                    fromDay = dayOfMonth;
                                    fromMonth = monthOfYear;
                                    fromYear = year;
                                    // DatePickerDialog months are zero-based, so one is added and
                                    // both parts are padded to two digits: monthOfYear 0 and
                                    // dayOfMonth 5 give year-01-05.
                                    fromDate =
                                            year + "-" + String.format("%02d", (monthOfYear + 1))  + "-" + String.format("%02d", dayOfMonth);
                                    fromCalendar.set(year, monthOfYear, dayOfMonth);
                                    tvFromDate.setText("From: " + CommonFunctions.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
                                    fetchTransactions();

                                }, fromCalendar.get(Calendar.YEAR),
                                fromCalendar.get(Calendar.MONTH),
                                fromCalendar.get(Calendar.DATE));
                datePickerDialog.show();
                if (!Validators.isNullOrEmpty(toDate)) {
                    datePickerDialog.getDatePicker().setMaxDate(toCalendar.getTimeInMillis());
                }
            });
            llToDate.setOnClickListener(view1 -> {
                DatePickerDialog datePickerDialog =
                        new DatePickerDialog(getActivity(),
                                (datePicker, year, monthOfYear, dayOfMonth) -> {
                                    toDay = dayOfMonth;
                                    toMonth = monthOfYear;
                                    toYear = year;
                                    toDate =
                                            year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
                                    toCalendar.set(year, monthOfYear, dayOfMonth);
                                    tvToDate.setText("To: " + CommonFunctions.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
                                    fetchTransactions();
                                }, toCalendar.get(Calendar.YEAR),
                                toCalendar.get(Calendar.MONTH),
                                toCalendar.get(Calendar.DATE));
                datePickerDialog.show();
                if (!Validators.isNullOrEmpty(fromDate)) {
                    datePickerDialog.getDatePicker().setMinDate(fromCalendar.getTimeInMillis());
                }
            });

            // Toggles the adapter's showCheck flag, which the adapter reads when drawing rows.
            // Leaving selection mode also clears every checked flag and id list, so no stale ids
            // reach the next archive request.
            tvSelectTransactions.setOnClickListener(view -> {
                merchantTransactionsAdapter.showCheck =
                        !merchantTransactionsAdapter.showCheck;
                merchantTransactionsAdapter.notifyDataSetChanged();
                if (merchantTransactionsAdapter.showCheck) {
                    tvSelectTransactions.setText("Cancel");
                } else {
                    tvSelectTransactions.setText("Select");
                    unSelectAll();
                }

            });
            // Cancel reuses the Select toggle: it flips selection mode and, when that turns the
            // mode off, clears the selection too.
            btnCancel.setOnClickListener(view -> tvSelectTransactions.performClick());
            // One button serves both directions; archiveUnArchiveTransactions picks the endpoint
            // from the mode.
            btnArchive.setOnClickListener(view -> {
                archiveUnArchiveTransactions();
            });
            ivBack.setOnClickListener(v -> {
                getActivity().onBackPressed();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the amount in major units as text together with the password, addressed by business id
     * and transaction id. On a non-null reply the local row is marked as a refund and its amount
     * is stored back in minor units (12.5 * 100 = 1250), so the receipt printed afterwards shows
     * the refunded amount with status Refund.
     */
    private void refundTransaction(MerchantCardTransaction merchantTransaction,
                                   float amount, String password) {
        try {
            progressDialog.show();
            AndroidNetworking.post(ApiEndPoints.MERCHANT_REFUND_TRANSACTIONS)
                    .addBodyParameter("amount", String.valueOf(amount))
                    .addBodyParameter("password", password)
                    .addPathParameter("business_id",
                            myApp.getMyPreferences().getBusinessId())
                    .addPathParameter("id", merchantTransaction.id)
                    .build().getAsObject(MerchantCardTransaction.class, new ParsedRequestListener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        if (response != null) {
                            merchantTransaction.reporting_category = "refund";
                            merchantTransaction.amount = amount * 100;
                            ToastUtils.makeLongToast(getActivity(),
                                    "Transaction refunded successfully");
                            progressDialog.dismiss();
                            fetchTransactions();
                            printTransaction("Merchant Copy", merchantTransaction);
                        } else {
                            refundResponseDialog("Payment could not refund");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    // Only a 400 reply is read as ApiError and its message shown; any other
                    // failure just closes the progress dialog.
                    try {
                        progressDialog.dismiss();
                        if (anError.getErrorCode() == 400) {
                            ApiError apiError = anError.getErrorAsObject(ApiError.class);
                            ToastUtils.makeLongToast(getActivity(), apiError.getMessage());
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
     * PayPal refund, with the same request shape against the PayPal endpoint. The reply is parsed
     * as a card transaction type but only checked for null. On success the local row becomes
     * refunded with its amount kept in major units, and the list is reloaded.
     */
    private void refundTransaction(MerchantPaypalTransaction merchantTransaction,
                                   float amount, String password) {
        try {
            progressDialog.show();
            AndroidNetworking.post(ApiEndPoints.MERCHANT_REFUND_PAYPAL_TRANSACTIONS)
                    .addBodyParameter("amount", String.valueOf(amount))
                    .addBodyParameter("password", password)
                    .addPathParameter("business_id",
                            myApp.getMyPreferences().getBusinessId())
                    .addPathParameter("id", merchantTransaction.id)
                    .build().getAsObject(MerchantCardTransaction.class, new ParsedRequestListener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        if (response != null) {
                            merchantTransaction.sale_state = "refunded";
                            merchantTransaction.transaction_amount = amount;
                            ToastUtils.makeLongToast(getActivity(),
                                    "Transaction refunded successfully");
                            progressDialog.dismiss();
                            fetchTransactions();
                        } else {
                            refundResponseDialog("Payment could not refund");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    try {
                        progressDialog.dismiss();
                        if (anError.getErrorCode() == 400) {
                            ApiError apiError = anError.getErrorAsObject(ApiError.class);
                            ToastUtils.makeLongToast(getActivity(), apiError.getMessage());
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
     * Shows a one-button alert on the UI thread. When the fragment is detached, getActivity is
     * null and nothing is shown.
     */
    private void refundResponseDialog(String message) {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            R.style.AppDialog);
                    builder.setTitle(message);
                    builder.setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
                    builder.show();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the checked flag on every row, empties all three id lists and hides the action bar,
     * then redraws so the checkboxes match.
     */
    private void unSelectAll() {
        try {
            for (Object transaction : transactions) {
                if (transaction instanceof MerchantCardTransaction) {
                    ((MerchantCardTransaction) transaction).checked = false;
                }
                if (transaction instanceof MerchantPaypalTransaction) {
                    ((MerchantPaypalTransaction) transaction).checked = false;
                }
                if (transaction instanceof MerchantOrderTransaction) {
                    ((MerchantOrderTransaction) transaction).checked = false;
                }
            }
            checkedStripeIds.clear();
            checkedOrderIds.clear();
            checkedPaypalIds.clear();
            // The bar is hidden just below, so this text is seen again only after a new check
            // rewrites it.
            tvSelectedTransactions.setText("0 transactions selected");
            merchantTransactionsAdapter.notifyDataSetChanged();
            llArchiveActions.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the fetch on a new thread, which is why fetchTransactions posts its first view changes
     * through runOnUiThread.
     */
    private void getData() {
        new Thread(this::fetchTransactions).start();
    }

    /**
     * Builds the query: the date range, nopaginate set to 1, and a filter for the mode. With
     * refundedTransactions true the filter is refunded; when both flags are true, the second put
     * overwrites archived with refunded.
     */
    private HashMap<String, String> generateTransactionParams() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("from_date", fromDate);
        paramsMap.put("to_date", toDate);
        paramsMap.put("nopaginate", "1");
        if (archivedTransactions) {
            paramsMap.put("filter", "archived");
        }
        if (refundedTransactions) {
            paramsMap.put("filter", "refunded");
        }
        return paramsMap;
    }

    /**
     * Shows the spinner and requests all three transaction types for the business and range. It
     * then sorts them newest first, groups them by day, totals each day and refreshes the adapter.
     */
    private void fetchTransactions() {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    swipeRefreshLayout.setRefreshing(true);
                    tvErrorMessage.setVisibility(View.GONE);
                });
            }
            ANRequest.GetRequestBuilder requestBuilder =
                    AndroidNetworking.get(ApiEndPoints.MERCHANT_BUSINESSES_ALL_TRANSACTIONS);
            requestBuilder.addPathParameter("business_id",
                    myApp.getMyPreferences().getBusinessId());
            requestBuilder.addQueryParameter(generateTransactionParams());
            requestBuilder.build().getAsObject(MerchantBusinessesAllTransaction.class, new ParsedRequestListener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                swipeRefreshLayout.setRefreshing(false);
                            });
                        }
                        MerchantBusinessesAllTransaction merchantBusinessesAllTransaction =
                                (MerchantBusinessesAllTransaction) response;
                        // Merges the three lists in card, PayPal, order order. transactions then
                        // points to this same list, so the sort below also orders transactions.
                        ArrayList<Object> allTransactions = new ArrayList<>();
                        allTransactions.addAll(merchantBusinessesAllTransaction.card_transactions);
                        allTransactions.addAll(merchantBusinessesAllTransaction.paypal_transactions);
                        allTransactions.addAll(merchantBusinessesAllTransaction.order_transactions);
                        transactions = allTransactions;
                        // Sorts newest first by comparing o2 to o1. Each type has its own date
                        // field and pattern; a card row without transaction_date_time sorts by
                        // created, as its day key does. A type that matches none of the branches
                        // keeps time 0 and sorts to the end. Collections.sort is stable, so rows
                        // with equal times keep the card, PayPal, order order from the addAll calls.
                        Collections.sort(allTransactions, (o1, o2) -> {
                            Long order1Time = 0L, order2Time = 0L;
                            if (o1 instanceof MerchantCardTransaction) {
                                order1Time = Validators.isNullOrEmpty(((MerchantCardTransaction) o1).transaction_date_time) ?
                                        Long.parseLong(((MerchantCardTransaction) o1).created + "000") :
                                        CommonFunctions.convertStringDateToDate(((MerchantCardTransaction) o1).transaction_date_time,
                                                "yyyy-MM-dd HH:mm:ss").getTime();
                            }
                            if (o2 instanceof MerchantCardTransaction) {
                                order2Time = Validators.isNullOrEmpty(((MerchantCardTransaction) o2).transaction_date_time) ?
                                        Long.parseLong(((MerchantCardTransaction) o2).created + "000") :
                                        CommonFunctions.convertStringDateToDate(((MerchantCardTransaction) o2).transaction_date_time,
                                                "yyyy-MM-dd HH:mm:ss").getTime();
                            }
                            if (o1 instanceof MerchantOrderTransaction) {
                                order1Time =
                                        CommonFunctions.convertStringDateToDate(((MerchantOrderTransaction) o1).order_date,
                                                "yyyy-MM-dd HH:mm:ss").getTime();
                            }
                            if (o2 instanceof MerchantOrderTransaction) {
                                order2Time =
                                        CommonFunctions.convertStringDateToDate(((MerchantOrderTransaction) o2).order_date,
                                                "yyyy-MM-dd HH:mm:ss").getTime();
                            }
                            if (o1 instanceof MerchantPaypalTransaction) {
                                order1Time =
                                        CommonFunctions.convertStringDateToDate(((MerchantPaypalTransaction) o1).sale_created_at,
                                                "yyyy-MM-dd'T'HH:mm:ss'Z'").getTime();
                            }
                            if (o2 instanceof MerchantPaypalTransaction) {
                                order2Time =
                                        CommonFunctions.convertStringDateToDate(((MerchantPaypalTransaction) o2).sale_created_at,
                                                "yyyy-MM-dd'T'HH:mm:ss'Z'").getTime();
                            }
                            return order2Time.compareTo(order1Time);
                        });
                        // Resets the selection before rebuilding, since the stored ids and
                        // positions refer to the previous groups.
                        rawHeaders.clear();
                        expandableModals.clear();
                        checkedStripeIds.clear();
                        checkedPaypalIds.clear();
                        checkedOrderIds.clear();
                        lastCheckedGroupPosition = -1;
                        lastCheckedChildPosition = -1;


                        // Groups rows by day string in dd MMM yyyy. The LinkedHashMap keeps the
                        // order in which each day is first met in the sorted list, so days run
                        // newest first. For a new day the whole list is scanned to collect that
                        // day's rows, which keeps them in sorted order; later rows of the same day
                        // find the key present and add nothing.
                        LinkedHashMap<String, ArrayList<Object>> linkedHashMap = new LinkedHashMap<>();
                        for (Object object : allTransactions) {
                            String date = "";
                            if (object instanceof MerchantCardTransaction) {
                                MerchantCardTransaction transaction = (MerchantCardTransaction) object;
                                // created is in seconds, and appending 000 gives milliseconds, so
                                // 1234 becomes 1234000. A non-empty transaction_date_time
                                // overrides it, matching the sort key.
                                date =
                                        CommonFunctions.formatMiliToDesireFormat(Long.parseLong(transaction.created + "000"),
                                                "dd MMM yyyy");
                                if (!Validators.isNullOrEmpty(transaction.transaction_date_time)) {
                                    date = CommonFunctions.formatUnknownDateTime(transaction.transaction_date_time,
                                            MyApp.PHP_TIMEFORMAT, "dd MMM yyyy");
                                }
                            }
                            if (object instanceof MerchantPaypalTransaction) {
                                date = CommonFunctions.formatUnknownDateTime(((MerchantPaypalTransaction) object).sale_created_at,
                                        "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd MMM yyyy");
                            }
                            if (object instanceof MerchantOrderTransaction) {
                                date = CommonFunctions.formatUnknownDateTime(((MerchantOrderTransaction) object).order_date,
                                        "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy");
                            }
                            ArrayList<Object> childObjects = new ArrayList<>();
                            if (!linkedHashMap.containsKey(date)) {
                                for (Object childObject : allTransactions) {
                                    if (childObject instanceof MerchantCardTransaction) {
                                        MerchantCardTransaction childTransaction = (MerchantCardTransaction) childObject;
                                        // Must build the day string exactly as the outer loop
                                        // does, or a row would land in no group or in the wrong
                                        // one.
                                        String childDate =
                                                CommonFunctions.formatMiliToDesireFormat(Long.parseLong(childTransaction.created + "000"),
                                                        "dd MMM yyyy");
                                        if (!Validators.isNullOrEmpty(childTransaction.transaction_date_time)) {
                                            childDate = CommonFunctions.formatUnknownDateTime(childTransaction.transaction_date_time,
                                                    MyApp.PHP_TIMEFORMAT, "dd MMM yyyy");
                                        }
                                        if (date.equalsIgnoreCase(childDate)) {
                                            childObjects.add(childTransaction);
                                        }
                                    }
                                    if (childObject instanceof MerchantPaypalTransaction) {
                                        MerchantPaypalTransaction childTransaction = (MerchantPaypalTransaction) childObject;
                                        String childDate =
                                                CommonFunctions.formatUnknownDateTime(childTransaction.sale_created_at,
                                                        "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd MMM yyyy");
                                        if (date.equalsIgnoreCase(childDate)) {
                                            childObjects.add(childTransaction);
                                        }
                                    }
                                    if (childObject instanceof MerchantOrderTransaction) {
                                        MerchantOrderTransaction childTransaction = (MerchantOrderTransaction) childObject;
                                        String childDate =
                                                CommonFunctions.formatUnknownDateTime(childTransaction.order_date,
                                                        "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy");
                                        if (date.equalsIgnoreCase(childDate)) {
                                            childObjects.add(childTransaction);
                                        }
                                    }
                                }
                                linkedHashMap.put(date, childObjects);
                            }
                        }
                        expandableModals.clear();
                        // Totals each day in major units. Card amounts are divided by 100 and
                        // negated on the refunded screen. PayPal amounts are added as they are. An
                        // order adds its fee negated when calculated_fees is present, otherwise
                        // its grand total. Example: a card row of 1250 plus an order with
                        // total_fee 0.5 gives 12.5 - 0.5 = 12.0, or -12.5 - 0.5 = -13.0 on the
                        // refunded screen.
                        for (Map.Entry<String, ArrayList<Object>> entry : linkedHashMap.entrySet()) {
                            float total = 0;
                            for (Object transaction : entry.getValue()) {
                                if (transaction instanceof MerchantCardTransaction) {
                                    MerchantCardTransaction cardTransaction =
                                            (MerchantCardTransaction) transaction;
                                    float merchantCardTransactionAmount =
                                            refundedTransactions ?
                                                    cardTransaction.amount
                                                            * -1 : cardTransaction.amount;
                                    total = total + (merchantCardTransactionAmount / 100);
                                }
                                if (transaction instanceof MerchantPaypalTransaction) {
                                    MerchantPaypalTransaction paypalTransaction =
                                            (MerchantPaypalTransaction) transaction;
                                    total = total + paypalTransaction.transaction_amount;
                                }
                                if (transaction instanceof MerchantOrderTransaction) {
                                    MerchantOrderTransaction merchantOrderTransaction = (MerchantOrderTransaction) transaction;
                                    float merchantOrderGrandTotal =
                                            merchantOrderTransaction.calculated_fees != null ?
                                                    merchantOrderTransaction.calculated_fees.total_fee *
                                                            -1 : merchantOrderTransaction.grand_total;
                                    total = total + merchantOrderGrandTotal;
                                }
                            }
                            // Header only carries the day title and the formatted total into the
                            // group model.
                            Header header = new Header(entry.getKey(), MyApp.df.format(total));
                            expandableModals.add(new MerchantExpandableModal(header.title,
                                    header.total
                                    , entry.getValue()));
                        }
                        // Select is enabled only after a successful load, and shown only when the
                        // role may archive and at least one day exists.
                        tvSelectTransactions.setEnabled(true);
                        llArchiveActions.setVisibility(View.GONE);
                        merchantTransactionsAdapter.notifyDataSetChanged();
                        if (permission != null && permission.archive &&
                                expandableModals.size() > 0) {
                            tvSelectTransactions.setVisibility(View.VISIBLE);
                        } else {
                            tvSelectTransactions.setVisibility(View.GONE);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    // Stops the spinner and, for a 400 reply, shows the server message; the
                    // previous groups stay on screen.
                    try {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                swipeRefreshLayout.setRefreshing(false);
                            });
                        }
                        if (anError.getErrorCode() == 400) {
                            ApiError apiError = anError.getErrorAsObject(ApiError.class);
                            ToastUtils.makeSnackToast(getActivity(), apiError.getMessage());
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
     * Sends the checked ids to archive, or to unarchive in archived mode. Each list goes as a JSON
     * array string: two card ids give ["a","b"] and an empty list gives []. On success the
     * selection is cleared before the reload, so the bar and ids match the new list.
     */
    private void archiveUnArchiveTransactions() {
        try {
            String url = ApiEndPoints.MERCHANT_BUSINESS_ALL_TRANSACTIONS_ARCHIVE;
            if (archivedTransactions) {
                url = ApiEndPoints.MERCHANT_BUSINESS_ALL_TRANSACTIONS_UNARCHIVE;
            }
            progressDialog.show();
            AndroidNetworking.post(url)
                    .addPathParameter("business_id", myApp.getMyPreferences().getBusinessId())
                    .addBodyParameter("stripe_ids", new Gson().toJson(checkedStripeIds))
                    .addBodyParameter("paypal_ids", new Gson().toJson(checkedPaypalIds))
                    .addBodyParameter("order_ids", new Gson().toJson(checkedOrderIds))
                    .build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    unSelectAll();
                    fetchTransactions();
                    ToastUtils.makeSnackToast(getActivity(), archivedTransactions ?
                            "Transactions unarchived" : "Transactions archived");
                }

                @Override
                public void onError(ANError anError) {
                    progressDialog.dismiss();
                    anError.printStackTrace();
                    if (anError.getErrorCode() == 400) {
                        ApiError apiError = anError.getErrorAsObject(ApiError.class);
                        ToastUtils.makeSnackToast(getActivity(), apiError.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds receipt text for a card transaction and prints it on the printer named by the default
     * printer preference. The space padding in the labels lines up the values on the receipt.
     * Status reads Approved only when reporting_category is charge, so a row changed by
     * refundTransaction prints Refund.
     */
    private void printTransaction(String title, MerchantCardTransaction transaction) {
        try {
            String headerA = "", headerB = "";
            if (merchantBusiness != null) {
                headerA = merchantBusiness.header_a;
                headerB = merchantBusiness.header_b;
            }
            String amount = "£" + MyApp.df.format((transaction.amount / 100));
            String cardLabel = "Card                 " + transaction.card_brand;
            String accountLabel = "Account      " + transaction.card_number;
            String tidLabel = "TID  " + transaction.source;
            String statusLabel =
                    "Status            " +
                            (transaction.reporting_category.equalsIgnoreCase("charge") ? "Approved" : "Refund");
            String transactionTime =
                    CommonFunctions.formatMiliToDesireFormat((Long.parseLong(transaction.created + "000")),
                            "dd/MM/yyyy hh:mm a");
            if (!Validators.isNullOrEmpty(transaction.transaction_date_time)) {
                transactionTime = CommonFunctions.formatUnknownDateTime(transaction.transaction_date_time,
                        MyApp.PHP_TIMEFORMAT, "dd/MM/yyyy hh:mm a");
            }
            String otherDetail = cardLabel + "\n" + accountLabel + "\n" + tidLabel + "\n"
                    + statusLabel + "\n";
            String footerA = merchantBusiness.footer_a;
            String footerB = merchantBusiness.footer_b;

            // Printer choice by preference string. "mobile" skips printing, and because it returns
            // early it also skips the customer copy prompt. A name containing zonerich uses the
            // network printer at the stored IP. KP_80 or KP80 uses the connected Bluetooth printer
            // after a 200 ms pause. Any other value uses the Sunmi printer.
            if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().equalsIgnoreCase("mobile")) {
                LogUtils.e("PRINT SKIPPED");
                return;
            } else if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains("zonerich")) {
                if (zoneRichPrinter == null) {
                    CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Printer is null");
                } else {
                    zoneRichPrinter.connectPrinter(myApp.getMyPreferences().getPrinterIP());
                    zoneRichPrinter.printCardReaderReceipt(myApp.merchantLogo,
                            title,
                            headerA,
                            headerB,
                            "",
                            amount,
                            null,
                            amount,
                            otherDetail,
                            "Please Retain Receipt\nFor Your Record",
                            transactionTime,
                            footerA,
                            footerB);
                }
            } else if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(Constants.KP_80)
                    || myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(Constants.KP80)) {
                try {
                    if (bluetoothPrinter != null) {
                        if (bluetoothPrinter.getConnectedPrinter() != null) {
                            CommonFunctions.functionThatDelay(200);
                            bluetoothPrinter.printCardReaderReceipt(myApp.merchantLogo,
                                    title,
                                    headerA,
                                    headerB,
                                    "",
                                    amount,
                                    null,
                                    amount,
                                    otherDetail,
                                    "Please Retain Receipt\nFor Your Record",
                                    transactionTime,
                                    footerA,
                                    footerB);
                        } else {
                            ToastUtils.makeToast(getActivity(), "No bluetooth device found.");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                sunmiPrinter.printCardReaderReceipt(myApp.merchantLogo,
                        title,
                        headerA,
                        headerB,
                        "",
                        amount,
                        null,
                        amount,
                        otherDetail,
                        "Please Retain Receipt\nFor Your Record",
                        transactionTime,
                        footerA,
                        footerB);
            }
            // After a merchant copy, asks whether a customer copy is needed. Confirm prints
            // Customer Copy, whose title lacks "merchant", so the prompt appears at most once per
            // print.
            if (title.toLowerCase().contains("merchant")) {
                ConfirmationDialogFragment confirmationDialogFragment =
                        ConfirmationDialogFragment.getInstance("Print",
                                "Is customer copy required?", false);
                confirmationDialogFragment.setCancelable(false);
                confirmationDialogFragment.show(getChildFragmentManager(), "action");
                confirmationDialogFragment.setDialogDismissListener(response -> {
                    if (response instanceof String) {
                        String responseYes = (String) response;
                        if (responseYes.equalsIgnoreCase("confirm") && getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                printTransaction("Customer Copy", transaction);
                            });
                        }
                    }
                });
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same printing flow for a PayPal transaction. The account line shows the payer email and TID
     * shows payment_id. Status reads Completed only when sale_state is completed, otherwise
     * Refund. The time comes from sale_created_at in the ISO pattern.
     */
    private void printTransaction(String title, MerchantPaypalTransaction transaction) {
        String headerA = "", headerB = "";
        if (merchantBusiness != null) {
            headerA = merchantBusiness.header_a;
            headerB = merchantBusiness.header_b;
        }
        String amount = "£" + MyApp.df.format(transaction.transaction_amount);
        String accountLabel = "Account      " + transaction.email;
        String tidLabel = "TID  " + transaction.payment_id;
        String statusLabel =
                "Status            " +
                        (transaction.sale_state.equalsIgnoreCase("completed") ? "Completed" : "Refund");
        String transactionTime =
                CommonFunctions.formatUnknownDateTime(transaction.sale_created_at, "yyyy-MM-dd'T'HH:mm:ss'Z'",
                        "dd/MM/yyyy hh:mm a");
        String otherDetail = accountLabel + "\n" + tidLabel + "\n" + statusLabel + "\n";
        String footerA = merchantBusiness.footer_a;
        String footerB = merchantBusiness.footer_b;
        if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().equalsIgnoreCase("mobile")) {
            LogUtils.e("PRINT SKIPPED");
            return;
        } else if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains("zonerich")) {
            if (zoneRichPrinter == null) {
                CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Printer is null");
            } else {
                zoneRichPrinter.connectPrinter(myApp.getMyPreferences().getPrinterIP());
                zoneRichPrinter.printCardReaderReceipt(myApp.merchantLogo,
                        title,
                        headerA,
                        headerB,
                        "",
                        amount,
                        null,
                        amount,
                        otherDetail,
                        "Please Retain Receipt\nFor Your Record",
                        transactionTime,
                        footerA,
                        footerB);
            }
        } else if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(Constants.KP_80)
                || myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(Constants.KP80)) {
            try {
                if (bluetoothPrinter != null) {
                    if (bluetoothPrinter.getConnectedPrinter() != null) {
                        CommonFunctions.functionThatDelay(200);
                        bluetoothPrinter.printCardReaderReceipt(myApp.merchantLogo,
                                title,
                                headerA,
                                headerB,
                                "",
                                amount,
                                null,
                                amount,
                                otherDetail,
                                "Please Retain Receipt\nFor Your Record",
                                transactionTime,
                                footerA,
                                footerB);
                    } else {
                        ToastUtils.makeToast(getActivity(), "No bluetooth device found.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sunmiPrinter.printCardReaderReceipt(myApp.merchantLogo,
                    title,
                    headerA,
                    headerB,
                    "",
                    amount,
                    null,
                    amount,
                    otherDetail,
                    "Please Retain Receipt\nFor Your Record",
                    transactionTime,
                    footerA,
                    footerB);
        }
        if (title.toLowerCase().contains("merchant")) {
            ConfirmationDialogFragment confirmationDialogFragment =
                    ConfirmationDialogFragment.getInstance("Print",
                            "Is customer copy required?", false);
            confirmationDialogFragment.setCancelable(false);
            confirmationDialogFragment.show(getChildFragmentManager(), "action");
            confirmationDialogFragment.setDialogDismissListener(response -> {
                if (response instanceof String) {
                    String responseYes = (String) response;
                    if (responseYes.equalsIgnoreCase("confirm") && getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            printTransaction("Customer Copy", transaction);
                        });
                    }
                }
            });
        }
    }

    /**
     * Unregisters the login receiver registered in onViewCreated, before the superclass stop runs.
     */
    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginUpdateReceiver);
        super.onStop();
    }

    /**
     * Last picked day, zero-based month and year from each date dialog.
     */
    int fromYear, fromMonth, fromDay, toDay, toMonth, toYear;
    /**
     * Receives Constants.LOGIN_UPDATE broadcasts while registered, from onViewCreated until
     * onStop.
     */
    BroadcastReceiver loginUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only a broadcast carrying refresh=true re-reads the role, takes its permissions
                // as initViews does and reloads the list, which shows or hides Select.
                if (intent.getBooleanExtra("refresh", false)) {
                    merchantRole = myApp.getMyPreferences().getMerchantRole();
                    permission = merchantRole == Constants.ROLE_MERCHANT_ADMIN ? merchantBusiness.admin_permissions
                            : merchantRole == Constants.ROLE_MERCHANT_SUPERVISOR ? merchantBusiness.supervisor_permissions : null;
                    // Same rule as setMerchantTransactionAdapter: refunds need the permission and
                    // are never offered on the refunded screen.
                    merchantTransactionsAdapter.canRefund = permission != null && permission.refund && !refundedTransactions;
                    fetchTransactions();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
