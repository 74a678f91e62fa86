/*
 * Builds the list of shows from a JSON file in the app's private files directory, or from the
 * same-named bundled asset when the local copy is missing, fails to parse or yields null. Both
 * failures are only logged, so the result is null when neither source produces a list.
 */
package com.prilano.radio.android.initializers;

import android.content.Context;

import com.prilano.radio.android.Constants;
import com.prilano.radio.android.model.ShowsNew;
import com.prilano.radio.android.parsers.ShowsJsonParser;
import com.prilano.radio.android.utils.FileUtils;
import com.prilano.radio.android.utils.Logger;

import java.io.File;
import java.util.List;

public class ShowsInitializer {

    /**
     * Parse data from the local file, falling back to the bundled asset.
     */
    public List<ShowsNew> parseData(Context context) {
        FileUtils fileUtils = new FileUtils();
        ShowsJsonParser showsJsonParser = new ShowsJsonParser();
        List<ShowsNew> showsList = null;
        try {
            File file = new File(context.getFilesDir(), Constants.SHOWS_FILE_NAME);
            String fileName = file.getAbsolutePath();
            // A missing local file is not an error; it leaves the list null so the asset is used.
            if (file.exists()) {
                showsList = fileUtils.parseJSONFile(fileName, showsJsonParser);
            }
        } catch (Exception e) {
            Logger.error(getClass(), "parsing menu json\n" + e.toString());
        }

        if (showsList == null) {
            try {
                showsList = fileUtils.parseJSONFileFromAssets(context.getApplicationContext(), Constants.SHOWS_FILE_NAME, showsJsonParser);
            } catch (Exception e) {
                Logger.error(getClass(), "parsing menu json\n" + e.toString());
            }
        }

        return showsList;
    }

}
