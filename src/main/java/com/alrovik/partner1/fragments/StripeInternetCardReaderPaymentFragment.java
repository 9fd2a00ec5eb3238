/*
 * Runs a card-present payment inside a dialog. It initializes the Terminal SDK if needed, then
 * reuses an already connected reader or discovers a handoff reader and connects to it. It then
 * creates a payment intent on the backend, has the reader collect and confirm the card, and asks
 * the backend to capture it. Every step reports progress through sendMessage as a local broadcast
 * on CARD_READER_MESSAGE; broadcastReceiver shows the text, copies it to the clipboard, and on
 * status 2 swaps the spinner for the cancel button. The connected reader's id is written into
 * cardReader.s_terminal_id, and both backend parameter builders read it. Outcomes reach
 * dialogDismissListener, and onDismiss always cancels discovery and unregisters the receiver.
 */
package com.alrovik.partner1.fragments;

import static com.stripe.stripeterminal.external.models.TerminalException.TerminalErrorCode.CANCELED;
import static com.stripe.stripeterminal.external.models.TerminalException.TerminalErrorCode.DECLINED_BY_STRIPE_API;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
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
 * Dialog that drives one payment from reader discovery to backend capture. As a ReaderListener, it
 * turns reader software updates, display messages and low battery warnings into status 0 messages,
 * and it stores battery level updates in preferences.
 */
