/*
 * Runs one card-present payment from start to finish inside a dialog. onViewCreated reads the
 * reader and amount arguments, registers a local broadcast receiver and checks permissions.
 * initialize then either reuses a reader that is already connected or disconnects it and discovers
 * readers again. A connected reader leads to this chain: a backend payment intent is created, then
 * the Terminal SDK retrieves, collects and confirms it, and a backend capture follows. The card
 * brand and last four digits then go to dialogDismissListener before the dialog closes. Every
 * status update goes through sendMessage as a local broadcast, and broadcastReceiver turns it into
 * text, clipboard content and button visibility. cardReader.s_terminal_id,
 * myApp.lastConnectedReader and cardName/cardNumber are shared across these callbacks.
 */
package com.alrovik.partner1.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.stripe.stripeterminal.Terminal;
import com.stripe.stripeterminal.external.callable.Callback;
import com.stripe.stripeterminal.external.callable.Cancelable;
import com.stripe.stripeterminal.external.callable.DiscoveryListener;
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback;
import com.stripe.stripeterminal.external.callable.ReaderCallback;
import com.stripe.stripeterminal.external.callable.ReaderListener;
import com.stripe.stripeterminal.external.callable.TerminalListener;
import com.stripe.stripeterminal.external.models.BatteryStatus;
import com.stripe.stripeterminal.external.models.CollectConfiguration;
import com.stripe.stripeterminal.external.models.ConnectionConfiguration;
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration;
import com.stripe.stripeterminal.external.models.PaymentIntent;
import com.stripe.stripeterminal.external.models.Reader;
import com.stripe.stripeterminal.external.models.ReaderDisplayMessage;
import com.stripe.stripeterminal.external.models.ReaderEvent;
import com.stripe.stripeterminal.external.models.ReaderInputOptions;
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate;
import com.stripe.stripeterminal.external.models.SimulateReaderUpdate;
import com.stripe.stripeterminal.external.models.SimulatedCard;
import com.stripe.stripeterminal.external.models.SimulatorConfiguration;
import com.stripe.stripeterminal.external.models.TerminalException;
import com.stripe.stripeterminal.log.LogLevel;
import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.adapters.CardReaderAdapter;
import com.alrovik.partner1.common.CustomTerminalEventListener;
import com.alrovik.partner1.common.CustomTokenProvider;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.interfaces.DialogDismissDataListener;
import com.alrovik.partner.models.ApiError;
import com.alrovik.partner.models.MerchantBusinesses;
import com.alrovik.partner.models.MerchantCardReader;
import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner.utils.Constants;
import com.alrovik.partner.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the Terminal-wide listener that initialize installs, and as the ReaderListener passed
 * to USB and Bluetooth connections, so update, battery and disconnect events from the SDK arrive
 * here.
 */
