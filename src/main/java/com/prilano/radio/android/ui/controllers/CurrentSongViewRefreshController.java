/*
 * Polls a music station's now-playing URL for the current song and passes art changes to
 * registered listeners. Polling starts when refreshSong is first called. The first completed task
 * posts a message, and after that the handler calls refreshSong every ten seconds. Unlike the show
 * controller, this one replaces the cached song on every non-null result, but listeners hear only
 * of art URL changes.
 */
package com.prilano.radio.android.ui.controllers;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.prilano.radio.android.model.Song;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.parsers.SongParser;
import com.prilano.radio.android.ui.listeners.SongRefreshListener;
import com.prilano.radio.android.utils.Container;
import com.prilano.radio.android.utils.NetworkManager;
import com.prilano.radio.android.utils.SafeAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class CurrentSongViewRefreshController {

    private String stationCode;
    private Song song;

    private List<SongRefreshListener> songRefreshListenersList = new ArrayList<>();

    private Handler handler;
    private boolean isFirstRefresh = true;

    public CurrentSongViewRefreshController(String stationCode) {

        this.stationCode = stationCode;
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!isFirstRefresh) {
                    refreshSong();
                } else {
                    isFirstRefresh = false;
                }

                // 10000 ms means ten seconds between polls; each message schedules the next.
                handler.sendEmptyMessageDelayed(0, 10000L);
            }
        };
    }

    public void attachSongRefreshListener(SongRefreshListener listener) {

        songRefreshListenersList.add(listener);

        if (song != null) {

            listener.onSongRefreshed(song);
        }
    }

    public void detachSongRefreshListener(SongRefreshListener listener) {

        if (songRefreshListenersList.contains(listener))
            songRefreshListenersList.remove(listener);
    }

    public void notifySongRefreshed(Song song) {

        for (SongRefreshListener l : songRefreshListenersList) {
            l.onSongRefreshed(song);
        }
    }

    public void refreshSong() {

        Station station = Container.getInstance().findStationByStationCode(stationCode);
        // For a non-music station no task runs, so this path never starts the poll timer. The
        // whole settings URL is lower-cased with Locale.US, path included.
        if (station.isMusicStation())
            new CurrentSongInfo().execute(station.getSettings().get(Station.StationKey.NOW_PLAYING_JSON_URL).toLowerCase(Locale.US));
    }

    public Song getSong() {

        return song;
    }

    private class CurrentSongInfo extends SafeAsyncTask<String, Void, Song> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Song onExecuteInBackground(String[] args) throws Exception {

            SongParser parser = new SongParser();
            return new NetworkManager(Container.getInstance().getContext()).sendJsonRequest(args[0], parser);
        }

        @Override
        protected void onComplete() {
            super.onComplete();
            // Only the first completion posts a message; later polls come from the handler's own
            // delayed messages.
            if (isFirstRefresh)
                handler.sendEmptyMessage(0);
        }

        @Override
        protected void onResult(Song _song) {
            if (_song != null) {

                // Songs are compared by art URL. A new title with the same art reaches no
                // listener, though getSong will return it.
                if (song == null || !_song.getArtUrl().equals(song.getArtUrl())) {

                    notifySongRefreshed(_song);
                }

                // The song is cached even when its art is unchanged, so getSong and newly attached
                // listeners see the latest parse.
                song = _song;
            }
        }
    }
}
