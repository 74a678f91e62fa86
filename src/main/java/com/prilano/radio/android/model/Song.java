/*
 * Mutable bean of six strings with plain getters and setters, set field by field and null until
 * set; nothing is checked or derived.
 */
package com.prilano.radio.android.model;

/**
 * A song a station played, as SongParser reads it.
 */
public class Song {

	/**
	 * The play time is kept as the text that was read, not parsed into a date.
	 */
	private String startedAt;
	private String artUrl;
	/**
	 * A second art URL kept apart from artUrl; neither one falls back to the other.
	 */
	private String hiResArtUrl;
	private String songTitle;
	private String artist;
	private String album;

	public String getStartedAt() {
		return startedAt;
	}

	public void setStartedAt(String startedAt) {
		this.startedAt = startedAt;
	}

	public String getArtUrl() {
		return artUrl;
	}

	public void setArtUrl(String artUrl) {
		this.artUrl = artUrl;
	}

	public String getHiResArtUrl() {
		return hiResArtUrl;
	}

	public void setHiResArtUrl(String hiResArtUrl) {
		this.hiResArtUrl = hiResArtUrl;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}
}
