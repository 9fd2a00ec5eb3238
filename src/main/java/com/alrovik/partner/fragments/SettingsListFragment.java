package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrovik.partner.R;
import com.alrovik.partner.base.BaseFragment;

/**
 * A settings screen listing rows of two texts under a title (delivery fees, hours, offers,
 * vouchers), with a back arrow and a note when the list is empty.
 */
public abstract class SettingsListFragment extends BaseFragment {
    protected LinearLayout llItems;
    protected TextView tvEmpty;

    /** The screen's title. */
    protected abstract int getTitle();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_list, container, false);
    }

    @Override
    protected void initViews(@NonNull View view) {
        super.initViews(view);
        llItems = view.findViewById(R.id.llItems);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(getTitle());
        view.findViewById(R.id.ivBack).setOnClickListener(v -> getActivity().onBackPressed());
    }

    /** Empties the list, showing the empty note until a row is added. */
    protected void clearRows() {
        llItems.removeAllViews();
        tvEmpty.setVisibility(View.VISIBLE);
    }

    protected View addRow(String label, String value) {
        View row = getLayoutInflater().inflate(R.layout.item_settings_row, llItems, false);
        ((TextView) row.findViewById(R.id.tvLabel)).setText(label);
        ((TextView) row.findViewById(R.id.tvValue)).setText(value);
        llItems.addView(row);
        tvEmpty.setVisibility(View.GONE);
        return row;
    }
}
