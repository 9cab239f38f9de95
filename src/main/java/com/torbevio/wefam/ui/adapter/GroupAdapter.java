/*
 * Binds each GroupBean into an item_group row through CommonAdapter. Each row shows the group icon
 * loaded from its URL with a default image, the name, a status dot and, for chat type 1 only, the
 * admin phone.
 */
package com.torbevio.wefam.ui.adapter;

import android.content.Context;
import android.view.View;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.adapter.zhy.CommonAdapter;
import com.torbevio.wefam.ui.adapter.zhy.base.ViewHolder;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.MessageBean;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.view.rounded.RoundedImageView;

import java.util.ArrayList;

public class GroupAdapter extends CommonAdapter<GroupBean> {
	public GroupAdapter(Context context, ArrayList<GroupBean> groupBeans) {
		super(context, R.layout.item_group, groupBeans);
	}

	@Override
	protected void convert(ViewHolder holder, GroupBean bean, int position) {
		RoundedImageView imgGroupIcon = holder.getView(R.id.img_icon);
		CommonUtils.loadUrlWithDefault(imgGroupIcon, bean.imgUrl);

		View roundPoint = holder.getView(R.id.round_point);
		MessageBean msgBean = bean.msgBean;
		// The dot is red only when the group's message exists and its state is 3. A null message
		// or any other state gives a gray dot.
		boolean remind = msgBean != null && msgBean.msgState == 3;
		roundPoint.setBackgroundResource(remind ? R.drawable.shape_round_point_red
				: R.drawable.shape_round_point_gray);

		holder.setText(R.id.tv_name, bean.name);
		// Visibility is set on every bind because rows are recycled. Any chat type other than 1
		// hides the phone view, so text left from an earlier row is not seen.
		holder.setVisible(R.id.tv_phone, bean.chatType == 1);
		if (bean.chatType == 1) {
			holder.setText(R.id.tv_phone, bean.adminPhone);
		}
	}
}
