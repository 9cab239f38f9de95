package com.torbevio.wefam.ui.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.util.CommonUtils;

/**
 * Asks for a group's invite code (8 letters or digits) and hands it to onInviteCodeEntered.
 */
public class JoinGroupDialog extends SubmitInputDialog {

    public JoinGroupDialog(Context context) {
        super(context);
    }

    @Override
    protected boolean validateInput(String input) {
        return CommonUtils.isValidCode(input);
    }

    @Override
    protected void setupInput() {
        etCode.setHint(R.string.hint_input_invite_code);
        etCode.setInputType(InputType.TYPE_CLASS_TEXT);
        etCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
    }

    @Override
    protected void deliverInput(DialogCallback callback, String input) {
        callback.onInviteCodeEntered(input);
    }

    /**
     * Empties the field once the group has been joined, so the next show starts blank.
     */
    public void clearInput() {
        etCode.setText("");
    }
}
