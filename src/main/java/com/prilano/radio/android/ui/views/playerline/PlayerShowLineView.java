/*
 * Player line that shows the station's current show. The station constructor creates a refresh
 * controller for the station code, registers as its listener and requests a refresh. Each
 * refreshed show fills the title and subtitle, with a different layout for news stations. The
 * other constructors create no controller.
 */
package com.prilano.radio.android.ui.views.playerline;

import android.content.Context;
import android.util.AttributeSet;

import com.prilano.radio.android.helpers.LoaderHelper;
import com.prilano.radio.android.model.Show;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.ui.controllers.CurrentShowViewRefreshController;
import com.prilano.radio.android.ui.listeners.PlayerViewListener;
import com.prilano.radio.android.ui.listeners.ShowRefreshListener;

public class PlayerShowLineView extends BasePlayerLineView implements ShowRefreshListener, PlayerViewListener{

    /**
     * Joins a show's start and end times in the subtitle.
     */
    private static String TIME_DIVIDER = " - ";
    private CurrentShowViewRefreshController showRefreshController;


    public PlayerShowLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlayerShowLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerShowLineView(Context context, Station station) {
        super(context, station);
        initShowRefreshController();
    }

    /**
     * This reads station, so it is called only from the station constructor after super has set
     * it.
     */
    private void initShowRefreshController() {
        showRefreshController = new CurrentShowViewRefreshController(station.getStationCode());
        showRefreshController.attachShowRefreshListener(this);
        showRefreshController.refreshShow();
    }

    @Override
    public void onShowRefreshed(Show show) {
        Object stationType = station.getSettings().get(Station.StationKey.STATION_TYPE);
        // News stations show the station name plus " Live" over the show name and leave the logo
        // as it is. Other stations show the show name and its time range and load the show image.
        if ("News".equals(stationType)) {
            songTitle.setText(station.getSettings().get(Station.StationKey.NAME) + " Live");
            songArtist.setText(show.getName());
        } else {
            songTitle.setText(show.getName());
            songArtist.setText(show.getStartTime() + TIME_DIVIDER + show.getEndTime());
            LoaderHelper.downloadFullDrawable(show.getImageUrl(), songLogo, station.getStationCode(), null);
        }
    }

}
