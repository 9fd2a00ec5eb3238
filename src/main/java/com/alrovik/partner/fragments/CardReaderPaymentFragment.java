/*
 * Takes a sale amount and an optional tip, charges their sum on a merchant card reader, then
 * reports the result and prints receipts. Tapping Pay stores amount, tipAmount and grandTotal in
 * fields, and setUpMposTerminal then chooses a reader. Readers with internet or Stripe/POS
 * bluetooth connectivity go through location checks to a Stripe reader dialog, and any other
 * reader goes to an mPOS transaction screen, which may first fetch an application fee from the
 * server. Results come back through dialog dismiss listeners or onActivityResult and lead to a
 * confirmation dialog. That dialog then leads to one of the print routines, which picks a printer
 * from the saved default-printer preference, offers a merchant copy after the customer copy, and
 * finally navigates back.
 */
package com.alrovik.partner.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.button.MaterialButton;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.exception.StripeException;
import com.stripe.model.PaymentMethod;
import com.stripe.stripeterminal.external.models.PaymentIntent;
import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.bluetoothprinter.BluetoothPrinter;
import com.alrovik.partner.common.printer.SunmiPrinter;
import com.alrovik.partner.common.printer.ZoneRichPrinter;
import com.alrovik.partner.interfaces.DialogDismissDataListener;
import com.alrovik.partner.interfaces.MoneyTextWatcher;
import com.alrovik.partner.models.ApiError;
import com.alrovik.partner.models.MerchantCardReader;
import com.alrovik.partner.models.SiteSetting;
import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner.utils.LogUtils;
import com.alrovik.partner.utils.ToastUtils;
import com.alrovik.partner1.fragments.StripeBluetoothCardReaderPaymentFragment;
import com.alrovik.partner1.fragments.StripeInternetCardReaderPaymentFragment;

import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.provider.ProviderMode;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.ui.shared.MposUi;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import static com.alrovik.partner.common.Validators.isNullOrEmpty;
import static com.alrovik.partner.utils.Constants.CODE_WEBVIEW_INTENT;
import static com.alrovik.partner.utils.Constants.IS_TAP2_PAY;
import static com.alrovik.partner.utils.Constants.KP80;
import static com.alrovik.partner.utils.Constants.KP_80;
import static com.alrovik.partner.utils.Constants.PERMISSION_CODE_LOCATION;
import static com.alrovik.partner.utils.Constants.TOTAL_AMOUNT_FOR_ARGUMENT;

/**
 * Holds the state of one payment attempt across several callbacks, so the numeric and reader
 * fields set in one step are read in later ones without being passed along.
 */
public class CardReaderPaymentFragment extends BaseFragment {
    private LinearLayout llMainLayout;
    private EditText etAmount,etTip;
    private MaterialButton btnPay,btnCancel;
    /**
     * Set only when Pay is tapped and read later by the fee request, the reader dialogs and every
     * receipt, so they keep the values of the most recent tap until the next one.
     */
    private float tipAmount = 0,amount = 0,grandTotal = 0;
    private LinearLayout llTip;
    private int headerAlignment = 0;
    /**
     * Stays null unless a printer IP was saved when initViews ran, which is why every print
     * routine checks it before use.
     */
    private ZoneRichPrinter zoneRichPrinter;
    private SiteSetting headerAlignmentSetting;
    private BluetoothPrinter bluetoothPrinter;
    private SunmiPrinter sunmiPrinter;
    private Stripe stripe;
    /**
     * Keeps the reader chosen for this fragment instance, so after the first choice later Pay taps
     * reuse it without asking again unless exactly one reader is configured.
     */
    private MerchantCardReader selectedCardReader;
    /**
     * Filled in the Stripe branch of setUpMposTerminal; the private key is later placed in the
     * server-side Stripe library's static apiKey when a payment intent is resolved.
     */
    private String stripe_mode,stripe_private_key,stripe_public_key;
    /**
     * Created by initMpos and used to build transaction intents; the fee callback and the 1001
     * result path both read the instance that this field or MposUi holds.
     */
    private MposUi mposUi;
    /**
     * Read from the arguments in manageIntents and passed only to the bluetooth reader dialog.
     */
    private boolean isTapToPay;

    DecimalFormat doubleFormat = new DecimalFormat("###,###,##0.00");

    public static CardReaderPaymentFragment getInstance() {
        return new CardReaderPaymentFragment();
    }

    /**
     * Reads the tap-to-pay flag from the arguments; when there are no arguments or the key is
     * absent, the field stays false.
     */
    @Override
    protected void manageIntents() {
        super.manageIntents();
        if (getArguments() != null) isTapToPay = getArguments().getBoolean(IS_TAP2_PAY, false);
    }

