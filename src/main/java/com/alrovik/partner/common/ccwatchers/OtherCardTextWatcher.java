package com.alrovik.partner.common.ccwatchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.alrovik.partner.R;

/**
 * Formats a card number (other than American Express) as typed, in groups of four digits. Once
 * sixteen digits are in, checks the number: an invalid one shows an error on the field, a valid
 * one moves on to the next field when one is given.
 */
public class OtherCardTextWatcher implements TextWatcher {
    private static final int CARD_DIGITS = 16;
    private final CreditCardEditText editText;
    private final View next;

    public OtherCardTextWatcher(CreditCardEditText editText, View next) {
        this.editText = editText;
        this.next = next;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("[^\\d]", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) formatted.append(' ');
            formatted.append(digits.charAt(i));
        }
        if (!formatted.toString().equals(s.toString())) {
            editText.removeTextChangedListener(this);
            s.replace(0, s.length(), formatted);
            editText.addTextChangedListener(this);
        }
        if (digits.length() < CARD_DIGITS) {
            editText.setError(null);
        } else if (!editText.isValidCardNumber()) {
            editText.setError(editText.getContext().getString(R.string.moto_invalid_card));
        } else {
            editText.setError(null);
            if (next != null && digits.length() == CARD_DIGITS) next.requestFocus();
        }
    }
}
