/*
 * Centered dialog with two pages in a ViewFlipper: page 0 is titled for entering a code and page 1
 * for inviting. The input button flips to page 1 and keeps the dialog open. The contact and OK
 * buttons notify the InviteListener and then dismiss, as the close button also does. OK stays
 * enabled only while CommonUtils.isValidLength accepts the trimmed code.
 */
package com.torbevio.wefam.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.interfaces.TrimmedTextWatcher;
import com.torbevio.wefam.ui.util.CommonUtils;

public class InviteDialog extends DialogUtil implements View.OnClickListener {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_input)
    TextView tvInput;
    @BindView(R.id.tv_contact)
    TextView tvContact;
    @BindView(R.id.btn_close)
    ImageButton btnClose;
    @BindView(R.id.view_flipper)
    ViewFlipper viewFlipper;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_ok)
    TextView tvOk;

    private InviteListener actionListener;

    public InviteDialog(Context context) {
        super(context);
        setWindowLayout(-1, -2, Gravity.CENTER);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_invite);
        ButterKnife.bind(this);

        // Starts on page 0 with an empty code and OK disabled.
        setInviteMode(false);

        btnClose.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        tvInput.setOnClickListener(this);
        tvContact.setOnClickListener(this);

        etCode.addTextChangedListener(new TrimmedTextWatcher() {
            @Override
            public void onTrimmedTextChanged(String text) {
                // Runs on every edit, including the setText("") in setInviteMode.
                tvOk.setEnabled(CommonUtils.isValidLength(text));
            }
        });
    }

    public void setActionListener(InviteListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setInviteMode(boolean inviteMode) {
        tvTitle.setText(context.getString(inviteMode ? R.string.title_invite : R.string.__title_input_code));
        viewFlipper.setDisplayedChild(inviteMode ? 1 : 0);
        etCode.setText("");
        // Disabling after setText keeps OK off even if the watcher accepted the empty text.
        tvOk.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_contact:
                if (actionListener != null) {
                    actionListener.onContact();
                }
                break;
            case R.id.tv_input:
                setInviteMode(true);
                // Returns early so the dismiss below is skipped.
                return; //不关闭

            case R.id.tv_ok:
                // Trimmed the same way as the text the watcher validated.
                String code = etCode.getText().toString().trim();
                if (actionListener != null) {
                    actionListener.onInviteCode(code);
                }
                break;
        }

        // Reached for contact, OK, close and any other id.
        dismiss();
    }

    public interface InviteListener {
        void onInviteCode(String code);

        void onContact();
    }
}
