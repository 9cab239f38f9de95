package com.torbevio.lib.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.torbevio.wefam.R;

/**
 * Check mark scaled to the view size. It is drawn whole until startTickAnimation, which draws it
 * again stroke by stroke: the short leg down, then the long leg up.
 */
public class SuccessTickView extends View {
    private static final long TICK_DURATION = 500;

    /** Start, corner and end of the tick, as fractions of the width and height. */
    private static final float[] TICK = {0.27f, 0.52f, 0.43f, 0.68f, 0.74f, 0.36f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float drawn = 1f;
    private ValueAnimator animator;

    public SuccessTickView(Context context) {
        this(context, null);
    }

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.cl_result_green));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        paint.setStrokeWidth(Math.min(w, h) * 0.07f);

        float x1 = TICK[0] * w, y1 = TICK[1] * h;
        float x2 = TICK[2] * w, y2 = TICK[3] * h;
        float x3 = TICK[4] * w, y3 = TICK[5] * h;
        float shortLeg = (float) Math.hypot(x2 - x1, y2 - y1);
        float longLeg = (float) Math.hypot(x3 - x2, y3 - y2);
        float length = drawn * (shortLeg + longLeg);

        if (length <= shortLeg) {
            float f = shortLeg == 0 ? 0 : length / shortLeg;
            canvas.drawLine(x1, y1, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, paint);
        } else {
            float f = longLeg == 0 ? 0 : (length - shortLeg) / longLeg;
            canvas.drawLine(x1, y1, x2, y2, paint);
            canvas.drawLine(x2, y2, x2 + (x3 - x2) * f, y2 + (y3 - y2) * f, paint);
        }
    }

    /**
     * Clears the tick and draws it again over TICK_DURATION ms; a running animation restarts.
     */
    public void startTickAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        drawn = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(TICK_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawn = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }
}
