/*
 * Lists the available printers, saves the one the user picks as the default, then restarts the app
 * from SplashActivity. initViews fills the list from myApp.getPrinters(), marks the stored default
 * as selected and records taps in selectedPrinter. onViewCreated attaches the Done handler, which
 * saves the choice. Printers whose name contains one particular word first need an IP address
 * entered in EnterIPDialogFragment before the choice is saved.
 */
package com.alrovik.partner.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.alrovik.partner.R;
import com.alrovik.partner.activities.SplashActivity;
import com.alrovik.partner.adapters.MerchantPrinterAdapter;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.utils.ToastUtils;

import java.util.ArrayList;

public class MerchantPrintersFragment extends BaseFragment {

    private RecyclerView rvPrinters;
    private MaterialButton btnDone;
    /**
     * selectedPrinter starts as the stored default, changes on each tap and is what Done saves.
     */
    private String restaurantsIntent, selectedPrinter;
    private MerchantPrinterAdapter printersAdapter;
    private ArrayList<String> merchantPrinters = new ArrayList<>();

    public static MerchantPrintersFragment getInstance() {
        return new MerchantPrintersFragment();
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_merchant_printers, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        try {
            // Adds the printers to this fragment's own list, which the adapter displays.
            merchantPrinters.addAll(myApp.getPrinters());
            if (myApp.getMyPreferences().getDefaultPrinter() != null) {
                selectedPrinter = myApp.getMyPreferences().getDefaultPrinter();
            }
            rvPrinters = view.findViewById(R.id.rvRestaurants);
            btnDone = view.findViewById(R.id.btnDone);
            // The callback ignores items that are not Strings. A tap on a String item enables Done
            // and becomes the selection.
            printersAdapter = new MerchantPrinterAdapter(merchantPrinters, (position, item) -> {
                if (item instanceof String) {
                    btnDone.setEnabled(true);
                    selectedPrinter = (String) item;
                }
            });
            rvPrinters.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            rvPrinters.setAdapter(printersAdapter);
            // Handing the stored default to the adapter lets it draw that printer as selected, and
            // notifyDataSetChanged redraws the list with it.
            printersAdapter.selectedMerchantPrinter = selectedPrinter;
            printersAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {

            // btnDone is assigned in initViews, so that must have run before this line.
            btnDone.setOnClickListener(view1 -> {
                // null means no default was stored and no row has been tapped.
                if (selectedPrinter == null) {
                    ToastUtils.makeToast(getActivity(), "Please select printer first");
                } else if (selectedPrinter.toLowerCase().contains("zonerich")) {
                    EnterIPDialogFragment f = EnterIPDialogFragment.getInstance();
                    f.show(getChildFragmentManager(), "enter_ip");
                    f.setDialogDismissListener(ip -> {
                        // A null IP means no address was given, so nothing is saved and this
                        // screen stays. The IP value itself is only tested for null here.
                        if (ip == null) {
                            ToastUtils.makeToast(getActivity(), "Please enter IP address of your Zonerich printer");
                        } else {
                            myApp.getMyPreferences().saveDefaultPrinter(selectedPrinter);
                            // Clearing the task and starting SplashActivity fresh restarts the app
                            // with the new default already saved.
                            startActivity(new Intent(getActivity(), SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        }
                    });

                } else {
                    myApp.getMyPreferences().saveDefaultPrinter(selectedPrinter);
                    startActivity(new Intent(getActivity(), SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
