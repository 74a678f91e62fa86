/*
 * Lists recently played songs for one station under a player header. The station constructor
 * builds the list and binds the adapter to recentSongsList. It then fetches the song JSON from the
 * station's recently played URL in the background and starts a controller whose song refreshes
 * trigger a fresh fetch. A non-empty result replaces the songs, updates the header's song count
 * and notifies the adapter. While detached from a window, the view does not listen to the
 * controller.
 */
package com.prilano.radio.android.ui.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.prilano.radio.android.R;
import com.prilano.radio.android.model.Song;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.parsers.ListParser;
import com.prilano.radio.android.parsers.SongParser;
import com.prilano.radio.android.ui.adapters.RecentSongsListAdapter;
import com.prilano.radio.android.ui.controllers.CurrentSongViewRefreshController;
import com.prilano.radio.android.ui.listeners.SongRefreshListener;
import com.prilano.radio.android.utils.NetworkManager;
import com.prilano.radio.android.utils.SafeAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class RecentSongsView extends BaseView implements SongRefreshListener{
    /**
     * Created once and shared with the adapter; results replace its contents in place so the
     * adapter sees them.
     */
    private List<Song> recentSongsList = new ArrayList<Song>();
    private RecentSongsListAdapter adapter;
    private CurrentSongViewRefreshController songRefreshController;

    public RecentSongsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecentSongsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecentSongsView(Context context) {
        super(context);
    }

    public RecentSongsView (Context context, Station station) {
        super(context, station);
        createAndInitList();
    }

    @Override
    protected void createAndInitList() {
        ListView listView =  createListView();

        adapter = new RecentSongsListAdapter(getContext(), recentSongsList, station);
        listView.setAdapter(adapter);
        // The first fetch starts before the controller exists; later fetches come from
        // onSongRefreshed.
        refreshRecentSongs();
        initSongRefreshController();

        addView(listView);
    }

    protected ListView createListView() {
        ListView listView = new ListView(getContext());
        listView.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        listView.addHeaderView(createHeaderView());
        listView.setVerticalScrollBarEnabled(false);
        // A divider height of 0 removes the lines between rows.
        listView.setDividerHeight(0);
        listView.setHorizontalScrollBarEnabled(false);
        View emptyView = View.inflate(getContext(), R.layout.layout_empty_view, null);
        // As a footer, this view shows under the rows even when songs are present.
        listView.addFooterView(emptyView);

        return listView;
    }

    /**
     * Sets the controller that the attach and detach callbacks use; only the station constructor
     * reaches this.
     */
    private void initSongRefreshController() {
        songRefreshController = new CurrentSongViewRefreshController(station.getStationCode());
        songRefreshController.attachSongRefreshListener(this);
        songRefreshController.refreshSong();
    }

    /**
     * Does nothing without a network, so the shown songs stay as they are.
     */
    private void refreshRecentSongs() {
        // get recent songs for the selected station
        if (networkManager.isNetworkAvailable()) {
            String recentSongsUrl = this.station.getSettings().get(Station.
                    StationKey.RECENTLY_PLAYED_JSON_URL);
            // Locale.US keeps the lower-casing the same whatever the device locale.
            recentSongsUrl = recentSongsUrl.toLowerCase(Locale.US);
            // Each call starts a new task; overlapping fetches may finish in any order, and the
            // last one sets the list.
            new RecentSongsList().execute(recentSongsUrl);
        }
    }

    public List<Song> getRecentSongsList() {
        return recentSongsList;
    }

    /**
     * Replaces only the field: the adapter keeps the list it was built with, while later fetch
     * results go into the new list.
     */
    public void setRecentSongsList(List<Song> recentSongsList) {
        this.recentSongsList = recentSongsList;
    }

    public RecentSongsListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Replaces only the field: the ListView keeps the adapter it was given, and later results
     * notify the new one instead.
     */
    public void setAdapter(RecentSongsListAdapter adapter) {
        this.adapter = adapter;
    }

    public Station getStation() {
        return station;
    }

    /**
     * Later fetches read their URL from the new station, but the refresh controller keeps the
     * station code it was created with.
     */
    public void setStation(Station station) {
        this.station = station;
    }

    @Override
    public void onSongRefreshed(Song refreshedSong) {
        refreshRecentSongs();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listens again after a detach. Detaching first keeps the constructor's listener from
        // being added twice.
        songRefreshController.detachSongRefreshListener(this);
        songRefreshController.attachSongRefreshListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        songRefreshController.detachSongRefreshListener(this);

        super.onDetachedFromWindow();
    }

    private class RecentSongsList extends SafeAsyncTask<String, Void, ArrayList<Song> > {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Song> onExecuteInBackground(String... params) throws Exception {
            ListParser parser = new ListParser();
            SongParser songParser = new SongParser();

            NetworkManager networkManager = new NetworkManager(getContext());
            ArrayList<Song> songs = new ArrayList<Song>();

            JSONArray jsonArray = networkManager.sendJsonRequest(params[0], parser);
            for (int i = 0; i < jsonArray.length(); i++) {
                songs.add(songParser.parse(jsonArray.get(i).toString()));
            }
            return songs;
        }

        @Override
        protected void onResult(ArrayList<Song> iSongs) {
            // Only a non-empty result replaces the songs and sets the header label to their count,
            // so 20 songs give a label of 20; an empty result keeps the earlier songs and label.
            if (iSongs.size() > 0) {
                recentSongsList.clear();
                recentSongsList.addAll(iSongs);
                headerView.updateSongsLabel(iSongs.size());
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onComplete() {
            super.onComplete();
        }
    }
}
