/*
 * Takes a MOTO card payment in pounds from typed card details, then shows the result and prints a
 * receipt. Once the fields pass validation they become CardParams. Connect businesses with an
 * account id get a Stripe payment method, a server-created PaymentIntent and SDK confirmation.
 * Other businesses, and any PaymentIntent request that errors, get a card token charged directly
 * with the Stripe Java library on a worker thread. Both routes end in managePaymentResponse or
 * manageChargeResponse, which fill shared receipt fields and, when the result dialog closes, pass
 * them to the printer chosen in preferences. The amount, card params, payment method id and
 * selected keys live in fields that each step reads from the one before it.
 */
package com.alrovik.partner.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.model.Token;
import com.stripe.exception.StripeException;
import com.stripe.model.Charge;
import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.activities.NoInternetActivity;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.common.bluetoothprinter.BluetoothPrinter;
import com.alrovik.partner.common.ccwatchers.CreditCardEditText;
import com.alrovik.partner.common.ccwatchers.OtherCardTextWatcher;
import com.alrovik.partner.common.printer.SunmiPrinter;
import com.alrovik.partner.common.printer.ZoneRichPrinter;
import com.alrovik.partner.interfaces.MoneyTextWatcher;
import com.alrovik.partner.models.ApiError;
import com.alrovik.partner.models.CardBrandCommission;
import com.alrovik.partner.models.CountryCommission;
import com.alrovik.partner.models.MerchantUserPermission;
import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner.utils.Constants;
import com.alrovik.partner.utils.LogUtils;
import com.alrovik.partner.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MotoPaymentFragment extends BaseFragment {

    /**
     * Stripe client built from the selected publishable key; paymentWithStripe replaces it after
     * choosing the keys again.
     */
    private Stripe stripe;

    private LinearLayout llMainLayout, llTip;
    private CreditCardEditText etCardNumber;
    private EditText etExpDate, etCvv, etAmount, etAddress, etTip;
    /**
     * Amount plus any tip, in pounds. createStripeCall sets it, and the fee calculation, both
     * charge builders and the receipt read it. For example, amount "1,250.00" and tip "2.50" give
     * 1252.5.
     */
    private float totalAmount;
    private MaterialButton btnPay, btnCancel;
    private ImageView ivBack;

    private SunmiPrinter sunmiPrinter;
    private ZoneRichPrinter zoneRichPrinter;
    private BluetoothPrinter bluetoothPrinter;


    /**
     * Compared with "live" ignoring case; any other value selects the test keys.
     */
    String stripe_mode;
    /**
     * Secret and publishable keys, chosen by the same three-way rule in initViews,
     * createPaymentIntent and paymentWithStripe. The secret one feeds the Java library's global
     * apiKey and the PaymentIntent request body.
     */
    String stripe_private_key, stripe_public_key;

    /**
     * Built only by a successful isValid, so every payment step runs after a validation that
     * filled it.
     */
    CardParams cardParams;
    /**
     * Set when the SDK returns a payment method; read when building the PaymentIntent request and
     * again when confirming it.
     */
    String paymentMethodId;
    /**
     * Milliseconds between accepted Pay taps, compared with SystemClock.elapsedRealtime, so a
     * second tap within 25 seconds is ignored.
     */
    final long MIN_CLICK_INTERVAL = 25000;
    /**
     * Starts at 0, so the first tap passes whenever the device has been up longer than the
     * interval.
     */
    long lastClickTime = 0;
    int merchantRole = 0;

    private MerchantUserPermission permission;
    private int headerAlignment = 0;
    /**
     * Set when the PaymentIntent request fails, which makes the next createPaymentIntent choose
     * the keys again; cleared when a response carries a payment_intent.
     */
    private boolean isApiError = false;
    /**
     * Sets the auto_confirm request value and decides whether the returned intent is confirmed
     * here or only retrieved; starts false.
     */
    boolean autoConfirm = false;
    /**
     * Receipt header pieces; headers are overwritten from the business before each print, and
     * resAddress is passed to every printer as it stands.
     */
    String headerA = "", headerB = "", resAddress = "";
    /**
     * Formatted receipt lines rebuilt by managePaymentResponse and manageChargeResponse and read
     * later by the print methods, so a print always uses the most recent result.
     */
    String title, amount, cardLine, accountLine, stripe_id, entry_mod, statusLine, please, main_content, footerA, footerB;
    /**
     * Raw values from the latest result that feed the formatted lines; print_card and
     * print_card_number start empty, so a result without card details prints them blank.
     */
    String print_stripe_id, print_card = "", print_card_number = "", print_amount, print_payment_mode, print_status, date_final;

    /**
     * Returns a bare instance; a preset amount can be supplied in the arguments bundle under
     * Constants.TOTAL_AMOUNT_FOR_ARGUMENT, which initViews reads when arguments exist.
     */
    public static MotoPaymentFragment getInstance() {
        return new MotoPaymentFragment();
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();

    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        try {
            merchantRole = myApp.getMyPreferences().getMerchantRole();
            stripe_mode = merchantBusiness.stripe_mode;
            // Platform keys for the mode are used when the account id is empty, Connect is off or
            // the Connect publishable key is empty; only when all three are present are the
            // Connect keys used. For example, connect_service true with an empty s_account_id
            // still takes the live or test keys.
            if (Validators.isNullOrEmpty(merchantBusiness.s_account_id) || !merchantBusiness.connect_service ||
                    Validators.isNullOrEmpty(merchantBusiness.connect_stripe_public_key)) {
                if (stripe_mode.equalsIgnoreCase("live")) {
                    stripe_private_key = merchantBusiness.stripe_private_key_live;
                    stripe_public_key = merchantBusiness.stripe_public_key_live;
                } else {
                    stripe_private_key = merchantBusiness.stripe_private_key_test;
                    stripe_public_key = merchantBusiness.stripe_public_key_test;
                }
            } else {
                stripe_private_key = merchantBusiness.connect_stripe_private_key;
                stripe_public_key = merchantBusiness.connect_stripe_public_key;
            }

            // PaymentConfiguration is set before the Stripe client is built, so both use the same
            // publishable key.
            PaymentConfiguration.init(getActivity(), stripe_public_key);
            stripe = new Stripe(getActivity(), stripe_public_key);
            sunmiPrinter = new SunmiPrinter(getActivity());
            // The network printer object exists only when a printer IP is saved; otherwise
            // zoneRichPrinter stays null and the receipt step shows "Printer is null" instead of
            // printing.
            if (!Validators.isNullOrEmpty(myApp.getMyPreferences().getPrinterIP()))
                zoneRichPrinter = new ZoneRichPrinter(getActivity());
            bluetoothPrinter = new BluetoothPrinter(getActivity());
            llMainLayout = view.findViewById(R.id.llMainLayout);
            etExpDate = view.findViewById(R.id.etExpDate);
            etAmount = view.findViewById(R.id.etAmount);
            // Pre-fills the amount only when the fragment was opened with arguments.
            if (getArguments() != null) etAmount.setText(getArguments().getString(Constants.TOTAL_AMOUNT_FOR_ARGUMENT));
            etAddress = view.findViewById(R.id.etAddress);
            etCardNumber = view.findViewById(R.id.etCardNumber);
            etCvv = view.findViewById(R.id.etCvv);
            btnPay = view.findViewById(R.id.btnPay);
            btnCancel = view.findViewById(R.id.btnCancel);
            ivBack = view.findViewById(R.id.ivBack);
            llTip = view.findViewById(R.id.llTip);
            etTip = view.findViewById(R.id.etTip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moto_payment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setListeners dereferences the views looked up in initViews, so those must already be
        // assigned when this runs.
        setListeners();
    }

    private void setListeners() {
        try {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            // Formats the expiry as MM/YY while typing. Calling setText here fires this watcher
            // again with the new text. The rewritten forms such as "03/" or "1" fall through on
            // that second pass without another rewrite.
            etExpDate.addTextChangedListener(new TextWatcher() {
                int previousLength = 0;
                String previousText = "";

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Keeps the text from before the edit so that an impossible month can be
                    // rolled back in onTextChanged.
                    previousLength = etExpDate.getText().toString().length();
                    previousText = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = s.toString();
                    // Single digit: 2 to 9 can only start a month as 0N, so typing "3" becomes
                    // "03/" with the cursor after the slash, while "0" or "1" is left to wait for
                    // a second digit.
                    if (s.length() == 1) {
                        if (Integer.parseInt(text) > 1) {
                            etExpDate.setText("0" + text + "/");
                            etExpDate.setSelection(text.length() + 2);
                        } else if (text.length() == 2 && start == 1) {
                            etExpDate.setText(text + "/");
                            etExpDate.setSelection(text.length() + 1);
                        } else if (text.length() == 2 && before == 1) {
                            String txt = text.substring(0, 1);
                            etExpDate.setText(txt);
                            etExpDate.setSelection(txt.length());
                        }
                    } else {
                        // Two digits above 12 are no month. Typing "13" puts back the earlier "1"
                        // and returns before the focus check.
                        if (s.length() == 2 && Integer.parseInt(text) > 12) {
                            etExpDate.setText(previousText);
                            etExpDate.setSelection(etExpDate.getText().toString().length());
                            return;
                        } else if (text.length() == 2 && start == 1) {
                            etExpDate.setText(text + "/");
                            etExpDate.setSelection(text.length() + 1);
                        } else if (text.length() == 2 && before == 1) {
                            String txt = text.substring(0, 1);
                            etExpDate.setText(txt);
                            etExpDate.setSelection(txt.length());
                        }
                    }

                    // Five characters is a full MM/YY, so focus moves on to the CVV field.
                    if (etExpDate.getText().toString().length() == 5) {
                        etCvv.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // isValid removes any spaces from this field before building CardParams.
            etCardNumber.addTextChangedListener(new OtherCardTextWatcher(etCardNumber, null));
            etAmount.addTextChangedListener(new MoneyTextWatcher(etAmount));
            etTip.addTextChangedListener(new MoneyTextWatcher(etTip));

            // Order matters here. Validation first builds cardParams. The connectivity check then
            // sends offline users to NoInternetActivity without using up the throttle. Only after
            // that is the tap time recorded.
            btnPay.setOnClickListener(view -> {
                if (isValid()) {
                    if (!CommonFunctions.isConnected(getActivity())) {
                        Intent intent = new Intent(getActivity(), NoInternetActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        long currentClickTime = SystemClock.elapsedRealtime();
                        long elapsedTime = currentClickTime - lastClickTime;
                        // Only taps more than MIN_CLICK_INTERVAL after the last accepted tap start
                        // a payment; others are just logged, which keeps a double tap from
                        // submitting the same payment twice.
                        if (elapsedTime > MIN_CLICK_INTERVAL) {
                            lastClickTime = currentClickTime;
                            createStripeCall();
                        } else {
                            LogUtils.e("Button blocked");
                        }
                    }
                }
            });

            btnCancel.setOnClickListener(view -> {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            });
            // The tip row shows only for Connect businesses with tips on, and createStripeCall
            // adds the tip only while this row is visible.
            if (merchantBusiness.connect_service && merchantBusiness.tip) {
                llTip.setVisibility(View.VISIBLE);
            } else {
                llTip.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the fields in a fixed order and shows the first problem as a snackbar. On success it
     * also builds cardParams as a side effect, which every payment route reads.
     */
    private boolean isValid() {
        if (Validators.isNullOrEmpty(etCardNumber.getText().toString())) {
            CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Please enter card number");
            return false;
        } else if (Validators.isNullOrEmpty(etExpDate.getText().toString())) {
            CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Please enter card expiry");
            return false;
        } else if (Validators.isNullOrEmpty(etCvv.getText().toString())) {
            CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Please enter card cvv");
            return false;
        } else if (Validators.isNullOrEmpty(etAmount.getText().toString())) {
            CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Please enter amount");
            return false;
        } else {
            // split drops trailing empty strings, so "03/" gives one part and reports a missing
            // year, while "03/27" gives month 3 and year 27.
            String exp_dt = etExpDate.getText().toString();
            String[] split = exp_dt.split("/");
            // isNumberChar accepts a part that contains at least one digit, such as "07" or "7",
            // and rejects one with none.
            if (!isNumberChar(split[0])) {
                CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Invalid expiry month");
                return false;
            }
            if (split.length == 1) {
                CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Please enter expiry year");
                return false;
            }
            if (split.length > 1) {
                if (!isNumberChar(split[1])) {
                    CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Invalid expiry year");
                    return false;
                }
            }
            if (Validators.isNullOrEmpty(etCvv.getText().toString())) {
                CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Please enter card cvv");
                return false;
            } else {
                String address = "";
                if (!Validators.isNullOrEmpty(etAddress.getText().toString())) {
                    address = etAddress.getText().toString();
                }
                // The card number is passed with spaces removed and the year as typed, so "27"
                // reaches CardParams as 27. The name is empty, the address argument null and the
                // currency "gbp", which doCalculateAmountFee later matches against country rows.
                cardParams = new CardParams(etCardNumber.getText().toString().replace(" ", ""),
                        Integer.parseInt(split[0]),
                        Integer.parseInt(split[1]),
                        etCvv.getText().toString(),
                        "", null, "gbp");
                return true;
            }
        }
    }

    /**
     * Matches any string containing at least one digit anywhere: "0a" matches, "ab" does not.
     */
    private boolean isNumberChar(String string) {
        return string.matches(".*\\d.*");
    }

    /**
     * Shows progress, fixes totalAmount, then picks the route. A non-null account id with Connect
     * on goes through a payment method and PaymentIntent; anything else goes through a card token
     * and a direct charge.
     */
    private void createStripeCall() {
        try {
            PaymentMethodCreateParams paymentMethodCreateParams = PaymentMethodCreateParams.createCard(cardParams);
            // A null result ends the attempt with an "Invalid Details" snackbar before any
            // progress is shown.
            if (paymentMethodCreateParams == null) {
                CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Invalid Details");
                return;
            }
            if (getActivity() != null) {
                // Called from the Pay tap on the UI thread, runOnUiThread runs this block at once,
                // so totalAmount is set before either route below reads it.
                getActivity().runOnUiThread(() -> {
                    progressDialog.show();
                    if (llTip.getVisibility() == View.VISIBLE) {
                        // Commas from the formatted fields are dropped before parsing: amount
                        // "1,250.00" plus tip "2.50" gives 1252.5. An empty tip, or a hidden tip
                        // row, adds nothing.
                        totalAmount = Float.parseFloat(etAmount.getText().toString().replace(",", ""));
                        if (!Validators.isNullOrEmpty(etTip.getText().toString())) {
                            if (Float.parseFloat(etTip.getText().toString().replace(",", "")) >= 0) {
                                totalAmount += Float.parseFloat(etTip.getText().toString().replace(",", ""));
                            }
                        }
                    } else totalAmount = Float.parseFloat(etAmount.getText().toString().replace(",", ""));
                });
            }
            // Connect businesses with an account id use the PaymentIntent route; all others get a
            // token that is charged directly.
            if (merchantBusiness.s_account_id != null && merchantBusiness.connect_service) {
                createPaymentMethod(paymentMethodCreateParams);
            } else {
                createCardToken(cardParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the Stripe SDK to turn the card params into a payment method. Success stores its id and
     * moves on to the server PaymentIntent; failure closes progress and shows the SDK message.
     */
    private void createPaymentMethod(PaymentMethodCreateParams paymentMethodCreateParams) {
        try {
            stripe.createPaymentMethod(paymentMethodCreateParams, new ApiResultCallback<PaymentMethod>() {
                @Override
                public void onSuccess(@NonNull PaymentMethod result) {
                    try {
                        if (getActivity() != null) {
                            // The dialog closed here is reopened at once by createPaymentIntent
                            // for the server request.
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                        paymentMethodId = result.id;
                        createPaymentIntent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(@NonNull Exception e) {
                    try {
                        e.printStackTrace();
                        LogUtils.e(e.getMessage());
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                                CommonFunctions.showSnackBar(getActivity(), llMainLayout, e.getMessage());
                            });
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tokenises the card with the SDK, then builds a charge with the Stripe Java library.
     * Charge.create runs on a new thread because it blocks on the network, and Android does not
     * allow network calls on the main thread. Failure at either stage clears the form, plays the
     * failure sound and shows a "Payment declined" dialog.
     */
    private void createCardToken(CardParams cardParams) {
        try {
            stripe.createCardToken(cardParams, new ApiResultCallback<Token>() {
                @Override
                public void onSuccess(@NonNull Token token) {
                    try {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                CommonFunctions.hideKeyboard(getActivity(), etAmount);
                                CommonFunctions.hideKeyboard(getActivity(), etTip);
                            });
                        }
                        String desc = merchantBusiness.statement_descriptor;
                        if (!Validators.isNullOrEmpty(merchantBusiness.s_account_id) && merchantBusiness.connect_service) {
                            desc = merchantBusiness.statement_descriptor;
                        }
                        // The Java library's key and API base are static, so setting them here
                        // affects every later call to that library in the process. The base comes
                        // from the stripe.api.base system property or, when that is absent, the
                        // library's live base.
                        com.stripe.Stripe.apiKey = "" + stripe_private_key;
                        com.stripe.Stripe.overrideApiBase(System.getProperty("stripe.api.base", com.stripe.Stripe.LIVE_API_BASE));
                        final Map<String, Object> chargeParams = new HashMap<String, Object>();
                        final Map<String, Object> listParams = new HashMap<String, Object>();
                        // Amounts go to Stripe in pence: 12.5 pounds becomes 1250, and "#.##"
                        // prints it with no decimal point as "1250".
                        DecimalFormat df_stripe = new DecimalFormat("#.##");
                        df_stripe.setMinimumFractionDigits(0);
                        chargeParams.put("amount", "" + df_stripe.format(totalAmount * 100));
                        chargeParams.put("currency", "gbp");
                        chargeParams.put("capture", true);
                        chargeParams.put("source", token.getId());
                        // The fee is attached, together with transfer_data naming the connected
                        // account, only when it is positive and the account id is non-empty.
                        float applicationFee = doCalculateAmountFee();
                        Log.e("doCalculateAmountFee", " " + applicationFee);
                        if (applicationFee > 0 && !Validators.isNullOrEmpty(merchantBusiness.s_account_id)) {
                            // The fee is rounded through MyApp.df, scaled to pence and cast to
                            // int, which drops any fraction toward zero; a fee formatted as 0.8
                            // becomes 80.
                            float amount = Float.parseFloat(MyApp.df.format(applicationFee));
                            Log.e("Amount", " " + amount);
                            int applicationFeeAmount = (int)(amount * 100);
                            chargeParams.put("application_fee_amount", applicationFeeAmount);
                            Log.e("application_fee_amount", " " + applicationFeeAmount);
                            Map<String, Object> destination = new HashMap<>();
                            destination.put("destination", merchantBusiness.s_account_id);
                            chargeParams.put("transfer_data", destination);
                        }
                        // The free-text description and the statement descriptor come from two
                        // different business fields.
                        chargeParams.put("description", merchantBusiness.statement_description);
                        chargeParams.put("statement_descriptor", desc);
                        listParams.put("limit", "3");
                        // Charge.create runs first, and manageChargeResponse is then called on
                        // this worker thread with its result.
                        Thread thread = new Thread(() -> {
                            try {
                                Charge charge = Charge.create(chargeParams);
                                Charge.list(listParams);
                                manageChargeResponse(charge);
                            } catch (StripeException e) {
                                e.printStackTrace();
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        progressDialog.dismiss();
                                        myApp.startPaymentFailedSound();
                                        etCardNumber.setText("");
                                        etAmount.setText("");
                                        etTip.setText("");
                                        etCvv.setText("");
                                        etAmount.addTextChangedListener(new MoneyTextWatcher(etAmount));
                                        etTip.addTextChangedListener(new MoneyTextWatcher(etTip));
                                        etExpDate.setText("");
                                        CustomDialogFragment.getInstance("Error", "Payment declined", true).show(getActivity().getSupportFragmentManager(), "error");
                                    });
                                }
                            }
                        });
                        thread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(@NonNull Exception e) {
                    try {
                        e.printStackTrace();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                                etCardNumber.setText(null);
                                etAmount.setText(null);
                                etTip.setText(null);
                                etCvv.setText(null);
                                etExpDate.setText(null);
                                myApp.startPaymentFailedSound();
                                etAmount.addTextChangedListener(new MoneyTextWatcher(etAmount));
                                etTip.addTextChangedListener(new MoneyTextWatcher(etTip));
                                CustomDialogFragment.getInstance("Error", "Payment declined", true).show(getActivity().getSupportFragmentManager(), "error");
                            });
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds up the application fee in pounds from stored commission rows and the business's fee
     * settings, all against totalAmount. Example with totalAmount 20: a matching brand row of 0.20
     * fixed and 1.5 percent adds 0.50; a Connect flat auth fee of 0.10 brings it to 0.60; a 1
     * percent processing fee adds 0.20, for 0.80.
     */
    private float doCalculateAmountFee() {
        float totalFee = 0;
        try {

            List<CardBrandCommission> listBrand = myApp.appDatabase.commissionDao().listBrand();
            List<CountryCommission> listCountry = myApp.appDatabase.commissionDao().listCountry();

            if (listBrand != null && listBrand.size() > 0) {
                for (int i = 0; i < listBrand.size(); i++) {
                    // A brand row counts when its name equals the CardParams brand enum name,
                    // ignoring case. Every matching row is added, so duplicate rows add twice.
                    if (listBrand.get(i).brand_name.equalsIgnoreCase(cardParams.getBrand().name())) {
                        totalFee += listBrand.get(i).stripe_fixed + ((totalAmount * listBrand.get(i).stripe_percentage) / 100);
                    }
                }
            }

            if (listCountry != null && listCountry.size() > 0) {
                for (int i = 0; i < listCountry.size(); i++) {
                    // Country rows match on currency code, and cardParams carries "gbp" here, so
                    // every row whose code is GBP in any case is added.
                    if (listCountry.get(i).currency_code.equalsIgnoreCase(cardParams.getCurrency())) {
                        totalFee += listCountry.get(i).stripe_fixed + ((totalAmount * listCountry.get(i).stripe_percentage) / 100);
                    }
                }
            }

            // With an account id the Connect fee settings apply, otherwise the merchant ones. A
            // null auth fee type returns the row totals alone, with no business fee.
            if (merchantBusiness.s_account_id != null) {
                if (merchantBusiness.business_commissions.connect_card_auth_fee_type == null) {
                    return totalFee;
                }
                if (merchantBusiness.business_commissions.connect_card_auth_fee_type.equalsIgnoreCase("flat")) {
                    totalFee += merchantBusiness.business_commissions.connect_card_auth_fee;
                } else if (merchantBusiness.business_commissions.connect_card_auth_fee_type.equalsIgnoreCase("percentage")) {
                    totalFee += (totalAmount * merchantBusiness.business_commissions.connect_card_auth_fee) / 100;
                }
                // A fee type other than "flat" or "percentage" adds nothing. A null processing
                // type throws, and the catch returns 0, so no application fee is sent.
                if (merchantBusiness.business_commissions.connect_card_processing_fee_type.equalsIgnoreCase("flat")) {
                    totalFee += merchantBusiness.business_commissions.connect_card_processing_fee;
                } else if (merchantBusiness.business_commissions.connect_card_processing_fee_type.equalsIgnoreCase("percentage")) {
                    totalFee += (totalAmount * merchantBusiness.business_commissions.connect_card_processing_fee) / 100;
                }
            } else {
                if (merchantBusiness.business_commissions.merchant_card_auth_fee_type == null) {
                    return totalFee;
                }
                if (merchantBusiness.business_commissions.merchant_card_auth_fee_type.equalsIgnoreCase("flat")) {
                    totalFee += merchantBusiness.business_commissions.merchant_card_auth_fee;
                } else if (merchantBusiness.business_commissions.merchant_card_auth_fee_type.equalsIgnoreCase("percentage")) {
                    totalFee += (totalAmount * merchantBusiness.business_commissions.merchant_card_auth_fee) / 100;

                }
                if (merchantBusiness.business_commissions.merchant_card_processing_fee_type.equalsIgnoreCase("flat")) {
                    totalFee += merchantBusiness.business_commissions.merchant_card_processing_fee;
                } else if (merchantBusiness.business_commissions.merchant_card_processing_fee_type.equalsIgnoreCase("percentage")) {
                    totalFee += (totalAmount * merchantBusiness.business_commissions.merchant_card_processing_fee) / 100;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields 0, which createCardToken treats as no fee at all.
            return 0;
        }
        return totalFee;
    }

    /**
     * Request body for the server that creates the PaymentIntent. It carries the amount in pence
     * formatted through MyApp.df, the business id and the payment method id from
     * createPaymentMethod. It also carries the selected secret key and transaction_type "connect"
     * or "merchant" from connect_service.
     */
    private HashMap<String, String> generatePaymentIntentParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", MyApp.df.format(totalAmount * 100));
        params.put("currency", "GBP");
        params.put("transaction_type", merchantBusiness.connect_service ? "connect" : "merchant");
        params.put("stripe_secrete_key", stripe_private_key);
        params.put("business_id", merchantBusiness.id);
        params.put("payment_method_id", paymentMethodId);
        // Sent as "1" or "0", and must agree with how onResponse in createPaymentIntent handles
        // the returned intent.
        params.put("auto_confirm", autoConfirm ? "1" : "0");
        return params;
    }

    /**
     * Posts the request to ApiEndPoints.PAYMENT_INTENT and continues with the client secret of the
     * response's payment_intent object. Any request error falls back to the direct token charge in
     * paymentWithStripe.
     */
    private void createPaymentIntent() {
        try {
            if (getActivity() != null) {
                // The form is cleared as soon as the request goes out. Both the confirm path and
                // the fallback use cardParams and totalAmount captured earlier, not the fields.
                getActivity().runOnUiThread(() -> {
                    progressDialog.show();
                    etAmount.setText(null);
                    etTip.setText(null);
                    etCardNumber.setText(null);
                    etAddress.setText(null);
                    etExpDate.setText(null);
                    etCvv.setText(null);
                });
            }
            // After an earlier failure the keys are chosen again by the same rule as in initViews
            // before they go into the request.
            if (isApiError) {
                if (Validators.isNullOrEmpty(merchantBusiness.s_account_id) ||
                        !merchantBusiness.connect_service || Validators.isNullOrEmpty(merchantBusiness.connect_stripe_public_key)) {
                    if (stripe_mode.equalsIgnoreCase("live")) {
                        stripe_private_key = merchantBusiness.stripe_private_key_live;
                        stripe_public_key = merchantBusiness.stripe_public_key_live;
                    } else {
                        stripe_private_key = merchantBusiness.stripe_private_key_test;
                        stripe_public_key = merchantBusiness.stripe_public_key_test;
                    }
                } else {
                    stripe_private_key = merchantBusiness.connect_stripe_private_key;
                    stripe_public_key = merchantBusiness.connect_stripe_public_key;
                }
            }
            AndroidNetworking.post(ApiEndPoints.PAYMENT_INTENT)
                    .addBodyParameter(generatePaymentIntentParams())
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> progressDialog.dismiss());
                            }
                            try {
                                // A response without payment_intent only closes the progress
                                // dialog; nothing further happens.
                                if (response.has("payment_intent")) {
                                    isApiError = false;
                                    JSONObject paymentIntent = response.getJSONObject("payment_intent");
                                    String clientSecret = paymentIntent.getString("client_secret");
                                    // With autoConfirm off, the SDK confirms the intent here. With
                                    // it on, the intent is only fetched, and its status goes
                                    // straight to managePaymentResponse.
                                    if (!autoConfirm) {
                                        performStripePayment(clientSecret);
                                    } else {
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(() -> progressDialog.show());
                                        }
                                        stripe.retrievePaymentIntent(clientSecret, new ApiResultCallback<PaymentIntent>() {
                                            @Override
                                            public void onSuccess(@NonNull PaymentIntent result) {
                                                if (getActivity() != null) {
                                                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                                                }
                                                managePaymentResponse(result);
                                            }

                                            @Override
                                            public void onError(@NonNull Exception e) {

                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Something went wrong!");
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                anError.printStackTrace();
                                LogUtils.e("MOTO PAYMENT ERROR");
                                LogUtils.e(anError.getErrorBody());
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                                }
                                // A 400 body is parsed as ApiError so that its message is shown.
                                // Both branches set isApiError and fall back to paymentWithStripe,
                                // so a failed PaymentIntent request still attempts payment with a
                                // card token.
                                if (anError.getErrorCode() == 400) {
                                    ApiError error = anError.getErrorAsObject(ApiError.class);
                                    CommonFunctions.showSnackBar(getActivity(), llMainLayout, error.getMessage());
                                    isApiError = true;
                                    paymentWithStripe();
                                } else {
                                    CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Unknown Error");
                                    isApiError = true;
                                    paymentWithStripe();
                                }
                                // When the device is offline, myApp.noInternet is also called
                                // after the fallback has been started.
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
     * Fallback route: chooses the keys again, rebuilds PaymentConfiguration and the Stripe client
     * with that publishable key, then tokenises the stored cardParams and charges them as
     * createCardToken does.
     */
    private void paymentWithStripe() {
        try {
            // If merchantBusiness is null, the keys from the previous selection stay in use.
            if (merchantBusiness != null) {
                if (Validators.isNullOrEmpty(merchantBusiness.s_account_id) ||
                        !merchantBusiness.connect_service || Validators.isNullOrEmpty(merchantBusiness.connect_stripe_public_key)) {
                    if (stripe_mode.equalsIgnoreCase("live")) {
                        stripe_private_key = merchantBusiness.stripe_private_key_live;
                        stripe_public_key = merchantBusiness.stripe_public_key_live;
                    } else {
                        stripe_private_key = merchantBusiness.stripe_private_key_test;
                        stripe_public_key = merchantBusiness.stripe_public_key_test;
                    }
                } else {
                    stripe_private_key = merchantBusiness.connect_stripe_private_key;
                    stripe_public_key = merchantBusiness.connect_stripe_public_key;
                }
            }
            PaymentConfiguration.init(getActivity(), stripe_public_key);
            stripe = new Stripe(getActivity(), stripe_public_key);
            createCardToken(cardParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms the intent with the stored payment method id. The SDK opens its own screen for any
     * card authentication and reports back through onActivityResult.
     */
    private void performStripePayment(String paymentIntentSecret) {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> progressDialog.show());
            }
            ConfirmPaymentIntentParams confirmParams = ConfirmPaymentIntentParams.createWithPaymentMethodId(paymentMethodId, paymentIntentSecret);
            stripe.confirmPayment(this, confirmParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without a data intent are ignored; otherwise the SDK decodes the result and
        // calls PaymentResultCallback.
        if (data != null)
            stripe.onPaymentResult(requestCode, data, new PaymentResultCallback(this));
    }

    /**
     * Plain dialog whose Ok button only closes it. PaymentResultCallback1 uses it to show a
     * completed intent as JSON or the last payment error.
     */
    private void displayAlert(@NonNull String title, @Nullable String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message);
        builder.setPositiveButton("Ok", null);
        builder.create().show();
    }

    /**
     * Receives the confirmation result. It holds the fragment weakly, so the SDK's reference to
     * the callback does not keep a destroyed fragment alive, and each method returns quietly once
     * the fragment is gone.
     */
    private static final class PaymentResultCallback implements ApiResultCallback<PaymentIntentResult> {
        @NonNull
        private final WeakReference<MotoPaymentFragment> fragmentRef;

        PaymentResultCallback(@NonNull MotoPaymentFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            MotoPaymentFragment paymentFragment = fragmentRef.get();
            // Showing progress is skipped when the activity is gone or finishing, since there is
            // no window left to show it in.
            if (!(fragment.getActivity() == null || fragment.getActivity().isFinishing())) {
                paymentFragment.progressDialog.show();
            }
        }

        @Override
        public void onSuccess(@NonNull PaymentIntentResult result) {
            try {
                final MotoPaymentFragment fragment = fragmentRef.get();
                if (fragment == null) {
                    return;
                }
                // managePaymentResponse handles the status, snackbar, sounds and receipt; a
                // Succeeded status also plays the success sound from here.
                fragment.managePaymentResponse(result.getIntent());
                if (result.getIntent().getStatus() == StripeIntent.Status.Succeeded)
                    fragment.myApp.startPaymentSuccessSound();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(@NonNull Exception e) {
            try {
                final MotoPaymentFragment fragment = fragmentRef.get();
                if (fragment == null) {
                    return;
                }
                e.printStackTrace();
                // On failure it dismisses progress if the activity can still show it and plays the
                // failure sound. The failed request is reported both as a snackbar and as a
                // confirmation dialog in the child fragment manager.
                if (!(fragment.getActivity() == null || fragment.getActivity().isFinishing())) {
                    fragment.progressDialog.dismiss();
                }
                fragment.myApp.startPaymentFailedSound();
                CommonFunctions.showSnackBar(fragment.getActivity(), fragment.llMainLayout, "Payment request failed");
                AnimatedConfirmationDialogFragment.getInstance("Payment request failed", "", 2, "Okay", null).show(fragment.getChildFragmentManager(), "show_confirm");
            } catch (Exception es) {
                es.printStackTrace();
            }

        }
    }

    /**
     * Turns a PaymentIntent into a status, user feedback and the shared receipt fields, then shows
     * a result dialog whose dismissal prints or goes back. Succeeded maps to "Approved" and
     * RequiresPaymentMethod to "Failed". Null, Canceled or any other status maps to "Declined".
     */
    private void managePaymentResponse(PaymentIntent paymentIntent) {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> progressDialog.dismiss());
            }
            StripeIntent.Status status = paymentIntent.getStatus();
            final String paymentIntentId = paymentIntent.getId();
            print_stripe_id = paymentIntentId;
            print_amount = MyApp.df.format(totalAmount);
            // The brand display name and last four digits come from the attached payment method's
            // card. Without one, the values from an earlier payment, or the initial empty strings,
            // stay in place.
            if (paymentIntent.getPaymentMethod() != null) {
                if (paymentIntent.getPaymentMethod().card != null) {
                    print_card = paymentIntent.getPaymentMethod().card.brand.getDisplayName();
                }
            }
            if (paymentIntent.getPaymentMethod() != null) {
                if (paymentIntent.getPaymentMethod().card != null) {
                    print_card_number = paymentIntent.getPaymentMethod().card.last4;
                }
            }
            print_payment_mode = "MOTO";
            if (status == null) {
                print_status = "Declined";
                CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Payment declined");
                myApp.startPaymentFailedSound();
            } else if (status == StripeIntent.Status.Succeeded) {
                CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Payment successful");
                myApp.startPaymentSuccessSound();
                print_status = "Approved";
            } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                print_status = "Failed";
                myApp.startPaymentFailedSound();
                CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Card authentication failed, Please retry");
            } else if (status == StripeIntent.Status.Canceled) {
                print_status = "Declined";
                CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Payment declined");
                myApp.startPaymentFailedSound();
            } else {
                print_status = "Declined";
                CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Payment declined");
                myApp.startPaymentFailedSound();
            }

            // Each receipt label is padded to the same width so the colons line up on a
            // fixed-width printout, for example "Status     :Approved".
            title = "Customer Copy\n";
            if (merchantBusiness != null) {
                headerA = merchantBusiness.header_a;
                headerB = merchantBusiness.header_b;
            }
            amount = "£" + print_amount + "\n";
            cardLine = "Card       :" + print_card;
            accountLine = "Account    :" + print_card_number;
            stripe_id = "TID        :" + print_stripe_id;
            entry_mod = "Entry Mode :" + print_payment_mode;
            statusLine = "Status     :" + print_status;
            please = "Please Retain Receipt\nFor Your Record\n";
            // Day-month-year followed by twelve-hour time with an AM/PM marker.
            date_final = CommonFunctions.getCurrentTimeFormatted("dd-MM-yyyy hh:mm:ss a") + "\n";
            footerA = "";
            footerB = "";
            if (merchantBusiness != null) {
                footerA = merchantBusiness.footer_a;
                footerB = merchantBusiness.footer_b;
            }
            main_content = cardLine + "\n" +
                    accountLine + "\n" +
                    stripe_id + "\n" +
                    entry_mod + "\n" +
                    statusLine + "\n";
            // The dialog gets TYPE_SUCCESS only for "Approved", and the literal 2 otherwise.
            AnimatedConfirmationDialogFragment resultDialog = AnimatedConfirmationDialogFragment.getInstance(print_status, "", print_status.equalsIgnoreCase("approved") ? AnimatedConfirmationDialogFragment.TYPE_SUCCESS : 2, "Okay", null);
            resultDialog.show(getChildFragmentManager(), "show_confirm");
            // Printing waits for the result dialog to close, and the default printer preference
            // picks the route. "mobile" waits 200 ms and goes back. A name containing "zonerich"
            // uses the network printer, and one containing either KP constant uses the connected
            // Bluetooth printer. Anything else prints through SunmiPrinter.
            resultDialog.setDialogDismissListener(object -> {
                try {
                    if (!myApp.getMyPreferences().getDefaultPrinter().equalsIgnoreCase("mobile")) {
                        if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains("zonerich")) {
                            if (zoneRichPrinter == null) {
                                CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Printer is null");
                            } else {
                                printZonrich("Customer Copy");
                            }
                        } else if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(Constants.KP_80) ||
                                myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(Constants.KP80)) {
                            try {
                                // With no connected Bluetooth device a toast is shown and the
                                // screen stays open; with no bluetoothPrinter object nothing
                                // happens.
                                if (bluetoothPrinter != null) {
                                    if (bluetoothPrinter.getConnectedPrinter() != null) {
                                        CommonFunctions.functionThatDelay(200);
                                        printBT("Customer Copy");
                                    } else {
                                        ToastUtils.makeToast(getActivity(), "No bluetooth device found.");
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            printReceipt();
                        }
                    } else {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> getActivity().onBackPressed());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Hides the keyboard for both money fields before the fragment stops; errors here are only
        // logged, so super.onStop still runs.
        try {
            CommonFunctions.hideKeyboard(getActivity(), etAmount);
            CommonFunctions.hideKeyboard(getActivity(), etTip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Confirmation handler that only reports. A Succeeded intent is shown as pretty-printed JSON
     * via displayAlert, and RequiresPaymentMethod shows the last error message. Other statuses and
     * errors show nothing.
     */
    private static final class PaymentResultCallback1
            implements ApiResultCallback<PaymentIntentResult> {
        @NonNull
        private final WeakReference<MotoPaymentFragment> fragmentRef;

        PaymentResultCallback1(@NonNull MotoPaymentFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(@NonNull PaymentIntentResult result) {
            try {
                final MotoPaymentFragment fragment = fragmentRef.get();
                if (fragment == null) {
                    return;
                }
                PaymentIntent paymentIntent = result.getIntent();
                StripeIntent.Status status = paymentIntent.getStatus();
                if (status == StripeIntent.Status.Succeeded) {
                    // Payment completed successfully
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    fragment.displayAlert(
                            "Payment completed",
                            gson.toJson(paymentIntent)
                    );
                } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                    // Payment failed
                    PaymentIntent.Error error = paymentIntent.getLastPaymentError();
                    // A missing last error throws here, and the catch below only logs it, so no
                    // alert appears.
                    Objects.requireNonNull(error);
                    fragment.displayAlert("Payment failed", error.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(@NonNull Exception e) {
            final MotoPaymentFragment fragment = fragmentRef.get();
        }
    }

    /**
     * Charge-route counterpart of managePaymentResponse, called on the worker thread from
     * createCardToken. The charge status string is compared ignoring case, so "succeeded" becomes
     * "Approved". A status matching none of the three checks leaves print_status as an earlier
     * payment set it.
     */
    private void manageChargeResponse(Charge charge) {
        try {
            final String chargeId = charge.getId();
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> progressDialog.dismiss());
            }
            print_stripe_id = chargeId;
            print_amount = MyApp.df.format(totalAmount);
            // The brand and last four digits come from the charge's card details when those are
            // present.
            if (charge.getPaymentMethodDetails() != null) {
                print_card = charge.getPaymentMethodDetails().getCard().getBrand().toString();
            }
            if (charge.getPaymentMethodDetails() != null) {
                if (charge.getPaymentMethodDetails().getCard() != null) {
                    print_card_number = charge.getPaymentMethodDetails().getCard().getLast4().toString();
                }
            }
            print_payment_mode = "MOTO";
            if (charge.getStatus().equalsIgnoreCase("Succeeded")) {
                myApp.startPaymentSuccessSound();
                print_status = "Approved";
            } else if (charge.getStatus().equalsIgnoreCase("RequiresPaymentMethod")) {
                print_status = "Failed";
                myApp.startPaymentFailedSound();
            } else if (charge.getStatus().equalsIgnoreCase("Canceled")) {
                print_status = "Declined";
                myApp.startPaymentFailedSound();
            }

            title = "Customer Copy\n";
            if (merchantBusiness != null) {
                headerA = merchantBusiness.header_a;
                headerB = merchantBusiness.header_b;
            }
            amount = "£" + print_amount + "\n";
            cardLine = "Card       :" + print_card;
            accountLine = "Account    :" + print_card_number;
            stripe_id = "TID        :" + print_stripe_id;
            entry_mod = "Entry Mode :" + print_payment_mode;
            statusLine = "Status     :" + print_status;
            please = "Please Retain Receipt\nFor Your Record\n";
            date_final = CommonFunctions.getCurrentTimeFormatted("dd-MM-yyyy hh:mm:ss a") + "\n";
            footerA = "";
            footerB = "";
            if (merchantBusiness != null) {
                footerA = merchantBusiness.footer_a;
                footerB = merchantBusiness.footer_b;
            }
            main_content = cardLine + "\n" +
                    accountLine + "\n" +
                    stripe_id + "\n" +
                    entry_mod + "\n" +
                    statusLine + "\n";
            // If print_status is still null here, equalsIgnoreCase throws and the catch below only
            // logs it, so no dialog or receipt follows.
            AnimatedConfirmationDialogFragment resultDialog = AnimatedConfirmationDialogFragment.getInstance(print_status, "", print_status.equalsIgnoreCase("approved") ? AnimatedConfirmationDialogFragment.TYPE_SUCCESS : 2, "Okay", null);
            resultDialog.show(getChildFragmentManager(), "show_confirm");
            // Same printer routing as in managePaymentResponse, run when the result dialog closes.
            resultDialog.setDialogDismissListener(object -> {
                try {
                    if (!myApp.getMyPreferences().getDefaultPrinter().equalsIgnoreCase("mobile")) {
                        if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains("zonerich")) {
                            if (zoneRichPrinter == null) {
                                CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Printer is null");
                            } else {
                                printZonrich("Customer Copy");
                            }
                        } else if (myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(Constants.KP_80) ||
                                myApp.getMyPreferences().getDefaultPrinter().toLowerCase().contains(Constants.KP80)) {
                            try {
                                if (bluetoothPrinter != null) {
                                    if (bluetoothPrinter.getConnectedPrinter() != null) {
                                        CommonFunctions.functionThatDelay(200);
                                        printBT("Customer Copy");
                                    } else {
                                        ToastUtils.makeToast(getActivity(), "No bluetooth device found.");
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            printReceipt();
                        }
                    } else {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> getActivity().onBackPressed());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default print route when the preferred printer is neither "mobile", a "zonerich" name nor a
     * KP name.
     */
    private void printReceipt() {
        printSunmi("Customer Copy");
    }

    /**
     * Prints the receipt through SunmiPrinter with the shared fields. For any copy other than the
     * merchant one it then asks whether a merchant copy is needed: OK prints again titled
     * "Merchant Copy", SKIP goes back. After the merchant copy it goes straight back, so at most
     * two copies print per result.
     */
    public void printSunmi(String title_copy) {
        try {
            final String title = title_copy + "\n";
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    sunmiPrinter.printMotoReceiptAidlUtil(myApp.merchantLogo, title, headerA, headerB, resAddress, amount, main_content, date_final, please, footerA, footerB);
                    // Compares the title without its newline, so "Merchant Copy" ends the chain.
                    if (!title_copy.equalsIgnoreCase("merchant copy")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppDialog);
                        alertDialog.setTitle("Is Merchant Copy Required ?");
                        alertDialog.setPositiveButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                            printSunmi("Merchant Copy");
                        });
                        alertDialog.setNegativeButton("SKIP", (dialog, which) -> {
                            dialog.dismiss();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    getActivity().onBackPressed();
                                });
                            }
                        });
                        // The prompt cannot be cancelled, so the flow always ends in a second
                        // print or a return to the previous screen.
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                getActivity().onBackPressed();
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            // On failure only the progress dialog is closed; the screen stays open.
            try {
                e.printStackTrace();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Same copy flow as printSunmi for the network printer. It connects to the saved printer IP
     * before every print, including the merchant copy.
     */
    public void printZonrich(String title) {
        try {
            final String title_copy = title + "\n";
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    zoneRichPrinter.connectPrinter(myApp.getMyPreferences().getPrinterIP());
                    zoneRichPrinter.printMotoReceipt(myApp.merchantLogo, title_copy, headerA, headerB, resAddress, amount, main_content, date_final, please, footerA, footerB);
                    // Here the title still carries its newline, so contains is used instead of an
                    // exact match.
                    if (!title_copy.toLowerCase().contains("merchant copy")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppDialog);
                        alertDialog.setTitle("Is Merchant Copy Required ?");
                        alertDialog.setPositiveButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                            printZonrich("Merchant Copy");
                        });
                        alertDialog.setNegativeButton("SKIP", (dialog, which) -> {
                            dialog.dismiss();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    getActivity().onBackPressed();
                                });
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                getActivity().onBackPressed();
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same copy flow through the Bluetooth printer; the merchant copy is printed through the same
     * printer object as the customer copy.
     */
    public void printBT(String title) {
        try {
            final String title_copy = title + "\n";
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    bluetoothPrinter.printMotoReceipt(myApp.merchantLogo, title_copy, headerA, headerB, resAddress, amount, main_content, date_final, please, footerA, footerB);
                    if (!title_copy.toLowerCase().contains("merchant copy")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppDialog);
                        alertDialog.setTitle("Is Merchant Copy Required ?");
                        alertDialog.setPositiveButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                            printBT("Merchant Copy");
                        });
                        alertDialog.setNegativeButton("SKIP", (dialog, which) -> {
                            dialog.dismiss();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    getActivity().onBackPressed();
                                });
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                getActivity().onBackPressed();
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
