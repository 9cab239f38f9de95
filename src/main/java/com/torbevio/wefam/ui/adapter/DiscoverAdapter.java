/*
 * Shows DiscoverBean entries in a RecyclerView. Each row shows an icon loaded from a URL, a title,
 * details and a time, with a divider under every row except the last. Item clicks are passed to an
 * ItemEditListener that is set after construction.
 */
package com.torbevio.wefam.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.bean.DiscoverBean;
import com.torbevio.wefam.ui.interfaces.ItemEditListener;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.DisplayUtils;

import java.util.ArrayList;

public class DiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;
	private Context context;

	/**
	 * The list passed to the constructor is held by reference, so the caller's changes to it show
	 * up after a notify call.
	 */
	private ArrayList<DiscoverBean> items;
	private ItemEditListener<DiscoverBean> itemListener;
	private OnFooterClickListener footerListener;

	public DiscoverAdapter(Context context, RecyclerView recyclerView, ArrayList<DiscoverBean> items) {
		this.items = items;
		this.context = context;
	}

	public void setItemListener(ItemEditListener<DiscoverBean> itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public int getItemCount() {
		// Counts only the beans; no extra row is added.
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return TYPE_ITEM;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int itemViewType = getItemViewType(position);
		if (itemViewType == TYPE_FOOTER) {
			FooterHolder footerHolder = ((FooterHolder) holder);
			footerHolder.itemView.setVisibility(getItemCount() - 1 != 0 ? View.GONE : View.VISIBLE);
			footerHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (footerListener != null) {
						footerListener.onFooterClick(v);
					}
				}
			});
		} else {
			final BenefitHolder benefitHolder = (BenefitHolder) holder;
			final DiscoverBean bean = items.get(position);
			// A null URL is turned into an empty string before the image load is requested.
			String iconUrl = CommonUtils.emptyIfNull(bean.iconUrl);
			CommonUtils.loadUrl(benefitHolder.imgIcon, iconUrl);
			benefitHolder.tvNewsTitle.setText(bean.title);
			benefitHolder.tvNewsDetails.setText(bean.details);
			benefitHolder.tvNewsTime.setText(bean.time);
			// The divider is hidden on the last row only. With three items, rows 0 and 1 show it
			// and row 2 hides it.
			benefitHolder.viewLine.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
			benefitHolder.rlNewsRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemListener != null) {
						// getAdapterPosition is read when the click happens, not when the row was
						// bound, so the reported index reflects any moves since binding. The bean
						// is the one captured at bind time.
						itemListener.onItemClick(bean, benefitHolder.getAdapterPosition());
					}
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_ITEM) {
			View itemView = LayoutInflater.from(context)
					.inflate(R.layout.item_discover, parent, false);
			return new BenefitHolder(itemView);
		} else {
			TextView loadMoreView = new TextView(context);
			loadMoreView.setLayoutParams(new ViewGroup.LayoutParams(-1, DisplayUtils.dpToPx(40f)));
			loadMoreView.setText(context.getString(R.string.no_more));
			loadMoreView.setTextColor(context.getResources().getColor(R.color.txt_ultra));
			loadMoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
			loadMoreView.setGravity(Gravity.CENTER);
			loadMoreView.setBackgroundResource(R.drawable.selector_white_gray);
			return new FooterHolder(loadMoreView);
		}
	}

	/**
	 * The annotated fields are filled by ButterKnife.bind in the constructor. Every id must exist
	 * in item_discover, or binding fails.
	 */
	class BenefitHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.cb_news_checkbox)
		TextView tvDel;
		@BindView(R.id.img_icon)
		ImageView imgIcon;
		@BindView(R.id.tv_news_title)
		TextView tvNewsTitle;
		@BindView(R.id.tv_news_time)
		TextView tvNewsTime;
		@BindView(R.id.tv_news_details)
		TextView tvNewsDetails;
		@BindView(R.id.view_line)
		View viewLine;
		@BindView(R.id.rl_news_root)
		RelativeLayout rlNewsRoot;

		BenefitHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}
	}

	private class FooterHolder extends RecyclerView.ViewHolder {
		FooterHolder(View itemView) {
			super(itemView);
		}
	}

	public interface OnFooterClickListener {
		void onFooterClick(View view);
	}
}
