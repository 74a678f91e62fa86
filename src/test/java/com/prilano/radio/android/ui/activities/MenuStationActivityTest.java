/*
 * Drives MenuStationActivity, the browse screen, through its menu list, search field, empty-view
 * footer and nearby button, reading the station codes shown. Each test resets the shared
 * container, then builds the activity. The helpers find the search field and the list nested in
 * stations_holder, and leave footer rows out when listing. The nearby test sets a last known GPS
 * fix and starts the station locator before the activity is built.
 */
package com.prilano.radio.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.prilano.radio.android.R;
import com.prilano.radio.android.LocalRadio;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.utils.Container;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuStationActivityTest {

    private MenuStationActivity activity;

    @Before
    public void setUp() throws Exception {
        LocalRadio.resetContainer();
    }

    /** J2: all stations, a genre, a city and a search list their stations; a tapped one opens its splash. */
    @Test
    public void browseByGenreCityAndSearchThenOpenStation() {
        activity = Robolectric.buildActivity(MenuStationActivity.class).setup().get();
        // With nothing selected, every station shows in list order.
        assertEquals("[CMPL, CNWS, CCST, CHBR]", listed().toString());

        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        // Menu rows map to positions: 0 is the first genre, Rock, and 3 a city, Vancouver; each
        // tap replaces the list.
        menu.performItemClick(null, 0, 0); // Rock
        assertEquals("[CMPL, CCST]", listed().toString());
        menu.performItemClick(null, 3, 3); // Vancouver
        assertEquals("[CCST, CHBR]", listed().toString());
        // A search replaces the city filter; "680" matches only CNWS.
        search("680");
        assertEquals("[CNWS]", listed().toString());

        // the footer row is no station: only its button takes a tap
        assertFalse(stationsList().getAdapter().isEnabled(1));
        // Tapping row 0 starts StationAdActivity with that station's code as the station_code
        // extra.
        stationsList().performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationAdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CNWS", next.getStringExtra("station_code"));
    }

    /** A search with no match shows the empty view, whose footer browses all stations again. */
    @Test
    public void noMatchShowsEmptyViewWithBrowseAll() {
        activity = Robolectric.buildActivity(MenuStationActivity.class).setup().get();
        search("zzz");
        ListView list = stationsList();
        // When nothing matches, the empty view shows and the list itself is hidden.
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // Browse all restarts the screen: this activity finishes and a new MenuStationActivity is
        // started.
        list.getEmptyView().findViewById(R.id.button_browse_all_stations).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MenuStationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The stations within 100 km of the device's last fix, from the locator the splash starts. */
    @Test
    public void nearMeListsStationsAroundTheDevice() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location vancouver = new Location(LocationManager.GPS_PROVIDER);
        vancouver.setLatitude(49.25);
        vancouver.setLongitude(-123.1);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, vancouver);
        // Started after the fix is set, so the locator has that fix when the nearby button is
        // tapped; CCST and CHBR are then in range.
        Container.getInstance().initStationLocator();
        activity = Robolectric.buildActivity(MenuStationActivity.class).setup().get();

        activity.findViewById(R.id.button_nearby).performClick();
        assertEquals("[CCST, CHBR]", listed().toString());
    }

    private void search(String text) {
        EditText field = (EditText) activity.findViewById(R.id.search_field);
        field.setText(text);
        // Sends the field's own IME action, as the keyboard's action key would, which runs the
        // search.
        field.onEditorAction(field.getImeOptions());
    }

    private ListView stationsList() {
        // The list is the first child of stations_holder's first child; a change in that layout
        // nesting breaks this lookup.
        ViewGroup stationsView = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.stations_holder)).getChildAt(0);
        return (ListView) stationsView.getChildAt(0);
    }

    private List<String> listed() {
        List<String> codes = new ArrayList<String>();
        ListView list = stationsList();
        // The adapter count includes footer views, which hold no Station, so they are left out: a
        // count of 2 with 1 footer gives one code.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            codes.add(((Station) list.getAdapter().getItem(i)).getStationCode());
        }
        return codes;
    }
}
