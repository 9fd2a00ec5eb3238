/*
 * Shows a dialog with one amount field, optionally prefilled and titled, and reports the entered
 * value through a DialogDismissListener. getInstance stores the amount and an optional title in
 * arguments. onViewCreated reads them, then initViews fills the views and setListeners attaches a
 * formatter and the two button handlers. Confirm passes the text with commas removed, Cancel
 * passes null, and both dismiss the dialog.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.interfaces.DialogDismissListener;
import com.alrovik.partner.interfaces.MoneyTextWatcher;

public class EnterAmountDialogFragment extends DialogFragment {
    private TextView tvTitle;
    private AppCompatEditText etAmount;
    private MaterialButton btnConfirm, btnCancel;
    private String amount, title;
    private AlertDialog progressDialog;
    private DialogDismissListener dialogDismissListener;
    private MyApp myApp = MyApp.getInstance();

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Without a title, the heading and hint from the layout stay as they are, and the empty-field
     * error reads "Please enter amount".
     */
    public static EnterAmountDialogFragment getInstance(String amount) {
        EnterAmountDialogFragment f = new EnterAmountDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("amount", amount);
        f.setArguments(bundle);
        return f;
    }

    public static EnterAmountDialogFragment getInstance(String amount, String title) {
        EnterAmountDialogFragment f = new EnterAmountDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("amount", amount);
        bundle.putString("title", title);
        f.setArguments(bundle);
        return f;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_enter_amount, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are null if the fragment was built without getInstance. The fields then stay
        // null and the amount field starts empty.
        if (getArguments() != null) {
            amount = getArguments().getString("amount");
            title = getArguments().getString("title");

        }
        initViews(view);
        setListeners();

    }

    private void initViews(View view) {
        try {
            progressDialog = CommonFunctions.customProgressDialog(getActivity(), "");
            tvTitle = view.findViewById(R.id.tvTitle);
            btnConfirm = view.findViewById(R.id.btnConfirm);
            btnCancel = view.findViewById(R.id.btnCancel);
            etAmount = view.findViewById(R.id.etAmount);
            etAmount.setText(amount);
            // Moves the cursor after the prefilled text so typing continues from its end.
            etAmount.setSelection(etAmount.getText().toString().length());
            // A title replaces both the heading and the field's hint.
            if (!Validators.isNullOrEmpty(title)) {
                tvTitle.setText(title);
                etAmount.setHint(title);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        try {
            //set enter money formatter
            etAmount.addTextChangedListener(new MoneyTextWatcher(etAmount));
            btnConfirm.setOnClickListener(view -> {
                // Clears any earlier error first, so a corrected entry confirms without a stale
                // message.
                etAmount.setError(null);

                if (Validators.isNullOrEmpty(etAmount.getText().toString())) {
                    if (!Validators.isNullOrEmpty(title)) {
                        // The title doubles as the prompt: a title of "Enter Tip" gives "Please
                        // enter tip".
                        etAmount.setError("Please " + title.toLowerCase());
                    } else {
                        etAmount.setError("Please enter amount");
                    }
                } else {
                    if (this.dialogDismissListener != null) {
                        // Commas are stripped before handing the value on, so 1,250.50 in the
                        // field arrives as 1250.50.
                        dialogDismissListener.onDialogDismiss(etAmount.getText().toString().replace(",", ""));
                    }
                    dismiss();
                }
            });
            btnCancel.setOnClickListener(view -> {
                if (this.dialogDismissListener != null) {
                    // null tells the listener the dialog was cancelled rather than confirmed, so
                    // the listener must accept a null value.
                    dialogDismissListener.onDialogDismiss(null);
                }
                dismiss();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getTheme() {
        return R.style.MyDialog;

    }
}
