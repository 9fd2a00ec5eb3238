/*
 * Small dialog offering two contact choices. Tapping either one dismisses the dialog and passes a
 * fixed string to the listener the caller set, leaving the caller to act on it.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alrovik.partner.R;
import com.alrovik.partner.interfaces.DialogDismissListener;

/**
 * Contact choice: hands back "call" or "mail" to the listener; the close icon hands back nothing.
 */
public class SettingsContactAlrovikDialog extends DialogFragment {
    /**
     * May stay unset; choices are then dismissed without being reported.
     */
    private DialogDismissListener dialogDismissListener;

    public static SettingsContactAlrovikDialog getInstance() {
        return new SettingsContactAlrovikDialog();
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_settings_contact, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.llCall).setOnClickListener(v -> choose("call"));
        view.findViewById(R.id.llMail).setOnClickListener(v -> choose("mail"));
        // Unlike the choices, the close icon only dismisses, so the listener gets no callback at
        // all.
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
    }

    private void choose(String choice) {
        // Dismiss comes first, so the dialog closes even when no listener is set.
        dismiss();
        if (dialogDismissListener != null) {
            dialogDismissListener.onDialogDismiss(choice);
        }
    }

    @Override
    public int getTheme() {
        // Styled with the same MyDialog theme as the app's other dialogs.
        return R.style.MyDialog;
    }
}
