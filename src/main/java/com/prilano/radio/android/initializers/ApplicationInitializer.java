/*
 * Loads the app settings by parsing a JSON file, preferring the copy in the app's private files
 * directory and falling back to the same-named file bundled in assets. Errors from either source
 * are logged and swallowed, so the caller gets null when both fail.
 */
package com.prilano.radio.android.initializers;

import android.content.Context;

import com.prilano.radio.android.Constants;
import com.prilano.radio.android.model.AppSettings;
import com.prilano.radio.android.parsers.AppSettingsParser;
import com.prilano.radio.android.utils.FileUtils;
import com.prilano.radio.android.utils.Logger;

import java.io.File;

public class ApplicationInitializer {

    /**
     * Parse data from the local file, falling back to the bundled asset.
     */
    public AppSettings parseData(Context context) {
        FileUtils fileUtils = new FileUtils();
        AppSettingsParser appSettingsParser = new AppSettingsParser();
        // Stays null unless a parse succeeds; the asset fallback below keys off this null.
        AppSettings appSettings = null;
        try {
            File file = new File(context.getFilesDir(), Constants.APP_SETTINGS_FILE_NAME);
            String fileName = file.getAbsolutePath();
            if (file.exists()) {
                appSettings = fileUtils.parseJSONFile(fileName, appSettingsParser);
            }
        } catch (Exception e) {
            Logger.error(getClass(), "parsing local app json\n" + e.toString());
        }

        // Reached when the local file is missing, throws, or parses to null.
        if (appSettings == null) {
            try {
                appSettings = fileUtils.parseJSONFileFromAssets(context.getApplicationContext(), Constants.APP_SETTINGS_FILE_NAME, appSettingsParser);
            } catch (Exception e) {
                Logger.error(getClass(), "parsing asset app json\n" + e.toString());
            }
        }
        return appSettings;
    }
}
