/*
 * Collects an amount and a customer phone or email, posts them with the business's key pair and
 * statement text to payment_message, and lists the links already sent below the form. initViews
 * wires the form and the list adapter, and the send button checks the fields before
 * sendPaymentLink builds its body from generateParams. getPaymentLinks runs once the view is
 * created and again after each successful send, refilling the paymentLinks list that
 * PaymentLinkAdapter reads. Both the form and the list rely on merchantBusiness, progressDialog
 * and myApp inherited from BaseFragment.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.interfaces.MoneyTextWatcher;
import com.alrovik.partner.models.ApiError;
import com.alrovik.partner.models.PaymentLink;
import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner.utils.Constants;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sends a payment link for an amount to a customer's phone or email through payment_message, and
 * lists the links the business has sent.
 */
public class PaymentLinkFragment extends BaseFragment {
    private LinearLayout llMainLayout;
    private EditText etAmount, etPhoneEmail;
    private TextView tvNoLinks;
    /**
     * Backing list for PaymentLinkAdapter; it is final and only cleared and refilled, so the
     * adapter always reads this same instance.
     */
    private final List<PaymentLink> paymentLinks = new ArrayList<>();
    private PaymentLinkAdapter adapter;

    public static PaymentLinkFragment getInstance() {
        return new PaymentLinkFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_link, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        llMainLayout = view.findViewById(R.id.llMainLayout);
        etAmount = view.findViewById(R.id.etAmount);
        // Prefills the amount when the fragment was opened with a total in its arguments;
        // otherwise the field starts empty.
        if (getArguments() != null) etAmount.setText(getArguments().getString(Constants.TOTAL_AMOUNT_FOR_ARGUMENT));
        etPhoneEmail = view.findViewById(R.id.etPhoneEmail);
        tvNoLinks = view.findViewById(R.id.tvNoLinks);
        RecyclerView rvPaymentLinks = view.findViewById(R.id.rvPaymentLinks);
        rvPaymentLinks.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PaymentLinkAdapter();
        rvPaymentLinks.setAdapter(adapter);
        etAmount.addTextChangedListener(new MoneyTextWatcher(etAmount));
        view.findViewById(R.id.btnSend).setOnClickListener(v -> {
            // Checks run in order and stop at the first failure: missing amount, then an amount
            // not above 0.30, then a missing contact; a request is sent only when all three pass,
            // e.g. 0.25 is rejected and 0.31 goes on to the contact check.
            if (Validators.isNullOrEmpty(etAmount.getText().toString())) {
                etAmount.setError("Please enter amount");
                etAmount.requestFocus();
            } else if (Float.parseFloat(etAmount.getText().toString().replace(",", "")) <= 0.30) {
                CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Amount should be greater than 0.30");
            } else if (Validators.isNullOrEmpty(etPhoneEmail.getText().toString().trim())) {
                etPhoneEmail.setError("Please enter phone or email");
                etPhoneEmail.requestFocus();
            } else {
                sendPaymentLink();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getPaymentLinks();
    }

    private HashMap<String, String> generateParams() {
        String secretKey, publicKey;
        // Key pair choice: the connect keys when the business has an s_account_id, connect_service
        // is on and a connect public key is set; otherwise the live keys when stripe_mode equals
        // "live" ignoring case; otherwise the test keys, so a null or any other mode falls to
        // test.
        if (!Validators.isNullOrEmpty(merchantBusiness.s_account_id) && merchantBusiness.connect_service
                && !Validators.isNullOrEmpty(merchantBusiness.connect_stripe_public_key)) {
            secretKey = merchantBusiness.connect_stripe_private_key;
            publicKey = merchantBusiness.connect_stripe_public_key;
        } else if ("live".equalsIgnoreCase(merchantBusiness.stripe_mode)) {
            secretKey = merchantBusiness.stripe_private_key_live;
            publicKey = merchantBusiness.stripe_public_key_live;
        } else {
            secretKey = merchantBusiness.stripe_private_key_test;
            publicKey = merchantBusiness.stripe_public_key_test;
        }
        String contact = etPhoneEmail.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>();
        // Any contact containing @ goes under the email key and everything else under phone, so
        // exactly one of the two is sent.
        params.put(contact.contains("@") ? "email" : "phone", contact);
        params.put("secretkey", secretKey);
        params.put("publishkey", publicKey);
        // Commas are stripped as in the send-button check, so a field showing 1,250.50 is sent as
        // 1250.50.
        params.put("amount", etAmount.getText().toString().replace(",", ""));
        params.put("name", merchantBusiness.name);
        params.put("business_id", merchantBusiness.id);
        // qr is fixed at 0 here, matching the qr value getPaymentLinks uses when listing.
        params.put("qr", "0");
        params.put("description", merchantBusiness.statement_description);
        params.put("descriptor", merchantBusiness.statement_descriptor);
        return params;
    }

    private void sendPaymentLink() {
        // The dialog is dismissed in both callbacks, so each request ends with it hidden.
        progressDialog.show();
        AndroidNetworking.post(ApiEndPoints.payment_message)
                .addBodyParameter(generateParams())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        // Clearing both fields after success readies the form for the next link,
                        // and the reload below makes the new link appear in the list.
                        etAmount.setText(null);
                        etPhoneEmail.setText(null);
                        CommonFunctions.hideKeyboard(getActivity(), etAmount);
                        CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Payment link sent successfully.");
                        getPaymentLinks();
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        // The error body is read as ApiError; when it or its message is missing
                        // the snackbar shows Unknown Error, and a lost connection also triggers
                        // the app-wide no-internet handling.
                        ApiError error = anError.getErrorAsObject(ApiError.class);
                        CommonFunctions.showSnackBar(getActivity(), llMainLayout, error != null && error.getMessage() != null ? error.getMessage() : "Unknown Error");
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    private void getPaymentLinks() {
        HashMap<String, String> params = new HashMap<>();
        // The query carries nopaginate=1 and onResponse replaces the whole list rather than
        // appending, so each call is a full reload.
        params.put("business_id", merchantBusiness.id);
        params.put("qr", "0");
        params.put("nopaginate", "1");
        AndroidNetworking.get(ApiEndPoints.payment_message)
                .addQueryParameter(params)
                .build()
                .getAsObjectList(PaymentLink.class, new ParsedRequestListener<List<PaymentLink>>() {
                    @Override
                    public void onResponse(List<PaymentLink> response) {
                        paymentLinks.clear();
                        paymentLinks.addAll(response);
                        adapter.notifyDataSetChanged();
                        // The empty message shows exactly when the reloaded list has no links.
                        tvNoLinks.setVisibility(paymentLinks.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed reload only logs the stack trace; the previous list and empty
                        // message stay as they were.
                        anError.printStackTrace();
                    }
                });
    }

    /** One row per link sent: the customer's phone or email, the amount, the status and date. */
    private class PaymentLinkAdapter extends RecyclerView.Adapter<PaymentLinkAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_link, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            PaymentLink link = paymentLinks.get(position);
            // Shows the phone when present, otherwise the email, mirroring how generateParams
            // sends one or the other.
            holder.tvContact.setText(Validators.isNullOrEmpty(link.phone) ? link.email : link.phone);
            // The amount is formatted through the shared MyApp.df and prefixed with the app's
            // currency symbol.
            holder.tvAmount.setText(myApp.getCurrencySymbol() + MyApp.df.format(link.amount));
            holder.tvStatus.setText(link.status + "  " + link.created);
        }

        @Override
        public int getItemCount() {
            return paymentLinks.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView tvContact, tvAmount, tvStatus;

            Holder(View view) {
                super(view);
                tvContact = view.findViewById(R.id.tvContact);
                tvAmount = view.findViewById(R.id.tvAmount);
                tvStatus = view.findViewById(R.id.tvStatus);
            }
        }
    }
}
