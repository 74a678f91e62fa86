/*
 * Receives a new list of stations, passed as an ArrayList.
 */
package com.prilano.radio.android.ui.listeners;

import com.prilano.radio.android.model.Station;

import java.util.ArrayList;

public interface OnUpdateStationsListener {

    void updateStations(ArrayList<Station> stations);
}
