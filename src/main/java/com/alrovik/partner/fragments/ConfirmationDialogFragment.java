/*
 * Asks a yes/no question and reports the answer as the string "confirm" or "cancel" through
 * finish, which calls the listener before it dismisses. The title, message and hide flag live in
 * the arguments and are read back in onViewCreated. The dialog stays cancelable, so a back press
 * or an outside touch closes it with no report.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alrovik.partner.R;
import com.alrovik.partner.interfaces.DialogDismissListener;

/**
 * Asks to confirm an action with a title and message; hands back "confirm" or "cancel". With
 * hideCancel only the confirm button shows.
 */
public class ConfirmationDialogFragment extends DialogFragment {
    private DialogDismissListener dialogDismissListener;

    public static ConfirmationDialogFragment getInstance(String title, String message, boolean hideCancel) {
        ConfirmationDialogFragment f = new ConfirmationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putBoolean("hide_cancel", hideCancel);
        f.setArguments(bundle);
        return f;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs in onStart because the dialog window exists by then; it makes the dialog full
        // width, with its height following the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_confirmation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(requireArguments().getString("title"));
        ((TextView) view.findViewById(R.id.tvMessage)).setText(requireArguments().getString("message"));
        View btnCancel = view.findViewById(R.id.btnCancel);
        // With hide_cancel set, the cancel button is gone, and confirm is the only answer the
        // buttons can give.
        btnCancel.setVisibility(requireArguments().getBoolean("hide_cancel") ? View.GONE : View.VISIBLE);
        btnCancel.setOnClickListener(v -> finish("cancel"));
        view.findViewById(R.id.btnConfirm).setOnClickListener(v -> finish("confirm"));
    }

    /**
     * The listener is called before the dismiss, while the fragment is still attached; with no
     * listener the dialog simply closes.
     */
    private void finish(String result) {
        if (dialogDismissListener != null) dialogDismissListener.onDialogDismiss(result);
        dismiss();
    }

    @Override
    public int getTheme() {
        return R.style.MyDialog;
    }
}
