package com.torbevio.wefam.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.torbevio.wefam.ui.view.CenterTextView;

/**
 * RadioButton whose drawable and text are centred together, as in {@link CenterTextView}; used
 * for the tabs of the bottom navigation bar.
 */
public class CenterRadioButton extends AppCompatRadioButton {

    public CenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CenterTextView.translateToCenter(this, canvas, 0);
        super.onDraw(canvas);
    }
}
