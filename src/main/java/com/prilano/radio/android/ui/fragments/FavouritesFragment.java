/*
 * Shows the favourite stations in a list, with a footer that holds two navigation buttons, inside
 * a StationActivity host. The adapter starts from the favourites manager's list. While the
 * fragment is registered as a listener, each update replaces the adapter's data and redraws the
 * rows. It registers in onResume and unregisters in onDestroy. Tapping a row stops playback and
 * opens the splash screen for that station.
 */
package com.prilano.radio.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilano.radio.android.R;
import com.prilano.radio.android.helpers.IntentHelper;
import com.prilano.radio.android.model.MainMenuAnimationType;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.ui.activities.StationActivity;
import com.prilano.radio.android.ui.adapters.FavouritesListAdapter;
import com.prilano.radio.android.utils.Container;
import com.prilano.radio.android.utils.FavouritesDBManager;

import java.util.List;

public class FavouritesFragment extends Fragment implements AdapterView.OnItemClickListener, FavouritesDBManager.FavouritesListener {

    FavouritesListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragment = inflater.inflate(R.layout.fragment_favourites, null);

        initListView(inflater, fragment);

        return fragment;
    }

    private void initListView(LayoutInflater inflater, View parent) {

        ListView listView = (ListView) parent.findViewById(R.id.favourites_list);

        View footerView = createAndInitListFooter(inflater);
        // The footer is added before setAdapter, which older ListView versions require. It is no
        // item of the list: only its buttons take taps.
        listView.addFooterView(footerView, null, false);
        // The adapter gets the manager's list when it is created; later changes arrive through
        // onStationsListUpdated.
        adapter = new FavouritesListAdapter(inflater, getActivity().getApplicationContext(), 0, 0, Container.getInstance().getFavouritesManager().getFavourites());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private View createAndInitListFooter(LayoutInflater inflater) {

        View footerView = inflater.inflate(R.layout.footer_stations_list, null);

        // The back button is set visible here, so this footer shows both buttons.
        footerView.findViewById(R.id.button_back_to_main).setVisibility(View.VISIBLE);
        // Going back asks the host to make the station menu fragment its behind fragment, with the
        // OUT animation; the activity stays open.
        footerView.findViewById(R.id.button_back_to_main).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((StationActivity) getActivity()).setBehindFragment(((StationActivity) getActivity()).getStationMenuFragment(), MainMenuAnimationType.OUT);

            }
        });

        footerView.findViewById(R.id.button_browse_all_stations).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((StationActivity) getActivity()).stopPlaying();
                // Playback is stopped first. Then the station menu activity starts and the host
                // finishes, so Back does not return to it.
                IntentHelper.startMenuStationActivity(FavouritesFragment.this.getActivity());

                getActivity().finish();
            }
        });

        return footerView;
    }

    @Override
    public void onResume() {
        // Registration runs on every resume, while removal waits for onDestroy.
        Container.getInstance().getFavouritesManager().addListener(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Container.getInstance().getFavouritesManager().removeListener(this);

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires a StationActivity host; any other host throws ClassCastException.
        StationActivity activity = (StationActivity) getActivity();
        activity.stopPlaying();

        // The position indexes the manager's live list, not the adapter, so both must keep the
        // same order. The footer after the last item takes no item taps.
        IntentHelper.startStationSplashActivity(getActivity(), Container.getInstance().getFavouritesManager().getFavourites().get(position).getStationCode());
    }

    @Override
    public void onStationsListUpdated(List<Station> list) {
        // notifyDataSetChanged must follow setFavourites for the ListView to redraw its rows.
        adapter.setFavourites(list);
        adapter.notifyDataSetChanged();
    }
}
