package com.prilano.radio.android.parsers;

import com.prilano.radio.android.model.Song;

import org.json.JSONObject;

/**
 * Deserialize song information JSON into a Song object
 */
public class SongParser extends AbstractJsonParser<Song> {

	@Override
	public Song parse(String json) throws Exception {
		JSONObject songJson = new JSONObject(json);
		Song song = new Song();
		
		// These getString calls make the fields required; any that is missing throws out of parse.
		song.setStartedAt(songJson.getString("started_at"));
		song.setArtUrl(songJson.getString("art_url"));
		
		try {
			// Only the hi-res art URL may be absent.
			song.setHiResArtUrl(songJson.getString("high_res_art_url"));
		}
		catch (Exception ex) {
			// optional value, if it can't be read don't set it
		}
		
		song.setSongTitle(songJson.getString("song_title"));
		song.setArtist(songJson.getString("artist"));
		song.setAlbum(songJson.getString("album"));
		
		return song;
	}

}
