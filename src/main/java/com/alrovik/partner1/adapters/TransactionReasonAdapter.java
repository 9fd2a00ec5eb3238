package com.alrovik.partner1.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.alrovik.partner.R;
import com.alrovik.partner1.models.TransactionReasonModel;

import java.util.List;

/**
 * Spinner adapter showing the dispute evidence types by name (their toString).
 */
public class TransactionReasonAdapter extends ArrayAdapter<TransactionReasonModel> {

    public TransactionReasonAdapter(Context context, List<TransactionReasonModel> list) {
        super(context, R.layout.spinner_item, list);
    }
}
