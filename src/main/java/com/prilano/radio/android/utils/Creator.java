/*
 * Factory that hands out a new initializer object on every call and derives directory paths from
 * FileManager's storage root.
 */
package com.prilano.radio.android.utils;

import android.content.Context;

import com.prilano.radio.android.initializers.ApplicationInitializer;
import com.prilano.radio.android.initializers.ShowsInitializer;
import com.prilano.radio.android.initializers.ShowsSchedulesInitializer;
import com.prilano.radio.android.initializers.StationsInitializer;

public class Creator {

    public String createDataDir(Context context) {
        // Both directory methods return the same path, the FileManager root plus a trailing '/',
        // so data and images share one directory.
        return new FileManager(context).getRootDirectory() + "/";
    }
    
    public String createImagesDir(Context context) {
        return new FileManager(context).getRootDirectory() + "/";
    }
    
    public ApplicationInitializer getAppInitializer() {
    	return new ApplicationInitializer();
    }
    
    public StationsInitializer getStationsInitializer() {
    	return new StationsInitializer();
	}
    
    public ShowsInitializer getShowsInitializer() {
    	return new ShowsInitializer();
	}
    
    public ShowsSchedulesInitializer getShowsSchedulesInitializer() {
    	return new ShowsSchedulesInitializer();
	}
    
}
