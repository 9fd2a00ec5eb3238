/*
 * Collects a feedback subject and message and posts them, together with the restaurant id, to the
 * feedback endpoint. The subject exists only as the text of tvSubject: the bottom sheet opens with
 * that text and writes its choice back there, and send reads it from the view. Validation stops at
 * the first missing field. A successful post clears only the message and keeps the subject for
 * another send.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner.utils.ToastUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Feedback form: a subject picked in SettingsFeedbackSubjectBottomSheetFragment and a message,
 * posted to app_feedback.
 */
public class SettingsFeedbackFragment extends BaseFragment {
    private LinearLayout llMainLayout;
    private TextView tvSubject;
    private AppCompatEditText etMessage;

    public static SettingsFeedbackFragment getInstance() {
        return new SettingsFeedbackFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_feedback, container, false);
    }

    @Override
    protected void initViews(@NonNull View view) {
        super.initViews(view);
        llMainLayout = view.findViewById(R.id.llMainLayout);
        tvSubject = view.findViewById(R.id.tvSubject);
        etMessage = view.findViewById(R.id.etMessage);
        view.findViewById(R.id.ivBack).setOnClickListener(v -> getActivity().onBackPressed());
        tvSubject.setOnClickListener(v -> {
            // No subject yet preselects nothing.
            String current = tvSubject.getText().toString();
            // Empty text is passed as null, so the sheet opens with nothing preselected.
            SettingsFeedbackSubjectBottomSheetFragment sheet = SettingsFeedbackSubjectBottomSheetFragment.getInstance(current.isEmpty() ? null : current);
            sheet.show(getChildFragmentManager(), "feedback_subject");
            // The sheet returns an Object, which is turned into text with String.valueOf.
            sheet.setDialogDismissListener(subject -> tvSubject.setText(String.valueOf(subject)));
        });
        view.findViewById(R.id.btnSend).setOnClickListener(v -> send());
    }

    private void send() {
        String subject = tvSubject.getText().toString();
        // The message is trimmed but the subject is not, so a message of only spaces counts as
        // empty.
        String message = etMessage.getText().toString().trim();
        // A missing subject is reported with a toast; a missing message is reported as an error on
        // the message field.
        if (Validators.isNullOrEmpty(subject)) {
            ToastUtils.makeToast(getActivity(), "Please select a subject");
            return;
        }
        if (Validators.isNullOrEmpty(message)) {
            etMessage.setError("Please enter your feedback");
            return;
        }
        // These three keys form the JSON body of the post.
        HashMap<String, String> data = new HashMap<>();
        data.put("restaurant_id", loggedInRestaurant.id);
        data.put("subject", subject);
        data.put("message", message);
        progressDialog.show();
        AndroidNetworking.post(ApiEndPoints.app_feedback)
                .addApplicationJsonBody(data)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        etMessage.setText("");
                        // Shows the server's message when it sends one, otherwise "Feedback sent".
                        CommonFunctions.showSnackBar(getActivity(), llMainLayout, response.optString("message", "Feedback sent"));
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        anError.printStackTrace();
                        // The message text is left as typed, so it can be sent again.
                        CommonFunctions.showSnackBar(getActivity(), llMainLayout, "Something went wrong!");
                    }
                });
    }
}
