/*
 * Player line that shows the station's current song. The station constructor creates a song
 * refresh controller for the station code, registers as its listener and requests a refresh. Each
 * refreshed song then writes its title, artist and artwork into the inherited views.
 */
package com.prilano.radio.android.ui.views.playerline;

import android.content.Context;
import android.util.AttributeSet;

import com.prilano.radio.android.helpers.LoaderHelper;
import com.prilano.radio.android.model.Song;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.ui.controllers.CurrentSongViewRefreshController;
import com.prilano.radio.android.ui.listeners.SongRefreshListener;

/**
 * Implements base routine for presenting current song content (artist, title, album for example)
 * and play/stop action
 */
public class PlayerSongLineView extends BasePlayerLineView implements SongRefreshListener {

    /**
     * Stays null for views built from XML attributes, since only the station constructor creates
     * it.
     */
    private CurrentSongViewRefreshController songRefreshController;

    public PlayerSongLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlayerSongLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerSongLineView(Context context, Station station) {
        super(context, station);
        initSongRefreshController();
    }

    /**
     * This needs station, so it runs only after the station constructor's super call.
     */
    private void initSongRefreshController() {
        songRefreshController = new CurrentSongViewRefreshController(station.getStationCode());
        songRefreshController.attachSongRefreshListener(this);
        songRefreshController.refreshSong();
    }

    @Override
    public void onSongRefreshed(Song song) {
        songTitle.setText(song.getSongTitle());
        songArtist.setText(song.getArtist());
        // Uses the high-resolution art URL and falls back to the regular one when it is null.
        LoaderHelper.downloadFullDrawable(song.getHiResArtUrl() == null ? song.getArtUrl() : song.getHiResArtUrl(), songLogo, station.getStationCode(), null);
    }
}
