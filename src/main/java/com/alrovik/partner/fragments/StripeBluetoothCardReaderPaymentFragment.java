/*
 * Runs a card-present payment through a Bluetooth card reader inside a dialog. It reads the reader
 * record and amount from its arguments, then initializes the Terminal SDK, scans for readers and
 * lists them, and connects to the one the user taps. It then asks the backend to create a payment
 * intent, has the reader collect and process the card, and asks the backend to capture it. Every
 * step reports through sendMessage as a local broadcast, and the receiver registered in
 * onViewCreated turns that into message text, spinner and Cancel-button state. The intent plus
 * card brand and last four digits go to the dismiss listener, and onDismiss disconnects, cancels
 * discovery and unregisters the receiver.
 */
package com.alrovik.partner.fragments;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.stripe.stripeterminal.TerminalApplicationDelegate;
import com.stripe.stripeterminal.external.callable.BluetoothReaderListener;
import com.stripe.stripeterminal.external.callable.Callback;
import com.stripe.stripeterminal.external.callable.Cancelable;
import com.stripe.stripeterminal.external.callable.DiscoveryListener;
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback;
import com.stripe.stripeterminal.external.callable.ReaderCallback;
import com.stripe.stripeterminal.external.models.BatteryStatus;
import com.stripe.stripeterminal.external.models.CollectConfiguration;
import com.stripe.stripeterminal.external.models.ConnectionConfiguration;
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration;
import com.stripe.stripeterminal.external.models.DiscoveryMethod;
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
import com.alrovik.partner.common.CustomTerminalEventListener;
import com.alrovik.partner.common.CustomTokenProvider;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BluetoothReaderListener so that connectReader can pass this instance to the SDK,
 * which turns reader update, battery and display events into the callbacks at the bottom of the
 * class.
 */
public class StripeBluetoothCardReaderPaymentFragment extends DialogFragment implements BluetoothReaderListener {

