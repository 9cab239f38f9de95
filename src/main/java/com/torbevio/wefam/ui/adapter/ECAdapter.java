/*
 * Lists emergency contact slots, each with a numbered title. A filled slot shows the contact's
 * name and phone; an empty slot shows an add prompt instead. Taps and long presses go to the
 * Context itself when it implements ItemEditListener and are otherwise ignored.
 */
package com.torbevio.wefam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.bean.ContactBean;
import com.torbevio.wefam.ui.interfaces.ItemEditListener;
import com.torbevio.wefam.ui.util.CommonUtils;

import java.util.ArrayList;

public class ECAdapter extends RecyclerView.Adapter<ECAdapter.ECHolder> {
	private Context context;
	private ArrayList<ContactBean> contacts;

	private ItemEditListener<ContactBean> listener;

	public ECAdapter(Context context, ArrayList<ContactBean> contacts) {
		this.context = context;
		this.contacts = contacts;

		// The listener is chosen once, here. Under a Context that does not implement
		// ItemEditListener, rows respond to nothing but still consume long presses.
		if (context instanceof ItemEditListener) {
			listener = ((ItemEditListener<ContactBean>) context);
		}
	}

	@Override
	public void onBindViewHolder(final ECHolder holder, int position) {
		final ContactBean contact = contacts.get(position);
		// The slot label is taken from CommonUtils.itemNames by position, so the list must not be
		// longer than that array.
		String orderDesc = context.getString(R.string.ec_emergency_contact, CommonUtils.itemNames[position]);
		holder.tvOrder.setText(orderDesc);
		// A null entry is treated the same as an empty contact.
		if (contact == null || contact.isEmpty()) {
			holder.tvAdd.setVisibility(View.VISIBLE);
			holder.rlContent.setVisibility(View.GONE);
			// Empty slots at positions 0 to 2 hide the rescue number text, and later empty slots
			// show it. For example, an empty slot at position 3 shows it.
			holder.tvRescueTel.setVisibility(position <= 2 ? View.GONE : View.VISIBLE);
		} else {
			holder.rlContent.setVisibility(View.VISIBLE);
			holder.tvAdd.setVisibility(View.GONE);
			holder.tvRescueTel.setVisibility(View.GONE);
			// The name is trimmed before display; the phone is shown as stored.
			holder.tvName.setText(contact.name.trim());
			holder.tvPhone.setText(contact.phone);
		}
		holder.itemView.setEnabled(true);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(contact, holder.getAdapterPosition());
				}
			}
		});

		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.onItemLongClick(contact, holder.getAdapterPosition());
				}
				// Returning true consumes the long press so it does not also fire a click.
				return true;
			}
		});
	}

	@Override
	public ECHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.item_ec, parent, false);
		return new ECHolder(view);
	}

	@Override
	public int getItemCount() {
		return contacts == null ? 0 : contacts.size();
	}

	class ECHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.tv_order)
		TextView tvOrder;
		@BindView(R.id.tv_name)
		TextView tvName;
		@BindView(R.id.tv_phone)
		TextView tvPhone;
		@BindView(R.id.tv_add)
		TextView tvAdd;
		@BindView(R.id.rl_content)
		RelativeLayout rlContent;
		@BindView(R.id.tv_rescue_tel)
		TextView tvRescueTel;

		ECHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}
	}
}
