/*
 * Popup that lists plain strings, one TextView row each, reports the tapped string and its
 * position, and then closes. The only listener is the context that creates it, and only when that
 * context implements ItemSelectListener; otherwise taps just close the popup. initViews creates
 * the adapter that setItems fills, so items can be set only after initViews has run.
 */
package com.torbevio.wefam.ui.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.adapter.ListBaseAdapter;
import com.torbevio.wefam.ui.interfaces.ItemSelectListener;

import java.util.ArrayList;
import java.util.Arrays;

public class CommonListPop extends BasePop {

    @BindView(R.id.listView)
    ListView lv;
    private ItemSelectListener<String> itemListener;//点击回调

    private CommonListAdapter listAdapter;

    public CommonListPop(Context context) {
        super(context);
        // The cast is unchecked: the context is assumed to accept String items, and only strings
        // are ever passed to it.
        if (context instanceof ItemSelectListener) {
            itemListener = (ItemSelectListener<String>) context;
        }
        setupPopup(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, null, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_commonlist;
    }

    @Override
    protected void initViews() {
        listAdapter = new CommonListAdapter(context);
        lv.setAdapter(listAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter returned here is the CommonListAdapter set in initViews, so position
                // i indexes the same list shown on screen.
                ListBaseAdapter adapter = (CommonListAdapter) adapterView.getAdapter();
                if (adapter != null) {
                    String str = (String) adapter.getItem(i);
                    if (itemListener != null) {
                        itemListener.onItemSelected(str, i);
                    }
                }
                // Dismisses on every tap, whether or not a listener exists.
                dismiss();
            }
        });
    }

    private class CommonListAdapter extends ListBaseAdapter<String> {

        CommonListAdapter(Context con) {
            super(con);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when convertView is supplied; the row layout's root must be a
            // TextView because of the cast below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_textview, parent, false);
            }
            TextView tv = (TextView) convertView;
            tv.setText(getItem(position));
            return convertView;
        }
    }

    public void setItems(String[] items) {
        // A null array is ignored and leaves the current rows as they were.
        if (items == null) {
            return;
        }
        // Arrays.asList only wraps the array; copying it into a new ArrayList keeps later writes
        // to the caller's array out of the list.
        listAdapter.setItems(new ArrayList<>(Arrays.asList(items)));
    }
}
