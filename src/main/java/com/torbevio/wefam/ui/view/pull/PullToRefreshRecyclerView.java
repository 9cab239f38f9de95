/*
 * Wraps a caller's RecyclerView adapter so that a refresh header comes first and an optional
 * footer comes last. The header is a zero-height FrameLayout with a spinner. onTouchEvent grows it
 * while the list is at its top and, on release, either holds it open for a refresh or collapses
 * it. onScrollStateChanged starts a load-more when the list comes to rest with its last position
 * in view. Both flows set flags that block new ones until refreshComplete() clears them. The data
 * observer passes the inner adapter's notifications on to the wrapper.
 */
package com.torbevio.wefam.ui.view.pull;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView with pull-to-refresh: the adapter set on it is wrapped with a refresh header at
 * adapter position 0, so row i of the adapter is at adapter position i + 1, and an optional
 * loading footer after the last row. Pulling the top of the list down past a threshold shows the
 * header's spinner and calls {@link PullListener#onRefresh()}; resting on the last row calls
 * {@link PullListener#onLoadMore()} when loading more is enabled. {@link #refreshComplete()} ends
 * either.
 * <p>
 * Callers notify the inner adapter with these list positions (row i as i + 1), so its
 * notifications are passed on to the list unchanged.
 */
public class PullToRefreshRecyclerView extends RecyclerView {
    /**
     * View types for the two fixed rows, taken from the bottom of the int range; an inner adapter
     * type equal to either one would be treated as the header or the footer.
     */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    /**
     * The header grows by a third of the finger's travel.
     */
    private static final float DRAG_RATE = 3;
    /**
     * Milliseconds for the header to grow or collapse after release or refreshComplete().
     */
    private static final int HEADER_ANIM_DURATION = 300;

    private final FrameLayout headerView;
    private final FrameLayout footerView;
    private final ProgressBar footerProgress;
    /**
     * Header height a pull must reach to refresh, and kept while refreshing.
     */
    private final int refreshHeight;
    /**
     * Current header height in pixels, kept as a float so that fractional drag steps add up
     * instead of being cut off by the int layout height.
     */
    private float headerPull;
    private ValueAnimator headerAnimator;
    /**
     * -1 means no gesture is being tracked; the next touch event takes its own raw Y as the
     * starting point, so its delta is 0.
     */
    private float lastY = -1;

    private Adapter innerAdapter;
    private WrapAdapter wrapAdapter;
    private PullListener pullListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean footerVisible = true;
    private boolean refreshing;
    private boolean loadingMore;

    /**
     * Forwards each change of the inner adapter to the wrapper with the same positions, so the
     * list also redraws header and footer around the changed rows.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyItemMoved(fromPosition, toPosition);
        }
    };

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the drag rate of 3, the finger has to travel about 180dp for the header to reach
        // this 60dp threshold.
        refreshHeight = dpToPx(60);
        int spinnerSize = dpToPx(30);

        headerView = new FrameLayout(context);
        // Height 0 keeps the header invisible until it is pulled; only setHeaderHeight changes it.
        headerView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerView.addView(new ProgressBar(context),
                new FrameLayout.LayoutParams(spinnerSize, spinnerSize, Gravity.CENTER));

        footerView = new FrameLayout(context);
        footerView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerProgress = new ProgressBar(context);
        // The footer keeps its margins but shows no spinner until onScrollStateChanged starts a
        // load.
        footerProgress.setVisibility(GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(spinnerSize, spinnerSize, Gravity.CENTER);
        lp.topMargin = lp.bottomMargin = dpToPx(10);
        footerView.addView(footerProgress, lp);
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (innerAdapter != null) {
            // The observer is removed from the old adapter first, so that its notifications can no
            // longer reach the new wrapper.
            innerAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        innerAdapter = adapter;
        // A null adapter leaves no wrapper, and the list shows nothing, not even the header.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        super.setAdapter(wrapAdapter);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            // Clearing the flag and hiding the spinner means that, if loading more is enabled
            // again, the next idle state at the end can start a fresh load.
            loadingMore = false;
            footerProgress.setVisibility(GONE);
        }
    }

    /**
     * Adds or removes the loading footer after the last row.
     */
    public void setFooterVisible(boolean visible) {
        if (footerVisible == visible) {
            return;
        }
        footerVisible = visible;
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setPullToRefreshListener(PullListener listener) {
        pullListener = listener;
    }

    /**
     * Ends a refresh or a load: hides the spinners and lets the list be pulled again.
     */
    public void refreshComplete() {
        refreshing = false;
        loadingMore = false;
        footerProgress.setVisibility(GONE);
        animateHeaderTo(0);
    }

    /**
     * Drops the pull listener and every scroll listener.
     */
    public void clearListeners() {
        pullListener = null;
        clearOnScrollListeners();
    }

    /**
     * Stops the header animation and lets go of the adapter.
     */
    public void destroy() {
        if (headerAnimator != null) {
            // Cancels a running animation so that it stops changing the header's height once the
            // list is torn down.
            headerAnimator.cancel();
        }
        // This also unregisters the data observer from the inner adapter.
        setAdapter(null);
    }

    /**
     * The header has no height until it is pulled, so the list's scroll offset counts it as a row
     * above the first one; the list is at its top when the header is laid out at the top edge.
     */
    private boolean isOnTop() {
        return headerView.getParent() == this && headerView.getTop() >= 0;
    }

    private void setHeaderHeight(float height) {
        // Negative heights are clamped to 0; e.g. with headerPull 0, dragging up 30px gives -10,
        // which becomes 0.
        headerPull = Math.max(height, 0);
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = (int) headerPull;
        headerView.setLayoutParams(lp);
    }

    private void animateHeaderTo(int height) {
        // Only one animator runs at a time; each one starts from the current height, so a new
        // target takes over smoothly.
        if (headerAnimator != null) {
            headerAnimator.cancel();
        }
        headerAnimator = ValueAnimator.ofFloat(headerPull, height);
        headerAnimator.setDuration(HEADER_ANIM_DURATION);
        headerAnimator.addUpdateListener(animation -> setHeaderHeight((float) animation.getAnimatedValue()));
        headerAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture always restarts the delta from the finger's position, even if the
                // last gesture's UP was never seen.
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (pullRefreshEnabled && !refreshing && isOnTop()) {
                    if (headerAnimator != null) {
                        // Stops a collapse animation that is still running, so that the finger,
                        // not the animator, sets the height.
                        headerAnimator.cancel();
                    }
                    // Example: a 90px move down adds 30px of header.
                    setHeaderHeight(headerPull + deltaY / DRAG_RATE);
                    // While the header shows, the drag resizes it instead of scrolling the list.
                    if (headerPull > 0) {
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // Releasing or cancelling decides the header's fate only if it was pulled open and
                // no refresh is running.
                if (pullRefreshEnabled && !refreshing && headerPull > 0) {
                    if (headerPull >= refreshHeight) {
                        // The flag blocks further pulls and load-mores until refreshComplete();
                        // the header stays at the threshold height as the refresh spinner.
                        refreshing = true;
                        animateHeaderTo(refreshHeight);
                        if (pullListener != null) {
                            pullListener.onRefresh();
                        }
                    } else {
                        animateHeaderTo(0);
                    }
                }
                break;
            default:
                break;
        }
        // Every event that is not consumed by the header, including DOWN and UP, still reaches
        // RecyclerView's own scrolling.
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A load can start only at rest, with a listener and an adapter, and only when neither a
        // load nor a refresh is already running.
        if (state != SCROLL_STATE_IDLE || pullListener == null || !loadingMoreEnabled
                || loadingMore || refreshing || wrapAdapter == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= wrapAdapter.getItemCount() - 1) {
            // Setting the flag before the callback stops later idle states from calling onLoadMore
            // again until refreshComplete().
            loadingMore = true;
            footerProgress.setVisibility(VISIBLE);
            pullListener.onLoadMore();
        }
    }

    /**
     * Marks the header and footer holders, so that the inner adapter is never asked to bind or
     * track them.
     */
    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The inner adapter's rows between the refresh header and the footer.
     */
    @SuppressWarnings("unchecked")
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        private boolean isFixed(ViewHolder holder) {
            return holder instanceof FixedViewHolder;
        }

        @Override
        public int getItemCount() {
            // Inner rows plus the header, plus 1 while the footer is shown.
            return adapter.getItemCount() + 1 + (footerVisible ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            // Only reached with a footer; without one, the last position is
            // adapter.getItemCount(), which falls through to the inner adapter.
            if (position == adapter.getItemCount() + 1) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(position - 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new FixedViewHolder(headerView);
            }
            if (viewType == TYPE_FOOTER) {
                return new FixedViewHolder(footerView);
            }
            // Any other type comes from the inner adapter's own getItemViewType, so it creates the
            // holder itself.
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (!isFixed(holder)) {
                // Shifts the header away: list position 3 binds inner row 2.
                adapter.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (!isFixed(holder)) {
                adapter.onBindViewHolder(holder, position - 1, payloads);
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            if (!isFixed(holder)) {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (!isFixed(holder)) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (!isFixed(holder)) {
                adapter.onViewRecycled(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // Attach and detach are forwarded always, since they concern the list, not a single
            // row.
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
