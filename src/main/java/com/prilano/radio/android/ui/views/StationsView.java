/*
 * Shows a station list in which tapping a row opens that station's splash screen, with a footer
 * whose browse button closes the current activity and opens the station menu. Only the
 * BaseActivity constructor builds the list and sets activity and stations; the other three
 * constructors build nothing. When the adapter has no rows, the list hides itself and an empty
 * view takes its place. That empty view carries its own copy of the footer, so the browse button
 * stays reachable.
 */
package com.prilano.radio.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prilano.radio.android.R;
import com.prilano.radio.android.helpers.IntentHelper;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.ui.activities.BaseActivity;
import com.prilano.radio.android.ui.adapters.MenuStationsListAdapter;

import java.util.ArrayList;

public class StationsView extends FrameLayout
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView stationsList;
    private MenuStationsListAdapter adapter;
    private ArrayList<Station> stations;
    /**
     * Serves as the context for every intent and is the activity that the browse button finishes;
     * it stays null unless the BaseActivity constructor ran.
     */
    private BaseActivity activity;

    public StationsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StationsView(Context context) {
        super(context);
    }

    public StationsView(BaseActivity activity, ArrayList<Station> stations) {
        super(activity);
        // The field is set before the list is built, and the adapter receives the same list
        // object, so row taps and shown rows refer to one list.
        setStations(stations);
        initListView(activity, stations);
    }

    private void initListView(BaseActivity activity, ArrayList<Station> stations) {
        this.activity = activity;
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // A view can have only one parent, so the list and the empty view each get their own
        // footer instance from the same factory.
        View listFooter = createAndInitListFooter();

        stationsList = new ListView(getContext());
        stationsList.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The footer is added before setAdapter, which older platform versions require. It is no
        // item of the list: only its buttons take taps.
        stationsList.addFooterView(listFooter, null, false);
        // The adapter holds the list passed in here; setStations later replaces only the field,
        // not what the adapter shows.
        adapter = new MenuStationsListAdapter(getContext(), 0, 0, stations);

        stationsList.setAdapter(adapter);
        stationsList.setOnItemClickListener(this);

        addView(stationsList);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // The list is passed only as the parent for reading layout attributes; attachToRoot is
        // false, and the params are replaced just below.
        LinearLayout emptyView = (LinearLayout)inflater.inflate(R.layout.list_view_empty_view,
                stationsList, false);
        emptyView.addView(createAndInitListFooter());
        emptyView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        addView(emptyView);

        // From here the list shows either itself or this empty view, depending on whether the
        // adapter is empty.
        stationsList.setEmptyView(emptyView);
    }

    /**
     * Each call inflates a new footer wired to this view's click handler.
     */
    private View createAndInitListFooter() {
        View listFooter = inflate(getContext(), R.layout.footer_stations_list, null);
        listFooter.setBackgroundResource(R.drawable.menu_item_selector);
        listFooter.findViewById(R.id.button_browse_all_stations).setOnClickListener(this);

        return listFooter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions map straight to indexes in stations: the footer sits after all items and is
        // not selectable, so it never reaches this method.
        Station station = getStations().get(position);

        IntentHelper.startStationSplashActivity(activity, station.getStationCode());
    }

    @Override
    public void onClick(View view) {
        // Only the browse button is handled; clicks from any other view id do nothing.
        switch (view.getId()) {
            case R.id.button_browse_all_stations:
                // finish only schedules the close, so the activity is still a usable context for
                // starting the menu.
                activity.finish();
                IntentHelper.startMenuStationActivity(activity);
                break;
        }
    }

    public ArrayList<Station> getStations() {
        return stations;
    }

    public void setStations(ArrayList<Station> stations) {
        this.stations = stations;
    }
}
