package com.alrovik.partner1.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.alrovik.partner.R;
import com.alrovik.partner1.models.CaxTonSpendingModel;

import java.util.List;

/**
 * Spinner adapter showing the spending limit intervals by name (their toString).
 */
public class SpendingArrayAdapter extends ArrayAdapter<CaxTonSpendingModel> {

    public SpendingArrayAdapter(Context context, List<CaxTonSpendingModel> list) {
        super(context, R.layout.spinner_item, list);
    }
}
