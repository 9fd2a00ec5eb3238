/*
 * Shows a bottom-sheet form for editing an automatic discount offer, prefilled from an Offer that
 * is passed in as JSON. getInstance stores the offer in the fragment arguments and manageIntents
 * parses it back into the offer field. initViews binds the widgets, setListeners wires the
 * visibility toggles and the two date pickers, and updateViews seeds the dates. fromCalendar and
 * toCalendar are shared state: each picker opens on its own calendar and is bounded by the other
 * one. The fromDate and toDate strings mirror those calendars in yyyy-MM-dd form.
 */
package com.alrovik.partner.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;

import com.google.gson.Gson;
import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseBottomSheet;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.interfaces.DialogDismissListener;
import com.alrovik.partner.models.Offer;

import java.util.Calendar;

public class AutodiscountEditBottomFragment extends BaseBottomSheet {

    private TextView tvFromDate;
    private TextView tvToDate;
    AppCompatEditText etCode;
    AppCompatEditText etMultipleTimes;
    AppCompatEditText etOfferValue;
    AppCompatEditText etMinimumValue;
    private RelativeLayout llFromDate;
    private RelativeLayout llToDate;

    CheckBox cbCollection;
    CheckBox cbDinein;
    CheckBox cbDelivery;

    RadioGroup rgDevices;
    RadioGroup rgUses;
    RadioGroup rgOffer;

    RadioButton rbApp;
    RadioButton rbWeb;

    RadioButton rbSingle;
    RadioButton rbMultiple;

    RadioButton rbPrice;
    RadioButton rbPercentage;
    RadioButton rbFreeDelivery;

    /**
     * These are placeholder values that updateViews replaces once the view exists. Before bounding
     * the other picker, the pickers only check these strings for emptiness.
     */
    private String fromDate = "2019-06-01";
    private String toDate = "2020-12-31";

    /**
     * Months here are zero-based, as DatePickerDialog delivers them, and these fields are written
     * only in the picker callbacks.
     */
    int fromDay, fromMonth, fromYear;
    int toDay, toMonth, toYear;

    private Calendar today = Calendar.getInstance();
    /**
     * Both calendars start at the current instant and keep its time of day, because set(year,
     * month, day) changes only the date fields.
     */
    private Calendar fromCalendar = Calendar.getInstance();
    private Calendar toCalendar = Calendar.getInstance();

    Offer offer;
    DialogDismissListener dialogDismissListener;
    NestedScrollView nestedScrollView;
    View shadowDivider;

