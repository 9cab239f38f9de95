package com.torbevio.wefam.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.interfaces.TrimmedTextWatcher;

/**
 * A labelled input row: the label (attribute editLabel) on the left and the input on the right,
 * taking android:hint and android:inputType. An error background marks a wrong entry until the
 * user edits it.
 */
public class EditView extends LinearLayout {
    private final TextView tvLabel;
    private final EditText etContent;
    private final Drawable normalBg;

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.view_edit, this);
        tvLabel = findViewById(R.id.tv_edit_label);
        etContent = findViewById(R.id.et_edit_content);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EditView);
        tvLabel.setText(array.getText(R.styleable.EditView_editLabel));
        etContent.setHint(array.getText(R.styleable.EditView_android_hint));
        etContent.setInputType(array.getInt(R.styleable.EditView_android_inputType, InputType.TYPE_CLASS_TEXT));
        array.recycle();

        // A background from the screen's layout wins over the default one.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.shape_edit_view_normal);
        }
        normalBg = getBackground();

        etContent.addTextChangedListener(new TrimmedTextWatcher() {
            @Override
            public void onTrimmedTextChanged(String trimmedText) {
                setErrorBg(false);
            }
        });
    }

    /**
     * The text as typed, untrimmed.
     */
    public String getContent() {
        return etContent.getText().toString();
    }

    public void setContent(String content) {
        etContent.setText(content);
    }

    /**
     * Width in pixels the label needs for its text and padding; it can be read before layout.
     */
    public int getHeaderTextWidth() {
        return (int) Math.ceil(tvLabel.getPaint().measureText(tvLabel.getText().toString()))
                + tvLabel.getPaddingLeft() + tvLabel.getPaddingRight();
    }

    /**
     * Fixes the label width, so the inputs of several rows line up.
     */
    public void setHeaderTextWidth(int width) {
        ViewGroup.LayoutParams lp = tvLabel.getLayoutParams();
        lp.width = width;
        tvLabel.setLayoutParams(lp);
    }

    /**
     * Shows the error background, or the normal one again.
     */
    public void setErrorBg(boolean error) {
        if (error) {
            setBackgroundResource(R.drawable.shape_edit_view_error);
        } else {
            setBackground(normalBg);
        }
    }

    /**
     * Checks the content of a row.
     */
    public interface EditViewValidator {
        boolean validate(EditView view);
    }
}
