/*
 * Specialises the submit-input dialog for free text. The field accepts plain text capped at the
 * text_identify_length resource, any non-empty input is valid, and accepted text goes to
 * onNameConfirmed.
 */
package com.torbevio.wefam.ui.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;

import com.torbevio.wefam.R;

public class TextCodeDialog extends SubmitInputDialog {
    public TextCodeDialog(Context context) {
        super(context);
    }

    /**
     * 验证输入文字
     */
    @Override
    protected boolean validateInput(String input) {
        // Only empty or null input is refused; whitespace-only text passes.
        return !TextUtils.isEmpty(input);

    }

    @Override
    protected void setupInput() {
        etCode.setHint(R.string.input_identify_text_hint);
        etCode.setInputType(InputType.TYPE_CLASS_TEXT);
        etCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(context.getResources().getInteger
                (R.integer.text_identify_length))});
    }

    @Override
    protected void deliverInput(DialogCallback callback, String input) {
        callback.onNameConfirmed(input);
    }
}
