/*
 * Base for station fragments. In onCreate it resolves the "station_code" argument to a Station
 * through the container. It also creates a NetworkManager on the application context for
 * subclasses.
 */
package com.prilano.radio.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.utils.Container;
import com.prilano.radio.android.utils.NetworkManager;

public class BaseFragment extends Fragment {

    protected Station station;
    protected NetworkManager networkManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // getArguments must not be null here; without the key, station stays null.
        String stationCode = getArguments().getString("station_code");

        if (stationCode != null) {

            station = Container.getInstance().findStationByStationCode(stationCode);
        }

        networkManager = new NetworkManager(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
    }
}
