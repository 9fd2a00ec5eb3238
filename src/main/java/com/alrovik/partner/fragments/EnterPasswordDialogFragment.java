/*
 * Collects a password and either hands it back or uses it to authorise one change to the
 * restaurant. onViewCreated reads the key, value, title and message from the arguments. Confirm
 * then picks a path: an empty password shows a field error, an empty key passes the password to
 * finish, and otherwise updateRestaurant posts the change. Every exit goes through finish, which
 * reports before dismissing, so the listener may receive a String, a RestaurantUser or null and
 * must check which one it got.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.android.material.button.MaterialButton;
import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.interfaces.DialogDismissListener;
import com.alrovik.partner.models.ApiError;
import com.alrovik.partner.models.RestaurantUser;
import com.alrovik.partner.network.ApiEndPoints;

import java.util.HashMap;

/**
 * Asks for the password. With a key and value it sends that change with the password to the
 * restaurant update and stores the restaurant the server returns, then reports it to the listener;
 * without a key it hands the password back. Cancel reports null.
 */
public class EnterPasswordDialogFragment extends DialogFragment {
    private TextView tvTitle, tvMessage;
    private AppCompatEditText etPassword;
    private MaterialButton btnConfirm, btnCancel;
    private String key, value, title, message;
    private DialogDismissListener dialogDismissListener;
    /**
     * Read when the fragment is constructed; the update path uses it to reach preferences.
     */
    private MyApp myApp = MyApp.getInstance();

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * For a change: key names the field to set and value holds its new content, while the title
     * and message stay at the layout's defaults.
     */
    public static EnterPasswordDialogFragment getInstance(String key, String value) {
        EnterPasswordDialogFragment f = new EnterPasswordDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putString("value", value);
        f.setArguments(bundle);
        return f;
    }

    /**
     * No value is stored here, so value reads back as null. With an empty key, this form just
     * returns the password under the given title and message.
     */
    public static EnterPasswordDialogFragment getInstance(String key, String title, String message) {
        EnterPasswordDialogFragment f = new EnterPasswordDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putString("title", title);
        bundle.putString("message", message);
        f.setArguments(bundle);
        return f;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_enter_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are refilled from the arguments each time the view is created, so a recreated
        // dialog keeps its request.
        if (getArguments() != null) {
            key = getArguments().getString("key");
            value = getArguments().getString("value");
            title = getArguments().getString("title");
            message = getArguments().getString("message");
        }
        tvTitle = view.findViewById(R.id.tvTitle);
        tvMessage = view.findViewById(R.id.tvMessage);
        etPassword = view.findViewById(R.id.etPassword);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        btnCancel = view.findViewById(R.id.btnCancel);
        // The title and message override the layout's text only when they are not empty.
        if (!Validators.isNullOrEmpty(title)) tvTitle.setText(title);
        if (!Validators.isNullOrEmpty(message)) tvMessage.setText(message);

        btnConfirm.setOnClickListener(v -> {
            String password = etPassword.getText().toString();
            // The password is not trimmed, so a password made only of spaces passes this check.
            if (Validators.isNullOrEmpty(password)) {
                etPassword.setError(getString(R.string.password_dialog_required));
            } else if (Validators.isNullOrEmpty(key)) {
                finish(password);
            } else {
                updateRestaurant(password);
            }
        });
        btnCancel.setOnClickListener(v -> finish(null));
    }

    /**
     * result is the password, the saved RestaurantUser, or null for Cancel.
     */
    private void finish(Object result) {
        if (dialogDismissListener != null) {
            dialogDismissListener.onDialogDismiss(result);
        }
        dismiss();
    }

    /**
     * Posts the key's new value with the password; the server checks the password before it
     * stores the change.
     */
    private void updateRestaurant(String password) {
        HashMap<String, String> data = new HashMap<>();
        data.put(key, value);
        data.put("password", password);
        // Confirm is disabled while the request is open, so a second tap cannot send it twice.
        // Only onError turns it back on, because a success closes the dialog.
        btnConfirm.setEnabled(false);
        // The id comes from the restaurant stored in preferences, the same record that onResponse
        // overwrites.
        AndroidNetworking.post(ApiEndPoints.restaurants + myApp.getMyPreferences().getLoggedInRestaurant().id)
                .addApplicationJsonBody(data)
                .build()
                .getAsObject(RestaurantUser.class, new ParsedRequestListener<RestaurantUser>() {
                    @Override
                    public void onResponse(RestaurantUser response) {
                        // The restaurant is stored even when the dialog is gone, so the saved copy
                        // stays current; only the report needs the fragment to be attached.
                        myApp.getMyPreferences().saveLoggedInRestaurant(response);
                        if (isAdded()) finish(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        // After detaching, the views and getString can no longer be used, so
                        // nothing more is done.
                        if (!isAdded()) return;
                        btnConfirm.setEnabled(true);
                        // The server's message, such as a wrong-password text, goes on the
                        // password field; without one, a generic message shows.
                        ApiError error = anError.getErrorAsObject(ApiError.class);
                        etPassword.setError(error != null && !Validators.isNullOrEmpty(error.message)
                                ? error.message : getString(R.string.something_went_wrong));
                    }
                });
    }

    @Override
    public int getTheme() {
        return R.style.MyDialog;
    }
}
