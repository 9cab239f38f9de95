package com.torbevio.wefam.ui.view.pull;

/**
 * Callbacks of a {@link PullToRefreshRecyclerView}; each ends with refreshComplete().
 */
public interface PullListener {
    /**
     * The list was pulled down past the refresh threshold.
     */
    void onRefresh();

    /**
     * The list came to rest with its last row shown, while loading more is enabled.
     */
    void onLoadMore();
}
