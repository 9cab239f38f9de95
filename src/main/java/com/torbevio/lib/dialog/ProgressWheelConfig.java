/*
 * Keeps the desired state of a progress wheel and pushes it onto a ProgressWheel once one is
 * attached. The constructor reads defaults from resources. Each public setter stores its value and
 * then calls applyToWheel, which copies over only the values that differ from what the wheel
 * reports. Until setWheel is called, values are only stored, so setting them before the wheel
 * exists is allowed.
 */
package com.torbevio.lib.dialog;

import android.content.Context;

public class ProgressWheelConfig {

    private float progress;
    private int barColor;
    private int barWidth;

    private int rimWidth;
    private int rimColor;

    private boolean instantProgress;


    private int circleRadius;
    private boolean spinning = true;
    private float spinSpeed=0.75f;

    private ProgressWheel wheel;

    public ProgressWheelConfig(Context context){
        // The bar width is the dimension in pixels plus one; for example, a 3-pixel dimension
        // gives a bar width of 4.
        this.barWidth=context.getResources().getDimensionPixelSize(DialogDimenRes.barWidth)+1;
        this.barColor=context.getResources().getColor(DialogColorRes.barColor);

        this.rimWidth=0;
        this.rimColor=0;

        this.instantProgress = false;
        // A progress of -1 is the default, and applyToWheel passes it on whenever the wheel
        // reports a different progress.
        this.progress = -1;

        // getDimensionPixelOffset truncates the dimension, unlike the rounding
        // getDimensionPixelSize used for barWidth above.
        this.circleRadius = context.getResources().getDimensionPixelOffset(DialogDimenRes.circleRadius);
    }

    /**
     * Does nothing while no wheel is attached. Spinning is started or stopped only when the
     * wheel's state differs, and every other property is written only when it differs, so repeated
     * calls with unchanged values make no wheel setter calls.
     */
    private void applyToWheel(){
        if (wheel != null){
            if (!spinning && wheel.isSpinning()){
                wheel.stopSpinning();
            } else if (spinning && !wheel.isSpinning()) {
                wheel.spin();
            }
            if (spinSpeed != wheel.getSpinSpeed()){
                wheel.setSpinSpeed(spinSpeed);
            }
            if (barWidth != wheel.getBarWidth()){
                wheel.setBarWidth(barWidth);
            }
            if (barColor != wheel.getBarColor()){
                wheel.setBarColor(barColor);
            }
            if (rimWidth!=wheel.getRimWidth()){
                wheel.setRimWidth(rimWidth);
            }
            if (rimColor!=wheel.getRimColor()){
                wheel.setRimColor(rimColor);
            }
            if (progress != wheel.getProgress()){
                // instantProgress chooses setInstantProgress instead of the animated setProgress;
                // the constructor sets it to false.
                if (instantProgress) {
                    wheel.setInstantProgress(progress);
                }else {
                    wheel.setProgress(progress);
                }
            }
            if (circleRadius != wheel.getCircleRadius()){
                wheel.setCircleRadius(circleRadius);
            }
        }
    }

    public void setBarColor(int barColor){
        this.barColor=barColor;
        applyToWheel();
    }

    /**
     * Attaching a wheel applies all stored values to it at once; after passing null, later setters
     * only store their values.
     */
    public void setWheel(ProgressWheel wheel) {
        this.wheel = wheel;
        applyToWheel();
    }

}
