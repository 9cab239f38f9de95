/*
 * Lists the user's groups in a RecyclerView with pull-to-refresh and a create-group link, inside a
 * MainActivity host. A pull calls MainActivity.refreshChatFragment, and showGroups is the entry
 * point that delivers results. It stops the spinner, builds the layout manager and HomeChatAdapter
 * on the first call, and afterwards only notifies the existing adapter. Tapping a group opens it
 * in MainActivity's ChatFragment and logs an event carrying the group id.
 */
package com.torbevio.wefam.ui.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.activity.CreateGroupActivity;
import com.torbevio.wefam.ui.activity.MainActivity;
import com.torbevio.wefam.ui.adapter.HomeChatAdapter;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.interfaces.ItemSelectListener;
import com.torbevio.wefam.ui.util.EventHelper;
import com.torbevio.wefam.ui.widget.VerticalSwipeRefreshLayout;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	@BindView(2131296714)
	RecyclerView rvListChat;
	@BindView(R.id.srl_view)
	VerticalSwipeRefreshLayout srlView;
	@BindView(R.id.tv_create_group)
	TextView tvCreateGroup;

	@Override
	protected int getLayoutId() {
		return 2131492950;
	}

	@Override
	protected void initViews() {
		setTitle(2131689689);
		// INVISIBLE rather than GONE keeps the back button's space in the title bar.
		rootView.findViewById(R.id.btn_title_back).setVisibility(View.INVISIBLE);
		srlView.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		srlView.setOnRefreshListener(this);
		tvCreateGroup.setOnClickListener(this);
	}

	@SuppressLint("ClickableViewAccessibility")
	public void showGroups(ArrayList<GroupBean> groupList) {
		if (null != srlView) {
			srlView.setRefreshing(false);
		}

		// Only the first call's list reaches the adapter, because later calls just notify it;
		// callers must therefore update that same list instance instead of passing a new one.
		RecyclerView.Adapter adapter = rvListChat.getAdapter();
		if (null == adapter) {
			RecyclerView.LayoutManager layoutManager =
					new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
			rvListChat.setHasFixedSize(false);
			rvListChat.setLayoutManager(layoutManager);

			adapter = new HomeChatAdapter(activity, groupList);
			((HomeChatAdapter)adapter).setClickListener(new ItemSelectListener<GroupBean>() {
				@Override
				public void onItemSelected(GroupBean groupBean, int position) {
					ChatFragment chatFragment = ((MainActivity)activity).getChatFragment();
					// When MainActivity has no ChatFragment, no chat opens, but the click event is
					// still sent.
					if (chatFragment != null) {
						chatFragment.openChat(groupBean);
					}
					EventHelper helper = EventHelper.getInstance();
					helper.addParam("group_id", groupBean.id);
					helper.sendEvent("e_homeGroup_clicks");
				}
			});
			rvListChat.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		((MainActivity) activity).refreshChatFragment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_create_group:
				launchActivity(CreateGroupActivity.class);
				break;
			default:
		}
	}


}
