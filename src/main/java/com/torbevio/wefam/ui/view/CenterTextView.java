/*
 * Text view that shifts its canvas before the normal text drawing, so that a left or top compound
 * drawable and its text are centred together. An optional extra vertical offset is read from XML.
 * The shifting is done by the static translateToCenter, which other text views can call from their
 * own onDraw.
 */
package com.torbevio.wefam.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import eu.norlario.four_family.R;

/**
 * 文字和图片作为一个整体居中~
 */

public class CenterTextView extends AppCompatTextView {
  private int verticalOffset;

  public CenterTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CenterTextView);
    // With no styled attributes returned, the offset stays 0.
    if (array == null) {
      return;
    }
    verticalOffset = array.getDimensionPixelOffset(0, 0);

    array.recycle();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The translation must come before super.onDraw so that both the drawable and the text are
    // drawn shifted.
    translateToCenter(this, canvas, verticalOffset);
    super.onDraw(canvas);
  }

  /**
   * Shifts the canvas so that the view's left or top drawable and its text, drawn next, sit
   * centred as one block. Shared with {@link com.torbevio.wefam.ui.widget.CenterRadioButton}.
   */
  public static void translateToCenter(TextView view, Canvas canvas, int verticalOffset) {
    Drawable[] drawables = view.getCompoundDrawables();
    Drawable left = drawables[0];
    String text = view.getText().toString();
    float leftPadding = 0, topPadding = 0;
    if (left != null) {
      // The block width is drawable width plus padding plus text width. For a 200 px view, a 24 px
      // drawable, 8 px padding and 48 px of text, the shift is (200 - 80) / 2 = 60 px. Both shifts
      // are clamped at 0, so oversized content is never moved left or up.
      int leftWidth = left.getIntrinsicWidth();
      float width = leftWidth;
      if (!TextUtils.isEmpty(text)) {
        width = width + view.getCompoundDrawablePadding() + view.getPaint().measureText(text);
      }
      leftPadding = (view.getWidth() - width) / 2;
      if (leftPadding < 0) leftPadding = 0;
    }

    Drawable top = drawables[1];
    if (top != null) {
      int topHeight = top.getIntrinsicHeight();
      float height = topHeight;
      if (!TextUtils.isEmpty(text)) {
        Paint.FontMetricsInt metrics = view.getPaint().getFontMetricsInt();
        float lineHeight = metrics.bottom - metrics.top;
        // Estimates wrapping by dividing the text width by the view width and rounding up. The
        // block height then adds one line height per line, plus the extra spacing between lines.
        int lines = (int) Math.ceil(view.getPaint().measureText(text) / view.getWidth());
        height = height + view.getCompoundDrawablePadding()
            + lineHeight * lines
            + view.getLineSpacingExtra() * (lines - 1);
      }
      topPadding = (view.getHeight() - height) / 2 + verticalOffset;
      if (topPadding < 0) topPadding = 0;
    }

    canvas.translate(leftPadding, topPadding);
  }
}
