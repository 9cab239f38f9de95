/*
 * Base for ListView and GridView adapters that keep their rows in a single list. replaceData
 * copies new rows in, setItems adopts the caller's list, and the count, item and id methods treat
 * a null list as empty.
 */
package com.torbevio.wefam.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * ListView和GridView适配基类
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected ArrayList<T> items;

    public ListBaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null or empty argument clears the current rows but keeps the same list object.
     */
    public void replaceData(ArrayList<T> items) {
        if (items == null || items.isEmpty()) {
            if (this.items != null)
                this.items.clear();
            notifyDataSetChanged();
        } else {
            // Making a new list when the caller passes the adapter's own list stops clear() from
            // emptying the source before addAll copies it.
            if (this.items == null || this.items == items) {
                this.items = new ArrayList<T>(items.size());
            }
            if (!this.items.isEmpty()) {
                this.items.clear();
            }
            this.items.addAll(items);

            notifyDataSetChanged();
        }

    }

    public final <E> E findView(View view, int id) {
        @SuppressWarnings("unchecked")
        E e = (E) view.findViewById(id);
        return e;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show in the
     * adapter after the next refresh.
     */
    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : this.items.size();
    }

    @Override
    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items == null ? 0 : position;
    }
}
