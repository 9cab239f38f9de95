package com.torbevio.wefam.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.interfaces.TrimmedTextWatcher;

/**
 * One-field input dialog. OK is enabled only while the trimmed input passes validateInput; OK
 * closes the dialog and hands the input to the callback, which is the Context when it implements
 * DialogCallback, unless setCallback names another.
 */
public abstract class SubmitInputDialog extends DialogUtil implements View.OnClickListener {

    @BindView(R.id.ib_input_close)
    ImageButton btnClose;
    @BindView(R.id.et_input_code)
    EditText etCode;
    @BindView(R.id.tv_input_ok)
    TextView tvOk;

    protected DialogCallback callback;

    public SubmitInputDialog(Context context) {
        super(context);
        if (context instanceof DialogCallback) {
            callback = (DialogCallback) context;
        }
        setWindowLayout(-1, -2, Gravity.CENTER);
    }

    /**
     * Whether the trimmed input may be submitted.
     */
    protected abstract boolean validateInput(String input);

    /**
     * Sets the hint, keyboard and length limit of etCode; runs once from initView.
     */
    protected abstract void setupInput();

    /**
     * Hands a valid input to the DialogCallback method that fits this dialog.
     */
    protected abstract void deliverInput(DialogCallback callback, String input);

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_submit_input);
        ButterKnife.bind(this);

        setupInput();
        tvOk.setEnabled(false);
        etCode.addTextChangedListener(new TrimmedTextWatcher() {
            @Override
            public void onTrimmedTextChanged(String text) {
                tvOk.setEnabled(validateInput(text));
            }
        });

        btnClose.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Prefills the field (cut to its length limit) with the cursor at the end.
     */
    public void setInputText(String text) {
        etCode.setText(text);
        etCode.setSelection(etCode.getText().length());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_input_ok) {
            String input = etCode.getText().toString().trim();
            if (!validateInput(input)) {
                return;
            }
            dismiss();
            if (callback != null) {
                deliverInput(callback, input);
            }
            return;
        }
        dismiss();
    }
}
