/*
 * Loads the station list from the local JSON file or the bundled asset, sorts it by order number,
 * then replaces every row in the station table with it and returns what the table holds
 * afterwards. The database thus mirrors the latest parsed list, and the returned list comes from
 * the DAO rather than from the parser.
 */
package com.prilano.radio.android.initializers;

import android.content.Context;

import com.prilano.radio.android.Constants;
import com.prilano.radio.android.db.StationDAO;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.parsers.StationsJsonParser;
import com.prilano.radio.android.utils.FileUtils;
import com.prilano.radio.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;

public class StationsInitializer{

    public ArrayList<Station> parseData(Context context) {
        FileUtils fileUtils = new FileUtils();
        StationsJsonParser stationsParser = new StationsJsonParser();
        ArrayList<Station> stations = null;

        try {
            File file = new File(context.getFilesDir(), Constants.STATIONS_FILE_NAME);
            String fileName = file.getAbsolutePath();
            if (file.exists()) {
                stations = fileUtils.parseJSONFile(fileName, stationsParser);
            }
        } catch (Exception e) {
            Logger.error(getClass(), "parsing local station json\n" + e.toString());
        }

        if (stations == null) {
            try {
                stations = fileUtils.parseJSONFileFromAssets(context.getApplicationContext(), Constants.STATIONS_FILE_NAME, stationsParser);
            } catch (Exception e) {
                Logger.error(getClass(), "parsing asset station json\n" + e.toString());
            }
        }

        // Sorting before insertion means rows are written in order-number order.
        Station.sortByOrderNumber(stations);

        StationDAO stationDAO = new StationDAO(context);
        // Clearing first drops stale stations; if both sources failed, the table ends up empty.
        stationDAO.deleteAll();

        if (stations != null) {
            for (Station station : stations) {
                // Null entries in the parsed list are skipped rather than inserted.
                if (station != null) {
                    stationDAO.insert(station);
                }
            }
        }

        return stationDAO.getAllStations();
    }
}
