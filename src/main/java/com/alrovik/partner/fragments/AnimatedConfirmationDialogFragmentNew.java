/*
 * Shows a payment result that only its buttons can close, and reports which button was pressed by
 * passing that button's text to the listener. The factory packs title, message, type and both
 * button texts into the arguments, and onViewCreated reads them back from there. Both buttons are
 * set up by the same helper, so a listener can tell them apart only by their texts.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alrovik.partner.R;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.interfaces.DialogDismissListener;
import com.google.android.material.button.MaterialButton;

/**
 * The outcome of a payment: a success (type 1) or failure (type 2) mark with a title and message,
 * closed by its button, which tells the listener the button's text.
 */
public class AnimatedConfirmationDialogFragmentNew extends DialogFragment {
    /**
     * Optional; if it is unset, a button still closes the dialog but nothing is reported.
     */
    private DialogDismissListener dialogDismissListener;

    public static AnimatedConfirmationDialogFragmentNew getInstance(String title, String message, int type, String buttonText, String secondButtonText) {
        AnimatedConfirmationDialogFragmentNew f = new AnimatedConfirmationDialogFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putInt("type", type);
        bundle.putString("button", buttonText);
        bundle.putString("second_button", secondButtonText);
        f.setArguments(bundle);
        // With cancelling off, back presses and outside touches do nothing, so every close goes
        // through a button set up in setButton.
        f.setCancelable(false);
        return f;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public int getTheme() {
        return R.style.MyDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_animated_confirmation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any type other than 1 gets the failure mark, so type 2 and type 0 look the same. The
        // message view is set to GONE when the message is null or empty, so the layout closes up
        // around it.
        Bundle args = requireArguments();
        ((ImageView) view.findViewById(R.id.ivStatus)).setImageResource(args.getInt("type") == 1 ? R.drawable.ic_payment_success : R.drawable.ic_payment_failed);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(args.getString("title"));
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(args.getString("message"));
        tvMessage.setVisibility(Validators.isNullOrEmpty(args.getString("message")) ? View.GONE : View.VISIBLE);
        setButton(view.findViewById(R.id.btnOkay), args.getString("button"));
        setButton(view.findViewById(R.id.btnSecond), args.getString("second_button"));
    }

    /**
     * A null text hides the button, while an empty string still shows it. The dialog is dismissed
     * before the listener hears the text: pressing a button labelled Retry passes "Retry" after
     * the close has begun.
     */
    private void setButton(MaterialButton button, String text) {
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(v -> {
            dismiss();
            if (dialogDismissListener != null) dialogDismissListener.onDialogDismiss(text);
        });
    }
}
