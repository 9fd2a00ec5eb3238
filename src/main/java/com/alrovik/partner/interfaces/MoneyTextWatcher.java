/*
 * Reformats an EditText as a two-decimal money amount on each keystroke, reading every typed digit
 * as hundredths, so entries fill from the right. Only onTextChanged does any work.
 */
package com.alrovik.partner.interfaces;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.alrovik.partner.common.Validators;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

// Add comma separation while typing etc
public class MoneyTextWatcher implements TextWatcher {
    /**
     * Held weakly, so the watcher does not keep the field alive.
     */
    private final WeakReference<EditText> editTextWeakReference;
    DecimalFormat doubleFormat;

    public MoneyTextWatcher(EditText mEditText) {
        // Groups thousands and always shows two decimals, e.g. 1234.5 formats as 1,234.50.
        doubleFormat = new DecimalFormat("###,###,##0.00");
        doubleFormat.setMinimumFractionDigits(2);
        editTextWeakReference = new WeakReference<EditText>(mEditText);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        EditText editText = editTextWeakReference.get();
        if (!s.toString().equals(editText.getText())) {
            try {
                // Detached while the text is set so that setText does not re-enter this method;
                // each branch reattaches it.
                editText.removeTextChangedListener(this);
                String str;
                if (!Validators.isNullOrEmpty(s.toString().replaceAll("[^\\d]", ""))) {
                    // All non-digits are dropped and the result is divided by 100: typing
                    // 1,2,3,4,5 gives 12345, shown as 123.45.
                    double parsed = Double.parseDouble(s.toString().replaceAll("[£,.]", "").replaceAll("[^\\d]", ""));
                    String formatted = doubleFormat.format((parsed / 100));
                    editText.setText(formatted);
                    // Moves the cursor to the end so further digits append.
                    editText.setSelection(formatted.length());
                    editText.addTextChangedListener(this);
                } else {
                    // Input with no digits (empty, or a lone ".") is shown as "0.00".
                    str = doubleFormat.format((0));
                    editText.setText(str);
                    editText.setSelection(str.length());
                    editText.addTextChangedListener(this);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


}
