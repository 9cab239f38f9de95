/*
 * Reserves a gap under each row in getItemOffsets and paints the divider into that gap in onDraw.
 * Both methods use the same drawable and its intrinsic height, so the gap and the drawn line
 * always match, and a null drawable makes both do nothing.
 */
package com.torbevio.wefam.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider under every row of a vertical list, as tall as the drawable's intrinsic
 * height and as wide as the list inside its padding.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Null when the theme has no listDivider; rows then get no gap and nothing is drawn.
     */
    private final Drawable divider;

    /**
     * Uses the theme's list divider (android:listDivider).
     */
    public DividerItemDecoration(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = array.getDrawable(0);
        array.recycle();
    }

    public DividerItemDecoration(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so every row, the last included, gets a gap exactly as
        // tall as the divider.
        outRect.set(0, 0, 0, divider == null ? 0 : divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the bottom margin and translationY keeps the divider under its row while item
            // animations move it.
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
