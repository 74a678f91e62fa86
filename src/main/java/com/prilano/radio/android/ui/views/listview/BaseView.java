/*
 * Common base for station list views. The station constructor stores the station, derives the text
 * colour from the station's player theme setting and creates a network helper. Subclasses build
 * their list in createAndInitList with a header from createHeaderView. The header's player then
 * receives ad results and stop requests forwarded from this view.
 */
package com.prilano.radio.android.ui.views.listview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.ui.views.RecentSongsHeaderView;
import com.prilano.radio.android.utils.NetworkManager;
import com.prilano.radio.android.utils.ThemeUtils;

public abstract class BaseView extends FrameLayout {
    protected NetworkManager networkManager;
    protected RecentSongsHeaderView headerView;
    protected Station station;
    protected int textColor;

    public RecentSongsHeaderView getHeaderView() {
        return headerView;
    }

    public void setHeaderView(RecentSongsHeaderView headerView) {
        this.headerView = headerView;
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets station, textColor and networkManager; the others leave them null
     * or zero.
     */
    public BaseView(Context context, Station station) {
        super(context);

        this.station = station;
        textColor = ThemeUtils.getTextColor(station.getSettings().get(Station.
                StationKey.MOBILE_PLAYER_THEME_SET));

        networkManager = new NetworkManager(context);
    }

    /**
     * Subclasses call this from their station constructor, after the fields above are set.
     */
    protected abstract void createAndInitList();

    /**
     * Each call builds a new header and replaces the stored one, which onAdEvent and stopPlaying
     * then use.
     */
    protected View createHeaderView() {
        headerView = new RecentSongsHeaderView(getContext(), station);

        return headerView;
    }

    /**
     * Needs a header set by createHeaderView or setHeaderView first.
     */
    public void onAdEvent(int requestCode, int resultCode, Intent data) {
        getHeaderView().getPlayerView().onActivityResult(requestCode, resultCode, data);
    }

    public void stopPlaying() {
        getHeaderView().getPlayerView().stopPlaying();
    }
}