    /**
     * Creates the printer helpers and binds the input views, pre-filling the amount from the
     * arguments. Any exception is printed and swallowed, so a failure here leaves later view
     * fields null.
     */
    @Override
    protected void initViews(@NonNull View v) {
        super.initViews(v);
        try {
            sunmiPrinter = new SunmiPrinter(getActivity());

            // The network printer helper depends on a saved IP; with no IP it is never built, and
            // the zonerich print branches show "Printer is null" instead of printing.
            if(!isNullOrEmpty(myApp.getMyPreferences().getPrinterIP())){
                zoneRichPrinter = new ZoneRichPrinter(getActivity());
            }
            bluetoothPrinter = new BluetoothPrinter(getActivity());
            doubleFormat.setMinimumFractionDigits(2);

            llMainLayout = v.findViewById(R.id.llMainLayout);
            etAmount = v.findViewById(R.id.etAmount);
            // Pre-fills the amount from TOTAL_AMOUNT_FOR_ARGUMENT so a total calculated elsewhere
            // can be charged without retyping it.
            if (getArguments() != null) etAmount.setText(getArguments().getString(TOTAL_AMOUNT_FOR_ARGUMENT));
            etTip = v.findViewById(R.id.etTip);
            btnPay = v.findViewById(R.id.btnPay);
            btnCancel = v.findViewById(R.id.btnCancel);
            llTip = v.findViewById(R.id.llTip);

            // Shows the tip row only when the merchant allows tips; otherwise the amount field
            // becomes the last input and its keyboard action is set to Done.
            if (merchantBusiness.tip) {
                llTip.setVisibility(View.VISIBLE);
            }
            else{
                llTip.setVisibility(View.GONE);
                etAmount.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cardreader_payment, container, false);
    }

    /**
     * Wires the listeners once the view exists; setListeners uses the view fields, so it expects
     * them to be assigned by then.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListeners();
    }

    /**
     * Starts the mPOS UI with the selected reader's merchant key and secret. A stripe_mode of
     * "live" (case ignored) selects ProviderMode.LIVE, and any other value selects MOCK. It needs
     * selectedCardReader to be set before it is called.
     */
    private void initMpos(){
        try {
            if(merchantBusiness != null){
                if(merchantBusiness.stripe_mode.equalsIgnoreCase("live")){
                    mposUi = MposUi.initialize(getActivity(), ProviderMode.LIVE, selectedCardReader.merchant_key,selectedCardReader.merchant_secret);
                }
                else{
                    mposUi = MposUi.initialize(getActivity(), ProviderMode.MOCK, selectedCardReader.merchant_key,selectedCardReader.merchant_secret);
                }
            }
            else{
                // With no merchant business there are no credentials to start with, so only a
                // snackbar is shown and mposUi is left unchanged.
                CommonFunctions.showSnackBar(getActivity(),llMainLayout,"Credentials are missing");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Central dispatcher after a Pay tap. It resolves which reader to use, then takes the Stripe
     * route or the mPOS route based on the reader's connectivity string. When no reader can be
     * resolved, it opens a picker dialog. The picker's callback calls this method again, so the
     * same dispatch runs once a reader is chosen.
     */
    private void setUpMposTerminal(){
        try {
            //get reader
            if (merchantBusiness.card_readers != null && merchantBusiness.card_readers.size() == 1) {
                // A single configured reader always wins and replaces any earlier choice; with
                // zero or several readers, the previous selection (if any) is kept.
                selectedCardReader = merchantBusiness.card_readers.get(0);
            }

            if (selectedCardReader != null) {

                // Only the three connectivity values internet, stripebluetooth and posbluetooth
                // use Stripe; every other value, including an unrecognised one, falls through to
                // the mPOS branch.
                if (selectedCardReader.connectivity.toLowerCase().equalsIgnoreCase("internet") || selectedCardReader.connectivity.toLowerCase().equalsIgnoreCase("stripebluetooth") || selectedCardReader.connectivity.toLowerCase().equalsIgnoreCase("posbluetooth")) {
                    stripe_mode = merchantBusiness.stripe_mode;
                    // Connect keys are used only when all three hold: an account id is present,
                    // connect_service is on, and a connect public key exists. If any of these is
                    // missing, the live or test keys are chosen by stripe_mode instead, and any
                    // mode other than "live" gives the test keys.
                    if (!isNullOrEmpty(merchantBusiness.s_account_id) && merchantBusiness.connect_service && !isNullOrEmpty(merchantBusiness.connect_stripe_public_key)) {
                        stripe_private_key = merchantBusiness.connect_stripe_private_key;
                        stripe_public_key = merchantBusiness.connect_stripe_public_key;
                    }
                    else{
                        if (stripe_mode.equalsIgnoreCase("live")) {
                            stripe_private_key = merchantBusiness.stripe_private_key_live;
                            stripe_public_key = merchantBusiness.stripe_public_key_live;
                        } else {
                            stripe_private_key = merchantBusiness.stripe_private_key_test;
                            stripe_public_key = merchantBusiness.stripe_public_key_test;
                        }
                    }

                    // Both the global PaymentConfiguration and the stripe client are set up with
                    // the same public key. The stripe client is assigned only here, so the two
                    // retrieve methods that use it depend on this branch having run first.
                    PaymentConfiguration.init(
                            getActivity(),
                            stripe_public_key
                    );

                    stripe = new Stripe(
                            getActivity(),
                            stripe_public_key
                    );

                    openStripeReaders(selectedCardReader);
                }
                else{
                    // The reader must be selected before initMpos runs, because initMpos reads the
                    // reader's merchant credentials.
                    initMpos();

                    AccessoryParameters terminalParameters;

                    // A reader with an IP is reached over TCP using its port string parsed as an
                    // int; a non-numeric port throws and the outer catch ends the setup silently.
                    // A reader without an IP is reached over bluetooth.
                    if(!isNullOrEmpty(selectedCardReader.ip)){
                        terminalParameters = new AccessoryParameters.Builder(AccessoryFamily.MIURA_MPI).tcp(selectedCardReader.ip,Integer.parseInt(selectedCardReader.port)).build();
                    }
                    else{
                        terminalParameters = new AccessoryParameters.Builder(AccessoryFamily.MIURA_MPI).bluetooth().build();
                    }

                    mposUi.getConfiguration().setTerminalParameters(terminalParameters);

                    if (merchantBusiness != null) {
                        String statement_descriptor = merchantBusiness.statement_descriptor;

                        if(!isNullOrEmpty(merchantBusiness.s_account_id) && merchantBusiness.connect_service) { statement_descriptor = merchantBusiness.statement_descriptor; }

                        // Connect merchants must have an application fee worked out by the server
                        // before charging. Other merchants start the transaction at once with the
                        // full grandTotal.
                        if(!isNullOrEmpty(merchantBusiness.s_account_id) && merchantBusiness.connect_service){
                            calculateApplicationFee();
                        }
                        else{
                            // grandTotal goes through its string form so the BigDecimal matches
                            // the printed float. For example, 14.5f becomes "14.5" rather than a
                            // long binary expansion. The charge is in GBP and captured
                            // automatically.
                            TransactionParameters transactionParameters = new TransactionParameters.Builder()
                                    .charge(new BigDecimal(grandTotal + ""), Currency.GBP)
                                    .statementDescriptor(statement_descriptor)
                                    .subject(merchantBusiness.statement_description)
                                    .autoCapture(true)
                                    .build();

                            // Request code 1001 ties this screen to the 1001 branch of
                            // onActivityResult, which shows the outcome and prints.
                            Intent intent = mposUi.createTransactionIntent(transactionParameters);
                            startActivityForResult(intent, 1001);
                        }
                    }
                    else {
                        CommonFunctions.showSnackBar(getActivity(),llMainLayout,"Merchant credentials not found");
                    }
                }
            } else {
                // With no reader resolved, the user must pick one; the dialog cannot be cancelled,
                // so it closes only through its own dismiss callback.
                SelectCardReaderDialogFragment selectCardReaderDialogFragment = SelectCardReaderDialogFragment.getInstance();
                selectCardReaderDialogFragment.show(getChildFragmentManager(), "card_readers");
                selectCardReaderDialogFragment.setCancelable(false);
                // A chosen MerchantCardReader is saved as the default and the dispatch reruns with
                // it. Any other dismissal result leaves the payment screen through onBackPressed.
                selectCardReaderDialogFragment.setDialogDismissListener(object -> {
                    if (object instanceof MerchantCardReader) {
                        selectedCardReader = (MerchantCardReader) object;
                        myApp.getMyPreferences().saveDefaultCardReader(selectedCardReader);
                        setUpMposTerminal();
                    } else {
                        getActivity().onBackPressed();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in a missing location id on the reader from the business-level one, then starts the
     * permission and GPS checks with the discovery method that matches the reader's connectivity.
     * Connectivity values outside the three Stripe ones do nothing here.
     */
    private void openStripeReaders(MerchantCardReader selectedCardReader) {
        try {
            if(selectedCardReader.s_location_id == null){
                selectedCardReader.s_location_id = merchantBusiness.s_location_id;
            }
            if(selectedCardReader.connectivity.toLowerCase().equalsIgnoreCase("internet")){
                askForPermission("internet");
            }
            else if (selectedCardReader.connectivity.toLowerCase().equalsIgnoreCase("stripebluetooth") || selectedCardReader.connectivity.toLowerCase().equalsIgnoreCase("posbluetooth")) {
                askForPermission("bluetooth");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs fine-location permission and enabled GPS before any Stripe reader dialog opens.
     * Without permission it only requests it and returns, and onRequestPermissionsResult resumes
     * the flow through openStripeReaders. The value "bluetooth" opens the bluetooth dialog, and
     * any other value opens the internet dialog.
     */
    private void askForPermission(String discoverymethod) {
        try {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_CODE_LOCATION);
            } else {
                // When GPS is off, verifyGpsEnabled shows its own prompt and returns false;
                // nothing here retries, so the user starts again from Pay.
                if(verifyGpsEnabled()){
                    if(discoverymethod.equals("bluetooth")){
                        showStripeBluetoothReaderDialog();
                    }
                    else{
                        showStripInternetReaderDialog();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the non-cancellable bluetooth reader dialog for grandTotal and the tap-to-pay flag.
     * Its dismiss callback sorts the result by type: a terminal PaymentIntent is a completed
     * payment, a String is an error message, and anything else, including null, is treated as a
     * failure.
     */
    private void showStripeBluetoothReaderDialog() {
        try {
            StripeBluetoothCardReaderPaymentFragment stripeBluetoothCardReaderPaymentFragment = StripeBluetoothCardReaderPaymentFragment.getInstance(selectedCardReader,grandTotal,isTapToPay);
            stripeBluetoothCardReaderPaymentFragment.show(getChildFragmentManager(),"card_reader");
            stripeBluetoothCardReaderPaymentFragment.setCancelable(false);
            stripeBluetoothCardReaderPaymentFragment.setDialogDismissListener(new DialogDismissDataListener() {
                @Override
                public void onDialogDismiss(Object object, String cardName, String cardNumber, boolean isDeclined, boolean isCanceled) {
                    // Attaches MoneyTextWatcher instances to both input fields again once the
                    // reader dialog has closed.
                    etAmount.addTextChangedListener(new MoneyTextWatcher(etAmount));
                    etTip.addTextChangedListener(new MoneyTextWatcher(etTip));
                    // Only the client secret is passed on, and the payment intent is fetched again
                    // through the stripe client to read its final status; the card brand and
                    // number reported by the dialog go along for the receipt.
                    if(object instanceof PaymentIntent){
                        retrivePaymentIntentAndPrintWithId(((PaymentIntent) object).getClientSecret(),cardName,cardNumber);
                    }
                    else if(object instanceof String){
                        myApp.startPaymentFailedSound();
                        CommonFunctions.showSnackBar(getActivity(),llMainLayout,(String)object);
                    }
                    else {
                        myApp.startPaymentFailedSound();
                        CommonFunctions.showSnackBar(getActivity(),llMainLayout,"Transaction was declined, aborted, or failed");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the bluetooth dialog, but for internet readers, with no tap-to-pay flag passed.
     * Dismiss results are handled the same way: intent, error string, or generic failure.
     */
    private void showStripInternetReaderDialog(){
        try {
            StripeInternetCardReaderPaymentFragment stripeInternetCardReaderPaymentFragment = StripeInternetCardReaderPaymentFragment.getInstance(selectedCardReader,grandTotal);
            stripeInternetCardReaderPaymentFragment.show(getChildFragmentManager(),"card_reader");
            stripeInternetCardReaderPaymentFragment.setCancelable(false);
            stripeInternetCardReaderPaymentFragment.setDialogDismissListener(new DialogDismissDataListener() {
                @Override
                public void onDialogDismiss(Object object, String cardName, String cardNumber, boolean isDeclined, boolean isCanceled) {
                    etAmount.addTextChangedListener(new MoneyTextWatcher(etAmount));
                    etTip.addTextChangedListener(new MoneyTextWatcher(etTip));
                    if(object instanceof PaymentIntent){
                        retrivePaymentIntentAndPrintWithId(((PaymentIntent) object).getClientSecret(),cardName,cardNumber);
                    }
                    else if(object instanceof String){
                        myApp.startPaymentFailedSound();
                        CommonFunctions.showSnackBar(getActivity(),llMainLayout,(String)object);
                    }
                    else {
                        myApp.startPaymentFailedSound();
                        CommonFunctions.showSnackBar(getActivity(),llMainLayout,"Transaction was declined, aborted, or failed");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a LocationManager exists and its GPS provider is enabled. In every
     * other case, including a null manager or an exception, it shows a non-cancellable prompt
     * whose only button opens the system location settings, and it returns false.
     */
    private boolean verifyGpsEnabled() {
        LocationManager lm = (LocationManager) (getActivity().getSystemService(Context.LOCATION_SERVICE));
        boolean gps_enabled = false;
        if (lm == null) {
            ToastUtils.makeToast(getActivity(),"Location manager null");
        }
        try {
            if(lm != null) {
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    gps_enabled = false;
                }
                else{
                    gps_enabled = true;
                }
            }
        } catch (Exception ex) {
            ToastUtils.makeLongToast(getActivity(),ex.getMessage());
            ex.printStackTrace();
        }
        if(!gps_enabled) {
            // notify user
            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_MaterialComponents_DayNight_DarkActionBar))
                    .setMessage("Please enable location services")
                    .setCancelable(false)
                    .setPositiveButton("Open location settings", (dialog, which) -> {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    })
                    .create()
                    .show();
        }
        return gps_enabled;
    }

    /**
     * Static helper that reports whether the GPS provider is enabled for the given context,
     * without any prompt.
     */
    public static boolean checkGPSStatus(Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Builds the form body for the fee request. The amount is sent in pence: for example, a
     * grandTotal of 14.5 gives 1450 before MyApp.df formats it. transaction_type is "connect" or
     * "merchant" depending on connect_service.
     */
    private HashMap<String, String> generateFeeParams() {

        HashMap<String, String> map = new HashMap<>();

        map.put("amount", MyApp.df.format(grandTotal * 100));
        map.put("currency", "GBP");

        map.put("transaction_type", merchantBusiness.connect_service ? "connect" : "merchant");

        map.put("business_id", merchantBusiness.id);

        return map;
    }

    /**
     * Asks the server for the application fee and then starts the mPOS transaction screen. The
     * server's answer decides how the transaction is built: it can return a ready payment intent
     * id, or a fee to attach to locally built parameters. If a JSON read fails, a generic snackbar
     * is shown.
     */
    private void calculateApplicationFee() {
        try {
            if(getActivity() != null){
                getActivity().runOnUiThread(() -> {
                    progressDialog.show();
                    // Clears the amount field while the request runs; the charge is unaffected,
                    // because grandTotal was already parsed from the field when Pay was tapped.
                    etAmount.setText(null);
                });
            }

            AndroidNetworking.post(ApiEndPoints.APPLICATION_FEE)
                    .addBodyParameter(generateFeeParams())
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            if(getActivity() != null){
                                getActivity().runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                });
                            }

                            try {

                                // The payment_intent_id key takes priority over fee. If the
                                // response has neither key, only the progress dialog is dismissed
                                // and no transaction starts.
                                if(response.has("payment_intent_id")){
                                    String paymentIntentId = response.getString("payment_intent_id");

                                    Intent intent = mposUi.createTransactionIntent(paymentIntentId);

                                    startActivityForResult(intent, 1001);
                                }
                                else if(response.has("fee")) {
                                    // The fee arrives as a string, is parsed as a float, and is
                                    // attached through the double BigDecimal constructor. The
                                    // charge itself still uses grandTotal through its string form.
                                    float fee = Float.parseFloat(response.getString("fee"));
                                    TransactionParameters transactionParameters = new TransactionParameters.Builder()
                                            .charge(new BigDecimal(grandTotal + ""), Currency.GBP)
                                            .statementDescriptor(merchantBusiness.statement_descriptor)
                                            .applicationFee(new BigDecimal(fee))
                                            .subject(merchantBusiness.statement_description)
                                            .autoCapture(true)
                                            .build();

                                    Intent intent = mposUi.createTransactionIntent(transactionParameters);
                                    startActivityForResult(intent, 1001);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                /**
                                 * Handle error
                                 */
                                CommonFunctions.showSnackBar(getActivity(),llMainLayout,"Something went wrong!");
                            }
                        }

                        // Logs the error body, hides progress, and shows a message. HTTP 400
                        // responses are decoded into ApiError for the server's own message, and
                        // any other code gets "Unknown Error". A separate connectivity check may
                        // also trigger the app's no-internet handling.
                        @Override
                        public void onError(ANError anError) {
                            try {
                                anError.printStackTrace();
                                LogUtils.e("MOTO PAYMENT ERROR");
                                LogUtils.e(anError.getErrorBody());

                                if(getActivity() != null){
                                    getActivity().runOnUiThread(() -> {
                                        progressDialog.dismiss();
                                    });
                                }

                                if (anError.getErrorCode() == 400) {

                                    ApiError error = anError.getErrorAsObject(ApiError.class);

                                    CommonFunctions.showSnackBar(getActivity(),llMainLayout,error.getMessage());

                                } else {

                                    CommonFunctions.showSnackBar(getActivity(),llMainLayout,"Unknown Error");
                                }

                                if (!CommonFunctions.isConnected(getActivity())) {
                                    myApp.noInternet(getActivity());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets up amount formatting and the two buttons. The Pay handler is the only place where
     * amount, tipAmount and grandTotal are computed.
     */
    private void setListeners() {
        try {
            etAmount.addTextChangedListener(new MoneyTextWatcher(etAmount));
            etTip.addTextChangedListener(new MoneyTextWatcher(etTip));

            btnPay.setOnClickListener(v -> {
                // An empty amount stops the flow with a field error; an empty tip simply counts as
                // zero.
                if (isNullOrEmpty(etAmount.getText().toString())) {
                    etAmount.setError("Please enter amount");
                } else {
                    if (!isNullOrEmpty(etTip.getText().toString())) {
                        tipAmount = Float.parseFloat(etTip.getText().toString().replace(",",""));
                    }
                    else{
                        tipAmount = 0;
                    }
                    // Thousands separators are stripped before parsing. For example, "1,250.00"
                    // plus tip "2.50" gives amount 1250.0, tipAmount 2.5 and grandTotal 1252.5, as
                    // floats.
                    amount = Float.parseFloat(etAmount.getText().toString().replace(",",""));
                    grandTotal = amount+tipAmount;
                    etAmount.addTextChangedListener(new MoneyTextWatcher(etAmount));
                    etTip.addTextChangedListener(new MoneyTextWatcher(etTip));
                    // Reader selection and routing start only after the totals are stored, because
                    // every later step reads them from the fields.
                    setUpMposTerminal();
                }
            });
            btnCancel.setOnClickListener(v -> {
                if(getActivity() != null){getActivity().onBackPressed();}
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resumes the Stripe flow only when the location request was granted. openStripeReaders works
     * out the discovery method again from the reader's connectivity. A denial or an empty result
     * array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if((requestCode==PERMISSION_CODE_LOCATION) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            openStripeReaders(selectedCardReader);
        }
    }

    /**
     * Handles three independent request codes. Each is checked with its own if, so one result can
     * match at most the branch for its own code. Any exception inside is printed and swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A RESULT_OK for request code 5 reopens the bluetooth reader dialog; other result
            // codes are ignored.
            if (requestCode == 5) {
                if (resultCode == Activity.RESULT_OK) {
                    showStripeBluetoothReaderDialog();
                }
            }
            // result of the mPOS transaction screen
            if(requestCode == 1001) {
                // Only MposUi.RESULT_CODE_APPROVED counts as success; declined, aborted and any
                // other code all take the failure path.
                boolean success = false;

                if(resultCode == MposUi.RESULT_CODE_APPROVED){
                    CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Payment Approved");
                    myApp.startPaymentSuccessSound();
                    success = true;
                }
                else{
                    myApp.startPaymentFailedSound();
                    CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Transaction was declined, aborted, or failed");
                }

                etAmount.addTextChangedListener(new MoneyTextWatcher(etAmount));
                etTip.addTextChangedListener(new MoneyTextWatcher(etTip));

                // The confirmation dialog gets type 1 on success and 2 on failure, with titles to
                // match. Printing waits until the user dismisses it.
                AnimatedConfirmationDialogFragmentNew animatedConfirmationDialogFragment = AnimatedConfirmationDialogFragmentNew.getInstance(success ?  "Transaction Completed" : "Transaction Failed or Declined","",!success ? 2 : 1,"Okay",null);
                animatedConfirmationDialogFragment.show(getChildFragmentManager(),"show_confirm");
                boolean finalSuccess = success;
                animatedConfirmationDialogFragment.setDialogDismissListener(object -> {
                    try {
                        // The receipt is built from the transaction held by the initialized MposUi
                        // instance; a null transaction is only logged. Printing is skipped when
                        // the default printer is exactly "mobile" (case ignored). Exceptions other
                        // than number-format errors from createPrint surface here as a long toast.
                        if(MposUi.getInitializedInstance().getTransaction() != null) {
                            if(!myApp.getMyPreferences().getDefaultPrinter().equalsIgnoreCase("mobile")) {
                                createPrint("Customer Copy", MposUi.getInitializedInstance().getTransaction(), finalSuccess);
                            }
                        }
                        else{
                            LogUtils.e("Transaction null");
                        }
                    } catch (Exception e) {
                        ToastUtils.makeLongToast(getActivity(),e.toString());
                        e.printStackTrace();
                    }
                });
            }
            // The result from the web payment screen must carry a status extra. A missing, empty
            // or "0" status is a failure and returns early; any other value leads to a lookup of
            // the payment intent by its client secret.
            if(requestCode == CODE_WEBVIEW_INTENT){
                if(data != null){

                    etAmount.addTextChangedListener(new MoneyTextWatcher(etAmount));
                    etTip.addTextChangedListener(new MoneyTextWatcher(etTip));
                    String status = data.getStringExtra("status");
                    if(isNullOrEmpty(status) || status.equalsIgnoreCase("0")){
                        myApp.startPaymentFailedSound();
                        CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Transaction was declined, aborted, or failed");
                        return;
                    }

                    if(getActivity() != null){
                        getActivity().runOnUiThread(() -> {
                            progressDialog.show();
                        });
                    }
                    String payment_id = data.getStringExtra("payment_intent_id");
                    String clientSecret = data.getStringExtra("client_secret");
                    // Relies on the stripe client built in the Stripe branch of setUpMposTerminal;
                    // the client secret comes from the result extras.
                    retrivePaymentIntentAndPrint(clientSecret);
                }
                else{
                    myApp.startPaymentFailedSound();
                    CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Transaction was declined, aborted, or failed");

                    etAmount.addTextChangedListener(new MoneyTextWatcher(etAmount));
                    etTip.addTextChangedListener(new MoneyTextWatcher(etTip));
                }
            }
        } catch (Exception ep) {
            ep.printStackTrace();
        }
    }

    /**
     * Resolves a payment intent from its client secret and then looks up its payment method to get
     * the card brand and last four digits for the receipt. Success is decided by whether the
     * intent's status text contains "succeeded". If the payment method lookup fails, the same
     * outcome is still shown, with empty card fields.
     */
    private void retrivePaymentIntentAndPrint(String clientSecret) {
        try {

            if(getActivity() != null){
                getActivity().runOnUiThread(() -> {
                    progressDialog.show();
                });
            }

            stripe.retrievePaymentIntent(clientSecret, new ApiResultCallback<com.stripe.android.model.PaymentIntent>() {

                @Override
                public void onSuccess(@NonNull com.stripe.android.model.PaymentIntent paymentIntent) {
                    // Sets the server-side Stripe library's static key and API base, which apply
                    // across the whole process. The base comes from the stripe.api.base system
                    // property and falls back to the live API base.
                    com.stripe.Stripe.apiKey = stripe_private_key;
                    com.stripe.Stripe.overrideApiBase(System.getProperty("stripe.api.base", com.stripe.Stripe.LIVE_API_BASE));
                    // PaymentMethod.retrieve is a blocking network call in the server-side
                    // library, so it runs on a new thread. UI work inside is sent back with
                    // runOnUiThread.
                    new Thread(() -> {
                        String message = "Payment Approved";
                        boolean paymentSuccess = false;
                        try {
                            PaymentMethod pm = PaymentMethod.retrieve(paymentIntent.getPaymentMethodId());
                            paymentSuccess = paymentIntent.getStatus().toString().contains("succeeded");
                            CommonFunctions.showSnackBar(getActivity(), llMainLayout, paymentSuccess ? "Payment Approved" : "Payment Declined");

                            if(paymentSuccess){
                                myApp.startPaymentSuccessSound();
                            }
                            else{
                                myApp.startPaymentFailedSound();
                            }

                            if(getActivity() != null){
                                getActivity().runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                });
                            }

                            if(getActivity() != null){
                                boolean finalPaymentSuccess = paymentSuccess;
                                getActivity().runOnUiThread(() -> {
                                    AnimatedConfirmationDialogFragmentNew animatedConfirmationDialogFragment = AnimatedConfirmationDialogFragmentNew.getInstance(finalPaymentSuccess ? "Payment Approved" : "Payment Declined","",finalPaymentSuccess ? 1 : 2,"Okay",null);
                                    animatedConfirmationDialogFragment.show(getChildFragmentManager(),"show_confirm");
                                    animatedConfirmationDialogFragment.setDialogDismissListener(object -> {
                                        // The card brand and last4 are read from the payment
                                        // method only when it has card details; otherwise empty
                                        // strings go to the receipt.
                                        managePaymentResponse("Customer Copy" + "",paymentIntent,pm.getCard() != null ? pm.getCard().getBrand() : "",pm.getCard() != null ? pm.getCard().getLast4() : "",finalPaymentSuccess);
                                    });
                                });
                            }

                        } catch (StripeException e) {
                            e.printStackTrace();
                            // Even when the payment method lookup fails, the status from the
                            // intent already fetched still decides approval, so a succeeded
                            // payment is reported as approved.
                            paymentSuccess = paymentIntent.getStatus().toString().contains("succeeded");
                            CommonFunctions.showSnackBar(getActivity(), llMainLayout, paymentSuccess ? message : "Payment Declined");
                            if(paymentSuccess){
                                myApp.startPaymentSuccessSound();
                            }
                            else{
                                myApp.startPaymentFailedSound();
                            }
                            if(getActivity() != null){
                                getActivity().runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                });
                            }
                            boolean finalPaymentSuccess = paymentSuccess;
                            if(getActivity() != null){
                                getActivity().runOnUiThread(() -> {
                                    AnimatedConfirmationDialogFragmentNew animatedConfirmationDialogFragment = AnimatedConfirmationDialogFragmentNew.getInstance(finalPaymentSuccess ? "Payment Approved" : "Payment Declined","",finalPaymentSuccess ? 1 : 2,"Okay",null);
                                    animatedConfirmationDialogFragment.show(getChildFragmentManager(),"show_confirm");
                                    animatedConfirmationDialogFragment.setDialogDismissListener(object -> {
                                        managePaymentResponse("Customer Copy" + "",paymentIntent,"","",finalPaymentSuccess);
                                    });
                                });
                            }
                        }
                    }).start();
                }

                // A failed intent lookup only hides progress and shows the exception message; no
                // confirmation dialog or receipt follows.
                @Override
                public void onError(@NonNull Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    CommonFunctions.showSnackBar(getActivity(), llMainLayout, e.getMessage());
                }
            });
        }
        catch (Exception ep) {
            ep.printStackTrace();
        }
    }

    /**
     * Same outcome handling as retrivePaymentIntentAndPrint, but the card name and number come
     * from the reader dialog, so no payment method lookup is needed. Null card values are printed
     * as empty strings.
     */
    private void retrivePaymentIntentAndPrintWithId(String clientSecret, String cardName, String cardNumber) {
        try {

            if(getActivity() != null){
                getActivity().runOnUiThread(() -> {
                    progressDialog.show();
                });
            }

            stripe.retrievePaymentIntent(clientSecret, new ApiResultCallback<com.stripe.android.model.PaymentIntent>() {

                @Override
                public void onSuccess(@NonNull com.stripe.android.model.PaymentIntent paymentIntent) {
                    com.stripe.Stripe.apiKey = stripe_private_key;
                    com.stripe.Stripe.overrideApiBase(System.getProperty("stripe.api.base", com.stripe.Stripe.LIVE_API_BASE));
                    new Thread(() -> {
                        String message = "Payment Approved";
                        boolean paymentSuccess = false;
                        try {
                            // Approval here is again a substring test on the intent's status text;
                            // for example, a status printed as "succeeded" passes, and
                            // "requires_payment_method" does not.
                            paymentSuccess = paymentIntent.getStatus().toString().contains("succeeded");
                            CommonFunctions.showSnackBar(getActivity(), llMainLayout, paymentSuccess ? "Payment Approved" : "Payment Declined");
                            if(paymentSuccess){
                                myApp.startPaymentSuccessSound();
                            }
                            else{
                                myApp.startPaymentFailedSound();
                            }
                            if(getActivity() != null){
                                getActivity().runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                });
                            }

                            if(getActivity() != null){
                                boolean finalPaymentSuccess = paymentSuccess;
                                getActivity().runOnUiThread(() -> {
                                    AnimatedConfirmationDialogFragmentNew animatedConfirmationDialogFragment = AnimatedConfirmationDialogFragmentNew.getInstance(finalPaymentSuccess ? "Payment Approved" : "Payment Declined","",finalPaymentSuccess ? 1 : 2,"Okay",null);
                                    animatedConfirmationDialogFragment.show(getChildFragmentManager(),"show_confirm");
                                    animatedConfirmationDialogFragment.setDialogDismissListener(object -> {
                                        managePaymentResponse("Customer Copy" + "",paymentIntent,cardName != null ? cardName : "",cardNumber != null ? cardNumber : "",finalPaymentSuccess);
                                    });
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            paymentSuccess = paymentIntent.getStatus().toString().contains("succeeded");
                            CommonFunctions.showSnackBar(getActivity(), llMainLayout, paymentSuccess ? message : "Payment Declined");
                            if(paymentSuccess){
                                myApp.startPaymentSuccessSound();
                            }
                            else{
                                myApp.startPaymentFailedSound();
                            }
                            if(getActivity() != null){
                                getActivity().runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                });
                            }

                            boolean finalPaymentSuccess = paymentSuccess;
                            if(getActivity() != null){
                                getActivity().runOnUiThread(() -> {
                                    AnimatedConfirmationDialogFragmentNew animatedConfirmationDialogFragment = AnimatedConfirmationDialogFragmentNew.getInstance(finalPaymentSuccess ? "Payment Approved" : "Payment Declined","",finalPaymentSuccess ? 1 : 2,"Okay",null);
                                    animatedConfirmationDialogFragment.show(getChildFragmentManager(),"show_confirm");
                                    animatedConfirmationDialogFragment.setDialogDismissListener(object -> {
                                        managePaymentResponse("Customer Copy" + "",paymentIntent,"","",finalPaymentSuccess);
                                    });
                                });
                            }
                        }
                    }).start();
                }

                @Override
                public void onError(@NonNull Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    CommonFunctions.showSnackBar(getActivity(), llMainLayout, e.getMessage());
                }
            });
        }
        catch (Exception ep) {
            ep.printStackTrace();
        }
    }

    /**
     * Prints a receipt for a Stripe payment and walks through the customer-copy then merchant-copy
     * sequence. It calls itself once with "Merchant Copy" when the user asks for one. Each path
     * ends by leaving the screen with onBackPressed.
     */
    private void managePaymentResponse(String customerCopy, com.stripe.android.model.PaymentIntent paymentIntent, String cardName, String accountNumber, boolean paymentSuccess){
        try {
            if(getActivity() != null){
                getActivity().runOnUiThread(() -> {
                    progressDialog.dismiss();
                });
            }

            // A default printer containing "mobile" skips printing and leaves at once.
            if(myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains("mobile")){
                getActivity().onBackPressed();
                return;
            }

            LogUtils.e("Printing");
            String HeaderA = "";
            String HeaderB = "";
            // Headers and footers stay empty strings when there is no merchant business; otherwise
            // they are copied from it as they are.
            if (merchantBusiness != null) {
                HeaderA = merchantBusiness.header_a;
                HeaderB = merchantBusiness.header_b;
            }
            // Amounts are printed with a pound sign from the stored fields. For example, amount
            // 12.5 and tip 1.5 print as 12.50, Tip 1.50 and 14.00 if MyApp.df keeps two decimals.
            // The tip line is passed only when tipAmount is above zero, and null is passed
            // otherwise.
            String payAmount = "\u00a3" + MyApp.df.format(amount);
            String payTip = "Tip \u00a3" + MyApp.df.format(tipAmount);
            String total = "\u00a3" + MyApp.df.format(grandTotal);
            String card = "Card                    " + cardName;
            String account = "Account      " + accountNumber;
            String tid = "TID  " + paymentIntent.getId();
            // The entry mode on Stripe receipts is always printed as Contactless; the spaces pad
            // each label so the values line up on the receipt.
            String entryMode = "Entry Mode         " + "Contactless";
            String status = "Status            " + (paymentSuccess ? "Approved" : "Declined");
            SimpleDateFormat date = new SimpleDateFormat("hh:mm:ss a");
            String dateTime = date.format(new Date());

            // The printed timestamp includes the date and comes from getCurrentTimeFormatted.
            dateTime = CommonFunctions.getCurrentTimeFormatted("dd-MM-yyyy hh:mm:ss a");

            String cardData = card + "\n" + account + "\n" + tid + "\n" + entryMode + "\n" + status + "\n";

            String FooterA = "";
            String FooterB = "";
            if (merchantBusiness != null) {
                FooterA = merchantBusiness.footer_a;
                FooterB = merchantBusiness.footer_b;
            }

            // The printer is chosen by substring matches on the preference, in this order:
            // zonerich first, then either KP constant for bluetooth, and any other value falls
            // through to sunmiPrinter.
            if(myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains("zonerich")){
                if(zoneRichPrinter == null){
                    CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Printer is null");
                }
                else{
                    // The network printer is connected to the saved IP right before each print.
                    zoneRichPrinter.connectPrinter(myApp.getMyPreferences().getPrinterIP());
                    zoneRichPrinter.printCardReaderReceipt(myApp.merchantLogo, customerCopy+"", HeaderA, HeaderB, "", payAmount, tipAmount>0 ? payTip : null, total, cardData, "Please Retain Receipt\nFor Your Record"  , dateTime, FooterA, FooterB);
                }
            }
            else{
                if(myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(KP_80) || myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(KP80)){
                    try {
                        if (bluetoothPrinter != null){
                            if (bluetoothPrinter.getConnectedPrinter() != null){
                                // A bluetooth print happens only when a printer is already
                                // connected, after a 200 ms delay; without a connection a toast is
                                // shown and nothing prints.
                                CommonFunctions.functionThatDelay(200);
                                bluetoothPrinter.printCardReaderReceipt(myApp.merchantLogo, customerCopy+"", HeaderA, HeaderB, "", payAmount, tipAmount>0 ? payTip : null, total, cardData, "Please Retain Receipt\nFor Your Record", dateTime, FooterA, FooterB);
                            }
                            else{
                                ToastUtils.makeToast(getActivity(),"No bluetooth device found.");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    sunmiPrinter.printCardReaderReceipt(myApp.merchantLogo, customerCopy+"", HeaderA, HeaderB, "", payAmount, tipAmount>0 ? payTip : null, total, cardData, "Please Retain Receipt\nFor Your Record", dateTime, FooterA, FooterB);
                }
            }

            // Only a copy label containing "customer" triggers the merchant-copy prompt. OK
            // reprints with "Merchant Copy", whose own call then skips this prompt and goes back;
            // SKIP leaves immediately.
            if(customerCopy.toLowerCase().contains("customer")){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialog);
                builder.setTitle("Is Merchant Copy Required ?");

                builder.setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    managePaymentResponse("Merchant Copy" + "",paymentIntent,cardName,accountNumber,paymentSuccess);
                });

                builder.setNegativeButton("SKIP", (dialog, which) -> {
                    dialog.dismiss();
                    getActivity().onBackPressed();
                });

                builder.setCancelable(false);
                builder.show();
            }
            else{
                getActivity().onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload for the terminal SDK's PaymentIntent type, with the same receipt layout, printer
     * choice and merchant-copy sequence as the other overload.
     */
    private void managePaymentResponse(String customerCopy, PaymentIntent paymentIntent, String cardName, String accountNumber, boolean paymentSuccess){
        try {
            if(getActivity() != null){
                getActivity().runOnUiThread(() -> {
                    progressDialog.dismiss();
                });
            }

            // As in the other overload, a mobile default printer means no receipt and an immediate
            // return.
            if(myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains("mobile")){
                getActivity().onBackPressed();
                return;
            }

            LogUtils.e("Printing");
            String HeaderA = "";
            String HeaderB = "";
            if (merchantBusiness != null) {
                HeaderA = merchantBusiness.header_a;
                HeaderB = merchantBusiness.header_b;
            }
            String payAmount = "\u00a3" + MyApp.df.format(amount);
            String payTip = "Tip \u00a3" + MyApp.df.format(tipAmount);
            String total = "\u00a3" + MyApp.df.format(grandTotal);
            String card = "Card                    " + cardName;
            String account = "Account      " + accountNumber;
            String tid = "TID  " + paymentIntent.getId();
            String entryMode = "Entry Mode         " + "Contactless";
            String status = "Status            " + (paymentSuccess ? "Approved" : "Declined");
            SimpleDateFormat date = new SimpleDateFormat("hh:mm:ss a");
            String dateTime = date.format(new Date());

            dateTime = CommonFunctions.getCurrentTimeFormatted("dd-MM-yyyy hh:mm:ss a");

            String cardData = card + "\n" + account + "\n" + tid + "\n" + entryMode + "\n" + status + "\n";

            String FooterA = "";
            String FooterB = "";
            if (merchantBusiness != null) {
                FooterA = merchantBusiness.footer_a;
                FooterB = merchantBusiness.footer_b;
            }

            // Printer routing matches the other overload: zonerich, then the KP constants over
            // bluetooth, and sunmiPrinter in every other case.
            if(myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains("zonerich")){
                if(zoneRichPrinter == null){
                    CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Printer is null");
                }
                else{
                    zoneRichPrinter.connectPrinter(myApp.getMyPreferences().getPrinterIP());
                    zoneRichPrinter.printCardReaderReceipt(myApp.merchantLogo, customerCopy+"", HeaderA, HeaderB, "", payAmount, tipAmount>0 ? payTip : null, total, cardData, "Please Retain Receipt\nFor Your Record"  , dateTime, FooterA, FooterB);
                }
            }
            else{
                if(myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(KP_80) || myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(KP80)){
                    try {
                        if (bluetoothPrinter != null){
                            if (bluetoothPrinter.getConnectedPrinter() != null){
                                CommonFunctions.functionThatDelay(200);
                                bluetoothPrinter.printCardReaderReceipt(myApp.merchantLogo, customerCopy+"", HeaderA, HeaderB, "", payAmount, tipAmount>0 ? payTip : null, total, cardData, "Please Retain Receipt\nFor Your Record", dateTime, FooterA, FooterB);
                            }
                            else{
                                ToastUtils.makeToast(getActivity(),"No bluetooth device found.");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    sunmiPrinter.printCardReaderReceipt(myApp.merchantLogo, customerCopy+"", HeaderA, HeaderB, "", payAmount, tipAmount>0 ? payTip : null, total, cardData, "Please Retain Receipt\nFor Your Record", dateTime, FooterA, FooterB);
                }
            }

            if(customerCopy.toLowerCase().contains("customer")){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialog);
                builder.setTitle("Is Merchant Copy Required ?");

                builder.setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    managePaymentResponse("Merchant Copy" + "",paymentIntent,cardName,accountNumber,paymentSuccess);
                });

                builder.setNegativeButton("SKIP", (dialog, which) -> {
                    dialog.dismiss();
                    getActivity().onBackPressed();
                });

                builder.setCancelable(false);
                builder.show();
            }
            else{
                getActivity().onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a receipt for an mPOS transaction, taking the scheme, masked account number and
     * identifier from the transaction. The total printed is the transaction's own amount rather
     * than grandTotal. Only NumberFormatException is caught here, so other exceptions reach the
     * caller.
     */
    private void createPrint(String copyType,Transaction transaction, boolean success) {
        try {
            // Unlike the 1001 branch, which needs an exact "mobile" match, this check matches any
            // preference containing "mobile".
            if(myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains("mobile")){
                getActivity().onBackPressed();
                return;
            }
            String customerCopy = copyType;
            String entryMode;

            // A verification method named PIN is printed as EMV, and any other verification name
            // is printed as Contactless.
            entryMode = "" + transaction.getPaymentDetails().getCustomerVerification().name();
            entryMode = entryMode.equals("PIN") ? "EMV" : "Contactless";

            String HeaderA = "";
            String HeaderB = "";
            if (merchantBusiness != null) {
                HeaderA = merchantBusiness.header_a;
                HeaderB = merchantBusiness.header_b;
            }
            String payAmount = "\u00a3" + MyApp.df.format(amount);
            String payTip = "Tip \u00a3" + MyApp.df.format(tipAmount);
            // The transaction amount is turned into text, parsed as a float, and then formatted. A
            // value that does not parse throws the NumberFormatException caught below.
            String total = "\u00a3" + MyApp.df.format(Float.parseFloat(transaction.getAmount()+""));
            String card = "Card                    " + transaction.getPaymentDetails().getScheme().name();
            String account = "Account      " + transaction.getPaymentDetails().getMaskedAccountNumber();
            String tid = "TID  " + transaction.getIdentifier();
            entryMode = "Entry Mode         " + entryMode;
            String status = "Status            " + (success ? "Approved" : "Declined");
            SimpleDateFormat date = new SimpleDateFormat("hh:mm:ss a");
            String dateTime = date.format(new Date());

            dateTime = CommonFunctions.getCurrentTimeFormatted("dd-MM-yyyy hh:mm:ss a");

            String cardData = card + "\n" + account + "\n" + tid + "\n" + entryMode + "\n" + status + "\n";

            String FooterA = "";
            String FooterB = "";
            if (merchantBusiness != null) {
                FooterA = merchantBusiness.footer_a;
                FooterB = merchantBusiness.footer_b;
            }

            // Printer selection uses the same substring order as the Stripe receipt routines.
            if(myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains("zonerich")){
                if(zoneRichPrinter == null){
                    CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Printer is null");
                }
                else{
                    zoneRichPrinter.connectPrinter(myApp.getMyPreferences().getPrinterIP());
                    zoneRichPrinter.printCardReaderReceipt(myApp.merchantLogo, customerCopy+"", HeaderA, HeaderB, "", payAmount, tipAmount>0 ? payTip : null, total, cardData, "Please Retain Receipt\nFor Your Record"  , dateTime, FooterA, FooterB);
                }
            }
            else{
                if(myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(KP_80) || myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(KP80)){
                    try {
                        if (bluetoothPrinter != null){
                            if (bluetoothPrinter.getConnectedPrinter() != null){
                                CommonFunctions.functionThatDelay(200);
                                bluetoothPrinter.printCardReaderReceipt(myApp.merchantLogo, customerCopy+"", HeaderA, HeaderB, "", payAmount, tipAmount>0 ? payTip : null, total, cardData, "Please Retain Receipt\nFor Your Record", dateTime, FooterA, FooterB);
                            }
                            else{
                                ToastUtils.makeToast(getActivity(),"No bluetooth device found.");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    sunmiPrinter.printCardReaderReceipt(myApp.merchantLogo, customerCopy+"", HeaderA, HeaderB, "", payAmount, tipAmount>0 ? payTip : null, total, cardData, "Please Retain Receipt\nFor Your Record", dateTime, FooterA, FooterB);
                }
            }

            // The merchant copy reprints the same transaction and result; its label lacks
            // "customer", so that second call ends with onBackPressed.
            if(customerCopy.toLowerCase().contains("customer")){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialog);
                builder.setTitle("Is Merchant Copy Required ?");

                builder.setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    createPrint("Merchant Copy",transaction,success);
                });

                builder.setNegativeButton("SKIP", (dialog, which) -> {
                    dialog.dismiss();
                    getActivity().onBackPressed();
                });

                // This prompt is shown without setCancelable(false), so it keeps the builder's
                // default.
                builder.show();
            }
            else{
                getActivity().onBackPressed();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard, using the amount field, before the fragment stops.
     */
    @Override
    public void onStop() {
        CommonFunctions.hideKeyboard(getActivity(),etAmount);
        super.onStop();
    }
}
