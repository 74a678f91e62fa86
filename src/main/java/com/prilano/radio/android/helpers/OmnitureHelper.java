package com.prilano.radio.android.helpers;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.utils.Container;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports what the user does on a station to Omniture (Adobe Analytics).
 */
public class OmnitureHelper {

    private static final String STATION_KEY = "station";

    private Station station;

    public OmnitureHelper(Station station) {
        this.station = station;
        Config.setContext(Container.getInstance().getContext());
    }

    /**
     * A section is tracked as a state named by the station's analytics call letters and the
     * section, e.g. "CMPL:About".
     */
    public void trackSection(String section) {
        Analytics.trackState(getCallLetters() + ":" + section, getContextData());
    }

    public void trackPlayStream() {
        Analytics.trackAction("play stream", getContextData());
    }

    public void trackStopStream() {
        Analytics.trackAction("stop stream", getContextData());
    }

    private String getCallLetters() {
        return station.getSettings().get(Station.StationKey.ANALYTICS_CALL_LETTERS);
    }

    private Map<String, Object> getContextData() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(STATION_KEY, getCallLetters());
        return data;
    }
}
