/*
 * Exercises the four JSON initializers: application settings, stations, shows and show schedules.
 * Each parses a copy in the app's files directory ahead of the bundled asset with the same name.
 * The tests first parse the asset, then write a modified copy built from the asset text and parse
 * again to see the copy used. They also check that a copy missing a required key falls back to the
 * asset and that parsing works under a Turkish default locale. A final test checks that a bad copy
 * with no asset behind it gives null.
 */
package com.prilano.radio.android.initializers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.prilano.radio.android.Constants;
import com.prilano.radio.android.LocalRadio;
import com.prilano.radio.android.model.AppSettings;
import com.prilano.radio.android.model.ShowSchedules;
import com.prilano.radio.android.model.ShowsNew;
import com.prilano.radio.android.model.Station;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each initializer reads the local copy in the files directory, else the bundled asset.
 */
@RunWith(RobolectricTestRunner.class)
public class InitializersTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        LocalRadio.resetContainer();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void appSettingsFromAssetThenFromLocalCopy() throws Exception {
        AppSettings fromAsset = new ApplicationInitializer().parseData(context);
        assertEquals("", fromAsset.getSettings().get(AppSettings.AppSettingsKey.MIN_ANDROID_PHONE_APP_VERSION));
        assertEquals("Rock", fromAsset.getMenuSections().get(0).get(0));
        assertEquals("Toronto", fromAsset.getMenuSections().get(1).get(0));

        // Starts the local copy from the full asset text, so every key stays present and only the
        // cities change.
        JSONObject local = new JSONObject(asset(Constants.APP_SETTINGS_FILE_NAME));
        local.put("cities", new JSONArray().put("Halifax"));
        writeLocal(Constants.APP_SETTINGS_FILE_NAME, local.toString());
        assertEquals("Halifax", new ApplicationInitializer().parseData(context).getCities().get(0));

        // every key is required: a local copy without one is passed over for the asset
        local.remove("faq_mobile_url");
        // Rewrites the copy without faq_mobile_url; parseData then takes the asset again, whose
        // first city is Toronto.
        writeLocal(Constants.APP_SETTINGS_FILE_NAME, local.toString());
        assertEquals("Toronto", new ApplicationInitializer().parseData(context).getCities().get(0));
    }

    @Test
    public void stationsFromAssetThenFromLocalCopyInOrder() throws Exception {
        ArrayList<Station> fromAsset = new StationsInitializer().parseData(context);
        assertEquals(4, fromAsset.size());
        assertEquals("Maple 92.5", fromAsset.get(0).getSettings().get(Station.StationKey.NAME));

        JSONArray stations = new JSONArray(asset(Constants.STATIONS_FILE_NAME));
        // put returns the same object, so this sets list_order_num to 0 on the fourth station
        // inside the parsed array.
        JSONObject last = stations.getJSONObject(3).put("list_order_num", 0);
        // The copy holds the first and fourth stations in file order; CHBR comes back first, so
        // the result follows list_order_num rather than file position.
        writeLocal(Constants.STATIONS_FILE_NAME, new JSONArray().put(stations.get(0)).put(last).toString());
        ArrayList<Station> fromLocal = new StationsInitializer().parseData(context);
        assertEquals(2, fromLocal.size());
        assertEquals("CHBR", fromLocal.get(0).getStationCode());
    }

    @Test
    public void showsAndSchedulesFromAssetThenFromLocalCopy() throws Exception {
        assertEquals("Morning News", new ShowsInitializer().parseData(context).get(0).getSettings().get(ShowsNew.ShowKey.NAME));
        assertEquals("06:00", new ShowsSchedulesInitializer().parseData(context).get(0).getSettings().get(ShowSchedules.ShowSchedulesKey.START_TIME));

        // Takes only the second asset show, so the first parsed show becomes Drive Home instead of
        // Morning News.
        JSONObject show = new JSONArray(asset(Constants.SHOWS_FILE_NAME)).getJSONObject(1);
        writeLocal(Constants.SHOWS_FILE_NAME, new JSONArray().put(show).toString());
        assertEquals("Drive Home", new ShowsInitializer().parseData(context).get(0).getSettings().get(ShowsNew.ShowKey.NAME));
        JSONObject schedule = new JSONArray(asset(Constants.SHOWS_SCHEDULES_FILE_NAME)).getJSONObject(1);
        writeLocal(Constants.SHOWS_SCHEDULES_FILE_NAME, new JSONArray().put(schedule).toString());
        assertEquals("15:00", new ShowsSchedulesInitializer().parseData(context).get(0).getSettings().get(ShowSchedules.ShowSchedulesKey.START_TIME));
    }

    @Test
    public void settingsAndShowsAreReadOnATurkishPhone() throws Exception {
        // Turkish lower-cases I to a dotless i, which no JSON name here has
        Locale phone = Locale.getDefault();
        // The default locale is process-wide; the finally block puts the saved one back whatever
        // the assertions do.
        try {
            Locale.setDefault(new Locale("tr", "TR"));
            assertEquals("Rock", new ApplicationInitializer().parseData(context).getGenres().get(0));
            assertEquals("Morning News", new ShowsInitializer().parseData(context).get(0).getSettings().get(ShowsNew.ShowKey.NAME));
            assertEquals("06:00", new ShowsSchedulesInitializer().parseData(context).get(0).getSettings().get(ShowSchedules.ShowSchedulesKey.START_TIME));
        } finally {
            Locale.setDefault(phone);
        }
    }

    @Test
    public void brokenLocalCopyAndMissingAssetGiveNull() throws Exception {
        // SHOWS_FILE_NAME is a mutable static; it is saved and restored in finally so later tests
        // see the real name.
        String bundled = Constants.SHOWS_FILE_NAME;
        try {
            Constants.SHOWS_FILE_NAME = "missing.json";
            // The local copy holds only an id and no asset has this name; with neither usable,
            // parseData returns null.
            writeLocal(Constants.SHOWS_FILE_NAME, "[{\"id\": 1}]");
            assertNull(new ShowsInitializer().parseData(context));
        } finally {
            Constants.SHOWS_FILE_NAME = bundled;
        }
    }

    /**
     * Reads the bundled asset text, the base from which each local copy is built.
     */
    private String asset(String name) throws Exception {
        return com.prilano.radio.android.utils.FileUtils.readFileFromAssets(name, context);
    }

    /**
     * Creates or overwrites the copy in the files directory, the place the initializers read ahead
     * of the asset.
     */
    private void writeLocal(String name, String json) throws Exception {
        FileWriter writer = new FileWriter(new File(context.getFilesDir(), name));
        writer.write(json);
        writer.close();
    }
}
