package com.torbevio.wefam.ui.view.wheel;

/**
 * Told when the current item of a {@link WheelView} changes, by touch or by code.
 */
public interface WheelScrollListener {
    /**
     * @param wheel    the wheel whose current item changed
     * @param oldValue index of the previous current item
     * @param newValue index of the new current item
     */
    void onWheelChanged(WheelView wheel, int oldValue, int newValue);
}
