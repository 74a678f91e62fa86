/*
 * Builds the list of show schedules by first parsing the JSON file kept in the app's private files
 * directory, then, if that gives nothing, the same-named file shipped in assets. Exceptions from
 * each attempt are logged and not rethrown.
 */
package com.prilano.radio.android.initializers;

import android.content.Context;

import com.prilano.radio.android.Constants;
import com.prilano.radio.android.model.ShowSchedules;
import com.prilano.radio.android.parsers.ShowsSchedulesJsonParser;
import com.prilano.radio.android.utils.FileUtils;
import com.prilano.radio.android.utils.Logger;

import java.io.File;
import java.util.List;

public class ShowsSchedulesInitializer {

    /**
     * Parse data from the local file, falling back to the bundled asset.
     */
    public List<ShowSchedules> parseData(Context context) {
        FileUtils fileUtils = new FileUtils();
        ShowsSchedulesJsonParser showsSchedulesJsonParser = new ShowsSchedulesJsonParser();
        // Null marks that no source has produced a result yet; it is also what gets returned when
        // both sources fail.
        List<ShowSchedules> showSchedulesList = null;
        try {
            File file = new File(context.getFilesDir(), Constants.SHOWS_SCHEDULES_FILE_NAME);
            String fileName = file.getAbsolutePath();
            if (file.exists()) {
                showSchedulesList = fileUtils.parseJSONFile(fileName, showsSchedulesJsonParser);
            }
        } catch (Exception e) {
            Logger.error(getClass(), "parsing menu json\n" + e.toString());
        }

        // An empty list from the local file counts as a result and skips the asset; only null
        // triggers the fallback.
        if (showSchedulesList == null) {
            try {
                showSchedulesList = fileUtils.parseJSONFileFromAssets(context.getApplicationContext(), Constants.SHOWS_SCHEDULES_FILE_NAME, showsSchedulesJsonParser);
            } catch (Exception e) {
                Logger.error(getClass(), "parsing menu json\n" + e.toString());
            }
        }

        return showSchedulesList;
    }

}
