package com.torbevio.wefam.ui.interfaces;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class TrimmedTextWatcher implements TextWatcher {
    /**
     * Untrimmed length before the edit; a null text keeps the last value.
     */
    int lastLength = 0;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

        if (s != null) {
            lastLength = s.length();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        String text = s.toString().trim();
        // Fires only when the new trimmed length differs. For example, adding a trailing space to
        // "ab" gives 2 vs 2, so it does not fire.
        if (lastLength != text.length()) {
            onTrimmedTextChanged(text);
        }
    }

    public abstract void onTrimmedTextChanged(String trimmedText);
}
