/*
 * Shows the order options screen, where a switch turns online ordering on or off and two rows open
 * the order requirement and delivery fee screens. The switch starts from the logged-in
 * restaurant's stored online_order value. Each user toggle opens a password dialog instead of
 * saving at once. When that dialog is dismissed, the switch is re-read from the stored value, so
 * it ends up showing whatever the dialog left saved.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentTransaction;

import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.interfaces.DialogDismissListener;

public class SettingsOrderOptionsFragment extends BaseFragment {
    private ImageView ivBack;
    private LinearLayout llOrderRequirements;
    private LinearLayout llDeliveryFee;
    private SwitchCompat switchCompat;

    public static SettingsOrderOptionsFragment getInstance() {
        return new SettingsOrderOptionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_order_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set the switch from stored data before the listener is attached, so this first
        // setChecked does not open the password dialog.
        updateOrderTakingStatus();
        setListeners();
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        llDeliveryFee = view.findViewById(R.id.llDeliveryFee);
        llOrderRequirements = view.findViewById(R.id.llOrderRequirements);
        ivBack = view.findViewById(R.id.ivBack);
        switchCompat = view.findViewById(R.id.switchOrders);
    }

    private void setListeners() {
        ivBack.setOnClickListener(view -> getActivity().onBackPressed());

        llOrderRequirements.setOnClickListener(view -> {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Replaces this fragment inside its own container, found through getId(), with the
            // requirements screen.
            transaction.replace(getId(), SettingsOrderRequirementFragment.getInstance(), "Order requirements");
            // Adding to the back stack lets the back arrow or back key return to this options
            // screen.
            transaction.addToBackStack("can_go_back");
            transaction.commit();
        });

        llDeliveryFee.setOnClickListener(view -> {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(getId(), SettingsDeliveryFeesFragment.getInstance(), "Order requirements");
            transaction.addToBackStack("can_go_back");
            transaction.commit();
        });

        switchCompat.setOnCheckedChangeListener(checkedChangeListener);
    }

    private void updateOrderTakingStatus() {
        // Checked only when online_order equals "Yes" in any letter case, so "yes" or "YES" also
        // count; any other value leaves the switch off.
        switchCompat.setChecked(myApp.getMyPreferences().getLoggedInRestaurant().online_order.equalsIgnoreCase("Yes"));
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The dialog gets the field name and the requested value; for example, switching on
            // sends "online_order" with "Yes".
            EnterPasswordDialogFragment dialogFragment = EnterPasswordDialogFragment.getInstance("online_order", isChecked ? "Yes" : "No");
            dialogFragment.show(getChildFragmentManager(), "enter_password");
            // Not cancelable, so a back press or an outside touch cannot close the prompt.
            dialogFragment.setCancelable(false);
            dialogFragment.setDialogDismissListener(changeOrderAcceptingStatusDialogListener);
        }
    };

    DialogDismissListener changeOrderAcceptingStatusDialogListener = new DialogDismissListener() {
        @Override
        public void onDialogDismiss(Object data) {
            // Detach the listener while the switch is reset from stored data, otherwise setChecked
            // would open the dialog again. If nothing was saved, the user's toggle is undone here.
            switchCompat.setOnCheckedChangeListener(null);
            updateOrderTakingStatus();
            switchCompat.setOnCheckedChangeListener(checkedChangeListener);
        }
    };
}
