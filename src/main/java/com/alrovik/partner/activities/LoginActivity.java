/*
 * Signs in through a chain of requests, each started from the success callback of the one before.
 * login saves the merchant and role, fetchRestaurant saves the restaurant and its site settings,
 * fetchBusiness picks and saves a business, registerDevice saves the device registration, and
 * openHome ends the chain. The progress dialog is shown once at the start and dismissed by
 * openHome or by showError, which every failing step calls. A failure therefore stops the chain
 * and keeps whatever was saved so far.
 */
package com.alrovik.partner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseActivity;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.models.ApiError;
import com.alrovik.partner.models.DeviceRegistration;
import com.alrovik.partner.models.Merchant;
import com.alrovik.partner.models.MerchantBusinesses;
import com.alrovik.partner.models.RestaurantUser;
import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner.utils.Constants;
import com.alrovik.partner1.activities.ForgetPasswordSuccessActivity;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.List;

/**
 * Sign-in through MERCHANT_LOGIN: the merchant and its role, then its restaurant and business.
 * "Forgot password" sends the reset mail for the email entered.
 */
public class LoginActivity extends BaseActivity {
    private EditText etEmail, etPassword;
    private TextView tvError, tvForgotPassword;
    private MaterialButton btnLogin;

    @Override
    protected void setXML() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initViews() {
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        tvError = findViewById(R.id.tvError);
        tvForgotPassword = findViewById(R.id.tvForgotPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(v -> login());
        tvForgotPassword.setOnClickListener(v -> forgotPassword());
    }

    /**
     * Marks an empty field with the "required" error and returns false; the text is not trimmed
     * for this check.
     */
    private boolean required(EditText field) {
        if (Validators.isNullOrEmpty(field.getText().toString())) {
            field.setError(getString(R.string.required));
            return false;
        }
        return true;
    }

    private void showError(ANError anError) {
        progressDialog.dismiss();
        String message = getString(R.string.something_went_wrong);
        // The server's error body is parsed into ApiError; its message is shown when non-empty,
        // otherwise, or when parsing throws, the generic message stays.
        try {
            ApiError apiError = anError.getErrorAsObject(ApiError.class);
            if (apiError != null && !Validators.isNullOrEmpty(apiError.getMessage())) message = apiError.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvError.setText(message);
        tvError.setVisibility(View.VISIBLE);
    }

    private void login() {
        tvError.setVisibility(View.GONE);
        // The non-short-circuit | runs both checks, so two empty fields both get their error at
        // once rather than only the first.
        if (!required(etEmail) | !required(etPassword)) return;
        progressDialog.show();
        // The email is trimmed but the password is sent exactly as typed.
        AndroidNetworking.post(ApiEndPoints.MERCHANT_LOGIN)
                .addBodyParameter("email", etEmail.getText().toString().trim())
                .addBodyParameter("password", etPassword.getText().toString())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Merchant merchant = new Gson().fromJson(response.toString(), Merchant.class);
                        // A response without "role" is saved with Constants.ROLE_MERCHANT_USER as
                        // the role.
                        myApp.getMyPreferences().saveLoggedInMerchant(merchant, response.optInt("role", Constants.ROLE_MERCHANT_USER));
                        // The merchant's res_id chooses the restaurant fetched next.
                        fetchRestaurant(merchant.res_id);
                    }

                    @Override
                    public void onError(ANError anError) {
                        showError(anError);
                    }
                });
    }

    private void fetchRestaurant(String restaurantId) {
        // The id is appended directly to the restaurants endpoint.
        AndroidNetworking.get(ApiEndPoints.restaurants + restaurantId)
                .build()
                .getAsObject(RestaurantUser.class, new ParsedRequestListener<RestaurantUser>() {
                    @Override
                    public void onResponse(RestaurantUser restaurant) {
                        myApp.getMyPreferences().saveLoggedInRestaurant(restaurant);
                        myApp.getMyPreferences().saveSiteSettings(restaurant.site_setting);
                        fetchBusiness(restaurantId);
                    }

                    @Override
                    public void onError(ANError anError) {
                        showError(anError);
                    }
                });
    }

    private void fetchBusiness(String restaurantId) {
        AndroidNetworking.get(ApiEndPoints.MERCHANT_BUSINESSES)
                .build()
                .getAsObjectList(MerchantBusinesses.class, new ParsedRequestListener<List<MerchantBusinesses>>() {
                    @Override
                    public void onResponse(List<MerchantBusinesses> businesses) {
                        // The first business is the default, and the loop replaces it with any
                        // business whose restaurant_id matches, the last match winning. For
                        // example, with [A for r1, B for r2] and id r2 the choice is B; with id r9
                        // it stays A. An empty list saves null.
                        MerchantBusinesses business = businesses.isEmpty() ? null : businesses.get(0);
                        for (MerchantBusinesses b : businesses) {
                            if (restaurantId != null && restaurantId.equals(b.restaurant_id)) business = b;
                        }
                        myApp.getMyPreferences().saveMerchantBusinesses(business);
                        // Without a business, no device is registered and sign-in finishes
                        // directly.
                        if (business == null) openHome();
                        else registerDevice(business.id);
                    }

                    @Override
                    public void onError(ANError anError) {
                        showError(anError);
                    }
                });
    }

    /** Registers this device with the business; its registration says whether it may take tap to pay. */
    private void registerDevice(String businessId) {
        // The device is identified by the FCM token kept in preferences, sent with the fixed type
        // "android" and with the business id as a path parameter.
        AndroidNetworking.post(ApiEndPoints.MERCHANT_DEVICE_REGISTRATION)
                .addPathParameter("business_id", businessId)
                .addBodyParameter("device_id", myApp.getMyPreferences().getUserFCMToken())
                .addBodyParameter("device_type", "android")
                .build()
                .getAsObject(DeviceRegistration.class, new ParsedRequestListener<DeviceRegistration>() {
                    @Override
                    public void onResponse(DeviceRegistration registration) {
                        myApp.getMyPreferences().saveDeviceRegistration(registration);
                        openHome();
                    }

                    @Override
                    public void onError(ANError anError) {
                        showError(anError);
                    }
                });
    }

    private void openHome() {
        progressDialog.dismiss();
        // The LOGIN_UPDATE broadcast with refresh=true goes out before the home screen starts, so
        // only receivers already registered hear it.
        LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent(Constants.LOGIN_UPDATE).putExtra("refresh", true));
        // NEW_TASK with CLEAR_TASK drops every activity below, so Back from home does not return
        // here.
        startActivity(new Intent(LoginActivity.this, HomeActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    private void forgotPassword() {
        tvError.setVisibility(View.GONE);
        // Only the email is needed to request the reset mail.
        if (!required(etEmail)) return;
        progressDialog.show();
        AndroidNetworking.post(ApiEndPoints.forgot_password)
                .addBodyParameter("email", etEmail.getText().toString().trim())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        // This screen is not finished, so Back from the success screen returns to
                        // sign-in.
                        startActivity(new Intent(LoginActivity.this, ForgetPasswordSuccessActivity.class));
                    }

                    @Override
                    public void onError(ANError anError) {
                        showError(anError);
                    }
                });
    }
}
