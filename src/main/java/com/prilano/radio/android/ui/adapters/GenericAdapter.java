package com.prilano.radio.android.ui.adapters;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over the items a subclass sets; subclasses build the rows.
 */
public abstract class GenericAdapter<T> extends BaseAdapter {

	protected List<T> items;

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