    /**
     * Deserialized from the arguments in onViewCreated. Its s_terminal_id is overwritten with the
     * connected reader's id on connect, and that value then takes precedence over id in both
     * request parameter maps.
     */
    MerchantCardReader cardReader;
    /**
     * Read from preferences once, when the fragment object is constructed; its id and s_account_id
     * feed the token provider and both backend requests.
     */
    private MerchantBusinesses merchantBusinesses = MyApp.getInstance().getMyPreferences().getMerchantBusinesses();
    private ProgressBar pbLoading;
    private TextView tvMessage;
    private MaterialButton btnCancel, btnConfirm;
    /**
     * Set only after a successful connection; onDismiss disconnects only when it is non-null.
     */
    Reader stripeReader;
    boolean readersFound = false;
    boolean readerSelectionDisplayed = false;
    /**
     * Handle for the running scan, kept so that onDismiss can cancel discovery when the dialog
     * closes before a reader is chosen.
     */
    private Cancelable cancelableDiscovery;
    /**
     * Amount in major currency units; it is multiplied by 100 only when the payment-intent
     * parameters are built.
     */
    private Float amount;

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog to full width while keeping its height fitted to content; this runs
        // after super.onStart so the dialog window already exists.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The reader record travels as a JSON string in the arguments, so it survives fragment
     * recreation and is parsed back in onViewCreated.
     */
    public static StripeBluetoothCardReaderPaymentFragment getInstance(MerchantCardReader cardReader, float amount) {
        StripeBluetoothCardReaderPaymentFragment dialogFragment = new StripeBluetoothCardReaderPaymentFragment();
        Bundle args = new Bundle();
        args.putString("card_reader", new Gson().toJson(cardReader));
        args.putFloat("amount", amount);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Receives either a failure text from initialize or, after capture, the PaymentIntent with
     * card brand and last4. Set it before the dialog is shown, because initialize can call it
     * synchronously from onViewCreated.
     */
    private DialogDismissDataListener dialogDismissListener;

    public void setDialogDismissListener(DialogDismissDataListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_stripe_bluetooth_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hooks the SDK into the application lifecycle before initialize() calls initTerminal.
        TerminalApplicationDelegate.onCreate(getActivity().getApplication());
        // Registered before initialize runs, because discovery sends its first status broadcast
        // immediately and would otherwise be lost.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter(Constants.CARD_READER_MESSAGE));
        if (getArguments() != null) {
            cardReader = new Gson().fromJson(getArguments().getString("card_reader"), MerchantCardReader.class);
            amount = getArguments().getFloat("amount");
        }

        // Views must exist before initialize starts, since discovery and connection callbacks
        // write to them.
        initViews(view);
        setListeners();
        initialize();
    }

    /**
     * The reader list and the loader/message area replace each other: discovery results show the
     * list, and a tap on a reader switches back to the loader.
     */
    private LinearLayout llReaderView, llLoaderView;
    private RecyclerView rvReaders;
    private CardReaderAdapter cardReaderAdapter;
    private ArrayList<Object> cardReaderObjects = new ArrayList<>();
    /**
     * When true, discovery targets simulated readers and a simulated card configuration is
     * installed first.
     */
    boolean isSimulated = false;

    private void initViews(View view) {
        pbLoading = view.findViewById(R.id.pbLoading);
        tvMessage = view.findViewById(R.id.tvMessage);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        llReaderView = view.findViewById(R.id.llReadersView);
        llLoaderView = view.findViewById(R.id.llLoaderView);
        llReaderView.setVisibility(View.GONE);

        rvReaders = view.findViewById(R.id.rvCardReaders);
        rvReaders.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        // Only Reader items start a connection, so any other object in the list is ignored on tap.
        // The loader is shown again before connecting so that status messages are visible.
        cardReaderAdapter = new CardReaderAdapter(cardReaderObjects, (position, item) -> {
            if (item instanceof Reader) {
                llLoaderView.setVisibility(View.VISIBLE);
                llReaderView.setVisibility(View.GONE);
                connectReader((Reader) item, cardReader.s_location_id);
            }
        });
        rvReaders.setAdapter(cardReaderAdapter);

        // Cancel stays hidden until an error status (2) reaches the receiver.
        btnCancel.setVisibility(View.GONE);

        // Turns Bluetooth on only when the device has an adapter and it is off; devices with no
        // adapter skip this step.
        if (BluetoothAdapter.getDefaultAdapter() != null && !BluetoothAdapter.getDefaultAdapter()
                .isEnabled()) {
            BluetoothAdapter.getDefaultAdapter().enable();
        }
    }

    private void setListeners() {
        // Cleanup is left to onDismiss, which runs for this path as well.
        btnCancel.setOnClickListener(view -> {
            dismissAllowingStateLoss();
        });

        // Tapping the status text copies it to the clipboard, so error details can be pasted
        // elsewhere.
        tvMessage.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager)
                    getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", tvMessage.getText().toString());
            clipboard.setPrimaryClip(clip);
        });
    }

    /**
     * Terminal is a process-wide singleton, so it is initialized only once. The token provider is
     * bound to the location and business of the first dialog that initializes it. On
     * TerminalException the listener gets a text message and the dialog dismisses without
     * discovering; otherwise discoverReaders() runs after the try.
     */
    private void initialize() {
        try {
            if (!Terminal.isInitialized()) {
                Terminal.initTerminal(getActivity(), LogLevel.VERBOSE,
                        new CustomTokenProvider(cardReader.s_location_id, merchantBusinesses.id),
                        new CustomTerminalEventListener(getActivity()));
            } else {
                LogUtils.e("Terminal already initialized");
            }
        } catch (TerminalException e) {
            if (dialogDismissListener != null) {
                dialogDismissListener.onDialogDismiss("Location services are required in order to initialize " +
                        "the Terminal", "", "");
            }
            dismissAllowingStateLoss();
            return;
        }
        discoverReaders();
    }

    private void discoverReaders() {
        LogUtils.e("Discovering Readers");
        // The simulator configuration has to be in place before discoverReaders starts, so it is
        // set first.
        if (isSimulated) {
            SimulatorConfiguration simulatorConfig = new SimulatorConfiguration(SimulateReaderUpdate.RANDOM,
                    new SimulatedCard("4242424242424242"));
            Terminal.getInstance().setSimulatorConfiguration(simulatorConfig);
        }
        sendMessage("Discovering readers...", 0);
        DiscoveryConfiguration config = new DiscoveryConfiguration(
                0,
                DiscoveryMethod.BLUETOOTH_SCAN,
                isSimulated);

        // The listener may fire repeatedly with the full current list, and each call replaces the
        // adapter content. The UI work is posted to the main thread and skipped once the fragment
        // is detached.
        cancelableDiscovery = Terminal.getInstance().discoverReaders(config, new DiscoveryListener() {
            @Override
            public void onUpdateDiscoveredReaders(List<Reader> list) {
                LogUtils.e("TERMINAL:::Discovery result::" + list.size());
                if (getActivity() != null) getActivity().runOnUiThread(() -> {
                    llLoaderView.setVisibility(View.GONE);
                    llReaderView.setVisibility(View.VISIBLE);

                    cardReaderAdapter.updateReaders(new ArrayList<>(list));
                });
            }
        }, callback);
    }

    /**
     * Shared completion callback for discovery, cancel and disconnect. It only logs, so failures
     * on those paths never reach the on-screen status.
     */
    final Callback callback = new Callback() {
        @Override
        public void onSuccess() {
            LogUtils.e("On success");
        }

        @Override
        public void onFailure(TerminalException e) {
            LogUtils.e("on failure: " + e.getErrorMessage());
        }
    };

    /**
     * On success the reader and its id are stored on the UI thread and the payment intent is
     * requested. On failure an error status with the SDK code and message is shown, which reveals
     * Cancel.
     */
    private void connectReader(Reader stripeReader, String locationId) {
        sendMessage("Connecting to terminal: " + stripeReader.getSerialNumber(), 0);

        ConnectionConfiguration.BluetoothConnectionConfiguration config = new ConnectionConfiguration.BluetoothConnectionConfiguration(locationId);

        Terminal.getInstance().connectBluetoothReader(stripeReader, config, this, new ReaderCallback() {
            @Override
            public void onSuccess(Reader r) {
                if (getActivity() != null) getActivity().runOnUiThread(() -> {
                    StripeBluetoothCardReaderPaymentFragment.this.stripeReader = r;
                    // From here on both parameter builders send the connected reader's id instead
                    // of the record's own id.
                    cardReader.s_terminal_id = r.getId();
                    createPaymentIntent();
                });
            }

            @Override
            public void onFailure(TerminalException e) {
                e.printStackTrace();
                sendMessage("Terminal Exception\nCode:" + e.getErrorCode().toString() + "\n" + e.getErrorMessage() + "\n", 2);
            }
        });
    }

    /**
     * Builds the create-intent body. The amount goes out in minor units, so 12.5 becomes 1250
     * before MyApp.df formats it. transaction_type is "connect" when the business has an
     * s_account_id, else "merchant". s_terminal_id falls back to the record id when no reader id
     * has been stored.
     */
    private HashMap<String, String> generatePaymentIntentParams() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("amount", MyApp.df.format(amount * 100));
        params.put("currency", "GBP");
        params.put("transaction_type", merchantBusinesses.s_account_id == null ? "merchant" : "connect");
        params.put("business_id", merchantBusinesses.id);
        if (cardReader.s_terminal_id != null)
            params.put("s_terminal_id", cardReader.s_terminal_id);
        else
            params.put("s_terminal_id", cardReader.id);
        return params;
    }

    /**
     * The server creates the intent, and the SDK then fetches it by client_secret. If the response
     * has no "payment_intent" key or client_secret, or the request fails, "Payment Failed" is
     * broadcast as an error.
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
                                JSONObject paymentIntentJson = response.getJSONObject("payment_intent");
                                String clientSecret = paymentIntentJson.getString("client_secret");
                                // The server-created intent is loaded into the SDK by its client
                                // secret. Only then can the reader collect a card, which is
                                // started on the UI thread.
                                Terminal.getInstance().retrievePaymentIntent(clientSecret, new PaymentIntentCallback() {
                                    @Override
                                    public void onSuccess(PaymentIntent paymentIntent) {
                                        sendMessage("Please present card", 0);
                                        if (getActivity() != null) getActivity().runOnUiThread(() -> {
                                            collectPaymentMethod(paymentIntent);
                                        });
                                    }

                                    @Override
                                    public void onFailure(TerminalException e) {
                                        LogUtils.e("Error while retriving intent");
                                        e.printStackTrace();
                                        sendMessage("Payment Failed", 2);
                                    }
                                });
                            } else {
                                sendMessage("Payment Failed", 2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendMessage("Payment Failed", 2);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        LogUtils.e("MOTO PAYMENT ERROR");
                        LogUtils.e(anError.getErrorBody());
                        sendMessage("Payment Failed", 2);
                    }
                });
    }

    private void collectPaymentMethod(PaymentIntent paymentIntent) {
        try {
            LogUtils.e("Collecting Payment method");
            CollectConfiguration config = new CollectConfiguration(false);
            // Success moves straight on to processing; failure shows an error status. The
            // surrounding catch covers only exceptions thrown synchronously by the call, not
            // failures reported to the callback.
            Terminal.getInstance().collectPaymentMethod(paymentIntent, new PaymentIntentCallback() {
                @Override
                public void onSuccess(PaymentIntent paymentIntent) {
                    LogUtils.e("Processing payment intent");
                    sendMessage("Processing payment", 0);
                    processPayment(paymentIntent);
                }

                @Override
                public void onFailure(TerminalException e) {
                    sendMessage("Error while processing payment", 2);
                    LogUtils.e(new Gson().toJson(e));
                    LogUtils.e("Error while collecting payment method:" + e.getErrorCode());
                    e.printStackTrace();
                }
            }, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processPayment(PaymentIntent paymentIntent) {
        LogUtils.e("Process payment intent");
        // After the reader processes the card, the intent still has to be captured by the backend;
        // an SDK failure message is shown as an error status.
        Terminal.getInstance().processPayment(paymentIntent, new PaymentIntentCallback() {
            @Override
            public void onSuccess(PaymentIntent paymentIntent) {
                capturePaymentIntent(paymentIntent);
            }

            @Override
            public void onFailure(TerminalException e) {
                LogUtils.e(e.getErrorMessage());
                LogUtils.e("Process payment error");
                sendMessage(e.getErrorMessage(), 2);
            }
        });
    }

    /**
     * Capture body: the intent id, business id and the same s_terminal_id fallback as the create
     * request.
     */
    private HashMap<String, String> getCapturePaymentIntentParams(String payment_intent_id) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("payment_intent_id", payment_intent_id);
        params.put("business_id", merchantBusinesses.id);
        if (cardReader.s_terminal_id != null)
            params.put("s_terminal_id", cardReader.s_terminal_id);
        else
            params.put("s_terminal_id", cardReader.id);
        return params;
    }

    private void capturePaymentIntent(final PaymentIntent paymentIntent) {
        try {
            AndroidNetworking.post(ApiEndPoints.CAPTURE_PAYMENT_INTENT)
                    .addBodyParameter(getCapturePaymentIntentParams(paymentIntent.getId()))
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.e("Response", " " + response.toString());
                            // Success is reported before parsing, so a malformed charges block
                            // only leaves the card fields empty and never turns the payment into a
                            // failure.
                            sendMessage("Payment successful", 1);
                            if (response != null) {
                                try {
                                    // Reset for each response so that values left over from an
                                    // earlier capture are not reported again.
                                    cardName = "";
                                    cardNumber = "";
                                    // A missing charges, data, payment_method_details or
                                    // card_present key throws JSONException, which is caught below
                                    // and leaves both card fields as empty strings.
                                    JSONObject charges = response.getJSONObject("charges");
                                    if (charges != null) {
                                        JSONArray arData = charges.getJSONArray("data");
                                        // Only the first charge is read, if any. brand and last4
                                        // come from its card_present details.
                                        JSONObject paymentMethodDetails = arData.length() == 0 ? null : arData.getJSONObject(0).getJSONObject("payment_method_details");
                                        if (paymentMethodDetails != null) {
                                            JSONObject cardPresent = paymentMethodDetails.getJSONObject("card_present");

                                            if (cardPresent != null && cardPresent.has("brand")) {
                                                cardName = cardPresent.getString("brand");
                                            }
                                            if (cardPresent != null && cardPresent.has("last4")) {
                                                cardNumber = cardPresent.getString("last4");
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The reader is disconnected before the dialog closes, and the
                            // listener then gets the intent with whatever brand and last4 were
                            // parsed.
                            Terminal.getInstance().disconnectReader(callback);
                            if (getActivity() != null) getActivity().runOnUiThread(() -> {
                                if (dialogDismissListener != null) {
                                    dialogDismissListener.onDialogDismiss(paymentIntent, cardName, cardNumber);
                                }
                                dismissAllowingStateLoss();
                            });

                        }

                        @Override
                        public void onError(ANError anError) {
                            anError.printStackTrace();
                            // Codes above 400 have their body parsed as ApiError and its message
                            // appended. For example, 402 shows the server message, while 400 or a
                            // failed connection shows only "Payment Failed: ".
                            if (anError.getErrorCode() > 400) {
                                ApiError error = anError.getErrorAsObject(ApiError.class);
                                sendMessage("Payment Failed: " + (error != null ? error.getMessage() : ""), 2);
                            } else {
                                sendMessage("Payment Failed: ", 2);
                            }
                            LogUtils.e("MOTO PAYMENT ERROR");
                            LogUtils.e(anError.getErrorBody());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Status 0 means in progress, 1 success and 2 error. Any status other than 2 shows the spinner
     * and hides Cancel. A non-empty message replaces the text and is also copied to the clipboard.
     * Broadcasts with no extras, or that arrive after the fragment is detached, are ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() == null || getActivity() == null)
                return;

            getActivity().runOnUiThread(() -> {
                String message = intent.getStringExtra("message");
                // A broadcast without a status extra counts as in progress.
                int status = intent.getIntExtra("status", 0);
                // An empty or absent message leaves the current text unchanged, but the spinner
                // and button still follow the status.
                if (!Validators.isNullOrEmpty(message)) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> {
                            tvMessage.setText(intent.getStringExtra("message"));
                            ClipboardManager clipboard = (ClipboardManager)
                                    getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", message);
                            clipboard.setPrimaryClip(clip);
                        });
                }
                // Status 2 marks an error: stop the loader and let the user close the dialog
                if (status == 2) {
                    pbLoading.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.VISIBLE);
                } else {
                    btnCancel.setVisibility(View.GONE);
                    pbLoading.setVisibility(View.VISIBLE);
                }
            });

        }
    };
    /**
     * Filled from the capture response and passed to the dismiss listener; they stay empty when
     * the response lacks card details.
     */
    String cardName = "";
    String cardNumber = "";

    /**
     * The status is always attached, but the message only when non-null. The broadcast is dropped
     * once the fragment is detached, though the message is still logged.
     */
    private void sendMessage(String message, int status) {
        Intent messageBroadcast = new Intent(Constants.CARD_READER_MESSAGE);
        messageBroadcast.putExtra("status", status);
        LogUtils.e("TERMINAL::" + message);
        if (getActivity() == null)
            return;
        if (message != null) {
            messageBroadcast.putExtra("message", message);
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(messageBroadcast);
    }

    /**
     * Disconnects only if a reader was connected, cancels any discovery still running, and
     * unregisters the receiver that onViewCreated registered.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogUtils.e("Dismissed");
        if (stripeReader != null) {
            try {
                Terminal.getInstance().disconnectReader(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cancelableDiscovery != null)
            cancelableDiscovery.cancel(callback);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Battery level updates are not shown.
     */
    @Override
    public void onBatteryLevelUpdate(float v, BatteryStatus batteryStatus, boolean b) {

    }

    @Override
    public void onFinishInstallingUpdate(ReaderSoftwareUpdate readerSoftwareUpdate,
                                         TerminalException e) {
        // Update progress events are shown as in-progress status, so the spinner stays visible.
        sendMessage("Finishing Updating", 0);
    }

    @Override
    public void onReportAvailableUpdate(ReaderSoftwareUpdate readerSoftwareUpdate) {
        sendMessage("Update available", 0);
    }

    @Override
    public void onReportReaderEvent(ReaderEvent readerEvent) {

    }

    @Override
    public void onRequestReaderDisplayMessage(ReaderDisplayMessage readerDisplayMessage) {
        // The reader prompt is shown using the display-message object's string form.
        sendMessage("Message\n" + readerDisplayMessage.toString(), 0);
    }

    @Override
    public void onRequestReaderInput(ReaderInputOptions readerInputOptions) {

    }

    @Override
    public void onReportLowBatteryWarning() {
        sendMessage("Low battery please recharge the reader", 0);
    }

    @Override
    public void onReportReaderSoftwareUpdateProgress(float v) {
        // The progress arrives as a fraction; 0.42 is multiplied to 42 and formatted with MyApp.df
        // before "%".
        sendMessage("Updating " + MyApp.df.format(v * 100) + "%", 0);
    }

    @Override
    public void onStartInstallingUpdate(ReaderSoftwareUpdate readerSoftwareUpdate, Cancelable cancelable) {
        sendMessage("Update installing", 0);
    }

    /**
     * Applies the app's dialog style to this fragment's dialog.
     */
    @Override
    public int getTheme() {
        return R.style.MyDialog;
    }
}