    /**
     * The offer travels through the arguments as JSON under the "offer" key, and manageIntents
     * reads the same key back. With Gson, a null offer becomes the text null and parses back to
     * null, which makes updateViews choose the new-offer defaults.
     */
    public static AutodiscountEditBottomFragment getInstance(Offer offer) {
        AutodiscountEditBottomFragment dialog = new AutodiscountEditBottomFragment();
        Bundle bundle = new Bundle();
        bundle.putString("offer", new Gson().toJson(offer));
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
        Bundle bundle = getArguments();
        if (bundle!=null){
            offer = new Gson().fromJson(bundle.getString("offer"), Offer.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_autodiscount, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // updateViews writes to the date labels and reads offer. It therefore needs the widgets
        // bound by initViews and offer set by manageIntents by the time super.onViewCreated
        // returns.
        updateViews();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        shadowDivider = view.findViewById(R.id.shadowDivider);
        nestedScrollView = view.findViewById(R.id.nestedScroll);
        tvToDate = view.findViewById(R.id.tvToDate);
        tvFromDate = view.findViewById(R.id.tvFromDate);
        llToDate = view.findViewById(R.id.llToDate);
        llFromDate = view.findViewById(R.id.llFromDate);
        cbCollection = view.findViewById(R.id.cbCollection);
        cbDinein = view.findViewById(R.id.cbDinein);
        cbDelivery = view.findViewById(R.id.cbDelivery);
        rgDevices = view.findViewById(R.id.rgDevices);
        rgUses = view.findViewById(R.id.rgUses);
        rgOffer = view.findViewById(R.id.rgOffer);
        rbApp = view.findViewById(R.id.rbApp);
        rbWeb = view.findViewById(R.id.rbWeb);
        rbSingle = view.findViewById(R.id.rbSingle);
        rbMultiple = view.findViewById(R.id.rbMultiple);
        rbPrice = view.findViewById(R.id.rbPrice);
        rbPercentage = view.findViewById(R.id.rbPercentage);
        rbFreeDelivery = view.findViewById(R.id.rbFreeDelivery);
        etCode = view.findViewById(R.id.etCode);
        etMultipleTimes = view.findViewById(R.id.etMultipleTimes);
        etOfferValue = view.findViewById(R.id.etOfferValue);
        etMinimumValue = view.findViewById(R.id.etMin);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // The divider is hidden only while the content sits at its very top (scrollY 0). It shows
        // as soon as the content scrolls down by any amount.
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (scrollY==0){
                shadowDivider.setVisibility(View.INVISIBLE);
            }else{
                shadowDivider.setVisibility(View.VISIBLE);
            }
        });
        rgOffer.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // Free delivery carries no amount, so the value field is hidden and cleared so a stale
            // number does not linger. Any other choice shows the field again with its text
            // untouched.
            if (checkedId == R.id.rbFreeDelivery && rbFreeDelivery.isChecked()) {
                etOfferValue.setVisibility(View.GONE);
                etOfferValue.setText("");
            }else{
                etOfferValue.setVisibility(View.VISIBLE);
            }
        });
        rgUses.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // A single-use code needs no repeat count, so the count field is hidden and emptied.
            // Choosing multiple uses brings the field back.
            if (checkedId == R.id.rbSingle && rbSingle.isChecked()) {
                etMultipleTimes.setVisibility(View.GONE);
                etMultipleTimes.setText("");
            }else{
                etMultipleTimes.setVisibility(View.VISIBLE);
            }
        });
        llFromDate.setOnClickListener(view -> {
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), (datePicker, year, month, day) -> {
                fromDay = day;
                fromMonth = month;
                fromYear = year;

                // DatePicker months are zero-based, so month + 1 is what gets formatted. Picking
                // month 2 and day 5 yields "-03-05" after zero padding.
                fromDate = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day);
                fromCalendar.set(year, month, day);
                tvFromDate.setText("From: " + CommonFunctions.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
            }, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
            // The start picker cannot go past the chosen end date. toDate is only checked for
            // emptiness; the actual bound is read from toCalendar.
            if (!Validators.isNullOrEmpty(toDate))
                dialog.getDatePicker().setMaxDate(toCalendar.getTimeInMillis());
        });

        llToDate.setOnClickListener(view -> {
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), (datePicker, year, month, day) -> {
                toDay = day;
                toMonth = month;
                toYear = year;

                toDate = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day);
                toCalendar.set(year, month, day);
                tvToDate.setText("To: " + CommonFunctions.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
            }, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
            // This mirrors the start picker: the end date cannot be set earlier than the chosen
            // start date.
            if (!Validators.isNullOrEmpty(fromDate)) {
                dialog.getDatePicker().setMinDate(fromCalendar.getTimeInMillis());
            }
        });
    }

    private void updateViews(){
        if (offer!=null){
            // An existing offer restores its stored yyyy-MM-dd range, and the parsed dates replace
            // the current-time defaults of both calendars.
            fromCalendar.setTime(CommonFunctions.convertStringDateToDate(offer.offer_from, "yyyy-MM-dd"));
            toCalendar.setTime(CommonFunctions.convertStringDateToDate(offer.offer_to, "yyyy-MM-dd"));
        }else{
            // A new offer defaults to a range from now to six days later. For example, opened on
            // the 10th it runs to the 16th, seven days counting both ends.
            toCalendar.add(Calendar.DAY_OF_MONTH, 6);
        }

        // Both strings are rebuilt from the calendars, so they match what the labels show and what
        // the pickers open on.
        fromDate = CommonFunctions.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "yyyy-MM-dd");
        toDate = CommonFunctions.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "yyyy-MM-dd");
        tvToDate.setText("To: " + CommonFunctions.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
        tvFromDate.setText("From: " + CommonFunctions.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
    }
}
