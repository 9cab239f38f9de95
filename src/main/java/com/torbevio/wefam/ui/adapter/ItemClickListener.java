/*
 * Click handler for swipe-adapter rows that drops repeated taps. A tap sets the adapter's pending
 * flag, closes any open row, and schedules DelayedItemClick. A fresh tap is allowed only after
 * that delayed click clears the flag.
 */
package com.torbevio.wefam.ui.adapter;

import android.view.View;

/**
 * 消除多次点击Bug
 */
class ItemClickListener implements View.OnClickListener {
    final MoveBaseAdapter adapter;
    final int position;

    ItemClickListener(MoveBaseAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (position >= 0 && position < adapter.items.size() && !adapter.clickPending) {
            adapter.clickPending = true;
            boolean isAnimated = adapter.closeOpenItem();
            // Waits 300 ms when closing the open row was animated, so the click fires after the
            // slide-back. Otherwise it posts with no delay.
            v.postDelayed(new DelayedItemClick(this), isAnimated ? 300 : 0);
        }
    }
}
