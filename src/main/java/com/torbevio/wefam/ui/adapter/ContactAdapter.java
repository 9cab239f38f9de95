/*
 * Shows contacts in a list with optional alphabetical section headers and optional check boxes,
 * built on CommonAdapter, which supplies items, context and the item click listener. The
 * constructor keeps a full copy of the contacts for filtering, sizes one checked flag per contact,
 * and builds a sort-key-to-first-position index for the alphabet bar. Name searches run through
 * ContactFilter, whose results pass back through updateData; updateData replaces the shown rows,
 * clears every check and rebuilds the index. A row click toggles the flag at that position and
 * caps the number of checked rows at a maximum read from resources.
 */
package com.torbevio.wefam.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.adapter.zhy.CommonAdapter;
import com.torbevio.wefam.ui.adapter.zhy.base.ViewHolder;
import com.torbevio.wefam.ui.bean.ContactBean;
import com.torbevio.wefam.ui.util.ToastUtil;
import com.torbevio.wefam.ui.view.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactAdapter extends CommonAdapter<ContactBean> implements Filterable {
	/**
	 * Unfiltered copy taken once in the constructor. The filter always searches this list, so
	 * narrowing a search never loses contacts, and updateData leaves it unchanged.
	 */
	private ArrayList<ContactBean> allContacts = new ArrayList<>();
	private ContactFilter filter;
	private QuickAlphabeticBar alphaBar;
	/**
	 * One flag per displayed row, indexed by position. Every flag is reset to false whenever the
	 * shown data is replaced.
	 */
	private boolean[] checkedStates;
	private boolean selectable;
	/**
	 * Running count of checked rows. The click handler keeps it in step with checkedStates, and
	 * updateData sets it back to zero.
	 */
	private int selectedCount;
	private int maxSelectCount;

	public ContactAdapter(Context context, ArrayList<ContactBean> contacts, QuickAlphabeticBar alphaBar, boolean selectable) {
		super(context, R.layout.item_contacts, contacts);
		this.context = context;
		maxSelectCount = context.getResources().getInteger(R.integer.friend_max_select_number);
		this.alphaBar = alphaBar;
		this.selectable = selectable;
		allContacts.addAll(contacts);
		if (selectable) {
			initCheckedStates(contacts, false);
		}
		updateAlphaIndexer(contacts);
	}

	/**
	 * Reuses the array when its length already matches the list and reallocates only when the size
	 * changes. A null or empty list returns early and leaves the previous array as it was.
	 */
	private void initCheckedStates(ArrayList<ContactBean> contacts, boolean checked) {
		if (contacts == null || contacts.isEmpty()) {
			return;
		}
		int contactCount = contacts.size();
		if (null == checkedStates || checkedStates.length != contactCount) {
			checkedStates = new boolean[contactCount];
		}

		for (int i = 0; i < contactCount; i++) {
			checkedStates[i] = checked;
		}
	}

	/**
	 * Maps each sort key to the position of its first contact, so the bar can jump to the start of
	 * a section. For keys A, A, B the index is {A:0, B:2}. Nothing happens when no bar was given.
	 */
	private void updateAlphaIndexer(ArrayList<ContactBean> contacts) {
		if (alphaBar == null) {
			return;
		}
		HashMap<String, Integer> indexer = new HashMap<>();
		String sortKey;
		// an exception stops indexing, but the keys collected so far are still applied
		try {
			for (int i = 0; i < contacts.size(); i++) {
				sortKey = contacts.get(i).sortKey;
				if (!indexer.containsKey(sortKey)) {
					indexer.put(sortKey, i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		alphaBar.setAlphaIndexer(indexer);
	}

	/**
	 * Replaces the shown rows without touching allContacts. All checks are cleared, so a selection
	 * does not carry over into a new filter result.
	 */
	public void updateData(ArrayList<ContactBean> contacts) {
		items.clear();
		items.addAll(contacts);
		if (selectable) {
			initCheckedStates(contacts, false);
			selectedCount = 0;
		}
		updateAlphaIndexer(contacts);
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		if (null == filter) {
			filter = new ContactFilter(allContacts);
		}
		return filter;
	}

	@Override
	protected void convert(final ViewHolder holder, ContactBean bean, final int position) {
		holder.setText(R.id.tv_name, bean.name)
				.setText(R.id.tv_phone, bean.phone);
		String currentSortKey = bean.sortKey;
		// A header shows only when the key differs from the previous row's key. Row 0 is compared
		// against a single space, so it gets a header unless its own key is a space. For keys A,
		// A, B the headers appear at rows 0 and 2.
		String lastSortKey = position - 1 >= 0 ? items.get(position - 1).sortKey : " ";
		TextView tvAlphaOrder = holder.getView(R.id.tv_alpha_order);
		if (alphaBar != null && !TextUtils.equals(lastSortKey, currentSortKey)) {
			tvAlphaOrder.setVisibility(View.VISIBLE);
			tvAlphaOrder.setText(currentSortKey);
		} else {
			tvAlphaOrder.setVisibility(View.GONE);
		}

		final CheckBox checkBox = holder.getView(R.id.cb_checkbox);
		checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
		if (selectable) {
			// Flags are indexed by position in items, so their length has to match the displayed
			// list; updateData resets both together.
			checkBox.setChecked(checkedStates[position]);
		}
		final View rlCheckboxRoot = holder.getView(R.id.rl_checkbox_root);
		rlCheckboxRoot.setTag(checkBox);
		rlCheckboxRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectable) {
					CheckBox checkBox = (CheckBox) v.getTag();
					boolean isChecked = checkBox.isChecked();
					// The count is changed first and rolled back if it passes the maximum. With a
					// maximum of 5 and five rows checked, checking a sixth raises the count to 6.
					// The count then drops back to 5, a toast is shown, the box and its flag stay
					// unchanged, and the item click listener is not called.
					if (!isChecked) {
						selectedCount++;
					} else {
						selectedCount--;
					}
					if (selectedCount > maxSelectCount) {
						selectedCount--;
						ToastUtil.showToastBottomRes(context, R.string.out_max_select_num);
						return;
					}
					checkedStates[position] = !isChecked;
					checkBox.setChecked(!isChecked);
				}
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(v, holder, position);
				}
			}
		});
	}

	/**
	 * Pairs each flag with the row at the same position and collects the checked ones. Returns
	 * null when selection is off, the flags are missing or no rows are shown.
	 */
	public ArrayList<ContactBean> getCheckedContacts() {
		if (selectable && checkedStates != null && items != null) {
			if (!items.isEmpty()) {
				int selectedCount = checkedStates.length;
				ArrayList<ContactBean> selectedContacts = new ArrayList<>();
				ContactBean contactBean;
				for (int i = 0; i < selectedCount; i++) {
					contactBean = items.get(i);
					if (checkedStates[i] && null != contactBean) {
						selectedContacts.add(contactBean);
					}
				}
				return selectedContacts;
			}
		}
		return null;
	}

	private OnCountChangedListener<ContactBean> countListener;

	/**
	 * Told the number of shown contacts after each filtering.
	 */
	public void setCountChangedListener(OnCountChangedListener<ContactBean> countListener) {
		this.countListener = countListener;
	}

	public interface OnCountChangedListener<T> {
		void onCountChanged(int count);
	}

	private class ContactFilter extends Filter {
		private ArrayList<ContactBean> sourceContacts;

		public ContactFilter(ArrayList<ContactBean> contacts) {
			this.sourceContacts = contacts;
		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			if (prefix == null || prefix.length() == 0) {
				results.values = sourceContacts;
				results.count = sourceContacts.size();
			} else {
				String filterString = prefix.toString().toLowerCase();

				ArrayList<ContactBean> filterList = new ArrayList<>();
				for (ContactBean bean : sourceContacts) {
					if (!TextUtils.isEmpty(bean.name) && bean.name.toLowerCase().contains(filterString)) {
						filterList.add(bean);
					}
				}
				results.values = filterList;
				results.count = filterList.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {
			updateData((ArrayList<ContactBean>) results.values);
			notifyDataSetChanged();
			if (null != countListener) {
				countListener.onCountChanged(items == null ? 0 : items.size());
			}
		}
	}
}
