/*
 * Lists stations for a menu, each row showing name, frequency with call letters, city, and a logo
 * loaded by LoaderHelper. getCount and getItem read the stations field, which setStations can
 * swap, rather than the list ArrayAdapter was built with. Rows are recycled through a holder kept
 * in the view's tag, and every field is rebound on each call.
 */
package com.prilano.radio.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilano.radio.android.R;
import com.prilano.radio.android.helpers.LoaderHelper;
import com.prilano.radio.android.model.Station;

import java.util.ArrayList;

public class MenuStationsListAdapter extends ArrayAdapter<Station> {

	private LayoutInflater inflater;
	private ArrayList<Station> stations;

	public MenuStationsListAdapter(Context context, int resource, int textViewResourceId, ArrayList<Station> stations) {
		super(context, resource, textViewResourceId, stations);
		this.stations = stations;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ArrayList<Station> getStations() {
		return stations;
	}

	/**
	 * Replacing the list changes what getCount and getItem return at once; rows already on screen
	 * change only when the list next asks for views.
	 */
	public void setStations(ArrayList<Station> stations) {
		this.stations = stations;
	}

	@Override
	public int getCount() {
		return getStations().size();
	}

	@Override
	public Station getItem(int position) {
		return getStations().get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Station item = getItem(position);
		// Child views are looked up only for a newly inflated row; a recycled row reuses the
		// holder saved in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_station_list, null);
			ViewHolder holder = new ViewHolder();

			holder.stationCity = (TextView) convertView.findViewById(R.id.station_city);
			holder.stationFrequency = (TextView) convertView.findViewById(R.id.station_frequency);
			holder.stationName = (TextView) convertView.findViewById(R.id.station_name);
			holder.stationLogo = (ImageView) convertView.findViewById(R.id.station_logo);

			convertView.setTag(holder);
		}
		ViewHolder tag = (ViewHolder) convertView.getTag();

		tag.stationName.setText(item.getSettings().get(Station.StationKey.NAME));
		// Joined with " - ", so a frequency of 98.5 and call letters ABCD show as "98.5 - ABCD".
		String frequencyAndCallLetters = item.getSettings().get(Station.StationKey.FREQUENCY) + " - "
				+ item.getSettings().get(Station.StationKey.CALL_LETTERS);
		tag.stationFrequency.setText(frequencyAndCallLetters);
		tag.stationCity.setText(item.getSettings().get(Station.StationKey.CITY));

		String logoUrl = item.getSettings().get(Station.StationKey.MOBILE_ICON_IMAGE_URL);
		String stationCode = item.getStationCode();

		LoaderHelper.downloadFullDrawable(logoUrl, tag.stationLogo, stationCode, null);

		return convertView;
	}

	private class ViewHolder {

		public TextView stationName;
		public TextView stationCity;
		public TextView stationFrequency;
		public ImageView stationLogo;
	}

}
