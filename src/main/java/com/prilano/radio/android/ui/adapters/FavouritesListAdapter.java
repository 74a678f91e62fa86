/*
 * Shows the user's favourite stations, each row with name, city, frequency with call letters, and
 * logo, and lets a station be removed in two taps. Tapping a row's favourites icon slides a Delete
 * button in or out. Tapping Delete removes the station through the favourites manager held by
 * Container and asks the list to redraw. getCount and getItem read the list kept in favourites,
 * which setFavourites can replace, rather than ArrayAdapter's own storage. Each bind resets the
 * row to the hidden-Delete state and attaches new listeners tied to the station and holder of that
 * bind.
 */
package com.prilano.radio.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilano.radio.android.R;
import com.prilano.radio.android.helpers.LoaderHelper;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.utils.Container;
import com.prilano.radio.android.utils.Logger;

import java.util.List;

public class FavouritesListAdapter extends ArrayAdapter<Station> {

	private LayoutInflater inflater;
	private List<Station> favourites;

	public FavouritesListAdapter(LayoutInflater inflater, Context context, int resource, int textViewResourceId, List<Station> favourites) {
		super(context, resource, textViewResourceId, favourites);
		this.setFavourites(favourites);
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return getFavourites().size();
	}

	@Override
	public Station getItem(int position) {
		return getFavourites().get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Station item = getItem(position);
		// Child views are looked up only for a newly inflated row; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_favourite_list, null);
			ViewHolder holder = new ViewHolder();

			holder.stationCity = (TextView) convertView.findViewById(R.id.station_city);
			holder.stationFrequency = (TextView) convertView.findViewById(R.id.station_frequency);
			holder.stationName = (TextView) convertView.findViewById(R.id.station_name);
			holder.stationLogo = (ImageView)convertView.findViewById(R.id.station_logo);
			holder.stationFavourites = (ImageView)convertView.findViewById(R.id.button_delete_from_favourites);
			holder.deleteButton = (Button)convertView.findViewById(R.id.button_delete_confirm);

			convertView.setTag(holder);
		}
		ViewHolder tag = (ViewHolder) convertView.getTag();
		// A recycled row may have been showing the other icon and its Delete button, so both are
		// reset on every bind.
		tag.stationFavourites.setImageResource(R.drawable.add_to_favourites_sel);
		tag.deleteButton.setVisibility(View.GONE);
		tag.stationName.setText(item.getSettings().get(Station.StationKey.NAME));
		tag.stationCity.setText(item.getSettings().get(Station.StationKey.CITY));
		
		String frequencyAndCallLetters = item.getSettings().get(Station.StationKey.FREQUENCY) + " - " + item.getSettings().get(Station.StationKey.CALL_LETTERS);
		Logger.debug(this.getClass(), frequencyAndCallLetters);
		tag.stationFrequency.setText(frequencyAndCallLetters);
		
		// Listeners are replaced on every bind so that, after recycling, a click acts on the
		// station now shown in this row, not the one the row held before.
		tag.stationFavourites.setOnClickListener(new ClickListener(item, tag));
		tag.deleteButton.setOnClickListener(new ClickListener(item, tag));

		String logoUrl = item.getSettings().get(Station.StationKey.MOBILE_ICON_IMAGE_URL);
		String stationCode = item.getStationCode();
		// The logo is loaded by LoaderHelper from the station's icon URL, with the station code
		// passed along with the URL and the target view.
		LoaderHelper.downloadFullDrawable(logoUrl, tag.stationLogo, stationCode, null);
		return convertView;
	}
	
	class ClickListener implements View.OnClickListener {
		
		private Station station;
		private ViewHolder viewHolder;
		
		public ClickListener(Station station, ViewHolder viewHolder){
			this.station = station;
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			
			// The same listener class serves both the icon and the Delete button, so it dispatches
			// on the clicked view's id; any other id does nothing.
			switch (v.getId()) {
			
				// Delete button was clicked
				case R.id.button_delete_confirm:
					
					// Remove from favourites
					Container.getInstance().getFavouritesManager().deleteFromFavourites(station);
					
					// Hide delete button and refresh the list
					viewHolder.deleteButton.setVisibility(View.GONE);
					// Asks for a redraw so the rows reflect the deletion; getCount reads the
					// favourites list as it is at that moment.
					notifyDataSetChanged();
					break;
					
				// Favourites button was clicked
				case R.id.button_delete_from_favourites:
					
					// Hide delete button
					if (viewHolder.deleteButton.getVisibility() == View.VISIBLE) {
						viewHolder.deleteButton.startAnimation(AnimationUtils.loadAnimation(FavouritesListAdapter.this.getContext(), R.anim.slide_left_to_right_out));
						viewHolder.stationFavourites.setImageResource(R.drawable.add_to_favourites_sel);
						viewHolder.deleteButton.setVisibility(View.GONE);
					}
					// Show delete button
					else {
						viewHolder.deleteButton.startAnimation(AnimationUtils.loadAnimation(FavouritesListAdapter.this.getContext(), R.anim.slide_right_to_left_in));
						viewHolder.stationFavourites.setImageResource(R.drawable.add_to_favourites);
						viewHolder.deleteButton.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	}

	private class ViewHolder {

		public TextView stationName;
		public TextView stationCity;
		public TextView stationFrequency;
		public ImageView stationLogo;
		public ImageView stationFavourites;
		public Button deleteButton;
	}

	public List<Station> getFavourites() {
		return favourites;
	}

	public void setFavourites(List<Station> favourites) {
		this.favourites = favourites;
	}
}
