/*
 * Binds one whitelist contact row from layout item_device_settings_whitelist, showing the
 * contact's name and phone number.
 */
package com.torbevio.wefam.ui.adapter;

import android.content.Context;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.adapter.zhy.CommonAdapter;
import com.torbevio.wefam.ui.adapter.zhy.base.ViewHolder;
import com.torbevio.wefam.ui.bean.ContactBean;

import java.util.ArrayList;

public class WhiteListAdapter extends CommonAdapter<ContactBean> {

    public WhiteListAdapter(Context context, ArrayList<ContactBean> contacts) {
        super(context, R.layout.item_device_settings_whitelist, contacts);
    }

    @Override
    protected void convert(ViewHolder viewHolder, ContactBean contactBean, int position) {
        viewHolder.setText(R.id.tvName, contactBean.name);
        viewHolder.setText(R.id.tvNumber, contactBean.phone);
    }
}
