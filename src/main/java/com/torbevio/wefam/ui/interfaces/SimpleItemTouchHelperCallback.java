/*
 * Item-touch rules for a RecyclerView: with a LinearLayoutManager each row can be swiped toward
 * the start edge but never dragged, and a finished swipe only writes a log line.
 */
package com.torbevio.wefam.ui.interfaces;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbevio.wefam.ui.util.AppLog;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // GridLayoutManager extends LinearLayoutManager, so grids pass this check too; any other
        // manager gets 0, which turns off both swipe and drag.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // 不支持拖动，只支持向START方向侧滑
            int dragFlags = 0;
            int swipeFlags = ItemTouchHelper.START;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            return 0;
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // With drag flags of 0 no drag should reach here; returning false reports that the item
        // did not move.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        AppLog.logInfo("拖动item");

    }
}
