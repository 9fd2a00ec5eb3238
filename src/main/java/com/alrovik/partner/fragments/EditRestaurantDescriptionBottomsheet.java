/*
 * Lets the restaurant edit its description and saves it with one POST to the restaurant update
 * endpoint, keyed by the logged-in restaurant's id. The sheet starts filled with the description
 * it was given. Save sends the text, and a success stores the returned restaurant in preferences
 * before closing. On failure the sheet stays open with a toast, so the text can be sent again.
 * Whatever closes the sheet, onDismiss passes null to the listener, so a caller that needs the new
 * text reads the stored restaurant.
 */
package com.alrovik.partner.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseBottomSheet;
import com.alrovik.partner.interfaces.DialogDismissListener;
import com.alrovik.partner.models.RestaurantUser;
import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner.utils.ToastUtils;

import java.util.HashMap;

/**
 * Edits the restaurant description (restaurant_about): Save sends it to the restaurant update and
 * stores the restaurant the server returns. The listener hears of every dismissal.
 */
public class EditRestaurantDescriptionBottomsheet extends BaseBottomSheet {
    private AppCompatEditText etDescription;
    private DialogDismissListener dialogDismissListener;

    public static EditRestaurantDescriptionBottomsheet getInstance(String description) {
        EditRestaurantDescriptionBottomsheet sheet = new EditRestaurantDescriptionBottomsheet();
        Bundle bundle = new Bundle();
        bundle.putString("description", description);
        sheet.setArguments(bundle);
        return sheet;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottomsheet_edit_description, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        etDescription = view.findViewById(R.id.etDescription);
        // Without arguments the field starts empty rather than null.
        etDescription.setText(getArguments() != null ? getArguments().getString("description") : "");
        // ivClose is inherited; it is set here because the close icon lives in this sheet's
        // layout.
        ivClose = view.findViewById(R.id.ivClose);
        view.findViewById(R.id.btnSave).setOnClickListener(v -> save());
    }

    private void save() {
        HashMap<String, String> data = new HashMap<>();
        // Only restaurant_about is sent, and it goes as typed and untrimmed, so an empty field
        // sends an empty description.
        data.put("restaurant_about", etDescription.getText().toString());
        progressDialog.show();
        AndroidNetworking.post(ApiEndPoints.restaurants + loggedInRestaurant.id)
                .addApplicationJsonBody(data)
                .build()
                .getAsObject(RestaurantUser.class, new ParsedRequestListener<RestaurantUser>() {
                    @Override
                    public void onResponse(RestaurantUser response) {
                        progressDialog.dismiss();
                        // The returned restaurant replaces the stored one even if the sheet has
                        // already gone; only the dismiss needs the sheet to be attached.
                        myApp.getMyPreferences().saveLoggedInRestaurant(response);
                        if (isAdded()) dismiss();
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        anError.printStackTrace();
                        if (isAdded()) ToastUtils.makeToast(getActivity(), getString(R.string.something_went_wrong));
                    }
                });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // This runs on every dismissal, including the one after a successful save, and always
        // passes null.
        super.onDismiss(dialog);
        if (dialogDismissListener != null) {
            dialogDismissListener.onDialogDismiss(null);
        }
    }
}
