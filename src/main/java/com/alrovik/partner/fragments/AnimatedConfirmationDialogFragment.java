/*
 * Shows a one-button result dialog. getInstance stores the title, message, type, button text and
 * an opaque data object in fields. onViewCreated fills the layout from those fields and grows the
 * status icon in. The button only dismisses. Every dismissal then reaches onDismiss, which hands
 * the stored data to the listener if one has been set.
 */
package com.alrovik.partner.fragments;

import android.content.DialogInterface;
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
import com.alrovik.partner.interfaces.DialogDismissListener;

/**
 * Result dialog: an icon that grows in (type 1 success, else failure), a title, a message and one
 * button. On dismiss it hands its data to the dismiss listener.
 */
public class AnimatedConfirmationDialogFragment extends DialogFragment {
    /**
     * Any other type value shows the failure icon.
     */
    public static final int TYPE_SUCCESS = 1;
    private String title, message, buttonText;
    private int type;
    /**
     * Never read here; returned unchanged to the listener on dismiss.
     */
    private Object data;
    /**
     * Optional. It must be set before the dialog is dismissed to receive the data.
     */
    private DialogDismissListener dialogDismissListener;

    public static AnimatedConfirmationDialogFragment getInstance(String title, String message, int type, String buttonText, Object data) {
        AnimatedConfirmationDialogFragment fragment = new AnimatedConfirmationDialogFragment();
        fragment.title = title;
        fragment.message = message;
        fragment.type = type;
        fragment.buttonText = buttonText;
        fragment.data = data;
        return fragment;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_animated_confirmation_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView ivStatus = view.findViewById(R.id.ivStatus);
        ivStatus.setImageResource(type == TYPE_SUCCESS ? R.drawable.ic_payment_success : R.drawable.ic_payment_failed);
        // Starting from zero scale keeps the icon invisible until the animation grows it to full
        // size over 400 ms.
        ivStatus.setScaleX(0f);
        ivStatus.setScaleY(0f);
        ivStatus.animate().scaleX(1f).scaleY(1f).setDuration(400).start();
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(message);
        TextView btnOkay = view.findViewById(R.id.btnOkay);
        btnOkay.setText(buttonText);
        // The button only dismisses; the listener is reached through onDismiss.
        btnOkay.setOnClickListener(v -> dismiss());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal, not only the button, and passes data even when it is null.
        if (dialogDismissListener != null) dialogDismissListener.onDialogDismiss(data);
    }
}
