package com.alrovik.partner1.interfaces;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Keeps an amount field as pounds and pence without thousands separators, the digits typed read
 * as pence: typing 1, 2, 5 shows "0.01", "0.12", "1.25"; an emptied field shows "0.00".
 */
public class MoneyTextWatcher1 implements TextWatcher {
    private final WeakReference<EditText> editTextWeakReference;
    private final DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.UK));

    public MoneyTextWatcher1(EditText editText) {
        editTextWeakReference = new WeakReference<>(editText);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        EditText editText = editTextWeakReference.get();
        if (editText == null) return;
        String digits = s.toString().replaceAll("\\D", "");
        String formatted = format.format(digits.isEmpty() ? 0 : Double.parseDouble(digits) / 100);
        if (formatted.equals(s.toString())) return;
        editText.removeTextChangedListener(this);
        editText.setText(formatted);
        editText.setSelection(formatted.length());
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
