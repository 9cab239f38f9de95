package com.torbevio.wefam.ui.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

/**
 * A vertical wheel of items: the current item sits in the middle row over the current-item
 * background, with its neighbours above and below. Dragging or flinging turns the wheel, and on
 * release it settles on the nearest item. Listeners hear of every change of the current item.
 */
public class WheelView extends View {
    private static final int JUSTIFY_DURATION = 400;

    private NumberWheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private Drawable currentBackground;
    private final TextPaint itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int itemPaddingH;
    private int itemPaddingV;
    private WheelScrollListener scrollListener;

    private final GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Pixels the items are drawn below their rest places while turning; the current item changes
     * whenever this passes a whole item height.
     */
    private int scrollingOffset;
    /**
     * Last scroller position applied, in pixels from the top of item 0 (index * item height).
     */
    private int lastScrollY;
    /**
     * True while the scroller settles the wheel on an item, false while it flings.
     */
    private boolean justifying;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setTextSize(spToPx(16));
        itemPaint.setColor(0xFF999999);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(spToPx(18));
        valuePaint.setColor(0xFF333333);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                justifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int itemHeight = getItemHeight();
                lastScrollY = currentItem * itemHeight - scrollingOffset;
                justifying = false;
                scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0,
                        0, (adapter.getItemCount() - 1) * itemHeight);
                postInvalidateOnAnimation();
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
    }

    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public void setAdapter(NumberWheelAdapter adapter) {
        this.adapter = adapter;
        // A shorter adapter keeps the index in range, e.g. day 31 becomes day 30 for April.
        if (currentItem >= adapter.getItemCount()) {
            int old = currentItem;
            currentItem = Math.max(adapter.getItemCount() - 1, 0);
            if (scrollListener != null && old != currentItem) {
                scrollListener.onWheelChanged(this, old, currentItem);
            }
        }
        requestLayout();
        invalidate();
    }

    public NumberWheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects the item at index, clamped to the adapter's range, and tells the listener if it
     * changed.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, adapter.getItemCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            if (scrollListener != null) {
                scrollListener.onWheelChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void setScrollListener(WheelScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Number of rows shown; the view's height fits this many items.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * Background drawn behind the current item: a drawable or a colour resource.
     */
    public void setCurrentView(int resId) {
        currentBackground = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /**
     * Text sizes in pixels of the other items and of the current item.
     */
    public void setTextSizes(int itemSize, int valueSize) {
        itemPaint.setTextSize(itemSize);
        valuePaint.setTextSize(valueSize);
        requestLayout();
        invalidate();
    }

    /**
     * Text colours of the other items and of the current item.
     */
    public void setTextColors(int itemColor, int valueColor) {
        itemPaint.setColor(itemColor);
        valuePaint.setColor(valueColor);
        invalidate();
    }

    /**
     * Text colour of the current item.
     */
    public void setValueColor(int valueColor) {
        valuePaint.setColor(valueColor);
        invalidate();
    }

    public void setCurItemBold(boolean bold) {
        valuePaint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        requestLayout();
        invalidate();
    }

    /**
     * Space in pixels left and right of the widest item, and above and below each item.
     */
    public void setItemPadding(int horizontal, int vertical) {
        itemPaddingH = horizontal;
        itemPaddingV = vertical;
        requestLayout();
        invalidate();
    }

    /**
     * Easing of the settle animation after a drag.
     */
    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
    }

    private int getItemHeight() {
        Paint.FontMetricsInt item = itemPaint.getFontMetricsInt();
        Paint.FontMetricsInt value = valuePaint.getFontMetricsInt();
        int textHeight = Math.max(item.descent - item.ascent, value.descent - value.ascent);
        return textHeight + 2 * itemPaddingV;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textWidth = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                String text = adapter.getItem(i);
                textWidth = Math.max(textWidth, (int) Math.ceil(Math.max(
                        itemPaint.measureText(text), valuePaint.measureText(text))));
            }
        }
        int width = Math.max(textWidth + 2 * itemPaddingH + getPaddingLeft() + getPaddingRight(),
                getSuggestedMinimumWidth());
        int height = Math.max(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(),
                getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int centerY = (top + bottom) / 2;

        if (currentBackground != null) {
            currentBackground.setBounds(left, centerY - itemHeight / 2, right, centerY - itemHeight / 2 + itemHeight);
            currentBackground.draw(canvas);
        }
        if (adapter == null) {
            return;
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        float centerX = (left + right) / 2f;
        // One extra row on each side so items sliding in are drawn too.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = adapter.getItem(currentItem + i);
            if (text == null) {
                continue;
            }
            TextPaint paint = i == 0 ? valuePaint : itemPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            float itemCenterY = centerY + i * itemHeight + scrollingOffset;
            canvas.drawText(text, centerX, itemCenterY - (fm.ascent + fm.descent) / 2, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return true;
        }
        int action = event.getActionMasked();
        // A fling settles by itself when it ends; a plain drag or tap settles on release.
        if (!gestureDetector.onTouchEvent(event)
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    /**
     * Moves the items down by delta pixels (up if negative), turning the current item each time
     * a whole item height has passed. Past the first or last item the wheel gives at most half an
     * item.
     */
    private void doScroll(int delta) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        int last = adapter.getItemCount() - 1;
        scrollingOffset += delta;
        int count = scrollingOffset / itemHeight;
        int pos = currentItem - count;
        if (pos < 0) {
            count = currentItem;
            pos = 0;
        } else if (pos > last) {
            count = currentItem - last;
            pos = last;
        }
        scrollingOffset -= count * itemHeight;
        int limit = itemHeight / 2;
        if (pos == 0 && scrollingOffset > limit) {
            scrollingOffset = limit;
        } else if (pos == last && scrollingOffset < -limit) {
            scrollingOffset = -limit;
        }
        setCurrentItem(pos);
        invalidate();
    }

    /**
     * Animates the wheel onto the item nearest the middle row: the neighbour once more than half
     * of it has come in, else back to the current item.
     */
    private void justify() {
        int itemHeight = getItemHeight();
        int position = currentItem * itemHeight - scrollingOffset;
        int target = currentItem;
        if (scrollingOffset > itemHeight / 2 && currentItem > 0) {
            target = currentItem - 1;
        } else if (scrollingOffset < -itemHeight / 2 && currentItem < adapter.getItemCount() - 1) {
            target = currentItem + 1;
        }
        int distance = target * itemHeight - position;
        if (distance == 0) {
            return;
        }
        lastScrollY = position;
        justifying = true;
        scroller.startScroll(0, position, 0, distance, JUSTIFY_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        int delta = y - lastScrollY;
        lastScrollY = y;
        if (delta != 0) {
            doScroll(-delta);
        }
        if (!scroller.isFinished()) {
            postInvalidateOnAnimation();
        } else if (justifying) {
            justifying = false;
            scrollingOffset = 0;
            invalidate();
        } else {
            justify();
        }
    }
}
