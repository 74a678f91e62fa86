/*
 * Tracks the device location through the platform location service and picks, from all stations
 * held in Container, those within 100 km of the latest fix. The constructor chooses a provider and
 * registers this object for updates. onLocationChanged keeps the newest fix, and getNearbyStations
 * measures each station against it. stopUpdates ends the registration made in the constructor.
 */
package com.prilano.radio.android.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.prilano.radio.android.application.RogersRadioApp;
import com.prilano.radio.android.model.Station;

import java.util.ArrayList;

public class StationsLocator implements LocationListener {
    private LocationManager locationManager;
    private String provider;
    /**
     * Latest fix; null when the provider has no cached location and no update has arrived, and
     * then getNearbyStations returns an empty list.
     */
    private Location lastKnownLocation;
    // The minimum time between updates in milliseconds
    private final int minTime = 10000; // 10 seconds
    // The minimum distance to change Updates in meters
    private final int minDistance = 100; //
    /**
     * Radius in kilometres; getNearbyStations divides the distance in meters by 1000 before
     * comparing.
     */
    private final int RADIUS_DISTANCE = 100; // 100 kilometers
    
    public StationsLocator(){
    	locationManager = (LocationManager) RogersRadioApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
    	initLocation();
    }
    
	private void initLocation(){

        final boolean gpsEnabled = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        final boolean networkEnabled = locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );


        // Placeholder that stays in place when no provider is enabled, so getNearbyStations still
        // measures from it.
        lastKnownLocation=new Location("");
               
        // check whether network provider is available
        if(networkEnabled){
        	// The network provider is preferred over GPS when both are enabled.
        	provider = LocationManager.NETWORK_PROVIDER;
        } else if(gpsEnabled){
        	// or check whether gps provider is available
        	provider = LocationManager.GPS_PROVIDER;
        } else {
        	// get the best provider for receiving location data
            Criteria criteria = new Criteria();
            provider = locationManager.getBestProvider(criteria, true);
        }
        
        if (provider != null && (gpsEnabled || networkEnabled)) {

            // Registers this object with at least 10 s and 100 m between updates. The platform
            // delivers callbacks on the calling thread's Looper, so the constructor needs a thread
            // that has one.
            locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
            // May be null when the provider holds no cached fix.
            lastKnownLocation = locationManager.getLastKnownLocation(provider);
        }
        else{
        	Logger.debug(StationsLocator.class, "No Location Providers currently available" + provider + gpsEnabled + networkEnabled);
        }
    }
    
    /**
     * Must be called once location is no longer needed, since the location manager keeps this
     * object registered until then.
     */
    public void stopUpdates(){
    	locationManager.removeUpdates(this);	
    }
    
	public ArrayList<Station> getNearbyStations(){
    	ArrayList<Station> nearStations = new ArrayList<Station>();
    	if (lastKnownLocation != null) {
			// area around a current location
			Location pointB = new Location("point B");
			// iterate through all stations to calculate distance to this station
			for (Station station : Container.getInstance().getAllStations()) {
				String lat = station.getSettings().get(Station.StationKey.LATITUDE);
				String lon = station.getSettings().get(Station.StationKey.LONGITUDE);

				// if station doesn't have geo location, we'll just skip it
				if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
					// Stations lacking either coordinate are skipped, but a non-numeric value
					// makes Double.valueOf throw NumberFormatException out of this method.
					continue;
				}

				double latitude = Double.valueOf(station.getSettings().get(
						Station.StationKey.LATITUDE));
				double longitude = Double.valueOf(station.getSettings().get(
						Station.StationKey.LONGITUDE));

				// One Location object is reused for every station; only its coordinates change.
				pointB.setLatitude(latitude);
				pointB.setLongitude(longitude);
				// distance in meters
				float distance = lastKnownLocation.distanceTo(pointB);
				// convert to kilometers and get nearby stations with corresponding distance
				if (distance / 1000.0 <= RADIUS_DISTANCE) {
					// Example: a station 85,000 m away gives 85.0 km and is added; one 100,500 m
					// away gives 100.5 km and is left out.
					nearStations.add(station);
				}
			}
			double dbgLatitude = lastKnownLocation.getLatitude();
			double dbgLongitude = lastKnownLocation.getLongitude();
			Logger.debug(StationsLocator.class, "current location: lat=" + dbgLatitude + " lon=" + dbgLongitude);
		}
    	return nearStations;
    }

    @Override
    public void onLocationChanged(Location location) {

        // Replaces the fix, so the next getNearbyStations call measures from here.
        lastKnownLocation = location;

        double dbgLatitude = lastKnownLocation.getLatitude();
        double dbgLongitude = lastKnownLocation.getLongitude();
        Logger.debug(StationsLocator.class, "current location: lat=" + dbgLatitude + " lon=" + dbgLongitude);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Logger.debug(StationsLocator.class, provider+"is disabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger.debug(StationsLocator.class, provider+"is enabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Logger.debug(StationsLocator.class, provider+"ionStatusChanged "+status);
    }
}
