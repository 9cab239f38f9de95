/*
 * Dialog for entering a contact's name and phone, which fillContact can prefill. Two text watchers
 * keep OK enabled only while both trimmed fields are non-empty, and the name watcher also shows
 * the name's length. OK passes both trimmed values to the OnSubmitListener, and both OK and close
 * dismiss the dialog. setNameLengthLimit sets the name's maximum length and the limit that
 * fillContact uses.
 */
package com.torbevio.wefam.ui.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.bean.ContactBean;
import com.torbevio.wefam.ui.interfaces.TrimmedTextWatcher;
import com.torbevio.wefam.ui.util.SystemUtils;

import java.util.Locale;

/**
 * 紧急呼叫添加对话框
 */
public class ECAddDialog extends DialogUtil implements View.OnClickListener {

    @BindView(R.id.btn_close)
    ImageButton btnClose;
    @BindView(R.id.tv_word_count)
    TextView tvWordCount;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_tel)
    EditText etTel;
    @BindView(R.id.tv_ok)
    TextView tvOk;

    private TrimmedTextWatcher nameWatcher;

    /**
     * Set only by setNameLengthLimit; the constructor's argument picks the hints but leaves this
     * field unchanged.
     */
    private boolean useLongLimit;

    public ECAddDialog(Context context, boolean useLongLimit) {
        super(context);

        // Needs etName and etTel to be bound by the time super(context) returns.
        updateHints(useLongLimit);
        setWindowLayout(-1, -2, Gravity.CENTER);
    }

    private void updateHints(boolean useLongLimit) {
        etName.setHint(useLongLimit ? R.string.__hint_et_ec_name : R.string.__hint_nick_name);
        etTel.setHint(useLongLimit ? R.string.__hint_et_ec_tel : R.string.__hint_input_telephone);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_ec_add);
        ButterKnife.bind(this);

        // Starts disabled until the watchers see both fields filled.
        tvOk.setEnabled(false);

        nameWatcher = new TrimmedTextWatcher() {
            @Override
            public void onTrimmedTextChanged(String text) {
                // Counts the raw text, spaces included, while the enable check uses the trimmed
                // text.
                tvWordCount.setText(String.format(Locale.getDefault(), "(%d)", etName.getText().toString().length()));
                tvOk.setEnabled(!TextUtils.isEmpty(text) && !TextUtils.isEmpty(etTel.getText().toString().trim()));
            }
        };
        etName.addTextChangedListener(nameWatcher);

        etTel.addTextChangedListener(new TrimmedTextWatcher() {
            @Override
            public void onTrimmedTextChanged(String text) {
                tvOk.setEnabled(!TextUtils.isEmpty(text)
                        && !TextUtils.isEmpty(etName.getText().toString().trim()));
            }
        });

        btnClose.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    /**
     * 填入联系人信息
     *
     * @param contact
     */
    public void fillContact(ContactBean contact) {
        String name = "";
        String tel = "";
        if (contact != null) {
            name = contact.name;
            tel = contact.phone;
        }

        etName.setText(name);
        int max = context.getResources().getInteger(useLongLimit ? R.integer.ec_name_word_long_limit : R.integer.ec_name_word_short_limit);
        // Keeps the caret and counter within the limit: with a limit of 10 and a 14-character
        // name, both show 10.
        int min = Math.min(max, name.length());
        etName.setSelection(min);
        SystemUtils.focusView(etName);

        tvWordCount.setText(String.format(Locale.getDefault(), "(%d)", min));
        // Setting the phone last fires the phone watcher, which enables OK once both fields are
        // filled.
        etTel.setText(tel);
    }

    public void setNameLengthLimit(boolean useLongLimit) {
        this.useLongLimit = useLongLimit;

        int max = context.getResources().getInteger(useLongLimit ? R.integer.ec_name_word_long_limit : R.integer.ec_name_word_short_limit);
        InputFilter.LengthFilter fileter = new InputFilter.LengthFilter(max);
        // Replaces any earlier filters on etName with this single length filter.
        etName.setFilters(new InputFilter[]{fileter});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_ok) {
            if (submitListener != null) {
                submitListener.onSubmit(etName.getText().toString().trim(),
                        etTel.getText().toString().trim());
            }
        }

        // Runs for both OK and close, after any submit callback.
        dismiss();
    }

    private OnSubmitListener submitListener;

    public void setSubmitListener(OnSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    public interface OnSubmitListener {
        void onSubmit(String name, String phone);
    }
}
