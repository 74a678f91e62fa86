/*
 * Called with the song whenever song data is refreshed.
 */
package com.prilano.radio.android.ui.listeners;

import com.prilano.radio.android.model.Song;

public interface SongRefreshListener {

    void onSongRefreshed(Song song);
}
