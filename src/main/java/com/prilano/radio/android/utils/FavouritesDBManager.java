/*
 * Keeps an in-memory copy of the favourite stations in step with FavouritesDAO and tells
 * registered listeners whenever the list changes. The constructor loads the list from the
 * database, so Container must be able to provide a context before the first instance is made.
 */
package com.prilano.radio.android.utils;

import com.prilano.radio.android.db.FavouritesDAO;
import com.prilano.radio.android.model.Station;

import java.util.ArrayList;
import java.util.List;

public class FavouritesDBManager {
	
	private List<FavouritesListener> listeners;
	private List<Station> favourites;
	
	public List<Station> getFavourites() {
		return favourites;
	}

	public void setFavourites(List<Station> favourites) {
		this.favourites = favourites;
	}

	private FavouritesDAO favouritesDAO;
	
	public FavouritesDBManager() {
		listeners = new ArrayList<FavouritesListener>();
		favouritesDAO = new FavouritesDAO(Container.getInstance().getContext());
		setFavourites(getFavouritesDAO().getAllStations());
		getFavouritesFromDB();
	}
	
	private void getFavouritesFromDB() {
		
	}

	public boolean isStationFavourite(Station station) {
		// A non-negative id from the DAO means the station is already stored.
		return (getFavouritesDAO().findStationId(station) >= 0);
	}
	
	public void addToFavourites(Station station) {
		
		if(!isStationFavourite(station)) {
			// Adds and inserts only when absent, so duplicates are ignored and listeners hear
			// nothing.
			getFavourites().add(station);
			getFavouritesDAO().insert(station);
			notifyListeners();
		}
	}
	
	private void notifyListeners() {
		for(FavouritesListener listener : listeners) {
			// Null entries in the listener list are skipped.
			if(listener != null) {
				listener.onStationsListUpdated(getFavourites());
			}
		}
	}
	
	public boolean deleteFromFavourites(Station station) {
		boolean isDeleted = favouritesDAO.delete(station);
		if(isDeleted){
			// The list is reloaded from the database after a delete; listeners are notified even
			// when nothing was removed.
			setFavourites(favouritesDAO.getAllStations());
		}
		notifyListeners();
		return isDeleted;
	}
	
	public FavouritesDAO getFavouritesDAO() {
		return favouritesDAO;
	}

	public void setFavouritesDAO(FavouritesDAO favouritesDAO) {
		this.favouritesDAO = favouritesDAO;
	}
	
	public void addListener(FavouritesListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(FavouritesListener listener) {
		listeners.remove(listener);
	}
	
	public interface FavouritesListener {
		public void onStationsListUpdated(List<Station> stations);
	}
	
}
