/*
 * Text view that draws its own text scrolling right to left in an endless loop, started and
 * stopped by tapping it. prepareScroll must run first: it captures the paint, text and widths and
 * sets the loop bounds, and until then onDraw draws nothing. While scrolling, each frame moves the
 * text 2 px and requests another frame, so drawing itself drives the animation. The scroll offset
 * and running flag are carried through instance-state saving by SavedState.
 */
package com.torbevio.wefam.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoScrollTextView extends AppCompatTextView implements View.OnClickListener {

    private float textWidth = 0;
    private float viewWidth = 0;
    private float textBaseline = 0;
    private float loopStartX = 0;
    private float loopEndX = 0;
    public boolean scrolling = false;
    private float scrollX = 0;

    private Paint paint = null;
    private String text = "";

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroll();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroll();
    }

    private void initScroll() {
        setOnClickListener(this);
    }

    public void prepareScroll(WindowManager windowManager) {
        paint = getPaint();
        paint.setColor(getCurrentTextColor());
        // The text and its width are captured here, so text set later is not scrolled until
        // prepareScroll runs again.
        text = getText().toString();
        textWidth = paint.measureText(text);

        viewWidth = getWidth();
        // Before layout the view width is 0, so the screen width is used when a WindowManager is
        // given; with neither, viewWidth stays 0.
        if (viewWidth == 0 && windowManager != null) {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            viewWidth = dm.widthPixels;
        }

        // The text is drawn at x = loopStartX - scrollX. Starting with scrollX = textWidth puts
        // its left edge at viewWidth, just past the right side, and loopEndX is passed once the
        // text has left on the left. For viewWidth 300 and textWidth 100, x runs from 300 down to
        // just under -100, then starts again at 300.
        scrollX = textWidth;
        loopStartX = viewWidth + scrollX;
        loopEndX = viewWidth + scrollX * 2;
        // Approximates the first line's baseline as one text size below the top padding.
        textBaseline = getTextSize() + getPaddingTop();
    }

    public void startScroll() {
        scrolling = true;
        invalidate();
    }

    public void stopScroll() {
        scrolling = false;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (scrolling) {
            stopScroll();
        } else {
            startScroll();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Without prepareScroll nothing is drawn at all, since super.onDraw is never called.
        if (paint == null) {
            return;
        }
        canvas.drawText(text, loopStartX - scrollX, textBaseline, paint);
        if (!scrolling) {
            return;
        }
        scrollX += 2;
        if (scrollX > loopEndX) {
            scrollX = textWidth;
        }
        // Requesting a redraw from inside onDraw keeps the text moving until stopScroll clears the
        // flag.
        invalidate();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any state that is not a SavedState is passed to super unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        scrollX = ss.scrollX;
        scrolling = ss.scrolling;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.scrollX = scrollX;
        ss.scrolling = scrolling;
        return ss;
    }

    public static class SavedState extends BaseSavedState {
        public boolean scrolling = false;
        public float scrollX = 0;

        private SavedState(Parcel in) {
            super(in);
            // Read in the same order writeToParcel writes: the flag as an int, then the offset.
            scrolling = in.readInt() == 1;
            scrollX = in.readFloat();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(scrolling ? 1 : 0);
            out.writeFloat(scrollX);
        }
    }
}
