/*
 * The app instance, signed-in restaurant, merchant and merchant businesses are read from
 * preferences once, when the fragment object is constructed. Later changes to what is stored are
 * not seen by that instance. manageIntents runs in onCreate, before any view exists. initViews
 * runs in onViewCreated, after a new progress dialog is built, and receives the created view.
 */
package com.alrovik.partner.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.models.Merchant;
import com.alrovik.partner.models.MerchantBusinesses;
import com.alrovik.partner.models.RestaurantUser;

/**
 * Base of the app's screens: the app, the signed-in restaurant and a progress dialog, with
 * manageIntents() on create and initViews() once the view exists.
 */
public class BaseFragment extends Fragment {
    protected MyApp myApp = MyApp.getInstance();
    /**
     * A snapshot taken at construction, not refreshed when preferences change.
     */
    protected RestaurantUser loggedInRestaurant = myApp.getMyPreferences().getLoggedInRestaurant();
    protected Merchant loggedInMerchant = myApp.getMyPreferences().getLoggedInMerchant();
    protected MerchantBusinesses merchantBusiness = myApp.getMyPreferences().getMerchantBusinesses();
    protected AlertDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manageIntents();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebuilt each time the view is created, such as when the fragment returns from the back
        // stack, and always before initViews so subclasses can use it there.
        progressDialog = CommonFunctions.customProgressDialog(getActivity(), "");
        initViews(view);
    }

    protected void manageIntents() {
    }

    protected void initViews(View view) {
    }
}
