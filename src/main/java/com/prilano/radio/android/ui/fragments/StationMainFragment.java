/*
 * Main page of a station. It picks a recent-songs list for a music station or a coming-shows list
 * otherwise, places it in the list holder, and loads a banner ad for the station's ad zone. It
 * relies on BaseFragment.onCreate to have resolved the station from the argument that newInstance
 * stores. Activity results go to the list view as ad events, and the ad container is destroyed
 * with the view.
 */
package com.prilano.radio.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.prilano.ad.PublisherAdViewContainer;
import com.prilano.radio.android.R;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.ui.views.listview.BaseView;
import com.prilano.radio.android.ui.views.listview.ComingShowsView;
import com.prilano.radio.android.ui.views.listview.RecentSongsView;

public class StationMainFragment extends BaseFragment {

    private BaseView stationListView;

    private PublisherAdViewContainer mPublisherAdViewContainer;

    public static StationMainFragment newInstance(String stationCode) {

        StationMainFragment fragment = new StationMainFragment();

        Bundle args = new Bundle();
        // The key must match the one BaseFragment reads in onCreate.
        args.putString("station_code", stationCode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_station_main, container, false);

        FrameLayout listHolder = (FrameLayout) view.findViewById(R.id.list_holder);

        // station is used without a null check, so the fragment must be created with a station
        // code the container knows.
        if (station.isMusicStation()) {

            stationListView = new RecentSongsView(getActivity(), station);

        } else {

            stationListView = new ComingShowsView(getActivity(), station);
        }

        listHolder.addView(stationListView);
        listHolder.invalidate();

        mPublisherAdViewContainer = (PublisherAdViewContainer) view.findViewById(R.id.ads_banner);
        mPublisherAdViewContainer.setBackgroundColor(getResources().getColor(android.R.color.black));
        // The zone comes from the station's ADZONE_MOBILE setting, and the requested size is 300
        // by 50.
        mPublisherAdViewContainer.createAd(station.getSettings().get(Station.StationKey.ADZONE_MOBILE),
                new AdSize(300, 50)).loadAd();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result delivered to this fragment reaches the list view as an ad event, whatever
        // its request code.
        stationListView.onAdEvent(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPublisherAdViewContainer.destroy();
        // The field is cleared after destroy, so nothing keeps the destroyed container.
        mPublisherAdViewContainer = null;
    }

    public void stopPlaying() {
        // Works only after onCreateView has built the list view; before that the field is null.
        stationListView.stopPlaying();
    }
}
