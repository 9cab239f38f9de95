package com.torbevio.wefam.ui.interfaces;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class TrimmedTextWatcher implements TextWatcher {
    /**
     * Untrimmed length before the edit; a null text keeps the last value.
     */
    int lastLength = 0;

    /**
     * Trimmed text before the edit; a null text keeps the last value.
     */
    private String lastTrimmedText = "";

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

        if (s != null) {
            lastLength = s.length();
            lastTrimmedText = s.toString().trim();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        String text = s.toString().trim();
        // Fires only when the trimmed text differs. For example, adding a trailing space to
        // "ab" still gives "ab", so it does not fire.
        if (!lastTrimmedText.equals(text)) {
            onTrimmedTextChanged(text);
        }
    }

    public abstract void onTrimmedTextChanged(String trimmedText);
}
