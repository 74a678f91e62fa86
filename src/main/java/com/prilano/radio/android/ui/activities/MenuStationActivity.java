/*
 * Builds the browse screen once in onCreate, then swaps station lists into one holder. The menu of
 * genres and cities, the search field and the nearby button each fetch a list from the Container
 * singleton and pass it to showStations, which replaces whatever list was shown. The screen opens
 * on all stations.
 */
package com.prilano.radio.android.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilano.radio.android.R;
import com.prilano.radio.android.model.SearchType;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.ui.adapters.SelectStationsMenuAdapter;
import com.prilano.radio.android.ui.views.StationsView;
import com.prilano.radio.android.utils.Container;

import java.util.ArrayList;

/**
 * The stations browse screen: all stations at first, then the stations of a chosen genre or city,
 * of a search, or near the device.
 */
public class MenuStationActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private SelectStationsMenuAdapter menuAdapter;
    private FrameLayout stationsHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_station);
        stationsHolder = (FrameLayout) findViewById(R.id.stations_holder);

        ListView menuList = (ListView) findViewById(R.id.menu_list);
        menuAdapter = new SelectStationsMenuAdapter(getLayoutInflater(), Container.getInstance().getAppSettings().getMenuSections());
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(this);

        EditText searchField = (EditText) findViewById(R.id.search_field);
        // Runs on any editor action, not only the search key. It returns true so the action is not
        // handled further, and it searches the typed text as SearchType.Base.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                showStations(Container.getInstance().getStations(v.getText().toString(), SearchType.Base));
                return true;
            }
        });
        // Labels the keyboard's action key as search; the listener above reacts to any action
        // either way.
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        findViewById(R.id.button_nearby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Container container = Container.getInstance();
                // The located stations are handed to the container before its nearby list is read
                // back for display.
                container.updateStations(container.getStationsLocator().getNearbyStations());
                showStations(container.getNearbyStations());
            }
        });

        showStations(Container.getInstance().getAllStations());
    }

    /**
     * The first menu section holds the genres, the second the cities.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Section 0 maps to Genre and every other section maps to City; for example, a row in
        // section 1 searches by that row's city name.
        SearchType type = menuAdapter.getSectionForPosition(position) == 0 ? SearchType.Genre : SearchType.City;
        showStations(Container.getInstance().getStations(menuAdapter.getItem(position), type));
    }

    private void showStations(ArrayList<Station> stations) {
        // Clearing first leaves a single StationsView in the holder; each call builds a new view
        // rather than updating the old one.
        stationsHolder.removeAllViews();
        stationsHolder.addView(new StationsView(this, stations));
    }
}
