/*
 * Offers a row of fixed minute choices and turns a tap into a clock time sent to the order's
 * status endpoint. The factory stores the order type, id and delay flag in the arguments;
 * manageIntents reads them into fields, and initViews uses them for the title and the buttons. A
 * tap calls setTime, which posts the status change with a progress dialog up. On success it
 * reports the time string and closes; a failure leaves the sheet open for another try.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseBottomSheet;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.interfaces.DialogDismissListener;
import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner.utils.ToastUtils;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sets when a delivery or collection order will be ready: accepting it, or (delay) moving its time.
 * The chosen time, minutes from now as "hh:mm a", is sent with the Accepted status as the order's
 * preparation time, then handed back.
 */
public class OrderSetTimeBottomSheetFragment extends BaseBottomSheet {
    /**
     * One button is made per entry, in this order, so changing the array changes the choices
     * offered.
     */
    private static final int[] MINUTES = {10, 15, 20, 30, 45, 60, 90};
    private int orderType;
    private String orderId;
    /**
     * This only changes the title; the request is the same Accepted change in both cases.
     */
    private boolean delay;
    private DialogDismissListener dialogDismissListener;

    public static OrderSetTimeBottomSheetFragment getInstance(int orderType, String orderId) {
        return getInstance(orderType, orderId, false);
    }

    public static OrderSetTimeBottomSheetFragment getInstance(int orderType, String orderId, boolean delay) {
        OrderSetTimeBottomSheetFragment f = new OrderSetTimeBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("order_type", orderType);
        bundle.putString("order_id", orderId);
        bundle.putBoolean("delay", delay);
        f.setArguments(bundle);
        return f;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
        orderType = intentExtrasData.getInt("order_type");
        orderId = intentExtrasData.getString("order_id");
        delay = intentExtrasData.getBoolean("delay");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_time, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // ivClose is inherited and set from this layout. The title is the delay text or the accept
        // text, followed by the order type's name in brackets.
        ivClose = view.findViewById(R.id.ivClose);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(getString(delay ? R.string.delay_order_by : R.string.accept_order_in)
                + " (" + CommonFunctions.getOrderType(orderType) + ")");
        LinearLayout llTimes = view.findViewById(R.id.llTimes);
        for (int minutes : MINUTES) {
            MaterialButton button = new MaterialButton(requireContext());
            button.setText(minutes + " min");
            // The time is computed at the tap, not when the button is built, so a sheet left open
            // still counts from the tap. For example, 15 min adds 15 × 60000 = 900000 ms, so a tap
            // at 14:05 gives 14:20, requested in hh:mm a form as 02:20 PM.
            button.setOnClickListener(v -> setTime(CommonFunctions.formatMiliToDesireFormat(System.currentTimeMillis() + minutes * 60000L, "hh:mm a")));
            llTimes.addView(button);
        }
    }

    private void setTime(String time) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // These are sent as query parameters rather than a body, and Accepted is sent both when
        // accepting and when delaying.
        params.put("status", "Accepted");
        params.put("preparation", time);
        AndroidNetworking.post(ApiEndPoints.orders + orderId + "/change-status")
                .addQueryParameter(params)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        // The listener gets the same string that was sent, such as "02:20 PM",
                        // before the sheet closes.
                        if (dialogDismissListener != null) dialogDismissListener.onDialogDismiss(time);
                        dismiss();
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The sheet stays open, so another time can be picked.
                        progressDialog.dismiss();
                        anError.printStackTrace();
                        ToastUtils.makeToast(getActivity(), "Could not set the time, please try again");
                    }
                });
    }
}
