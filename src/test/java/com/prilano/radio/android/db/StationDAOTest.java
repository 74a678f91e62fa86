/*
 * Checks station searches on the bundled station data through the shared Container. Each search's
 * station codes are compared, in order, with an expected list. Each test resets the container and
 * loads all stations first, so every search runs on freshly loaded data.
 */
package com.prilano.radio.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilano.radio.android.LocalRadio;
import com.prilano.radio.android.model.SearchType;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.utils.Container;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bundled stations in the FTS table, searched as the browse screen searches them.
 */
@RunWith(RobolectricTestRunner.class)
public class StationDAOTest {

    /**
     * Shared Container, fetched in setUp after the reset so it is the freshly built instance.
     */
    private Container container;

    @Before
    public void setUp() throws Exception {
        LocalRadio.resetContainer();
        container = Container.getInstance();
        // Loads every station before any search, so the queries below run against a filled store.
        container.getAllStations();
    }

    @Test
    public void searchByTextGenreAndCity() {
        // Base search matches a code ("ccst"), frequency text ("680" gives only CNWS) and city
        // ("Toronto" gives two stations); the lists are compared in order.
        assertEquals(codes("CCST"), codes(container.getStations("ccst", SearchType.Base)));
        assertEquals(codes("CNWS"), codes(container.getStations("680", SearchType.Base)));
        assertEquals(codes("CMPL", "CNWS"), codes(container.getStations("Toronto", SearchType.Base)));
        assertEquals(codes("CMPL", "CCST"), codes(container.getStations("Rock", SearchType.Genre)));
        assertEquals(codes("CCST", "CHBR"), codes(container.getStations("Vancouver", SearchType.City)));
        // a city is no genre, and an unknown word matches nothing
        assertTrue(container.getStations("Vancouver", SearchType.Genre).isEmpty());
        assertTrue(container.getStations("Halifax", SearchType.Base).isEmpty());
    }

    /**
     * Builds the expected list in argument order; the assertions compare lists, so order matters
     * as well as content.
     */
    private static List<String> codes(String... codes) {
        List<String> list = new ArrayList<String>();
        for (String code : codes) {
            list.add(code);
        }
        return list;
    }

    /**
     * Maps search results to their station codes, keeping the order the search returned them in.
     */
    private static List<String> codes(List<Station> stations) {
        List<String> list = new ArrayList<String>();
        for (Station station : stations) {
            list.add(station.getStationCode());
        }
        return list;
    }
}
