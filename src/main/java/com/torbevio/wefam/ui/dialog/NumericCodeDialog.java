/*
 * Specialises the submit-input dialog for a numeric identifier. The field takes digits only,
 * capped at the num_identify_length resource; input must pass CommonUtils.isImei, and accepted
 * text goes to onInputSubmit.
 */
package com.torbevio.wefam.ui.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.util.CommonUtils;

public class NumericCodeDialog extends SubmitInputDialog{

    public NumericCodeDialog(Context context) {
        super(context);
    }

    /**
     * 校验输入数字
     */
    @Override
    protected boolean validateInput(String input) {
        return CommonUtils.isImei(input);
    }

    @Override
    protected void setupInput() {
        etCode.setHint(R.string.input_identify_num_hint);
        etCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter only caps typed length; validateInput still decides whether the text is
        // accepted.
        etCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(context.getResources().getInteger
                (R.integer.num_identify_length))});
    }

    @Override
    protected void deliverInput(DialogCallback callback, String input) {
        callback.onInputSubmit(input);
    }
}
