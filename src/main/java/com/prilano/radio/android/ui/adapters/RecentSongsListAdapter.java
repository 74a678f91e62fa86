/*
 * Lists recently played songs for a station, with title, artist and cover art. Art is looked for
 * in three places, in order: an in-memory map from art URL to soft references, a thumbnail stored
 * on file and read through FileUtils, and finally a download through LoaderHelper. Only images
 * read from file are put in the map. Because the map holds soft references, the garbage collector
 * can drop those images under memory pressure, and the file is then read again. Background and
 * text colours are set only when a row is inflated.
 */
package com.prilano.radio.android.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilano.radio.android.R;
import com.prilano.radio.android.helpers.LoaderHelper;
import com.prilano.radio.android.model.Song;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.utils.ColorUtils;
import com.prilano.radio.android.utils.FileUtils;
import com.prilano.radio.android.utils.ThemeUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentSongsListAdapter extends GenericAdapter<Song> {

	private LayoutInflater layoutInflater;
	private Station station;
	/**
	 * Keyed by art URL. It lives as long as the adapter and nothing here empties it, though its
	 * soft references may be cleared.
	 */
	private Map<String, SoftReference<Drawable>> songImagesCache;
	
	private int textColor;
	
	public RecentSongsListAdapter(Context context, List<Song> items, Station station) {
		super();
		songImagesCache = new HashMap<>();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.items = items;
		this.station = station;
		this.textColor = ThemeUtils.getTextColor(station.getSettings().get(Station.StationKey.MOBILE_PLAYER_THEME_SET));
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_recent_song, null);
			convertView.setBackgroundDrawable(ColorUtils.createColorDrawable(station.getSettings().get(Station.StationKey.MOBILE_BACKGROUND_COLOUR)));
			
			holder = new ViewHolder();
			holder.songImage = (ImageView) convertView.findViewById(R.id.song_logo);
			holder.songTitle = (TextView) convertView.findViewById(R.id.song_name);
			holder.songTitle.setSelected(true);
			holder.songTitle.setTextColor(layoutInflater.getContext().getResources().getColor(textColor));
			holder.songArtistAlbum = (TextView) convertView.findViewById(R.id.song_artist);
			holder.songArtistAlbum.setTextColor(layoutInflater.getContext().getResources().getColor(textColor));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Song song = items.get(position);
		holder.songTitle.setText(items.get(position).getSongTitle());
		holder.songArtistAlbum.setText(items.get(position).getArtist());

        // A null URL and the literal string "null" are both treated as having no real art; they
        // skip both caches and go straight to LoaderHelper.
        if (song.getArtUrl() == null || song.getArtUrl().equals("null")) {
            LoaderHelper.downloadThumbnailDrawable(song.getArtUrl(), holder.songImage, station.getStationCode(), null);
        } else {
            SoftReference<Drawable> softReference = songImagesCache.get(song.getArtUrl());
            // A missing key and a reference the collector has already cleared both give null here,
            // so both fall through to the file lookup.
            Drawable cachedImage = softReference == null ? null : softReference.get();
            if(cachedImage != null) {
                holder.songImage.setImageDrawable(cachedImage);
                holder.songImage.setVisibility(View.VISIBLE);
            } else {
                Drawable fileStoredImage = new FileUtils().getImageThumbnailDrawable(song.getArtUrl(),station.getStationCode());
                if(fileStoredImage != null) {
                    softReference = new SoftReference<>(fileStoredImage);
                    songImagesCache.put(song.getArtUrl(), softReference);
                    holder.songImage.setImageDrawable(softReference.get());
                    holder.songImage.setVisibility(View.VISIBLE);
                } else {
                    // The image was found neither in memory nor on file; the downloaded result is
                    // not added to the map by this code.
                    LoaderHelper.downloadThumbnailDrawable(song.getArtUrl(), holder.songImage, station.getStationCode(), null);
                }
            }

        }

		return convertView;
	}

	private class ViewHolder {
		private ImageView songImage;
		private TextView songTitle;
		private TextView songArtistAlbum;
	}
}
