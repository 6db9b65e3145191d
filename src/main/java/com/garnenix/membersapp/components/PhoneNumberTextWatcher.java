/*
 * Reformats an EditText's content after each edit into "(ddd) ddd-dddd". Non-digits are dropped
 * and digits past the tenth are cut. The text is replaced, with the cursor at its end, only when
 * the result differs. The formatting flag ignores the nested afterTextChanged call that setText
 * itself triggers.
 */
package com.garnenix.membersapp.components;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a phone number while it is typed as "(787) 555-1234", the format of
 * UIHelper.maskTelephoneNumber; at most ten digits are kept.
 */
public class PhoneNumberTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean formatting;

    public PhoneNumberTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        String digits = s.toString().replaceAll("[^0-9]", "");
        // Pasting "1 (787) 555-12345" gives the digits 178755512345, which are cut to 1787555123.
        if (digits.length() > 10) digits = digits.substring(0, 10);
        StringBuilder formatted = new StringBuilder();
        // Separators go in before the digits at positions 0, 3 and 6, so partial input never ends
        // on a separator: "7875551" becomes "(787) 555-1" and "78" becomes "(78".
        for (int i = 0; i < digits.length(); i++) {
            if (i == 0) formatted.append('(');
            if (i == 3) formatted.append(") ");
            if (i == 6) formatted.append('-');
            formatted.append(digits.charAt(i));
        }
        // When the text is already formatted, nothing is set, so the text and the cursor are left
        // as they are.
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            formatting = false;
        }
    }
}