public class StripeInternetCardReaderPaymentFragment extends DialogFragment implements ReaderListener {
    /**
     * Receives the outcome: success with card details, decline/cancel flags, a cancel press, or
     * the dismissal callback. When it is null the dialog still dismisses, but the outcome goes
     * nowhere.
     */
    private DialogDismissDataListener dialogDismissListener;
    private MaterialButton btnConfirm, btnCancel;
    private ProgressBar pbLoading;
    private TextView tvMessage;
    /**
     * Rebuilt from the JSON argument in onViewCreated. Its s_terminal_id is overwritten with the
     * connected reader's id before any backend call.
     */
    private MerchantCardReader cardReader;
    /**
     * Amount in major currency units. generatePaymentIntentParams multiplies it by 100 before
     * sending.
     */
    private Float amount;
    private LinearLayout llLoaderView,llReaderView;
    private RecyclerView rvReaders;
    private CardReaderAdapter cardReaderAdapter;
    /**
     * Read from preferences when the fragment is constructed. Its id goes into every backend call
     * and the token provider, and its s_account_id picks the transaction type.
     */
    private MerchantBusinesses merchantBusinesses = MyApp.getInstance().getMyPreferences().getMerchantBusinesses();
    boolean readersFound = false;
    /**
     * Holds the reader in use, set from either the reuse path or the connect path just before the
     * payment intent is created.
     */
    Reader stripeReader;
    boolean readerSelectionDisplayed = false;
    /**
     * Backing list handed to CardReaderAdapter; discovery results reach the adapter through
     * updateReaders rather than by editing this list directly.
     */
    private ArrayList<Object> cardReaderObjects = new ArrayList<>();
    @Override
    public int getTheme() {
        return R.style.MyDialog;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog window exists by then. The dialog spans the full
        // width and wraps its content height.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Factory the caller must use, since onViewCreated reads both values from arguments. The
     * reader is stored as Gson JSON because a Bundle cannot hold the model directly. For example,
     * getInstance(reader, 12.5f) stores the JSON string under "card_reader" and 12.5 under
     * "amount".
     */
    public static StripeInternetCardReaderPaymentFragment getInstance(MerchantCardReader cardReader, float amount) {
        StripeInternetCardReaderPaymentFragment fragment = new StripeInternetCardReaderPaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("card_reader", new Gson().toJson(cardReader));
        bundle.putFloat("amount", amount);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setDialogDismissListener(DialogDismissDataListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_stripe_bluetooth_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before initialize runs, because initialize and discoverReaders send messages
        // at once. onDismiss unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter(Constants.CARD_READER_MESSAGE));
        // Without arguments, cardReader and amount stay null; initialize reads
        // cardReader.s_location_id, so arguments are required.
        if (getArguments() != null) {
            cardReader = new Gson().fromJson(getArguments().getString("card_reader"), MerchantCardReader.class);
            amount = getArguments().getFloat("amount");
        }
        initViews(view);
        setListeners();
        initialize();
    }

    private void initViews(View view) {
        pbLoading = view.findViewById(R.id.pbLoading);
        tvMessage = view.findViewById(R.id.tvMessage);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        llReaderView = view.findViewById(R.id.llReadersView);
        llLoaderView = view.findViewById(R.id.llLoaderView);
        llReaderView.setVisibility(View.GONE);
        rvReaders = view.findViewById(R.id.rvCardReaders);
        rvReaders.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Tapping a row only acts on Reader items: it swaps the list for the loader and connects
        // to that reader, using the same path as automatic selection.
        cardReaderAdapter = new CardReaderAdapter(cardReaderObjects, (position, data) -> {
            if(data instanceof Reader){
                llLoaderView.setVisibility(View.VISIBLE);
                llReaderView.setVisibility(View.GONE);
                connectReader((Reader)data,cardReader.s_location_id);
            }

        });
        rvReaders.setAdapter(cardReaderAdapter);
        // Cancel stays hidden until a status 2 message makes it visible.
        btnCancel.setVisibility(View.GONE);
        enableBluetooth();
    }

    private void enableBluetooth() {
        try {
            // From Android 12 (S), BLUETOOTH_CONNECT is a runtime permission. If it is denied, the
            // permission is requested with request code 2 and the method returns, so the adapter
            // is not touched on this call.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 2);
                return;
            }
            BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter;
            // On S and above the adapter comes from BluetoothManager; older versions use the
            // static default adapter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mBluetoothAdapter = mBluetoothManager.getAdapter();
            } else {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        // Cancel reports an outcome of 0 with null details and both flags false, then dismisses.
        // Because of that, onDismiss also fires onDialogDismissPaymentFailed right after.
        btnCancel.setOnClickListener(v -> {
            if (dialogDismissListener != null) {
                dialogDismissListener.onDialogDismiss(0, null, null, false, false);
            }
            dismiss();
        });
        // Tapping the status text copies it to the clipboard, the same as each incoming message
        // does.
        tvMessage.setOnClickListener(v -> {
           ClipboardManager clipboard = (ClipboardManager)
                        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                // Creates a new text clip to put on the clipboard
                ClipData clip = ClipData.newPlainText("label",tvMessage.getText().toString() );

                // Set the clipboard's primary clip.
                clipboard.setPrimaryClip(clip);
        });
    }

    /**
     * Power-cycles Bluetooth: it disables the adapter if it is on, then re-enables it one second
     * later on the current thread's looper. If the thread has no looper, requireNonNull throws,
     * and the catch below handles it.
     */
    private void turnOnOffDeviceBluetooth() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter.isEnabled())
                bluetoothAdapter.disable();
            new Handler(Objects.requireNonNull(Looper.myLooper())).postDelayed(() -> {
                if (!bluetoothAdapter.isEnabled())
                    bluetoothAdapter.enable();
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialize() {
        try {
            // Terminal is a process-wide singleton, so initTerminal runs only once. Later dialogs
            // keep the token provider built from the first dialog's location id and business id.
            if (!Terminal.isInitialized()) {
                Terminal.initTerminal(
                        getActivity(),
                        LogLevel.VERBOSE,
                        new CustomTokenProvider(cardReader.s_location_id,merchantBusinesses.id),
                        new CustomTerminalEventListener(getActivity())
                );
            }
            else{
                LogUtils.e("Terminal already initialized");
            }
        } catch (TerminalException e) {
            if(dialogDismissListener!=null)
            dialogDismissListener.onDialogDismiss("Location services are required in order to initialize the Terminal", "","",false,false);
            dismiss();
            return;
        }
        discoverReaders();
    }
    /**
     * When true, discoverReaders first installs a simulator configuration with a test card and
     * random reader updates.
     */
    boolean isSimulated = false;
    /**
     * Kept so onDismiss can cancel a discovery that is still running; it stays null when a
     * connected reader is reused.
     */
    private Cancelable cancelableDiscovery;
    /**
     * Shared completion callback, passed both to discoverReaders and to the cancel call in
     * onDismiss. It only logs.
     */
    final Callback callback = new Callback() {
        @Override
        public void onSuccess() {
            LogUtils.e("On success");
        }

        @Override
        public void onFailure(@NonNull TerminalException e) {
            LogUtils.e("on failure: "+e.getErrorMessage());
        }
    };
    private void discoverReaders() {
        LogUtils.e("Discovering Readers");
        if (isSimulated) {
            final SimulatorConfiguration simulatorConfiguration = new SimulatorConfiguration(SimulateReaderUpdate.RANDOM, new SimulatedCard("4242424242424242"), 0L);
            Terminal.getInstance().setSimulatorConfiguration(simulatorConfiguration);
        }
        // A reader still connected from earlier is reused: discovery is skipped and the flow goes
        // straight to the payment intent. The work is posted to the UI thread like the connect
        // path, and requireActivity throws if the fragment is already detached.
        Reader connectedReader = Terminal.getInstance().getConnectedReader();
        if (connectedReader != null) {
            requireActivity().runOnUiThread(() -> {
                stripeReader = connectedReader;
                cardReader.s_terminal_id = connectedReader.getId();
                createPaymentIntent();
            });
        } else {
            sendMessage("Discovering readers...", 0);
            DiscoveryConfiguration discoveryConfig = new DiscoveryConfiguration.HandoffDiscoveryConfiguration();
            cancelableDiscovery = Terminal.getInstance().discoverReaders(discoveryConfig, new DiscoveryListener() {
                @Override
                public void onUpdateDiscoveredReaders(@NonNull List<Reader> list) {
                    LogUtils.e("TERMINAL:::Discovery result::" + list.size());
                    if (list.size() == 1) {
                        llLoaderView.setVisibility(View.VISIBLE);
                        llReaderView.setVisibility(View.GONE);
                        connectReader(list.get(0), cardReader.s_location_id);
                    } else {
                        List<Reader> filterSerialList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            LogUtils.e("List:::Serial numner::" + list.get(i).getSerialNumber() + " card reader serial number " + cardReader.serial_number);
                            // The comparison ignores case, lowercasing both values with the
                            // default locale. Entries are skipped when either serial is null.
                            if (cardReader.serial_number != null && list.get(i).getSerialNumber() != null && Objects.equals(list.get(i).getSerialNumber().toLowerCase(Locale.getDefault()), cardReader.serial_number.toLowerCase(Locale.getDefault()))) {
                                filterSerialList.add(list.get(i));
                            }
                        }
                        if(!filterSerialList.isEmpty()){
                            llLoaderView.setVisibility(View.VISIBLE);
                            llReaderView.setVisibility(View.GONE);
                            connectReader(filterSerialList.get(0), cardReader.s_location_id);
                        }
                        else {
                            llLoaderView.setVisibility(View.GONE);
                            llReaderView.setVisibility(View.VISIBLE);
                            // Copied into an Object list because the adapter takes mixed items; in
                            // this state the loader is hidden and the list is shown.
                            ArrayList<Object> localObjects = new ArrayList<>(list);
                            cardReaderAdapter.updateReaders(localObjects);
                        }
                    }
                }

            },callback);
        }
    }
    private void connectReader(Reader reader, String locationId) {
        sendMessage("Connecting to terminal: " + reader.getSerialNumber(), 0);

        // Connects as a handoff reader with a default handoff configuration, passing null for the
        // reader listener argument.
        Terminal.getInstance().connectHandoffReader(reader, new ConnectionConfiguration.HandoffConnectionConfiguration(), null, new ReaderCallback() {
            @Override
            public void onSuccess(@NonNull Reader r) {
                // If the activity is gone when the connection succeeds, nothing runs and no
                // payment intent is created. Otherwise the reader and its id are recorded on the
                // UI thread before the backend call reads s_terminal_id.
                if (getActivity() != null) getActivity().runOnUiThread(() -> {
                    stripeReader = r;
                    cardReader.s_terminal_id = r.getId();
                    createPaymentIntent();
                });
            }

            @Override
            public void onFailure(@NonNull TerminalException e) {
                e.printStackTrace();
                // Status 2 shows the error code and text and reveals the cancel button; the dialog
                // stays open.
                sendMessage("Terminal Exception\nCode:" + e.getErrorCode().toString() + "\n" + e.getErrorMessage() + "\n", 2);
            }
        });
    }

    private HashMap<String, String> generatePaymentIntentParams() {
        HashMap<String, String> params = new HashMap<>();
        // Converts to minor units before formatting with MyApp.df; for example, 12.5 becomes
        // 1250.0 before formatting.
        params.put("amount", MyApp.df.format(amount * 100));
        params.put("currency", "GBP");
        // Businesses without s_account_id are charged as "merchant"; otherwise "connect".
        params.put("transaction_type", merchantBusinesses.s_account_id == null ? "merchant" : "connect");
        params.put("business_id", merchantBusinesses.id);
        // Falls back to the backend reader id only if no connected reader id has been recorded.
        // Both connect paths set it before this runs.
        if (cardReader.s_terminal_id != null) {
            params.put("s_terminal_id", cardReader.s_terminal_id);
        } else {
            params.put("s_terminal_id", cardReader.id);
        }
        return params;
    }

    /**
     * Reached only for DECLINED_BY_STRIPE_API or CANCELED. It sets the restart flag, tells the
     * listener which of the two happened, and dismisses the dialog.
     */
    private void paymentDeclinedByStripe(TerminalException.TerminalErrorCode terminalErrorCode) {
        if (terminalErrorCode != null && getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                MyApp.getInstance().getMyPreferences().saveReStartFromCardReader(true);
                if (dialogDismissListener != null)
                    dialogDismissListener.onDialogDismiss(null, "", "", terminalErrorCode == TerminalException.TerminalErrorCode.DECLINED_BY_STRIPE_API, terminalErrorCode == TerminalException.TerminalErrorCode.CANCELED);
                dismiss();
            });
        }
    }

