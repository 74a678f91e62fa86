/*
 * Lists upcoming shows for one station, one row per show with its name and a start-to-end time.
 * getView reads the shows by position from the items field inherited from GenericAdapter. Colours
 * come from the station's settings. The background colour and the theme-derived text colour are
 * applied only when a row is first inflated, so recycled rows keep them and only the texts are
 * rebound.
 */
package com.prilano.radio.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilano.radio.android.R;
import com.prilano.radio.android.model.Show;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.utils.ColorUtils;
import com.prilano.radio.android.utils.ThemeUtils;

import java.util.List;

public class ComingShowListAdapter extends GenericAdapter<Show> {

	private LayoutInflater layoutInflater;
	private Station station;
	/**
	 * Placed between start and end time, so a show from 10:00 to 12:00 reads "10:00 - 12:00".
	 */
	private static String TIME_DIVIDER = " - ";
	
	/**
	 * Holds a colour resource id taken from the station's player theme, and is resolved with
	 * getColor each time a row is inflated.
	 */
	private int textColor;

	public ComingShowListAdapter(Context context, List<Show> items, Station station) {
		super();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.items = items;
		this.station = station;
		this.textColor = ThemeUtils.getTextColor(station.getSettings().get(Station.StationKey.MOBILE_PLAYER_THEME_SET));
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_coming_show, null);
			convertView.setBackgroundDrawable(ColorUtils.createColorDrawable(station.getSettings().get(Station.StationKey.MOBILE_BACKGROUND_COLOUR)));
			
			holder = new ViewHolder();
			holder.showName = (TextView) convertView.findViewById(R.id.show_name);
			holder.showName.setSelected(true);
			holder.showTime = (TextView) convertView.findViewById(R.id.show_time);
			
			holder.showName.setTextColor(layoutInflater.getContext().getResources().getColor(textColor));
			holder.showTime.setTextColor(layoutInflater.getContext().getResources().getColor(textColor));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Show show = items.get(position);
		holder.showName.setText(show.getName());
		holder.showTime.setText(show.getStartTime() + TIME_DIVIDER + show.getEndTime());

		return convertView;
	}
	

	private class ViewHolder {

		private TextView showName;
		private TextView showTime;
	}

}
