/*
 * Base for RecyclerView adapters whose rows slide left to reveal an action view. Each item has an
 * ItemState at the same index, holding its drag start, its current translation and its resting
 * offset. The touch listener set in onBindViewHolder moves the row content and settles it open or
 * closed. setPendingItem and closeOpenItem keep at most one row open. Taps are sent to
 * performClick, so they reach ItemClickListener, while taps on the action view go to
 * onSwipeItemClick.
 */
package com.torbevio.wefam.ui.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbevio.wefam.ui.interfaces.AnimationEndListener;
import com.torbevio.wefam.ui.util.AppLog;

import java.util.ArrayList;

/**
 * <h1>支持移动的Adapter基类</h1>
 */
public abstract class MoveBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<T> items;
    protected Context context;
    /**
     * Runs parallel to items. Entry i holds the swipe state of row i and is rebuilt whenever the
     * sizes differ.
     */
    protected ArrayList<ItemState> itemStates;
    /**
     * The holder and position of the row that is currently open. A position of -1 means no row is
     * open.
     */
    protected RecyclerView.ViewHolder selectedHolder;
    protected int selectedPosition;
    OnItemActionListener<T> itemListener;
    private long lastTouchTime;
    /**
     * How far a row opens, in px. On each touch-down it is set to the measured width of that row's
     * action view.
     */
    private int maxSwipeDistance;
    /**
     * Set by ItemClickListener and cleared by DelayedItemClick. While it is true, further row taps
     * are ignored.
     */
    boolean clickPending;
    /**
     * This must be set before a row is touched or closeOpenItem runs, since both use it without a
     * null check.
     */
    protected RecyclerView recyclerView;

    @Override
    public int getItemCount() {

        // A change in item count resets every row's swipe state. A change in content that keeps
        // the same count does not.
        if (items != null && (itemStates == null || items.size() != itemStates.size())) {
            prepareStates(items);
        }

        return items == null ? 0 : items.size();
    }

    protected abstract View getContentView(RecyclerView.ViewHolder holder);

    protected abstract View getActionView(RecyclerView.ViewHolder holder);


    protected abstract void bindContent(RecyclerView.ViewHolder holder, int position);

    /**
     * Clears the old states and then adds one fresh, closed state per item. For null items the
     * list is left empty.
     */
    public void prepareStates(ArrayList<T> items) {

        if (itemStates != null) {
            itemStates.clear();
        }

        if (items == null) {
            return;
        }

        if (itemStates == null) {
            itemStates = new ArrayList<>(items.size());
        }

        for (T item : items) {
            itemStates.add(new ItemState());
        }
    }

    /**
     * Slides the view along X with a bounce. When opening, the action view is shown before the
     * slide. When closing, it is hidden only after the animation ends, so it stays visible behind
     * the content while that content moves back.
     */
    protected synchronized void animateSwipe(final View holder, float translationXStart, float translationXTo, final View actionView) {
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(holder, "translationX", translationXStart, translationXTo);
        mAnimator.setDuration(context.getResources().getInteger(2131361794));
        mAnimator.setInterpolator(new BounceInterpolator());
        if (translationXTo != 0) {
            actionView.setVisibility(View.VISIBLE);
        } else {
            mAnimator.addListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    actionView.setVisibility(View.GONE);
                }
            });
        }

        mAnimator.start();
    }

    /**
     * Closes the open row and reports whether that took an animation. It snaps back without
     * animating when the row is off-screen or no layout manager is set. The layout manager must be
     * a LinearLayoutManager.
     */
    protected synchronized boolean closeOpenItem() {
        if (selectedHolder == null || selectedPosition < 0 || selectedPosition >= itemStates.size()) {
            return false;
        }

        ItemState state = itemStates.get(selectedPosition);
        if (state == null) {
            return false;
        }

        boolean isAnimated = false;

        //Item是否可见
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null || (selectedPosition < layoutManager.findFirstVisibleItemPosition() || selectedPosition > layoutManager.findLastVisibleItemPosition())) {
            getContentView(selectedHolder).setTranslationX(0);
            getActionView(selectedHolder).setVisibility(View.GONE);
        } else {
            animateSwipe(getContentView(selectedHolder), state.translationX, 0, getActionView(selectedHolder));
            isAnimated = true;
        }
        // The state and selection are cleared on both paths, so a second call returns false at
        // once.
        state.reset();
        selectedHolder = null;
        selectedPosition = -1;
        return isAnimated;
    }

    /**
     * When a different row opens, the row that was open before is closed first, so only one row is
     * ever open.
     */
    protected synchronized void setPendingItem(int position, RecyclerView.ViewHolder holder) {
        //如果不是当前选中项，关闭其它项
        if (position != selectedPosition) {
            closeOpenItem();
        }
        selectedHolder = holder;
        selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindContent(holder, position);
        // This position is captured at bind time and reused by all three listeners below.
        final int adapterPosition = holder.getAdapterPosition();
        final View actionView = getActionView(holder);
        final View contentView = getContentView(holder);
        // If states have not been prepared, state is null, and the touch listener falls back to
        // the view's own handling.
        final ItemState state = (null == itemStates ? null : itemStates.get(adapterPosition));
        // Redraws a recycled row in its saved position, so a row that was open stays open.
        contentView.setTranslationX(state != null ? state.offset : 0);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (state == null) {
                    return view.onTouchEvent(event);
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        state.downX = event.getRawX();
                        state.swiping = false;
                        view.setPressed(true);
                        lastTouchTime = System.currentTimeMillis();
                        // A row opens by the width of its action view, measured even while it is
                        // hidden.
                        actionView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        maxSwipeDistance = actionView.getMeasuredWidth();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        //移动距离
                        float dx = state.downX - event.getRawX();
                        //最左边继续向左移动，最右边继续向右移动，移动距离太小
                        if ((state.translationX == 0 && dx <= 0)
                                || (state.translationX == -maxSwipeDistance && dx >= 0)
                                || (!state.swiping && Math.abs(dx) < 20)) {
                            AppLog.logInfo("禁止滑动");
                            recyclerView.requestDisallowInterceptTouchEvent(false);
                            return true;
                        }

                        state.swiping = true;
                        //禁用父容器的滑动
                        recyclerView.requestDisallowInterceptTouchEvent(true);

                        // An open row moves from its open position. With max 200 and a 50 px drag
                        // to the right, dx is -50 and the translation is -150. A closed row
                        // follows the finger, so a drag of 80 px to the left gives -80.
                        if (state.offset == -maxSwipeDistance) {
                            state.translationX = -maxSwipeDistance - dx;
                        } else {
                            state.translationX = event.getRawX() - state.downX;
                        }

                        contentView.setTranslationX(state.translationX);
                        actionView.setVisibility(View.VISIBLE);
                        // The action view stays disabled during the drag, so it cannot be clicked
                        // mid-gesture. It is enabled again on release only if the row ends open.
                        actionView.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        //释放父容器的禁用控制
                        recyclerView.requestDisallowInterceptTouchEvent(false);
                        view.setPressed(false);

                        // A closed row opens only after a drag of the full action width. With max
                        // 200, a drag to -150 springs back, while a drag to -210 rests at -200 and
                        // becomes the selected row. An open row closes once dragged past halfway:
                        // -90 is greater than -100, so it closes, while -120 stays open.
                        if (state.swiping) {
                            if (state.translationX != 0) {
                                if (state.offset == 0) {

                                    if (Math.abs(state.translationX) >= maxSwipeDistance) {
                                        //动画滑出
                                        state.offset = -maxSwipeDistance;
                                        setPendingItem(adapterPosition, holder);
                                    }

                                } else {
                                    //恢复原状态
                                    if (state.translationX > -maxSwipeDistance / 2) {
                                        state.offset = 0;
                                    }
                                }

                                animateSwipe(contentView, state.translationX, state.offset, actionView);
                            }
                            actionView.setEnabled(state.offset != 0);
                            // Syncs the translation to the resting offset, so the next gesture
                            // starts from where the row settled.
                            state.translationX = state.offset;
                        } else if (System.currentTimeMillis() - lastTouchTime > 500) {
                            contentView.performLongClick();
                        } else {
                            contentView.performClick();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        //释放父容器的禁用控制
                        recyclerView.requestDisallowInterceptTouchEvent(false);
                        view.setPressed(false);
                        break;
                }

                // Every event is consumed, so clicks reach the row only through the performClick
                // and performLongClick calls above.
                return true;
            }

        });

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the bound position against the current list, since the list can shrink
                // after binding.
                if (adapterPosition >= 0 && adapterPosition < items.size() && itemListener != null) {
                    itemListener.onSwipeItemClick(items.get(adapterPosition), adapterPosition);
                }

            }
        });

        contentView.setOnClickListener(new ItemClickListener(this, adapterPosition));
    }

    /**
     * offset is the resting position of the row: 0 when closed, or minus the action width when
     * open. translationX is the live position during a drag, and downX is the raw X where the
     * touch started.
     */
    protected class ItemState {
        private float offset = 0;

        private float downX;
        private float translationX;
        private boolean swiping;

        void reset() {
            offset = 0;
            translationX = 0;
            downX = 0;
            swiping = false;
        }
    }

   /**
    * Receives taps on a row's content and taps on its revealed action view.
    */
   public interface OnItemActionListener<T> {
        void onItemClick(T item, int position);

        void onSwipeItemClick(T item, int position);
    }
}
