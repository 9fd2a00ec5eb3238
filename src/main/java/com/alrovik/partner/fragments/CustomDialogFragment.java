/*
 * Shows a plain message that the Okay button closes, reporting nothing back; the factory stores
 * the title, message and flag in fields rather than arguments, and onViewCreated reads them from
 * there.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.alrovik.partner.R;

/**
 * A message dialog with a title and an Okay button; an error's title shows in red.
 */
public class CustomDialogFragment extends DialogFragment {
    /**
     * These are set only by getInstance; a fragment built any other way shows null texts and no
     * red title.
     */
    private String title, message;
    private boolean isError;

    public static CustomDialogFragment getInstance(String title, String message, boolean isError) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        fragment.title = title;
        fragment.message = message;
        fragment.isError = isError;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        // Only errors change the title colour; otherwise the layout's own colour stays.
        if (isError) tvTitle.setTextColor(ContextCompat.getColor(view.getContext(), R.color.red));
        ((TextView) view.findViewById(R.id.tvMessage)).setText(message);
        view.findViewById(R.id.btnOkay).setOnClickListener(v -> dismiss());
    }
}
