/*
 * Builds one radio button per non-blank reason from its comma-separated argument and, on confirm,
 * passes the chosen text to the listener before closing. The caller sets the listener after
 * construction; without one, confirm simply closes.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alrovik.partner.R;
import com.alrovik.partner.interfaces.DialogDismissListener;
import com.alrovik.partner.utils.ToastUtils;

/**
 * Offers the reasons given as one comma-separated string and hands back the chosen one; cancel
 * closes without handing anything back.
 */
public class RejectReasonDialogFragment extends DialogFragment {
    private DialogDismissListener dialogDismissListener;

    public static RejectReasonDialogFragment getInstance(String reasons) {
        RejectReasonDialogFragment f = new RejectReasonDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("reasons", reasons);
        f.setArguments(bundle);
        return f;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, when the dialog window exists, to make it full width and as
        // tall as its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_reject_reason, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioGroup rgReasons = view.findViewById(R.id.rgReasons);
        // Splits on commas and trims each part, skipping blanks, so "Too busy, ,Closed" yields two
        // buttons and an empty argument yields none.
        for (String reason : requireArguments().getString("reasons", "").split(",")) {
            if (reason.trim().isEmpty()) continue;
            RadioButton button = new RadioButton(getContext());
            // A generated id per button lets getCheckedRadioButtonId lead back to the button
            // through findViewById.
            button.setId(View.generateViewId());
            button.setText(reason.trim());
            rgReasons.addView(button);
        }
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btnConfirm).setOnClickListener(v -> {
            RadioButton chosen = rgReasons.findViewById(rgReasons.getCheckedRadioButtonId());
            // With nothing checked the id is -1 and the lookup finds no view, so the dialog stays
            // open with a prompt.
            if (chosen == null) {
                ToastUtils.makeToast(getActivity(), "Please choose a reason");
                return;
            }
            // The listener receives the trimmed reason text, and only then is the dialog
            // dismissed.
            if (dialogDismissListener != null) dialogDismissListener.onDialogDismiss(chosen.getText().toString());
            dismiss();
        });
    }

    @Override
    public int getTheme() {
        return R.style.MyDialog;
    }
}
