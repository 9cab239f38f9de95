/*
 * Adapts a list to RecyclerView rows by handing layout and binding to registered delegates.
 * Delegates are keyed by the order they were added. getItemViewType scans them in that order,
 * onCreateViewHolder inflates the matching delegate's layout and sets click handlers once per
 * holder, and onBindViewHolder finds the delegate again by the holder's view type. Delegates must
 * be added before rows are laid out, and every item must match one of them.
 */
package com.torbevio.wefam.ui.adapter.zhy;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbevio.wefam.ui.adapter.zhy.base.ItemViewDelegate;
import com.torbevio.wefam.ui.adapter.zhy.base.ViewHolder;

import java.util.List;

/**
 * RecyclerView adapter whose rows are drawn by delegates: the view type of a row is the index of
 * the first delegate that claims its item. Row taps and long presses go to the
 * {@link OnItemClickListener}.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context context;
    protected List<T> items;
    protected OnItemClickListener onItemClickListener;
    private final SparseArray<ItemViewDelegate<T>> delegates = new SparseArray<>();

    public MultiItemTypeAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void addItemViewDelegate(ItemViewDelegate<T> delegate) {
        // The key is the current count, so keys run 0, 1, 2 in the order delegates are added, and
        // a view type equals the delegate's index; CommonAdapter's single delegate is type 0.
        delegates.put(delegates.size(), delegate);
    }

    @Override
    public int getItemViewType(int position) {
        T item = items.get(position);
        // keyAt and valueAt walk in key order, which here is the order delegates were added, so an
        // earlier delegate wins over a later one that also matches the item.
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        // There is no default type, so an item that no delegate claims stops the layout with this
        // exception.
        throw new IllegalArgumentException("No ItemViewDelegate matches the item at position " + position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemViewDelegate<T> delegate = delegates.get(viewType);
        final ViewHolder holder = ViewHolder.createViewHolder(context, parent, delegate.getItemViewLayoutId());
        // Both listeners read the listener field and the position when the tap happens, so setting
        // the listener later still works and a recycled holder reports its current row;
        // getAdapterPosition can be -1 while a layout change is pending.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
                }
            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener the long press returns false and is left unconsumed.
                return onItemClickListener != null
                        && onItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    /**
     * Hands the item to the delegate of the row's view type, with its index in {@link #items}.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The view type saved on the holder is the same key getItemViewType returned, so this
        // finds the delegate that created the row.
        delegates.get(holder.getItemViewType()).convert(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        /**
         * @return true if the long press was handled
         */
        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
