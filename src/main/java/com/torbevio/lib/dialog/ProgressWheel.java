package com.torbevio.lib.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress view. While spinning it draws an arc that turns at spinSpeed turns per
 * second and grows and shrinks as it turns; otherwise it draws progress (0 to 1) as a clockwise
 * arc from the top, moving towards a new value at spinSpeed, or jumping there with
 * setInstantProgress. An optional rim is drawn under the arc.
 */
public class ProgressWheel extends View {
    /** One grow-and-shrink cycle of the spinning arc, in milliseconds. */
    private static final long SWEEP_CYCLE = 1500;
    private static final float MIN_SWEEP = 16f;
    private static final float MAX_SWEEP = 270f;

    private int circleRadius;
    private int barWidth;
    private int barColor = 0xAA000000;
    private int rimWidth;
    private int rimColor = 0x00FFFFFF;
    private float spinSpeed = 0.75f;

    private boolean spinning;
    private long spinStartTime;
    private long lastTimeAnimated;
    private float rotation;

    private float progress;
    private float shownProgress;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        circleRadius = (int) (28 * density);
        barWidth = (int) (4 * density);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        rimPaint.setStyle(Paint.Style.STROKE);
        updatePaints();
    }

    private void updatePaints() {
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(rimColor);
        rimPaint.setStrokeWidth(rimWidth);
    }

    /**
     * Centres a circle of circleRadius in the padded area, shrunk so the wider stroke stays inside.
     */
    private void updateBounds(int width, int height) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int innerWidth = width - left - getPaddingRight();
        int innerHeight = height - top - getPaddingBottom();
        float stroke = Math.max(barWidth, rimWidth);
        float radius = Math.min(circleRadius, Math.min(innerWidth, innerHeight) / 2f - stroke / 2f);
        radius = Math.max(radius, 0);
        float cx = left + innerWidth / 2f;
        float cy = top + innerHeight / 2f;
        circleBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = 2 * circleRadius + Math.max(barWidth, rimWidth);
        int width = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rimWidth > 0) {
            canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        }

        long now = SystemClock.uptimeMillis();
        long delta = now - lastTimeAnimated;
        lastTimeAnimated = now;
        float step = delta * spinSpeed * 360f / 1000f;

        if (spinning) {
            rotation = (rotation + step) % 360f;
            double phase = ((now - spinStartTime) % SWEEP_CYCLE) / (double) SWEEP_CYCLE;
            float sweep = MIN_SWEEP + (MAX_SWEEP - MIN_SWEEP) * (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * phase));
            canvas.drawArc(circleBounds, rotation - 90, sweep, false, barPaint);
            invalidate();
        } else {
            if (shownProgress != progress) {
                // Moves the shown arc towards the target by the degrees turned since last frame.
                float stepProgress = step / 360f;
                if (shownProgress < progress) {
                    shownProgress = Math.min(progress, shownProgress + stepProgress);
                } else {
                    shownProgress = Math.max(progress, shownProgress - stepProgress);
                }
                invalidate();
            }
            canvas.drawArc(circleBounds, -90, shownProgress * 360f, false, barPaint);
        }
    }

    public boolean isSpinning() {
        return spinning;
    }

    /**
     * Starts the spinning arc; getProgress reports -1 until progress is set again.
     */
    public void spin() {
        spinStartTime = SystemClock.uptimeMillis();
        lastTimeAnimated = spinStartTime;
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        progress = 0;
        shownProgress = 0;
        invalidate();
    }

    /**
     * -1 while spinning, otherwise the target progress from 0 to 1.
     */
    public float getProgress() {
        return spinning ? -1 : progress;
    }

    /**
     * Stops spinning and moves the arc to the given progress, clamped to 0..1.
     */
    public void setProgress(float progress) {
        if (spinning) {
            stopSpinning();
        }
        progress = Math.max(0, Math.min(1, progress));
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        lastTimeAnimated = SystemClock.uptimeMillis();
        invalidate();
    }

    /**
     * Like setProgress, but the arc shows the new value at once.
     */
    public void setInstantProgress(float progress) {
        spinning = false;
        progress = Math.max(0, Math.min(1, progress));
        this.progress = progress;
        shownProgress = progress;
        invalidate();
    }

    /** Turns per second, both of the spinning arc and of progress changes. */
    public float getSpinSpeed() {
        return spinSpeed;
    }

    public void setSpinSpeed(float spinSpeed) {
        this.spinSpeed = spinSpeed;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        updatePaints();
        updateBounds(getWidth(), getHeight());
        invalidate();
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        updatePaints();
        invalidate();
    }

    public int getRimWidth() {
        return rimWidth;
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        updatePaints();
        updateBounds(getWidth(), getHeight());
        invalidate();
    }

    public int getRimColor() {
        return rimColor;
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
        updatePaints();
        invalidate();
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        requestLayout();
        updateBounds(getWidth(), getHeight());
        invalidate();
    }
}
