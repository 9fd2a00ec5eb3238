package com.alrovik.partner.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.models.RestaurantUser;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the app's bottom sheets: as BaseFragment, with setListeners() after initViews().
 */
public class BaseBottomSheet extends BottomSheetDialogFragment {
    protected MyApp myApp = MyApp.getInstance();
    protected RestaurantUser loggedInRestaurant = myApp.getMyPreferences().getLoggedInRestaurant();
    protected AlertDialog progressDialog;
    /** The fragment's arguments, read by manageIntents(). */
    protected Bundle intentExtrasData;
    /** The sheet's close icon, where it has one: set in initViews(), it dismisses the sheet. */
    protected ImageView ivClose;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentExtrasData = getArguments();
        manageIntents();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = CommonFunctions.customProgressDialog(getActivity(), "");
        initViews(view);
        setListeners();
    }

    protected void manageIntents() {
    }

    protected void initViews(View view) {
    }

    protected void setListeners() {
        if (ivClose != null) ivClose.setOnClickListener(v -> dismiss());
    }
}
