/*
 * Bottom sheet that lets the user pick one feedback subject from seven radio buttons and hands the
 * chosen label back to a listener. manageIntents reads the subject to preselect from the
 * arguments, and updateViews checks the button whose text matches it. The confirm button reads the
 * checked button's text, passes it to dialogDismissListener, and then dismisses the sheet. The
 * subject travels as the visible button label in both directions, so the labels serve as the
 * values.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseBottomSheet;
import com.alrovik.partner.interfaces.DialogDismissListener;
import com.alrovik.partner.utils.ToastUtils;

public class SettingsFeedbackSubjectBottomSheetFragment extends BaseBottomSheet {

    private RadioButton rbCrashed, rbNotWorking, rbDataInaccurate, rbSlow, rbPayment, rbSuggestions, rbOther;
    private MaterialButton btnConfirm;
    private String selectedSubject,subject;

    /**
     * selectedSubject is the subject to preselect. It is matched against the button labels.
     */
    public static SettingsFeedbackSubjectBottomSheetFragment getInstance(String selectedSubject) {
        // The subject is stored in the arguments under "selected_subject", so manageIntents can
        // read it back even after the fragment is recreated.
        SettingsFeedbackSubjectBottomSheetFragment settingsFeedbackSubjectDialog = new SettingsFeedbackSubjectBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString("selected_subject", selectedSubject);
        settingsFeedbackSubjectDialog.setArguments(args);
        return settingsFeedbackSubjectDialog;
    }

    /**
     * This listener is optional; when it is null the choice is dropped on confirm, but the sheet
     * still dismisses.
     */
    private DialogDismissListener dialogDismissListener;

    /**
     * Set this after creating the instance. The listener lives only in this field and not in the
     * arguments, so it is not restored when the system recreates the fragment.
     */
    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback_subject, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateViews();
        setListners();
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
        // Without arguments, selectedSubject stays null and no button is preselected.
        if (getArguments() != null) {
            selectedSubject = getArguments().getString("selected_subject");
        }
    }

    private void updateViews() {
        // Matching ignores case and compares against the current label text. A subject that
        // matches none of the labels, for example "Login issue", falls through to the Other
        // button, while a null subject checks nothing.
        if (selectedSubject != null) {
            if (selectedSubject.equalsIgnoreCase(rbCrashed.getText().toString())) {
                rbCrashed.setChecked(true);
            } else if (selectedSubject.equalsIgnoreCase(rbNotWorking.getText().toString())) {
                rbNotWorking.setChecked(true);
            } else if (selectedSubject.equalsIgnoreCase(rbDataInaccurate.getText().toString())) {
                rbDataInaccurate.setChecked(true);
            } else if (selectedSubject.equalsIgnoreCase(rbSlow.getText().toString())) {
                rbSlow.setChecked(true);
            } else if (selectedSubject.equalsIgnoreCase(rbPayment.getText().toString())) {
                rbPayment.setChecked(true);
            } else if (selectedSubject.equalsIgnoreCase(rbSuggestions.getText().toString())) {
                rbSuggestions.setChecked(true);
            } else {
                rbOther.setChecked(true);
            }

        }
    }

    private void setListners() {
        // The base setListeners runs first, and the confirm handler is added after it.
        super.setListeners();

        btnConfirm.setOnClickListener(v -> {

            // Confirm is refused with a toast only when none of the seven buttons is checked, as
            // happens when nothing was preselected and the user picked nothing.
            if (!rbCrashed.isChecked() && !rbNotWorking.isChecked()
                    && !rbDataInaccurate.isChecked() && !rbSlow.isChecked() && !rbPayment.isChecked()
                    && !rbSuggestions.isChecked() && !rbOther.isChecked()) {
                ToastUtils.makeToast(getActivity(), "Please Select one option");
            } else {
                // The buttons are tested in a fixed order and the first checked one wins. Reaching
                // the final else means rbOther is the only one left that can be checked.
                if (rbCrashed.isChecked()) {
                   subject = rbCrashed.getText().toString();
                } else if (rbNotWorking.isChecked()) {
                    subject = rbNotWorking.getText().toString();
                } else if (rbDataInaccurate.isChecked()) {
                    subject = rbDataInaccurate.getText().toString();
                } else if (rbSlow.isChecked()) {
                    subject = rbSlow.getText().toString();
                } else if (rbPayment.isChecked()) {
                    subject = rbPayment.getText().toString();
                } else if (rbSuggestions.isChecked()) {
                    subject = rbSuggestions.getText().toString();
                } else {
                    subject = rbOther.getText().toString();
                }

                if (dialogDismissListener != null) {
                    // The callback receives the label string, such as rbSlow's text, which a
                    // caller can pass back into getInstance to preselect that subject next time.
                    dialogDismissListener.onDialogDismiss(subject);
                }

                // Dismissal comes after the callback, so the listener gets the value before the
                // sheet closes.
                dismiss();
            }
        });

    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // ivClose is not declared in this class, so it is a field inherited from BaseBottomSheet.
        ivClose = view.findViewById(R.id.ivClose);
        rbCrashed = view.findViewById(R.id.rb1);
        rbNotWorking = view.findViewById(R.id.rb2);
        rbDataInaccurate = view.findViewById(R.id.rb3);
        rbSlow = view.findViewById(R.id.rb4);
        rbPayment = view.findViewById(R.id.rb5);
        rbSuggestions = view.findViewById(R.id.rb6);
        rbOther = view.findViewById(R.id.rbOther);
        // btnConfirm is bound to the view whose id is btnSend.
        btnConfirm = view.findViewById(R.id.btnSend);

    }
}
