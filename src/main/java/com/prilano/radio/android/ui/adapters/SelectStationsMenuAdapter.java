/*
 * Drives a sectioned menu whose data is a list of sections, each a list of item strings, presented
 * as one flat list of positions. Each position lookup walks the sections and adds up their sizes
 * to find the section and offset a flat position falls in. The first section is titled genres and
 * every later position is titled cities, both in bound headers and in the pinned header. Rows and
 * headers are drawn in the overrides of AmazingAdapter's getAmazingView, bindSectionHeader and
 * configurePinnedHeader.
 */
package com.prilano.radio.android.ui.adapters;

import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilano.radio.android.R;
import com.prilano.radio.android.utils.ColorUtils;
import com.prilano.radio.android.utils.ResourceUtils;

import java.util.List;

public class SelectStationsMenuAdapter extends AmazingAdapter {

	private LayoutInflater inflater;
	private List<List<String>> menuSections;

	public SelectStationsMenuAdapter(LayoutInflater layoutInflater, List<List<String>> menuSections) {
		inflater = layoutInflater;
		this.menuSections = menuSections;
	}


	@Override
	public int getCount() {
		// Sums all section sizes, so sections of sizes 3 and 2 give 5 positions.
		int res = 0;
		for (int i = 0; i < menuSections.size(); i++) {
			res += menuSections.get(i).size();
		}
		return res;
	}

	@Override
	public String getItem(int position) {
		// c is the flat position where section i starts. With sections of sizes 3 and 2, position
		// 4 misses the first section (0 to 2), c becomes 3, and the second section returns its
		// item at 4 - 3 = 1. Positions past the end return null.
		int c = 0;
		for (int i = 0; i < menuSections.size(); i++) {
			if (position >= c && position < c + menuSections.get(i).size()) {
				return menuSections.get(i).get(position - c);
			}
			c += menuSections.get(i).size();
		}
		return null;
	}
	
	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
		if (displaySectionHeader) {
			view.findViewById(R.id.header).setVisibility(View.VISIBLE);
			
			TextView lSectionTitle = (TextView) view.findViewById(R.id.header);
			View sectionLayout = view.findViewById(R.id.header_background);
			
			// Header : Music genre/Cities
			String headerTitle = null;
			// Any position past the first section is labelled cities, however many sections
			// follow.
			if (position < menuSections.get(0).size()) {
				headerTitle = ResourceUtils.getString(R.string.genres);
			} else {
				headerTitle = ResourceUtils.getString(R.string.cities);
			}
			
			// Apply text and colors to the header
			lSectionTitle.setText(headerTitle);
			lSectionTitle.setTextColor(view.getContext().getResources().getColor(R.color.menu_section_text_color));
			sectionLayout.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
			
		} else {
			view.findViewById(R.id.header).setVisibility(View.GONE);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		String item = getItem(position);
		Resources resources = parent.getContext().getResources();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_menu, null);
			ViewHolder holder = new ViewHolder();

			holder.menuItemTitle = (TextView) convertView.findViewById(R.id.title);

			convertView.setTag(holder);
		}
		ViewHolder tag = (ViewHolder) convertView.getTag();

		tag.menuItemTitle.setText(item);
		

		StateListDrawable menuItemStates = ColorUtils.createStateListDrawable(
				resources.getColor(R.color.white),
				resources.getColor(R.color.menu_item_color_selected));
		
		// Apply state-dependent background to the items
		tag.menuItemTitle.setBackgroundDrawable(menuItemStates);
		return convertView;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		LinearLayout sectionLayout = (LinearLayout) header;
		TextView lSectionHeader;
		// Try to see if we have cached the TextView in the layout's tag
		if (sectionLayout.getTag() == null) {
			lSectionHeader = (TextView) sectionLayout.findViewById(R.id.header);
			sectionLayout.setTag(lSectionHeader);
		} else {
			lSectionHeader = (TextView) sectionLayout.getTag();
		}

		// Set the header text
		
		// Header : Music genre/Cities
		String headerTitle = null;
		if (position < this.menuSections.get(0).size()) {
			headerTitle = ResourceUtils.getString(R.string.genres);
		} else {
			headerTitle = ResourceUtils.getString(R.string.cities);
		}
		
		lSectionHeader.setText(headerTitle);
		
		// Apply text and colors to the header
		sectionLayout.setBackgroundColor(header.getContext().getResources().getColor(R.color.white));
		lSectionHeader.setTextColor(header.getContext().getResources().getColor(R.color.menu_section_text_color));
	}

	@Override
	protected void onNextPageRequested(int page) {
	}

	@Override
	public int getPositionForSection(int section) {
		// The section index is clamped first, so -1 gives 0 and an index past the end gives the
		// last section's start. With no sections at all, the loop never runs and 0 is returned.
		if (section < 0) section = 0;
		if (section >= menuSections.size()) section = menuSections.size() - 1;
		int c = 0;
		for (int i = 0; i < menuSections.size(); i++) {
			if (section == i) { 
				return c;
			}
			c += menuSections.get(i).size();
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		int c = 0;
		// Uses the same walk as getItem: with sizes 3 and 2, position 4 gives section 1, and a
		// position outside every section gives -1.
		for (int i = 0; i < menuSections.size(); i++) {
			if (position >= c && position < c + menuSections.get(i).size()) {
				return i;
			}
			c += menuSections.get(i).size();
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		String[] res = new String[menuSections.size()];
		// Titles follow the same scheme: genres for the first section and cities for the second;
		// any later entry stays null.
		res[0] = ResourceUtils.getString(R.string.genres);
		if (res.length > 1) {
			res[1] = ResourceUtils.getString(R.string.cities);
		}

		return res;
	}


	private class ViewHolder {

		public TextView menuItemTitle;
	}
}
