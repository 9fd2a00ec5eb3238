package com.alrovik.partner1.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alrovik.partner.R;
import com.alrovik.partner1.models.CaxTonSpendingModel;

import java.util.List;

/**
 * Spinner adapter showing the spending limit intervals by name.
 */
public class SpendingArrayAdapter extends ArrayAdapter<CaxTonSpendingModel> {

    public SpendingArrayAdapter(Context context, List<CaxTonSpendingModel> list) {
        super(context, R.layout.spinner_item, list);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).name);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).name);
        return view;
    }
}
