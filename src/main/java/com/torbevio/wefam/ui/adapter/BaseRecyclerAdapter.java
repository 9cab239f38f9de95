/*
 * A minimal RecyclerView adapter whose row count follows the size of the raw items list and is
 * zero while that list is null. Each row is held by a BaseViewHolder that only wraps its view, and
 * onBindViewHolder leaves the row as it was inflated.
 */
package com.torbevio.wefam.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {
	ArrayList items;

	public BaseRecyclerAdapter() {
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(0, parent, false);
		return new BaseViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {

	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	class BaseViewHolder extends RecyclerView.ViewHolder {
		BaseViewHolder(View view) {
			super(view);
		}
	}
}