    private void createPaymentIntent() {
        // The backend creates the intent, and only its client_secret comes back to the SDK through
        // retrievePaymentIntent, which yields the PaymentIntent object the reader needs.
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
                                        // The prompt is sent first; collection itself is started
                                        // on the UI thread, and only if the fragment is still
                                        // attached.
                                        sendMessage("Please present card", 0);
                                        if (getActivity() != null) getActivity().runOnUiThread(() -> {
                                            collectPaymentMethod(paymentIntent);
                                        });
                                    }

                                    @Override
                                    public void onFailure(@NonNull TerminalException e) {
                                        // This error split recurs at every SDK step. A decline or
                                        // cancel ends the dialog through paymentDeclinedByStripe;
                                        // any other error shows status 2 and leaves the dialog
                                        // open for a manual cancel.
                                        if (e.getErrorCode() != DECLINED_BY_STRIPE_API && e.getErrorCode() != CANCELED) {
                                            LogUtils.e("Error while retriving intent");
                                            e.printStackTrace();
                                            sendMessage("Payment Failed", 2);
                                        } else {
                                            paymentDeclinedByStripe(e.getErrorCode());
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        LogUtils.e("MOTO PAYMENT ERROR");
                        LogUtils.e(anError.getErrorBody());
                        // Network or HTTP failures while creating the intent show status 2 with no
                        // detail; the error body is only logged.
                        sendMessage("Payment Failed: ", 2);
                    }
                });
    }

    private void collectPaymentMethod(PaymentIntent paymentIntent) {
        LogUtils.e("Collecting Payment method");
        // Waits for the card on the reader with a default CollectConfiguration. On success it
        // reports progress and confirms the returned intent.
        Terminal.getInstance().collectPaymentMethod(paymentIntent, new PaymentIntentCallback() {
            @Override
            public void onSuccess(@NonNull PaymentIntent paymentIntent) {
                LogUtils.e("Processing payment intent");
                sendMessage("Processing payment", 0);
                processPayment(paymentIntent);
            }

            @Override
            public void onFailure(@NonNull TerminalException exception) {
                // A failure other than decline or cancel shows the SDK code and message, so the
                // operator can read or copy them.
                if (exception.getErrorCode() != DECLINED_BY_STRIPE_API && exception.getErrorCode() != CANCELED) {
                    sendMessage("Error while processing payment " + exception.getErrorCode() + " errormessage " + exception.getErrorMessage(), 2);
                    LogUtils.e(new Gson().toJson(exception));
                    LogUtils.e("Error while collecting payment method:" + exception.getErrorCode());
                    exception.printStackTrace();
                } else {
                    paymentDeclinedByStripe(exception.getErrorCode());
                }
            }
        }, new CollectConfiguration.Builder().build());
    }

    private void processPayment(PaymentIntent paymentIntent) {
        LogUtils.e("Process payment intent");
        // Confirming on the reader comes before capture; only a confirmed intent is passed to the
        // backend capture call.
        Terminal.getInstance().confirmPaymentIntent(paymentIntent, new PaymentIntentCallback() {
            @Override
            public void onSuccess(@NonNull PaymentIntent paymentIntent) {
                capturePaymentIntent(paymentIntent);
            }

            @Override
            public void onFailure(@NonNull TerminalException e) {
                if (e.getErrorCode() != DECLINED_BY_STRIPE_API && e.getErrorCode() != CANCELED) {
                    LogUtils.e(e.getErrorMessage());
                    LogUtils.e("Process payment error");
                    sendMessage(e.getErrorMessage(), 2);
                } else {
                    paymentDeclinedByStripe(e.getErrorCode());
                }
            }
        });
    }

    /**
     * Same terminal id fallback as the creation parameters, so the backend sees the same terminal
     * for both calls.
     */
    private HashMap<String, String> getCapturePaymentIntentParams(String payment_intent_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("payment_intent_id", payment_intent_id);
        params.put("business_id", merchantBusinesses.id);
        if (cardReader.s_terminal_id != null) {
            params.put("s_terminal_id", cardReader.s_terminal_id);
        } else {
            params.put("s_terminal_id", cardReader.id);
        }
        return params;
    }

    /**
     * This function is used for capturing payment intent
     */
    private void capturePaymentIntent(PaymentIntent paymentIntent) {
        try {
            // The backend performs the capture; the response is expected to carry the charge
            // details that are read below.
            AndroidNetworking.post(ApiEndPoints.CAPTURE_PAYMENT_INTENT)
                    .addBodyParameter(getCapturePaymentIntentParams(paymentIntent.getId()))
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // "Payment successful" is sent before the response is parsed, so it is
                            // shown even when card details cannot be read.
                            sendMessage("Payment successful", 1);
                            String cardName = "";
                            String cardNumber = "";
                            if (response != null) {
                                try {
                                    // getJSONObject and getJSONArray throw JSONException when a
                                    // key is missing. In that case, the brand and last four stay
                                    // empty strings and the success outcome is still delivered.
                                    JSONObject jsoncharges = response.getJSONObject("charges");
                                    if (jsoncharges != null) {
                                        JSONArray data = jsoncharges.getJSONArray("data");
                                        // An empty data array gives no details, so both card
                                        // fields stay empty.
                                        JSONObject payment_method_details = data.length() == 0 ? null : data.getJSONObject(0).getJSONObject("payment_method_details");
                                        if (payment_method_details != null) {
                                            JSONObject card_present = payment_method_details.getJSONObject("card_present");
                                            if (card_present != null && card_present.has("brand"))
                                                cardName = card_present.getString("brand");
                                            if (card_present != null && card_present.has("last4"))
                                                cardNumber = card_present.getString("last4");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Success outcome: the intent plus card brand and last four, with both
                            // flags false. dismiss then triggers onDismiss.
                            if (dialogDismissListener != null)
                                dialogDismissListener.onDialogDismiss(paymentIntent, cardName, cardNumber, false, false);
                            dismiss();
                        }

                        @Override
                        public void onError(ANError anError) {
                                anError.printStackTrace();
                                // Only codes above 400 have their body parsed as ApiError, whose
                                // message is appended; for example, 422 with message "x" shows
                                // "Payment Failed: x". A code of 400 or below gets the bare text.
                                if(anError.getErrorCode() > 400){
                                    ApiError apiError = anError.getErrorAsObject(ApiError.class);
                                    sendMessage("Payment Failed: "+(apiError != null ? apiError.getMessage() : ""), 2);
                                }
                                else {
                                    sendMessage("Payment Failed: ", 2);
                                }
                                LogUtils.e("MOTO PAYMENT ERROR");
                                LogUtils.e(anError.getErrorBody());
                        }
                    });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every progress update goes through here. Status 2 marks an error; any other value, such as 0
     * for progress or 1 for success, shows the spinner. A null message adds no text, so the
     * receiver then updates only the buttons.
     */
    private void sendMessage(String message, int status) {
        Intent cardReaderMessage = new Intent(Constants.CARD_READER_MESSAGE);
        cardReaderMessage.putExtra("status", status);
        LogUtils.e("TERMINAL::" + message);
        if (message != null) {
            cardReaderMessage.putExtra("message", message);
        }
        // Local broadcast keeps the message inside this process; this fragment's receiver picks it
        // up.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(cardReaderMessage);
    }
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without extras, or arriving after detach, are ignored, so late SDK callbacks
            // cannot touch dead views.
            if(intent.getExtras()==null || getActivity()==null) return;
            getActivity().runOnUiThread(()->{
                final String message = intent.getStringExtra("message");
                int status = intent.getIntExtra("status", 0);
                // A non-empty message replaces the text and is copied to the clipboard as well, so
                // each status also lands on the clipboard.
                if (!Validators.isNullOrEmpty(message) && getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        tvMessage.setText(intent.getStringExtra("message"));
                            ClipboardManager clipboard = (ClipboardManager)
                                    getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                            // Creates a new text clip to put on the clipboard
                            ClipData clip = ClipData.newPlainText("label", message);

                            // Set the clipboard's primary clip.
                            clipboard.setPrimaryClip(clip);
                    });
                }
                // status 2 signals an error: show the cancel button instead of the loader
                if (status == 2) {
                    pbLoading.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.VISIBLE);
                } else {
                    // Any status other than 2 restores the spinner and hides cancel; this includes
                    // the success status 1.
                    btnCancel.setVisibility(View.GONE);
                    pbLoading.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs on every dismissal, including after success, a decline or a cancel press, so
        // onDialogDismissPaymentFailed follows every earlier outcome callback.
        super.onDismiss(dialog);
        LogUtils.e("Dismissed");
        try {
            if (cancelableDiscovery != null) {
                // Stops a discovery that is still running, so its listener cannot connect a reader
                // after the dialog is gone. Exceptions are caught, so the receiver is still
                // unregistered below.
                cancelableDiscovery.cancel(callback);
            }
            if (dialogDismissListener != null)
                dialogDismissListener.onDialogDismissPaymentFailed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onReportAvailableUpdate(@NonNull ReaderSoftwareUpdate readerSoftwareUpdate) {
        // Reader software update events are shown as status 0 progress text.
        sendMessage("Update available", 0);
    }

    @Override
    public void onStartInstallingUpdate(@NonNull ReaderSoftwareUpdate readerSoftwareUpdate, @Nullable Cancelable cancelable) {
        sendMessage("Update installing", 0);
    }

    @Override
    public void onReportReaderSoftwareUpdateProgress(float progress) {
        // Progress is a fraction; for example, 0.42 is sent as 42 formatted with MyApp.df,
        // followed by "%".
        sendMessage("Updating " + MyApp.df.format(progress * 100) + "%", 0);
    }

    @Override
    public void onFinishInstallingUpdate(@org.jetbrains.annotations.Nullable ReaderSoftwareUpdate readerSoftwareUpdate, @org.jetbrains.annotations.Nullable TerminalException e) {
        sendMessage("Finishing Updating", 0);
    }

    @Override
    public void onRequestReaderInput(@NonNull ReaderInputOptions readerInputOptions) {

    }

    @Override
    public void onRequestReaderDisplayMessage(@NonNull ReaderDisplayMessage readerDisplayMessage) {
        // Shows the display message constant's string form under a "Message" heading.
        sendMessage("Message\n" + readerDisplayMessage.toString(), 0);
    }

    @Override
    public void onReportReaderEvent(@NonNull ReaderEvent readerEvent) {

    }

    @Override
    public void onReportLowBatteryWarning() {
        // The warning is shown as progress text only; it does not stop the payment.
        sendMessage("Low battery please recharge the reader", 0);
    }

    @Override
    public void onBatteryLevelUpdate(float batteryLevel, BatteryStatus batteryStatus, boolean isCharging) {
        // Battery level goes to preferences and is not shown in the dialog.
        MyApp.getInstance().getMyPreferences().saveBatteryLevel(batteryLevel);
    }
}
