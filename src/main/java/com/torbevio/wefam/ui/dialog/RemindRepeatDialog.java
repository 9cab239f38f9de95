/*
 * Shows CommonUtils.itemLabels as a checkable list in a centred dialog and converts between
 * checked positions and a space-separated text. setSelectedText parses that text into checks,
 * getSelectedText builds it back, and OK closes the dialog before passing the text to the
 * listener. The ListView's check state holds the only selection, and list position i always stands
 * for labels[i].
 */
package com.torbevio.wefam.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.pop.BasePop;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.ToastUtil;

/**
 * Multi-select of the weekdays a reminder repeats on. OK reports the chosen
 * CommonUtils.itemLabels joined by spaces, or CommonUtils.titleText when every day is chosen,
 * which is the text RemindBean.getWeekValue reads.
 */
public class RemindRepeatDialog extends DialogUtil implements View.OnClickListener {

    private ListView lv;
    private String[] labels;
    private BasePop.OnSelectListener selectListener;

    public RemindRepeatDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_remind_repeat);
        // The adapter shows this same array, so parsing and building can index the list by label
        // position.
        labels = CommonUtils.itemLabels;
        lv = (ListView) findViewById(R.id.lv);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, labels));

        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        setWindowLayout(-1, -2, Gravity.CENTER);
    }

    public void setOnSelectListener(BasePop.OnSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Checks the days named in text, in the form this dialog reports; null or empty checks none.
     */
    public void setSelectedText(String text) {
        lv.clearChoices();
        // Uses contains, so any text holding titleText checks every day, whatever else it says.
        boolean everyDay = !TextUtils.isEmpty(text) && text.contains(CommonUtils.titleText);
        // Parts that match no label are ignored; for example, if "x" is not a label, the text "x"
        // checks nothing.
        String[] parts = TextUtils.isEmpty(text) ? new String[0] : text.split(" ");
        for (int i = 0; i < labels.length; i++) {
            boolean checked = everyDay;
            for (String part : parts) {
                if (TextUtils.equals(part, labels[i])) {
                    checked = true;
                    break;
                }
            }
            lv.setItemChecked(i, checked);
        }
    }

    private String getSelectedText() {
        SparseBooleanArray checked = lv.getCheckedItemPositions();
        StringBuilder text = new StringBuilder();
        int count = 0;
        for (int i = 0; i < labels.length; i++) {
            // A position that was never touched reads as false.
            if (checked.get(i)) {
                if (count > 0) {
                    text.append(' ');
                }
                text.append(labels[i]);
                count++;
            }
        }
        // When every label is checked, titleText replaces the joined list. For example, with three
        // labels all checked the result is titleText, not "a b c".
        if (count == labels.length) {
            return CommonUtils.titleText;
        }
        return text.toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            String text = getSelectedText();
            // At least one day must be chosen; the dialog stays open until then.
            if (TextUtils.isEmpty(text)) {
                ToastUtil.showToastCenterRes(context, R.string.choose_at_least_one_item);
                return;
            }
            // The dialog closes before the listener runs, so the listener can open other UI on
            // top.
            dismiss();
            if (selectListener != null) {
                selectListener.onSelected(text);
            }
            return;
        }
        // Cancel, or any other click routed here, closes the dialog without reporting anything.
        dismiss();
    }
}
