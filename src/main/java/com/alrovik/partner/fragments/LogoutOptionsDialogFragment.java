/*
 * Shows a logout dialog where the user chooses which signed-in side to log out of, "restaurant" or
 * "merchant", and reports that choice through a DialogDismissListener. initViews shows only the
 * rows whose login is stored in preferences and preselects one. setListeners then lets row taps
 * switch the pair of radio buttons and the option string. Logout sends that string and close sends
 * null.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.interfaces.DialogDismissListener;

public class LogoutOptionsDialogFragment extends DialogFragment {

    private ImageView ivClose;
    private LinearLayout llLogout, llPaymentService, llOrderingService;
    private RadioButton rbPaymentService, rbOrderingService;
    private DialogDismissListener dialogDismissListener;
    /**
     * The value sent on logout, either "restaurant" or "merchant". It stays "restaurant" when
     * neither row is shown.
     */
    String selected_option = "restaurant";

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static LogoutOptionsDialogFragment getInstance() {
        LogoutOptionsDialogFragment f = new LogoutOptionsDialogFragment();
        Bundle bundle = new Bundle();
        f.setArguments(bundle);
        return f;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_logout_options, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners();
    }

    private void initViews(View view) {
        ivClose = view.findViewById(R.id.ivClose);
        llLogout = view.findViewById(R.id.llLogout);
        rbOrderingService = view.findViewById(R.id.rbOrderingService);
        rbPaymentService = view.findViewById(R.id.rbPaymentService);
        llOrderingService = view.findViewById(R.id.llOrderingService);
        llPaymentService = view.findViewById(R.id.llPaymentService);
        // initViews runs before setListeners, so performClick here finds no listener on the row.
        // That is why the radio button and selected_option are set directly.
        if (MyApp.getInstance().getMyPreferences().getLoggedInRestaurant() != null) {
            llOrderingService.setVisibility(View.VISIBLE);
            llOrderingService.performClick();
            rbOrderingService.setChecked(true);
        } else {
            llOrderingService.setVisibility(View.GONE);
        }
        if (MyApp.getInstance().getMyPreferences().getLoggedInMerchant() != null) {
            llPaymentService.setVisibility(View.VISIBLE);
            // The payment row is preselected only when the ordering row is hidden, so with both
            // logins stored the ordering row wins.
            if (llOrderingService.getVisibility() == View.GONE) {
                llPaymentService.performClick();
                rbPaymentService.setChecked(true);
                selected_option = "merchant";
            }

        } else {
            llPaymentService.setVisibility(View.GONE);

        }
    }


    private void setListeners() {
        // Sends whichever option is currently selected; with no listener set, the dialog just
        // closes.
        llLogout.setOnClickListener(view -> {
            if (this.dialogDismissListener != null) {
                this.dialogDismissListener.onDialogDismiss(selected_option);
            }
            dismiss();
        });
        ivClose.setOnClickListener(view -> {
            if (this.dialogDismissListener != null) {
                // null signals that the dialog was closed without logging out.
                this.dialogDismissListener.onDialogDismiss(null);
            }
            dismiss();
        });
        // The two rows act as one radio group: each tap checks its own button, clears the other
        // and sets the option string.
        llPaymentService.setOnClickListener(view -> {
            rbPaymentService.setChecked(true);
            rbOrderingService.setChecked(false);
            selected_option = "merchant";
        });
        llOrderingService.setOnClickListener(view -> {
            rbPaymentService.setChecked(false);
            rbOrderingService.setChecked(true);
            selected_option = "restaurant";
        });
    }

    @Override
    public int getTheme() {
        return R.style.MyDialog;

    }
}
