/*
 * Edits the stored printer IP. The field is prefilled from preferences, and close both reports to
 * the listener and dismisses. The listener hears before the dialog goes: it gets null for the
 * close icon or an empty field, and the trimmed IP after a save.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.interfaces.DialogDismissListener;

/**
 * Asks for the network printer's IP, shown filled with the saved one. Save stores the IP entered as
 * the printer IP and hands it back; an empty entry or closing hands back null and stores nothing.
 */
public class EnterIPDialogFragment extends DialogFragment {
    private EditText etIP;
    private DialogDismissListener dialogDismissListener;

    public static EnterIPDialogFragment getInstance() {
        return new EnterIPDialogFragment();
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart because the dialog window exists by then; the dialog becomes full width,
        // with its height set by the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enter_ip, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etIP = view.findViewById(R.id.etIP);
        etIP.setText(MyApp.getInstance().getMyPreferences().getPrinterIP());
        view.findViewById(R.id.ivClose).setOnClickListener(v -> close(null));
        view.findViewById(R.id.btnSave).setOnClickListener(v -> {
            // Spaces around the entry are dropped, and a field of only spaces counts as empty. The
            // text is not checked to be an IP, so anything that is not blank gets saved.
            String ip = etIP.getText().toString().trim();
            if (Validators.isNullOrEmpty(ip)) {
                // An empty entry leaves the IP already stored in place.
                close(null);
            } else {
                MyApp.getInstance().getMyPreferences().savePrinterIP(ip);
                close(ip);
            }
        });
    }

    private void close(String ip) {
        // The listener is called first, then the dialog is dismissed; without a listener the
        // dialog just closes.
        if (dialogDismissListener != null) dialogDismissListener.onDialogDismiss(ip);
        dismiss();
    }

    @Override
    public int getTheme() {
        return R.style.MyDialog;
    }
}
