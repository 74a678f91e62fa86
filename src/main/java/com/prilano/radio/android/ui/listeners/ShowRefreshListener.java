/*
 * Called with the show whenever show data is refreshed.
 */
package com.prilano.radio.android.ui.listeners;

import com.prilano.radio.android.model.Show;

public interface ShowRefreshListener {

    void onShowRefreshed(Show show);
}
