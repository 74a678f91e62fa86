/*
 * A vertical layout built once in the constructor from the station. The player line sits on top,
 * chosen by isMusicStation, and a text label follows, its colour taken from the station's theme
 * setting. getPlayerView exposes the player line, and updateSongsLabel later replaces the label
 * text with a count.
 */
package com.prilano.radio.android.ui.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilano.radio.android.R;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.ui.views.playerline.BasePlayerLineView;
import com.prilano.radio.android.ui.views.playerline.PlayerShowLineView;
import com.prilano.radio.android.ui.views.playerline.PlayerSongLineView;
import com.prilano.radio.android.utils.ThemeUtils;

/**
 * Head of a station's list: the player line (the current song for a music station, the current
 * show otherwise) above the label of the list.
 */
public class RecentSongsHeaderView extends LinearLayout {

    private BasePlayerLineView playerView;
    private TextView songsLabel;

    public RecentSongsHeaderView(Context context, Station station) {
        super(context);
        setOrientation(VERTICAL);
        if (station.isMusicStation()) {
            playerView = new PlayerSongLineView(context, station);
        } else {
            playerView = new PlayerShowLineView(context, station);
        }
        addView(playerView);

        songsLabel = new TextView(context);
        // setPadding takes pixels, so this spacing does not scale with screen density.
        songsLabel.setPadding(20, 10, 20, 10);
        // ThemeUtils maps the theme setting to a colour resource id, which is resolved here.
        songsLabel.setTextColor(getResources().getColor(ThemeUtils.getTextColor(station.getSettings().get(Station.StationKey.MOBILE_PLAYER_THEME_SET))));
        songsLabel.setText(station.isMusicStation() ? R.string.recently_played : R.string.coming_up);
        addView(songsLabel);
    }

    public BasePlayerLineView getPlayerView() {
        return playerView;
    }

    /**
     * Shows how many songs the list holds.
     */
    public void updateSongsLabel(int count) {
        // Replaces either starting label; for example, a count of 12 is filled into the
        // recently_played_count format.
        songsLabel.setText(getResources().getString(R.string.recently_played_count, count));
    }
}
