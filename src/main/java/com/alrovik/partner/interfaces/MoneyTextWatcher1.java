/*
 * TextWatcher that, on every change, rewrites an EditText into a two-decimal amount built only
 * from its digits. It holds the field through a weak reference and detaches itself while calling
 * setText, so its own rewrite does not trigger it again.
 */
package com.alrovik.partner.interfaces;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

/**
 * As MoneyTextWatcher, typed digits read as hundredths, but without thousands separators, so the
 * text always parses as a number (e.g. typing 1, 2, 3, 4, 5 shows "123.45").
 */
public class MoneyTextWatcher1 implements TextWatcher {
    private final WeakReference<EditText> editTextWeakReference;
    /**
     * The "0.00" pattern has no grouping, so the output carries no commas.
     */
    private final DecimalFormat doubleFormat = new DecimalFormat("0.00");

    public MoneyTextWatcher1(EditText mEditText) {
        editTextWeakReference = new WeakReference<>(mEditText);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        EditText editText = editTextWeakReference.get();
        if (editText == null) return;
        editText.removeTextChangedListener(this);
        // This strips everything but digits, including the earlier decimal point, so the whole
        // text is read again as hundredths. For example, "12.345" becomes "12345", which becomes
        // 123.45.
        String digits = s.toString().replaceAll("[^\\d]", "");
        // With no digits left the field shows "0.00". Very long digit strings pass through a
        // double and can lose precision.
        String formatted = doubleFormat.format(digits.isEmpty() ? 0 : Double.parseDouble(digits) / 100);
        editText.setText(formatted);
        // The cursor goes back to the end so typing keeps appending digits.
        editText.setSelection(formatted.length());
        // Reattached only after setText, which is what stops the rewrite from calling this method
        // again.
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
