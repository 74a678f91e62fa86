/*
 * Holds one process-wide instance that lazily creates and caches shared objects: settings and the
 * full station list parsed through Creator's initializers, storage directories, the favourites
 * manager and the station locator. The lazy getters build a value on first access and keep it, and
 * setters where present replace it; settings, stations and directories are built from getContext,
 * which falls back to the application context. It also tracks the current station and receives
 * nearby-station updates as an OnUpdateStationsListener.
 */
package com.prilano.radio.android.utils;

import android.content.Context;

import com.prilano.radio.android.Constants;
import com.prilano.radio.android.application.RogersRadioApp;
import com.prilano.radio.android.db.StationDAO;
import com.prilano.radio.android.model.AppSettings;
import com.prilano.radio.android.model.SearchType;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.ui.listeners.OnUpdateStationsListener;

import java.util.ArrayList;

public class Container implements OnUpdateStationsListener{
    private static Container instance;

    private String appDataDir;
    private String imagesDir;
    private AppSettings appSettings;
    private ArrayList<Station> stations;
    private Creator creator;
    private Station currentStation;
    private StationsLocator stationsLocator;
    private FavouritesDBManager favouritesManager;
    private ArrayList<Station> nearbyStations;
    private Context context;
    
    

	/**
	 * nearbyStations starts as an empty list, so getNearbyStations returns non-null before any
	 * update arrives.
	 */
	private Container() {
    	nearbyStations = new ArrayList<Station>();
    }
    
    public FavouritesDBManager getFavouritesManager() {
		if (favouritesManager == null) {
			favouritesManager = new FavouritesDBManager();
		}
		return favouritesManager;
	}
    
    public Creator getCreator() {
		if (creator == null) {
			creator = new Creator();
		}
		return creator;
	}
    
    public StationsLocator getStationsLocator() {
    	
    	if (stationsLocator == null) {
			initStationLocator();
		}
    	
		return stationsLocator;
	}

	public void setStationsLocator(StationsLocator stationsLocator) {
		this.stationsLocator = stationsLocator;
	}
	
	/**
	 * Creates the instance on the first call; isInitialized reports whether that has happened yet.
	 */
	public static Container getInstance() {
        if (instance == null) {
            instance = new Container();
        }
        return instance;
    }
	
	public void initStationLocator(){
		setStationsLocator(new StationsLocator());
	}
	
	public Station findStationByStationCode(String stationCode) {
		// Linear scan over getAllStations, which parses the station data on first use; returns the
		// first station whose code equals stationCode, or null when none match.
		for(Station station : getAllStations()) {
			if(station.getStationCode().equals(stationCode)){
				return station;
			}
		}
		return null;
	}
	
    public Context getContext() {
		if (context == null) {
			context = RogersRadioApp.getInstance().getApplicationContext(); 
		}
		return context;
	}
    
    public static boolean isInitialized() {
        return instance != null;
    }
    
    public AppSettings getAppSettings() {
    	if(appSettings == null) {
    		// Parsed once from the context and cached; later calls return the same object until
    		// setAppSettings replaces it.
    		appSettings = getCreator().getAppInitializer().parseData(getContext());
    	}
    	return appSettings;
    }
    
	public void setAppSettings(AppSettings appSettings) {
		this.appSettings = appSettings;
	}
	
	public ArrayList<Station> getStations(String search, SearchType searchType) {
		// Unlike getAllStations, this queries the database on every call and caches nothing.
		StationDAO stationDAO = new StationDAO(getContext());
		return stationDAO.search(search, searchType);
	}
	
	public ArrayList<Station> getAllStations() {
    	if(stations == null) {
    		stations = getCreator().getStationsInitializer().parseData(getContext());
    	}
		return stations;
	}
	
	public void setStations(ArrayList<Station> stations) {
		this.stations = stations;
	}

	public String getAppDataDir() {
		if (appDataDir == null) {
			appDataDir = getCreator().createDataDir(getContext());
		}
		return appDataDir;
	}
	public String getImagesDir() {
		if (imagesDir == null) {
			imagesDir = getCreator().createImagesDir(getContext());
		}
		return imagesDir;
	}

	public String getImagesThumbnailsDir() {
		// Plain concatenation onto the images directory, which Creator already ends with '/'.
		return getImagesDir() + Constants.IMAGES_THUMBNAILS_DIR;
	}

	public Station getCurrentStation() {
		return currentStation;
	}

	public void setCurrentStation(Station currentStation) {
		this.currentStation = currentStation;
	}

	@Override
	public void updateStations(ArrayList<Station> stations){
		setNearbyStations(stations);
	}
	
	public ArrayList<Station> getNearbyStations() {
		return nearbyStations;
	}

	public void setNearbyStations(ArrayList<Station> nearbyStations) {
		this.nearbyStations = nearbyStations;
	}
}
