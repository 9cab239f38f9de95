/*
 * Draws a vertical A–Z index bar (with "#" first) and turns touches on it into jumps in a
 * RecyclerView. A touch's y position picks one of the 27 equal-height slots, and the slot's letter
 * is looked up in the letter-to-position map from setAlphaIndexer. The matching adapter position
 * plus the attach offset is scrolled to the top through the LinearLayoutManager, and the letter is
 * shown in the overlay TextView. attachTo or attachWithOffset must run before a touch hits a
 * mapped letter, because the touch path uses the RecyclerView and overlay directly. Overlay show
 * and hide requests go through a main-looper Handler.
 */
package com.torbevio.wefam.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbevio.wefam.R;

import java.util.HashMap;

/**
 * 字母索引快速定位栏
 */
public class QuickAlphabeticBar extends AppCompatImageButton {
    /**
     * Slot order is fixed: index 0 is "#", and 1 to 26 are A to Z. Drawing, hit-testing and
     * setSelected all index this same array.
     */
    private static String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private RecyclerView recyclerView;
    private TextView overlayView;
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Holds -1 when nothing is highlighted. onDraw highlights the letter at this index, and a
     * finished touch resets it to -1.
     */
    private int selectedIndex = -1;
    private int textColor, selectedTextColor;
    private int textHeight;
    private int padding;
    private int backgroundColor;
    private boolean touching;
    /**
     * Added to every looked-up adapter position before scrolling, for example to skip header rows
     * that come before the indexed items.
     */
    private int offset;
    private Paint paint = new Paint();

    /**
     * Runs on the main looper, so overlay visibility always changes on the UI thread. Message 0
     * shows the overlay and message 1 hides it.
     */
    private Handler handler;

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Resets the single shared Paint to the base text style. Callers then set the color and bold
     * per letter.
     */
    private Paint preparePaint() {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.x20));
        return paint;
    }

    private void initialize() {
        backgroundColor = getResources().getColor(android.R.color.transparent);
        textColor = getResources().getColor(R.color.gray64);
        selectedTextColor = getResources().getColor(R.color.colorAccent);
        // Converts 4dp to pixels, rounded to nearest. At density 2.75, 4 × 2.75 + 0.5 = 11.5
        // truncates to 11.
        padding = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
        Paint.FontMetricsInt fontMetrics = preparePaint().getFontMetricsInt();
        // One letter's full line height. onMeasure uses it when the parent does not fix the
        // height.
        textHeight = fontMetrics.bottom - fontMetrics.top;
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Visibility is changed only when it differs from the target, so repeated
                        // down events cause no redundant updates.
                        if (overlayView != null && overlayView.getVisibility() != VISIBLE) {
                            overlayView.setVisibility(VISIBLE);
                        }
                        break;
                    case 1:
                        if (overlayView != null && overlayView.getVisibility() != INVISIBLE) {
                            overlayView.setVisibility(INVISIBLE);
                        }
                        break;
                }
            }
        };
    }

    public void attachTo(TextView textView, RecyclerView recyclerView) {
        attachWithOffset(textView, recyclerView, 0);
    }

    /**
     * Hides the overlay at once. It only appears after a later touch-down sends message 0.
     */
    public void attachWithOffset(TextView textView, RecyclerView view, int offset) {
        this.recyclerView = view;
        this.overlayView = textView;
        this.offset = offset;
        overlayView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching) {
            canvas.drawColor(backgroundColor);
        }
        int height = getHeight();
        int width = getWidth();
        // Integer slot height. For example, a 540px bar gives 540 / 27 = 20px per letter, and any
        // remainder stays empty at the bottom.
        int singleHeight = height / LETTERS.length;
        preparePaint();
        for (int i = 0; i < LETTERS.length; i++) {
            if (i == selectedIndex) {
                paint.setColor(selectedTextColor);
                paint.setFakeBoldText(true);
            } else {
                paint.setColor(textColor);
                paint.setFakeBoldText(false);
            }
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // The baseline sits at the bottom of slot i. With 20px slots, "C" (index 3) is drawn
            // at y = 80.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Without an exact height, each of the 27 letters gets one text line plus padding.
            height = (textHeight + padding) * LETTERS.length;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldSelected = selectedIndex;
        int singleHeight = getHeight() / LETTERS.length;
        // Truncating division maps y to a slot. With 20px slots, y = 85 gives 85 / 20 = 4.25,
        // which becomes index 4, "D".
        int index = (int) (y / singleHeight);
        if (index > -1 && index < LETTERS.length) {
            String letter = LETTERS[index];
            // Letters missing from the map leave both the list and the overlay text unchanged, but
            // the touch still updates the highlight below.
            if (alphaIndexer != null && alphaIndexer.containsKey(letter)) {
                int position = alphaIndexer.get(letter);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    // A pixel offset of 0 aligns the target item with the top of the list.
                    layoutManager.scrollToPositionWithOffset(position + offset, 0);
                }
                overlayView.setText(LETTERS[index]);
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Changes the highlight and redraws only when the slot actually changed.
                if (oldSelected != index && index > 0 && index < LETTERS.length) {
                    selectedIndex = index;
                    invalidate();
                }
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldSelected != index && index > 0 && index < LETTERS.length) {
                    selectedIndex = index;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // Ending or cancelling the gesture clears the highlight and the pressed
                // background, then hides the overlay.
                selectedIndex = -1;
                invalidate();
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    /**
     * Highlights the slot whose letter equals cs exactly. An empty or unmatched value leaves the
     * current selection as it is.
     */
    public void setSelected(String cs){
        if(!TextUtils.isEmpty(cs)){
            for(int i=0;i<LETTERS.length;i++) {
                if (TextUtils.equals(LETTERS[i], cs)) {
                    this.selectedIndex = i;
                    invalidate();
                    break;
                }
            }
        }
    }
}