public class StripeBluetoothCardReaderPaymentFragment extends DialogFragment implements ReaderListener, TerminalListener {
    private LinearLayout llReaderView, llLoaderView;
    private ProgressBar pbLoading;
    private TextView tvMessage;
    private MaterialButton btnCancel, btnConfirm, btnReStart;
    private MyApp myApp;
    private CardReaderAdapter cardReaderAdapter;
    private RecyclerView rvReaders;
    /**
     * Amount in major currency units; generatePaymentIntentParams multiplies it by 100 before
     * sending it to the backend.
     */
    private Float amount;
    /**
     * Read from preferences when the fragment object is constructed, not when the view is created;
     * its id feeds the token provider and both backend requests.
     */
    private MerchantBusinesses merchantBusinesses = MyApp.getInstance().getMyPreferences().getMerchantBusinesses();
    /**
     * Rebuilt from the JSON argument; s_terminal_id is overwritten with the connected reader's id
     * so that the create and capture requests name the same terminal.
     */
    private MerchantCardReader cardReader;
    private DialogDismissDataListener dialogDismissListener;
    /**
     * Handle returned by discoverReaders; onDismiss cancels it so a running scan stops when the
     * dialog closes.
     */
    private Cancelable cancelableDiscovery;
    boolean readersFound = false, readerSelectionDisplayed = false;
    /**
     * Initial backing list given to the adapter; discovery results arrive later through
     * updateReaders as a fresh list.
     */
    private ArrayList<Object> cardReaderObjects = new ArrayList<>();
    /**
     * Set true just before initialize disconnects a reader whose connectivity doesn't match, which
     * keeps onUnexpectedReaderDisconnect silent; every initialize call resets it to false first.
     */
    private boolean isTapToPayReaderDisconncetedMannuly = false;
    /**
     * Status value for sendMessage that makes broadcastReceiver hide the spinner and show the
     * Restart button instead of Cancel.
     */
    private static final int RE_DISCOVER = 101;
    private boolean isTapToPay;
    /**
     * When true, every discovery configuration asks for simulated readers, and a simulator
     * configuration with a fixed simulated card is installed first.
     */
    boolean isSimulated = false;
    /**
     * Reader from the last successful connection, assigned on the UI thread just before
     * createPaymentIntent runs.
     */
    Reader stripeReader;
    @Override
    public int getTheme() {
        return R.style.MyDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so setting full width and wrapped height here takes
        // effect; earlier, getDialog() might not have a window yet.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Serializes the reader to JSON with Gson so it fits in the Bundle; onViewCreated parses it
     * back with the same keys, "card_reader", "amount" and Constants.TAPTOPAY.
     */
    public static StripeBluetoothCardReaderPaymentFragment getInstance(MerchantCardReader cardReader, float amount, boolean isTapToPay) {
        StripeBluetoothCardReaderPaymentFragment fragment = new StripeBluetoothCardReaderPaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("card_reader", new Gson().toJson(cardReader));
        bundle.putFloat("amount", amount);
        bundle.putBoolean(Constants.TAPTOPAY, isTapToPay);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setDialogDismissListener(DialogDismissDataListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_stripe_bluetooth_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver must be registered before initialize or discovery call sendMessage, or
        // their first status broadcasts would have no listener; onDismiss unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter(Constants.CARD_READER_MESSAGE));
        // getInstance always sets all three arguments; the later steps read cardReader and amount
        // without further null checks.
        if (getArguments() != null) {
            cardReader = new Gson().fromJson(getArguments().getString("card_reader"), MerchantCardReader.class);
            amount = getArguments().getFloat("amount");
            isTapToPay = getArguments().getBoolean(Constants.TAPTOPAY, false);
        }
        initViews(view);
        setListeners();
        // Either calls initialize at once or waits for the permission result, which then calls
        // initialize.
        askForPermission();
    }

    private void initViews(View view) {
        myApp = MyApp.getInstance();
        pbLoading = view.findViewById(R.id.pbLoading);
        tvMessage = view.findViewById(R.id.tvMessage);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        btnReStart = view.findViewById(R.id.btnReStart);
        llReaderView = view.findViewById(R.id.llReadersView);
        llLoaderView = view.findViewById(R.id.llLoaderView);
        llReaderView.setVisibility(View.GONE);
        rvReaders = view.findViewById(R.id.rvCardReaders);
        rvReaders.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // Only Reader items start a connection; the view switches to the loader before connecting
        // so the list can't be tapped twice while a connection is in progress.
        cardReaderAdapter = new CardReaderAdapter(cardReaderObjects, (position, data) -> {
            if (data instanceof Reader) {
                llLoaderView.setVisibility(View.VISIBLE);
                llReaderView.setVisibility(View.GONE);
                connectReader((Reader) data, cardReader.s_location_id);
            }
        });
        rvReaders.setAdapter(cardReaderAdapter);
        btnCancel.setVisibility(View.GONE);
        // Runs before askForPermission, so on older Android versions the adapter may already be
        // switching on when discovery begins.
        enableBluetooth();
    }

    private void enableBluetooth() {
        try {
            // Before Android 12 the permission is still checked but never requested, and the code
            // falls through to enabling the adapter.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
                // The request goes through the activity with code 2, and this fragment's
                // onRequestPermissionsResult reacts only to code 100, so granting here doesn't
                // resume the flow; the method simply returns without enabling the adapter.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 2);
                    return;
                }
            }
            BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter;
            // From Android 12 onward the adapter comes from BluetoothManager; earlier versions use
            // the static default adapter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                bluetoothAdapter = bluetoothManager.getAdapter();
            } else {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            // enable() is asked for only when the adapter is off, so an adapter that is already on
            // is left alone.
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }

        } catch (Exception e) {
            // Any exception, such as a null adapter on a device without Bluetooth, is only
            // printed, and the payment flow continues regardless.
            e.printStackTrace();
        }
    }

    /**
     * Restarts the app: it takes the component of the package's launch intent and uses
     * makeRestartActivityTask, which clears the existing task. It then starts that activity and
     * ends the process with exit(0), so the new activity comes up in a fresh process.
     */
    public static void triggerRebirth(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(mainIntent);
        Runtime.getRuntime().exit(0);
    }

    private void setListeners() {
        btnReStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be written before triggerRebirth, because exit(0) ends the process right
                // after the restart intent is sent.
                MyApp.getInstance().getMyPreferences().saveReStartFromCardReader(true);
                triggerRebirth(requireContext());
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the status text copies it to the clipboard, so error codes from failures
                // can be pasted elsewhere.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", tvMessage.getText().toString());
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    /**
     * Switches Bluetooth off when it is on, then 1000 ms later switches it back on if it is still
     * off. The Handler uses the caller's Looper, so on a thread without one requireNonNull throws,
     * and the catch below only prints the exception.
     */
    private void turnOnOffDeviceBluetooth() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.disable();
            }
            new Handler(Objects.requireNonNull(Looper.myLooper())).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.enable();
                    }
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initialize() {
        try {
            // Application-wide discovery handle, separate from this fragment's
            // cancelableDiscovery; any scan it still holds is cancelled before a new one can
            // start.
            if (myApp.cancelableDiscovery != null) {
                myApp.cancelableDiscovery.cancel(callback);
            }
            // The Terminal singleton is initialized once per process. Only when this call performs
            // the initialization does the token provider receive this fragment's location and
            // business ids; later fragments reuse the existing instance.
            if (!Terminal.isInitialized()) {
                Terminal.initTerminal(
                        getActivity().getApplicationContext(), LogLevel.VERBOSE,
                        new CustomTokenProvider(cardReader.s_location_id, merchantBusinesses.id),
                        new CustomTerminalEventListener(getActivity())
                );
            } else {
                LogUtils.e("Terminal already initialized");
            }
        } catch (TerminalException e) {
            // A TerminalException from initTerminal is reported to the listener with no payment
            // data and both flags false, and the dialog closes; the return skips listener setup
            // and discovery.
            LogUtils.e("Terminal Error::" + e.getErrorMessage());
            if (dialogDismissListener != null) {
                dialogDismissListener.onDialogDismiss("Location services are required in order to initialize the Terminal", "", "", false, false);
            }
            dismissAllowingStateLoss();
            return;
        }
        // Re-registered on each initialize so that Terminal events reach this fragment instance
        // rather than an earlier one.
        Terminal.getInstance().setTerminalListener(this);
        Reader connectedReader = Terminal.getInstance().getConnectedReader();
        isTapToPayReaderDisconncetedMannuly = false;
        if (connectedReader != null) {
            // An already connected reader is reused only if myApp.lastConnectedReader, compared
            // ignoring case, matches this card reader's connectivity; lastConnectedReader must be
            // non-null here because equalsIgnoreCase is called on it.
            if (myApp.lastConnectedReader.equalsIgnoreCase(cardReader.connectivity)) {
                // Hops to the UI thread, as the connect callbacks do, before storing the reader
                // and starting the payment.
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stripeReader = connectedReader;
                        cardReader.s_terminal_id = connectedReader.getId();
                        createPaymentIntent();
                    }
                });
            } else {
                // Set before disconnecting so the disconnect event doesn't show the Restart
                // prompt.
                isTapToPayReaderDisconncetedMannuly = true;
                Terminal.getInstance().disconnectReader(disConnectCallback);
                myApp.lastConnectedReader = "";
                // Discovery starts right after the disconnect request instead of waiting for
                // disConnectCallback.
                discoverReaders();
            }
        } else {
            discoverReaders();
        }
    }

    /**
     * Completion of the disconnect requested in initialize; on success it clears
     * lastConnectedReader again, failures are only logged.
     */
    final Callback disConnectCallback = new Callback() {
        @Override
        public void onSuccess() {
            LogUtils.e("On success");
            myApp.lastConnectedReader = "";
        }

        @Override
        public void onFailure(@NonNull TerminalException e) {
            LogUtils.e("on failure: " + e.getErrorMessage());
        }
    };
    /**
     * From Android 12 both BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be granted before initialize
     * runs; otherwise the fragment requests both with code 100 and continues in
     * onRequestPermissionsResult. Older versions initialize directly.
     */
    private void askForPermission() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                int hasBluetoothPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_SCAN);
                int hasBluetoothConnectPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT);
                if (hasBluetoothPermission == PackageManager.PERMISSION_GRANTED && hasBluetoothConnectPermission == PackageManager.PERMISSION_GRANTED) {
                    initialize();
                } else {
                    String[] permissionsList = new String[2];
                    permissionsList[0] = Manifest.permission.BLUETOOTH_CONNECT;
                    permissionsList[1] = Manifest.permission.BLUETOOTH_SCAN;
                    requestPermissions(permissionsList, 100);
                }
            } else {
                initialize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    private void discoverReaders() {
        try {
            LogUtils.e("Discovering Readers");
            // The simulator configuration has to be set before discoverReaders so that simulated
            // readers use it.
            if (isSimulated) {
                SimulatorConfiguration simulatorConfiguration = new SimulatorConfiguration(SimulateReaderUpdate.RANDOM, new SimulatedCard("4242424242424242"), 0L);
                Terminal.getInstance().setSimulatorConfiguration(simulatorConfiguration);
            }
            sendMessage("Discovering readers...", 0);

            DiscoveryConfiguration discoveryConfig;
            // Tap to Pay uses the phone itself as a local mobile reader; otherwise the USB
            // preference chooses USB over Bluetooth. Both external types limit discovery to 30
            // seconds, after which cancelDiscoveryCallback sees the timeout.
            if (isTapToPay) {
                discoveryConfig = new DiscoveryConfiguration.LocalMobileDiscoveryConfiguration(isSimulated);
            } else {
                if (MyApp.getInstance().getMyPreferences().getIsUsbEnableStatus()) {
                    discoveryConfig = new DiscoveryConfiguration.UsbDiscoveryConfiguration(30, isSimulated);
                } else {
                    discoveryConfig = new DiscoveryConfiguration.BluetoothDiscoveryConfiguration(30, isSimulated);
                }
            }
            // cancelDiscoveryCallback is the completion callback of the whole scan, so timeouts,
            // cancellations and other scan failures arrive there and not in the listener.
            cancelableDiscovery = Terminal.getInstance().discoverReaders(discoveryConfig,
                    new DiscoveryListener() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onUpdateDiscoveredReaders(@NonNull List<Reader> list) {
                            LogUtils.e("TERMINAL:::Discovery result::" + list.size());
                            if (getActivity() != null) getActivity().runOnUiThread(() -> {
                                // Exactly one reader is connected at once without checking its
                                // serial. With several readers, only one whose serial number
                                // equals the stored one, ignoring case, is picked; for example, a
                                // discovered "ABC1" matches a stored "abc1".
                                if (list.size() == 1) {
                                    llLoaderView.setVisibility(View.VISIBLE);
                                    llReaderView.setVisibility(View.GONE);
                                    connectReader(list.get(0), cardReader.s_location_id);
                                } else {
                                    List<Reader> filterSerialList = new ArrayList<>();
                                    for (int i = 0; i < list.size(); i++) {
                                        LogUtils.e("List:::Serial numner::" + list.get(i).getSerialNumber() + " card reader serial number " + cardReader.serial_number);

                                        // With no stored serial number nothing can match, so a
                                        // multi-reader result always ends up in the manual
                                        // selection list.
                                        if (cardReader.serial_number != null) {
                                            if (list.get(i).getSerialNumber() != null) {
                                                if (Objects.equals(list.get(i).getSerialNumber().toLowerCase(Locale.getDefault()), cardReader.serial_number.toLowerCase(Locale.getDefault()))) {
                                                    filterSerialList.add(list.get(i));
                                                }
                                            }
                                        }
                                    }
                                    // The first serial match wins if several share it; with no
                                    // match, including an empty discovery result, the list view is
                                    // shown with whatever was found, possibly nothing.
                                    if (!filterSerialList.isEmpty()) {
                                        llLoaderView.setVisibility(View.VISIBLE);
                                        llReaderView.setVisibility(View.GONE);
                                        connectReader(filterSerialList.get(0), cardReader.s_location_id);
                                    } else {
                                        llLoaderView.setVisibility(View.GONE);
                                        llReaderView.setVisibility(View.VISIBLE);
                                        // Copied into an Object list because the adapter takes
                                        // ArrayList<Object>.
                                        ArrayList<Object> localObjects = new ArrayList<>(list);
                                        cardReaderAdapter.updateReaders(localObjects);
                                    }
                                }
                            });
                        }
                    }, cancelDiscoveryCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Picks the connect call with the same rule as discovery: Tap to Pay, then USB if the
     * preference says so, otherwise Bluetooth. Tap to Pay passes no ReaderListener, while USB and
     * Bluetooth pass this fragment. Each success records lastConnectedReader and continues to
     * createPaymentIntent on the UI thread; each failure shows the error code and message with
     * status 2.
     */
    private void connectReader(Reader reader, String locationId) {
        sendMessage("Connecting to terminal: " + reader.getSerialNumber(), 0);
        if (isTapToPay) {
            ConnectionConfiguration.LocalMobileConnectionConfiguration connectionConfig =
                    new ConnectionConfiguration.LocalMobileConnectionConfiguration(
                            locationId);
            Terminal.getInstance().connectLocalMobileReader(reader, connectionConfig, new ReaderCallback() {
                @Override
                public void onSuccess(@NonNull Reader connectedReader) {
                    // Recording connectivity here is what lets a later initialize reuse this
                    // reader instead of discovering again.
                    myApp.lastConnectedReader = cardReader.connectivity;
                    if (getActivity() != null) getActivity().runOnUiThread(() -> {
                        stripeReader = connectedReader;
                        cardReader.s_terminal_id = connectedReader.getId();
                        createPaymentIntent();
                    });
                }

                @Override
                public void onFailure(@NonNull TerminalException e) {
                    e.printStackTrace();
                    sendMessage("Terminal Exception\n" +
                            "Code:" + e.getErrorCode().toString() + "\n" + e.getErrorMessage() + "\n", 2);
                }
            });
        } else {
            if (MyApp.getInstance().getMyPreferences().getIsUsbEnableStatus()) {
                ConnectionConfiguration.UsbConnectionConfiguration usbConnectionConfiguration =
                        new ConnectionConfiguration.UsbConnectionConfiguration(locationId);
                Terminal.getInstance().connectUsbReader(reader, usbConnectionConfiguration, this, new ReaderCallback() {
                    @Override
                    public void onSuccess(@NonNull Reader connectedReader) {
                        myApp.lastConnectedReader = cardReader.connectivity;
                        if (getActivity() != null) getActivity().runOnUiThread(() -> {
                            stripeReader = connectedReader;
                            cardReader.s_terminal_id = connectedReader.getId();
                            createPaymentIntent();
                        });
                    }

                    @Override
                    public void onFailure(@NonNull TerminalException e) {
                        e.printStackTrace();
                        sendMessage("Terminal Exception\n" +
                                "Code:" + e.getErrorCode().toString() + "\n" + e.getErrorMessage() + "\n", 2);
                    }
                });

            } else {
                ConnectionConfiguration.BluetoothConnectionConfiguration connectionConfig =
                        new ConnectionConfiguration.BluetoothConnectionConfiguration(
                                locationId);
                Terminal.getInstance().connectBluetoothReader(reader, connectionConfig, this, new ReaderCallback() {
                    @Override
                    public void onSuccess(@NonNull Reader connectedReader) {
                        myApp.lastConnectedReader = cardReader.connectivity;
                        // Only the Bluetooth path also persists connectivity, serial number and
                        // location id in preferences.
                        myApp.getMyPreferences().saveCardReaderConnect(cardReader.connectivity);
                        myApp.getMyPreferences().saveSerialNumber(connectedReader.getSerialNumber());
                        myApp.getMyPreferences().saveLocationId(locationId);
                        if (getActivity() != null) getActivity().runOnUiThread(() -> {
                            stripeReader = connectedReader;
                            cardReader.s_terminal_id = connectedReader.getId();
                            createPaymentIntent();
                        });
                    }

                    @Override
                    public void onFailure(@NonNull TerminalException e) {
                        e.printStackTrace();
                        sendMessage("Terminal Exception\n" +
                                "Code:" + e.getErrorCode().toString() + "\n" + e.getErrorMessage() + "\n", 2);
                    }
                });
            }

        }
    }


    /**
     * Logging-only callback used when cancelling discovery in initialize and in onDismiss.
     */
    final Callback callback = new Callback() {
        @Override
        public void onSuccess() {
            LogUtils.e("On success");
        }

        @Override
        public void onFailure(@NonNull TerminalException e) {
            LogUtils.e("on failure: " + e.getErrorMessage());
        }
    };
    /**
     * Completion of discoverReaders. CANCELED comes from the cancel calls and is only logged. A
     * scan timeout sends RE_DISCOVER so the user sees Restart, and any other failure shows its
     * message with status 2.
     */
    final Callback cancelDiscoveryCallback = new Callback() {
        @Override
        public void onSuccess() {
            LogUtils.e("On success");
        }

        @Override
        public void onFailure(@NonNull TerminalException e) {
            if (e.getErrorCode() == TerminalException.TerminalErrorCode.CANCELED) {
                LogUtils.e("on CANCELED: " + e.getErrorMessage());
            } else if (e.getErrorCode() == TerminalException.TerminalErrorCode.BLUETOOTH_SCAN_TIMED_OUT) {
                sendMessage("Discovering readers taking more time than expected, Please Retry.", RE_DISCOVER);
            } else {
                sendMessage("" + e.getErrorMessage(), 2);
            }
            LogUtils.e("on failure: " + e.getErrorMessage());
        }
    };

    /**
     * Builds the create request. The amount goes in minor units, so 12.5 becomes 1250.0 before
     * MyApp.df formats it, and the currency is always GBP. transaction_type is "connect" only when
     * the business has an s_account_id. The terminal id prefers the connected reader's id and
     * falls back to cardReader.id.
     */
    private HashMap<String, String> generatePaymentIntentParams() {
        HashMap<String, String> params = new HashMap<>();
        // amount is a boxed Float unboxed here, so it must have been read from the arguments.
        params.put("amount", MyApp.df.format(amount * 100.0f));
        params.put("currency", "GBP");
        params.put("transaction_type", merchantBusinesses.s_account_id == null ? "merchant" : "connect");
        params.put("business_id", merchantBusinesses.id);
        if (cardReader.s_terminal_id != null) {
            params.put("s_terminal_id", cardReader.s_terminal_id);
        } else {
            params.put("s_terminal_id", cardReader.id);
        }
        return params;
    }

    /**
     * POSTs the params, reads payment_intent.client_secret from the response and has the Terminal
     * retrieve that intent; collection then starts on the UI thread. A response without
     * payment_intent shows a generic failure, and a missing client_secret raises JSONException,
     * which is shown too.
     */
    private void createPaymentIntent() {
        AndroidNetworking.post(ApiEndPoints.PAYMENT_INTENT)
                .addBodyParameter(generatePaymentIntentParams())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("payment_intent")) {
                                String paymentSecret = response.getJSONObject("payment_intent").getString("client_secret");
                                Terminal.getInstance().retrievePaymentIntent(paymentSecret, new PaymentIntentCallback() {
                                    @Override
                                    public void onSuccess(@NonNull PaymentIntent paymentIntent) {
                                        sendMessage("Please present card", 0);
                                        if (getActivity() != null) getActivity().runOnUiThread(() -> collectPaymentMethod(paymentIntent));
                                    }

                                    @Override
                                    public void onFailure(@NonNull TerminalException e) {
                                        LogUtils.e("Error while retriving intent");
                                        // Declines and cancellations also notify the listener and
                                        // close the dialog; the "Payment Failed" message below is
                                        // sent in every failure case.
                                        if (e.getErrorCode() == TerminalException.TerminalErrorCode.DECLINED_BY_STRIPE_API ||
                                                e.getErrorCode() == TerminalException.TerminalErrorCode.CANCELED) {
                                            paymentDeclinedByStripe(e.getErrorCode());
                                        }
                                        e.printStackTrace();
                                        sendMessage("Payment Failed", 2);
                                    }
                                });
                            } else {
                                sendMessage("Something went wrong", 2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendMessage("Something went wrong " + e.getMessage(), 2);
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        LogUtils.e("MOTO PAYMENT ERROR");
                        LogUtils.e(anError.getErrorBody());
                        // Errors with codes above 400 have their body parsed as ApiError to show
                        // its message; codes of 400 and below get the bare "Payment Failed: ".
                        if (anError.getErrorCode() > 400) {
                            ApiError apiError = anError.getErrorAsObject(ApiError.class);
                            sendMessage("Payment Failed: " + (apiError != null ? apiError.getMessage() : ""), 2);
                        } else {
                            sendMessage("Payment Failed: ", 2);
                        }
                    }
                });
    }

    /**
     * Reports a failed payment with no intent, passing whatever cardName and cardNumber currently
     * hold, which stay empty unless a capture response filled them. The first flag is true for
     * DECLINED_BY_STRIPE_API and the second for CANCELED. Nothing happens if the fragment is no
     * longer attached.
     */
    private void paymentDeclinedByStripe(TerminalException.TerminalErrorCode terminalErrorCode) {
        if (terminalErrorCode != null && getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (dialogDismissListener != null) {
                    dialogDismissListener.onDialogDismiss(
                            null,
                            cardName,
                            cardNumber,
                            terminalErrorCode == TerminalException.TerminalErrorCode.DECLINED_BY_STRIPE_API,
                            terminalErrorCode == TerminalException.TerminalErrorCode.CANCELED
                    );
                }
                dismissAllowingStateLoss();
            });
        }
    }

    /**
     * Uses a default CollectConfiguration; a collected method moves straight on to processPayment,
     * and failures follow the same decline and cancel handling as the other steps.
     */
    private void collectPaymentMethod(PaymentIntent paymentIntent) {
        try {
            LogUtils.e("Collecting Payment method");
            CollectConfiguration collectConfiguration =
                    new CollectConfiguration.Builder()
                            .build();
            Terminal.getInstance().collectPaymentMethod(paymentIntent,
                    new PaymentIntentCallback() {
                        @Override
                        public void onSuccess(@NonNull PaymentIntent paymentIntent) {
                            LogUtils.e("Processing payment intent");
                            sendMessage("Processing payment", 0);
                            processPayment(paymentIntent);
                        }

                        @Override
                        public void onFailure(@NonNull TerminalException exception) {
                            if (exception.getErrorCode() == TerminalException.TerminalErrorCode.DECLINED_BY_STRIPE_API ||
                                    exception.getErrorCode() == TerminalException.TerminalErrorCode.CANCELED) {
                                paymentDeclinedByStripe(exception.getErrorCode());
                            }
                            sendMessage("Error while processing payment", 2);
                            LogUtils.e(new Gson().toJson(exception));
                            LogUtils.e("Error while collecting payment method:" + exception.getErrorCode());
                            // Log the error
                            exception.printStackTrace();
                        }
                    }, collectConfiguration);
        } catch (Exception e) {
            sendMessage("Something went wrong " + e.getMessage(), 2);
            e.printStackTrace();
        }
    }

    /**
     * Confirms the collected intent with the Terminal SDK; only a confirmed intent reaches
     * capturePaymentIntent, and a failure shows the exception message with status 2.
     */
    private void processPayment(PaymentIntent paymentIntent) {
        try {
            LogUtils.e("Process payment intent");
            Terminal.getInstance().confirmPaymentIntent(paymentIntent, new PaymentIntentCallback() {
                @Override
                public void onSuccess(@NonNull PaymentIntent paymentIntent) {
                    capturePaymentIntent(paymentIntent);
                }

                @Override
                public void onFailure(@NonNull TerminalException e) {
                    if (e.getErrorCode() == TerminalException.TerminalErrorCode.DECLINED_BY_STRIPE_API ||
                            e.getErrorCode() == TerminalException.TerminalErrorCode.CANCELED) {
                        paymentDeclinedByStripe(e.getErrorCode());
                    }
                    LogUtils.e(e.getErrorMessage());
                    LogUtils.e("Process payment error");
                    sendMessage(e.getErrorMessage(), 2);
                }
            });
        } catch (Exception e) {
            sendMessage("Something went wrong " + e.getMessage(), 2);
            e.printStackTrace();
        }
    }

    /**
     * Uses the same terminal id fallback as generatePaymentIntentParams, so capture names the same
     * terminal as creation.
     */
    private HashMap<String, String> getCapturePaymentIntentParams(String paymentIntentId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("payment_intent_id", paymentIntentId);
        params.put("business_id", merchantBusinesses.id);
        if (cardReader.s_terminal_id != null) {
            params.put("s_terminal_id", cardReader.s_terminal_id);
        } else {
            params.put("s_terminal_id", cardReader.id);
        }
        return params;
    }

    /**
     * Shared between the capture response and paymentDeclinedByStripe; each capture response
     * resets them to empty before parsing.
     */
    String cardName = "";
    String cardNumber = "";

    /**
     * POSTs the intent id for capture. Any response first shows "Payment successful" and then
     * tries to read the card details. The listener then gets the intent with brand and last four,
     * and the dialog closes, even when the parsing failed.
     */
    private void capturePaymentIntent(final PaymentIntent paymentIntent) {
        try {
            AndroidNetworking.post(ApiEndPoints.CAPTURE_PAYMENT_INTENT)
                    .addBodyParameter(getCapturePaymentIntentParams(paymentIntent.getId()))
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.e("Response", " " + response.toString());
                            sendMessage("Payment successful", 1);
                            try {
                                if (response != null) {
                                    cardName = "";
                                    cardNumber = "";
                                    // getJSONObject throws JSONException if "charges" is absent;
                                    // the catch below reports that with status 2, and the listener
                                    // is still called with empty card details.
                                    JSONObject jsonCharges = response.getJSONObject("charges");
                                    if (jsonCharges != null) {
                                        JSONArray data = jsonCharges.getJSONArray("data");
                                        // Brand and last four digits come from the first charge's
                                        // card_present details. Either stays empty if absent, as
                                        // with no charges.
                                        JSONObject payment_method_details = data.length() == 0 ? null : data.getJSONObject(0).getJSONObject("payment_method_details");
                                        if (payment_method_details != null) {
                                            // For charges.data[0] with
                                            // payment_method_details.card_present holding brand
                                            // "visa" and last4 "1111", cardName becomes "visa" and
                                            // cardNumber "1111"; a missing card_present key throws
                                            // before either is set.
                                            JSONObject card_present = payment_method_details.getJSONObject("card_present");
                                            if (card_present != null) {
                                                if (card_present.has("brand")) {
                                                    cardName = card_present.getString("brand");
                                                }
                                            }
                                            if (card_present != null) {
                                                if (card_present.has("last4")) {
                                                    cardNumber = card_present.getString("last4");
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    sendMessage("Something went wrong ", 2);
                                }
                            } catch (JSONException e) {
                                sendMessage("Something went wrong " + e.getMessage(), 2);
                                e.printStackTrace();
                            }
                            // Runs after both the success and the parse-failure paths, so every
                            // capture response ends in a listener call and dismissal.
                            if (getActivity() != null) getActivity().runOnUiThread(() -> {
                                if (dialogDismissListener != null) {
                                    dialogDismissListener.onDialogDismiss(paymentIntent, cardName, cardNumber, false, false);
                                }
                                dismissAllowingStateLoss();
                            });
                        }

                        @Override
                        public void onError(ANError anError) {
                            anError.printStackTrace();
                            // Same rule as the create request: only codes above 400 are parsed as
                            // ApiError.
                            if (anError.getErrorCode() > 400) {
                                ApiError apiError = anError.getErrorAsObject(ApiError.class);
                                sendMessage("Payment Failed: " + (apiError != null ? apiError.getMessage() : ""), 2);
                            } else {
                                sendMessage("Payment Failed: ", 2);
                            }
                            LogUtils.e("MOTO PAYMENT ERROR");
                            LogUtils.e(anError.getErrorBody());
                        }
                    });
        } catch (Exception e) {
            sendMessage("Something went wrong " + e.getMessage(), 2);
            e.printStackTrace();
        }
    }


    /**
     * All visible status comes through here. A non-empty message replaces the text and is copied
     * to the clipboard. Status 2 hides the spinner and shows Cancel, and RE_DISCOVER shows Restart
     * instead. Any other value, such as 0 for progress or 1 for success, shows the spinner and
     * hides both buttons.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents from sendMessage always carry a status extra, so this check passes for all
            // of them.
            if (intent.getExtras() != null) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        String message = intent.getStringExtra("message");
                        final int status = intent.getIntExtra("status", 0);
                        if (!Validators.isNullOrEmpty(message)) {
                            if (getActivity() != null) {
                                // Already on the UI thread here, so runOnUiThread runs this block
                                // at once.
                                getActivity().runOnUiThread(() -> {
                                    tvMessage.setText(intent.getStringExtra("message"));
                                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("label", message);
                                    clipboard.setPrimaryClip(clip);
                                });
                            }
                        }
                        if (status == 2) {
                            pbLoading.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.VISIBLE);
                            btnReStart.setVisibility(View.GONE);
                        } else if (status == RE_DISCOVER) {
                            pbLoading.setVisibility(View.GONE);
                            btnReStart.setVisibility(View.VISIBLE);
                            btnCancel.setVisibility(View.GONE);
                        } else {
                            btnCancel.setVisibility(View.GONE);
                            pbLoading.setVisibility(View.VISIBLE);
                            btnReStart.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    };

    /**
     * Can be called from SDK and network callback threads, because LocalBroadcastManager delivers
     * to the receiver on the main thread. A null message sends only the status, which leaves the
     * current text in place. getActivity() must still return the activity when this is called.
     */
    private void sendMessage(String message, int status) {
        Intent cardReaderMessage = new Intent(Constants.CARD_READER_MESSAGE);
        cardReaderMessage.putExtra("status", status);
        LogUtils.e("TERMINAL::" + message);
        if (message != null) {
            cardReaderMessage.putExtra("message", message);
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(cardReaderMessage);
    }

    /**
     * Runs on every dismissal, including the one after a successful capture, so
     * onDialogDismissPaymentFailed follows the success report as well. Cancelling discovery here
     * produces the CANCELED failure that cancelDiscoveryCallback only logs.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        LogUtils.e("Dismissed");
        if (cancelableDiscovery != null) {
            cancelableDiscovery.cancel(callback);
        }
        if (dialogDismissListener != null) {
            dialogDismissListener.onDialogDismissPaymentFailed();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onStartInstallingUpdate(@NonNull ReaderSoftwareUpdate readerSoftwareUpdate, @NonNull Cancelable cancelable) {
        sendMessage("Update installing", 0);
    }

    @Override
    public void onReportReaderSoftwareUpdateProgress(float progress) {
        // progress runs from 0 to 1, so 0.42 becomes 42.0 before MyApp.df formats it.
        sendMessage("Updating " + MyApp.df.format(progress * 100.0f) + "%", 0);
    }

    @Override
    public void onFinishInstallingUpdate(@Nullable ReaderSoftwareUpdate readerSoftwareUpdate, @Nullable TerminalException e) {
        sendMessage("Finishing Updating", 0);
    }

    @Override
    public void onReportAvailableUpdate(@NonNull ReaderSoftwareUpdate readerSoftwareUpdate) {
        sendMessage("Update available", 0);
    }

    /**
     * Input prompts are not shown; what the reader asks the user comes through
     * onRequestReaderDisplayMessage instead.
     */
    @Override
    public void onRequestReaderInput(@NonNull ReaderInputOptions readerInputOptions) {
    }

    @Override
    public void onRequestReaderDisplayMessage(@NonNull ReaderDisplayMessage readerDisplayMessage) {
        // Shows the display message's toString form as a progress message with status 0.
        sendMessage("Message\n" + readerDisplayMessage.toString(), 0);
    }

    @Override
    public void onReportReaderEvent(@NonNull ReaderEvent readerEvent) {
    }

    @Override
    public void onReportLowBatteryWarning() {
        sendMessage("Low battery please recharge the reader", 0);
    }

    @Override
    public void onBatteryLevelUpdate(float batteryLevel, @NonNull BatteryStatus batteryStatus, boolean isCharging) {
        // The battery level is only saved to preferences and never shown in this dialog.
        MyApp.getInstance().getMyPreferences().saveBatteryLevel(batteryLevel);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 is the fragment's own request from askForPermission; initialize runs whatever
        // grantResults contains.
        if (requestCode == 100) {
            initialize();
        }
    }

    @Override
    public void onUnexpectedReaderDisconnect(@NonNull Reader reader) {
        // A disconnect that initialize didn't start brings up the Restart prompt through
        // RE_DISCOVER.
        if (!isTapToPayReaderDisconncetedMannuly)
            sendMessage("Unexpected Reader Disconnect " + reader.getSerialNumber() + ", Please Retry.", RE_DISCOVER);
    }
}
