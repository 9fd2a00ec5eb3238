package com.alrovik.partner.common.ccwatchers;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Card number field: digits in groups of four (at most 19 digits), checked with the Luhn sum.
 */
public class CreditCardEditText extends AppCompatEditText {
    static final int MAX_DIGITS = 19;

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_DIGITS + MAX_DIGITS / 4)});
    }

    /** The digits typed, without the spaces. */
    public String getCardNumber() {
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }

    /** True when the number passes the Luhn check (12 to 19 digits). */
    public boolean isValidCardNumber() {
        String number = getCardNumber();
        if (number.length() < 12 || number.length() > MAX_DIGITS) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }
}
