/*
 * Lists upcoming shows for one station under a player header. The station constructor builds the
 * list and binds the adapter to comingShowsList. It then fetches the show JSON from the station's
 * coming-up URL in the background and starts a controller whose show refreshes trigger a fresh
 * fetch. Results replace the list contents and notify the adapter. The view stops listening to the
 * controller while detached from a window and listens again when attached.
 */
package com.prilano.radio.android.ui.views.listview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.prilano.radio.android.R;
import com.prilano.radio.android.model.Show;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.parsers.ListParser;
import com.prilano.radio.android.parsers.ShowParser;
import com.prilano.radio.android.ui.adapters.ComingShowListAdapter;
import com.prilano.radio.android.ui.controllers.CurrentShowViewRefreshController;
import com.prilano.radio.android.ui.listeners.ShowRefreshListener;
import com.prilano.radio.android.utils.NetworkManager;
import com.prilano.radio.android.utils.SafeAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class ComingShowsView extends BaseView implements ShowRefreshListener{

    /**
     * Created once and shared with the adapter; results replace its contents in place, not the
     * field, so the adapter sees them.
     */
    private List<Show> comingShowsList = new ArrayList<Show>();
    private ComingShowListAdapter adapter;
    private CurrentShowViewRefreshController showRefreshController;

    public ComingShowsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ComingShowsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComingShowsView(Context context) {
        super(context);
    }

    public ComingShowsView (Context context, Station station) {
        super(context, station);
        createAndInitList();
    }

    @Override
    protected void createAndInitList() {
        ListView listView =  createListView();

        adapter = new ComingShowListAdapter(getContext(), comingShowsList, station);
        listView.setAdapter(adapter);
        // The first fetch starts before the controller exists; later fetches come from
        // onShowRefreshed.
        refreshComingShows();
        initShowRefreshController();

        addView(listView);
    }

    protected ListView createListView() {
        ListView listView = new ListView(getContext());
        // A transparent selector keeps tapped rows from showing a highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        listView.addHeaderView(createHeaderView());
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        // Added as a footer rather than set as the empty view, so it shows under the rows whether
        // or not there are any.
        View emptyView = inflate(getContext(), R.layout.layout_empty_view, null);
        listView.addFooterView(emptyView);

        return listView;
    }

    private void initShowRefreshController() {
        showRefreshController = new CurrentShowViewRefreshController(station.getStationCode());
        showRefreshController.attachShowRefreshListener(this);
        showRefreshController.refreshShow();
    }

    /**
     * Starts one background fetch per call when the network is up; without a network, the list
     * keeps what it already shows.
     */
    private void refreshComingShows() {
        // get upcoming shows for the selected station
        if (networkManager.isNetworkAvailable()) {
            String comingShowsUrl = this.station.getSettings().get(Station.
                    StationKey.COMING_UP_ON_AIR_JSON_URL);
            // Locale.US keeps the lower-casing the same on any device locale; the whole URL is
            // lower-cased, path included.
            comingShowsUrl = comingShowsUrl.toLowerCase(Locale.US);
            // Each call starts a new task, so overlapping fetches may finish in any order, and the
            // last one to finish sets the list.
            new ComingShowsList().execute(comingShowsUrl);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listens again after a detach. Detaching first keeps the constructor's listener from
        // being added twice.
        showRefreshController.detachShowRefreshListener(this);
        showRefreshController.attachShowRefreshListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        showRefreshController.detachShowRefreshListener(this);

        super.onDetachedFromWindow();
    }

    @Override
    public void onShowRefreshed(Show refreshedShow) {
        refreshComingShows();
    }

    private class ComingShowsList extends SafeAsyncTask<String, Void, ArrayList<Show> > {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Show> onExecuteInBackground(String... params) throws Exception {
            ListParser parser = new ListParser();
            ShowParser showParser = new ShowParser();

            NetworkManager networkManager = new NetworkManager(getContext());
            ArrayList<Show> shows = new ArrayList<Show>();

            JSONArray jsonArray = networkManager.sendJsonRequest(params[0], parser);
            for (int i = 0; i < jsonArray.length(); i++) {
                shows.add(showParser.parse(jsonArray.get(i).toString()));
            }
            return shows;
        }

        @Override
        protected void onResult(ArrayList<Show> iShows) {
            // An empty result leaves the earlier shows in place; the adapter is notified either
            // way.
            if (iShows.size() > 0) {
                comingShowsList.clear();
                comingShowsList.addAll(iShows);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onComplete() {
            super.onComplete();
        }
    }
}
