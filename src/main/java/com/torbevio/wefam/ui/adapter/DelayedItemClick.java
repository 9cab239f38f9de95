/*
 * Delivers a row click after a delay: it passes the clicked item and position to the adapter's
 * listener, if one is set, and then unblocks clicks.
 */
package com.torbevio.wefam.ui.adapter;

class DelayedItemClick implements Runnable {
    final ItemClickListener itemClickListener;

    DelayedItemClick(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void run() {
        if (itemClickListener.adapter.itemListener != null) {
            itemClickListener.adapter.itemListener.onItemClick(itemClickListener.adapter.items.get(itemClickListener.position), itemClickListener.position);
        }
        // This is cleared even when no listener is set, so the next tap on any row is accepted
        // again.
        itemClickListener.adapter.clickPending = false;
    }
}
