package com.prilano.radio.android.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * List adapter over sections: each row is built by getAmazingView, and the first row of each
 * section is asked to show that section's header.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		int section = getSectionForPosition(position);
		bindSectionHeader(view, position, getPositionForSection(section) == position);
		return view;
	}

	/**
	 * Builds the row at position, as getView does for a plain adapter.
	 */
	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * Shows or hides the section header in the row at position.
	 */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	/**
	 * Fills a header pinned above the list with the section of the row at position.
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	/**
	 * Called when a list that pages wants the given page.
	 */
	protected abstract void onNextPageRequested(int page);
}
