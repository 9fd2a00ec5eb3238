/*
 * Settings hub that opens each settings screen and handles contact and logout. Each navigation row
 * replaces the nav_host_fragment content with a sub-screen and adds it to the back stack, so back
 * returns here. The contact row opens a dialog whose result chooses between the phone dialer and
 * an email app. On every resume, fetchProfile reloads the restaurant from the server, saves it and
 * its site settings to preferences, and refreshes loggedInRestaurant and siteSettings, which the
 * contact actions read. Logout asks for confirmation, then stops the app's sounds and logs out.
 */
package com.alrovik.partner.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.models.RestaurantUser;
import com.alrovik.partner.models.SiteSettings;
import com.alrovik.partner.network.ApiEndPoints;

import org.json.JSONObject;

public class SettingsFragment extends BaseFragment {

    private LinearLayout llMainLayout;
    private LinearLayout llDetails, llContact, llManagement, llFeedback, llBankDetails, llProfile, llLogout;

    /**
     * Read when the fragment is constructed, and again after fetchProfile saves the reloaded
     * settings.
     */
    private SiteSettings siteSettings = myApp.getMyPreferences().getSiteSettings();

    public static SettingsFragment getInstance() {
        return new SettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only listeners are set here; loading happens in onResume, so it runs again each time the
        // user returns from a sub-screen.
        setListeners();

    }

    private void setListeners() {

        llDetails.setOnClickListener(v -> {
            // getActivity() is used without a check, so these clicks depend on the fragment being
            // attached, which holds while its view is on screen.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.nav_host_fragment, SettingsRestaurantDetailsFragment.getInstance(), "Details");
            // Every sub-screen opened from this hub uses the same back-stack name, "can_go_back".
            ft.addToBackStack("can_go_back");
            ft.commit();
        });

        llManagement.setOnClickListener(v -> {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.nav_host_fragment, SettingsRestaurantManagementFragment.getInstance(), "Restaurant Management");
            ft.addToBackStack("can_go_back");
            ft.commit();

        });

        llFeedback.setOnClickListener(v -> {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.nav_host_fragment, SettingsFeedbackFragment.getInstance(), "Feedback");
            ft.addToBackStack("can_go_back");
            ft.commit();
        });

        llContact.setOnClickListener(v -> {
            SettingsContactAlrovikDialog settingsContactAlrovikDialog = SettingsContactAlrovikDialog.getInstance();
            settingsContactAlrovikDialog.show(getChildFragmentManager(), "contact_us");
            settingsContactAlrovikDialog.setDialogDismissListener(result -> {
                // Results that are not strings are ignored. The string "call", in any case, opens
                // the dialer, and any other string opens an email composer.
                if (result instanceof String) {
                    if (((String) result).equalsIgnoreCase("call")) {
                        Intent callIntent = new Intent();
                        callIntent.setAction(Intent.ACTION_DIAL);
                        // ACTION_DIAL only fills in the dialer and needs no call permission.
                        // siteSettings holds the copy read at construction or last reloaded by
                        // fetchProfile.
                        callIntent.setData(Uri.parse("tel: " + siteSettings.contact_phone));
                        startActivity(callIntent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        // ACTION_SENDTO with "mailto:" data limits the choice to email apps. The
                        // recipient goes in EXTRA_EMAIL as a one-element array.
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{siteSettings.contact_us_email});
                        startActivity(intent);
                    }
                }
            });

        });

        llBankDetails.setOnClickListener(v -> {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.nav_host_fragment, SettingsBankDetailsFragment.getInstance(), "Bank Details");
            ft.addToBackStack("can_go_back");
            ft.commit();
        });

        llProfile.setOnClickListener(v -> {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.nav_host_fragment, SettingsProfileFragment.getInstance(), "Profile");
            ft.addToBackStack("can_go_back");
            ft.commit();
        });

        llLogout.setOnClickListener(v -> askForLogout());
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
    }

    @Override
    protected void initViews(@NonNull View view) {
        super.initViews(view);
        llMainLayout = view.findViewById(R.id.llMainLayout);
        llDetails = view.findViewById(R.id.ll_Details);
        llContact = view.findViewById(R.id.llContact);
        llManagement = view.findViewById(R.id.llManagement);
        llFeedback = view.findViewById(R.id.llFeedback);
        llBankDetails = view.findViewById(R.id.llBankDetails);
        llProfile = view.findViewById(R.id.llProfile);
        llLogout = view.findViewById(R.id.llLogout);

    }

    /**
     * Reloads the restaurant with a GET to the restaurants endpoint plus its id, then parses the
     * whole JSON response into RestaurantUser.
     */
    private void fetchProfile() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> progressDialog.show());
        }
        AndroidNetworking.get(ApiEndPoints.restaurants + loggedInRestaurant.id)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                        try {

                            // Order matters here. The restaurant is saved first, then its embedded
                            // site_setting is read back from preferences and saved on its own, and
                            // only then are both fields refreshed from preferences. A failure at
                            // any step is printed and skips the steps after it.
                            myApp.getMyPreferences().saveLoggedInRestaurant(new Gson().fromJson(response.toString(), RestaurantUser.class));
                            myApp.getMyPreferences().saveSiteSettings(myApp.getMyPreferences().getLoggedInRestaurant().site_setting);
                            loggedInRestaurant = myApp.getMyPreferences().getLoggedInRestaurant();
                            siteSettings = myApp.getMyPreferences().getSiteSettings();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                        // On error only the progress dialog closes; the cached restaurant and site
                        // settings stay as they were.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                    }
                });
    }

    /**
     * Builds a custom confirmation dialog that cannot be cancelled, so it closes only through its
     * Cancel and Confirm views.
     */
    private void askForLogout() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // The transparent window background lets the inflated layout's own background show in
        // place of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_logout, null);

        TextView tvCancel = view.findViewById(R.id.tvCancel);
        TextView tvConfirm = view.findViewById(R.id.tvConfirm);

        tvConfirm.setOnClickListener(v -> {
            dialog.dismiss();

            // stop order sound
            myApp.stopOrderSound();
            myApp.stopDelayedOrderSound();
            myApp.stopNewMessageSound();

            // The sounds are stopped before the two logout calls, and both logout calls receive
            // the current activity.
            myApp.logoutMerchant(getActivity(), false);
            myApp.logout(getActivity());
        });

        tvCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onResume() {
        // Because fetchProfile runs on every resume, settings changed on a sub-screen are reloaded
        // when the user comes back.
        super.onResume();
        fetchProfile();
    }


}
