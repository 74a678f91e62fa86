/*
 * Shows a square player panel with track art, title, artist and a play/stop button, and drives
 * playback through MediaPlayerService. Only the station constructor starts and binds the service.
 * Once the service connects, the view registers itself as the service's listener and wires the
 * button. If another stream is already playing, it switches playback to this station's stream. The
 * service then calls the listener methods, which swap the button image, toggle the spinner and
 * send play/stop tracking. A preroll ad runs in an activity whose result restarts the saved stream
 * request, and detaching from the window unbinds the service.
 */
package com.prilano.radio.android.ui.views.playerline;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilano.library.brightcove.VideoIntentBuilder;
import com.prilano.radio.android.R;
import com.prilano.radio.android.helpers.OmnitureHelper;
import com.prilano.radio.android.mediaplayer.MediaPlayerService;
import com.prilano.radio.android.mediaplayer.StatefulMediaPlayer;
import com.prilano.radio.android.model.AppSettings;
import com.prilano.radio.android.model.Station;
import com.prilano.radio.android.ui.activities.PrerollPlayerActivity;
import com.prilano.radio.android.ui.listeners.PlayerViewListener;
import com.prilano.radio.android.utils.Container;
import com.prilano.radio.android.utils.DialogUtils;
import com.prilano.radio.android.utils.Logger;
import com.prilano.radio.android.utils.NetworkManager;
import com.prilano.radio.android.utils.PreferenceUtils;

/**
 * Basic class for presenting playerline view in different screens
 */
public class BasePlayerLineView extends FrameLayout implements PlayerViewListener {

    /**
     * Token passed to the Brightcove video intent in playAd, together with the video id read from
     * the app settings.
     */
    public static final String EMPTY_VIDEO_TOKEN = "YOUR_BRIGHTCOVE_TOKEN";
    protected Station station;
    protected ImageView songLogo;
    protected ImageView buttonPlay;
    protected TextView songTitle;
    protected TextView songArtist;
    protected ProgressBar progressBar;
    /**
     * Holds the drawable currently shown on buttonPlay; it is always set to one of the two ids
     * below, which subclasses may replace because they are protected.
     */
    protected int playbackImageId = R.drawable.button_play;
    protected int startPlayImageId = R.drawable.button_play;
    protected int stopPlayImageId = R.drawable.button_stop;
    //streams part
    protected NetworkManager networkManager;
    protected Intent playerServiceIntent;
    protected ServiceConnection playerServiceConnection;
    /**
     * Set when the service connects and cleared on disconnect or unbind, so callers check it for
     * null.
     */
    protected MediaPlayerService playerService;
    protected boolean playerServiceIsBound;
    /**
     * These three fields are saved by playAd so that onActivityResult can repeat the same play
     * request after the preroll ends.
     */
    protected long seekToThisTime;
    protected String streamUrl;
    protected MediaPlayerService.StreamType streamType;

    /**
     * Every constructor inflates the same layout and makes the frame square, but none except the
     * station one binds the media service, so the button gets no click listener.
     */
    public BasePlayerLineView(Context context) {
        super(context);
        inflate(getContext(), R.layout.layout_player_frame, this);
        songLogo = (ImageView) findViewById(R.id.song_logo);
        buttonPlay = (ImageView) findViewById(R.id.button_play);
        songTitle = (TextView) findViewById(R.id.song_title);
        // Set the selected value for the sake of scrolling text
        songTitle.setSelected(true);
        songArtist = (TextView) findViewById(R.id.song_artist);
        // Set the selected value for the sake of scrolling text
        songArtist.setSelected(true);
        progressBar = (ProgressBar) findViewById(R.id.player_progress);
        initPlayerHolder();
    }

    public BasePlayerLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.layout_player_frame, this);
        songLogo = (ImageView) findViewById(R.id.song_logo);
        buttonPlay = (ImageView) findViewById(R.id.button_play);
        songTitle = (TextView) findViewById(R.id.song_title);
        // Set the selected value for the sake of scrolling text
        songTitle.setSelected(true);
        songArtist = (TextView) findViewById(R.id.song_artist);
        // Set the selected value for the sake of scrolling text
        songArtist.setSelected(true);
        progressBar = (ProgressBar) findViewById(R.id.player_progress);
        initPlayerHolder();
    }

    public BasePlayerLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.layout_player_frame, this);
        songLogo = (ImageView) findViewById(R.id.song_logo);
        buttonPlay = (ImageView) findViewById(R.id.button_play);
        songTitle = (TextView) findViewById(R.id.song_title);
        // Set the selected value for the sake of scrolling text
        songTitle.setSelected(true);
        songArtist = (TextView) findViewById(R.id.song_artist);
        // Set the selected value for the sake of scrolling text
        songArtist.setSelected(true);
        progressBar = (ProgressBar) findViewById(R.id.player_progress);
        initPlayerHolder();
    }

    /**
     * This is the only constructor that sets the station and network manager. Both are assigned
     * before startMediaService, because the connection callback reads them when the service
     * attaches.
     */
    public BasePlayerLineView(Context context, Station station) {
        super(context);
        inflate(getContext(), R.layout.layout_player_frame, this);
        songLogo = (ImageView) findViewById(R.id.song_logo);
        buttonPlay = (ImageView) findViewById(R.id.button_play);
        songTitle = (TextView) findViewById(R.id.song_title);
        // Set the selected value for the sake of scrolling text
        songTitle.setSelected(true);
        songArtist = (TextView) findViewById(R.id.song_artist);
        // Set the selected value for the sake of scrolling text
        songArtist.setSelected(true);
        progressBar = (ProgressBar) findViewById(R.id.player_progress);
        initPlayerHolder();
        this.station = station;
        networkManager = new NetworkManager(context);
        startMediaService();
    }

    /**
     * Sizes the player frame to the screen width on both sides; on a 1080-pixel-wide display it
     * becomes 1080 x 1080.
     */
    private void initPlayerHolder() {
        FrameLayout playerHolder = (FrameLayout) findViewById(R.id.player_frame);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        playerHolder.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.widthPixels));
    }

    /**
     * Start media player and bind it to view
     */
    private void startMediaService() {
        // This intent is kept so doUnbindMediaPlayerService can later stop the same service.
        playerServiceIntent = new Intent(getContext(), MediaPlayerService.class);
        playerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast requires the service's binder to be a MediaPlayerBinder; any other
                // binder throws ClassCastException.
                playerService = ((MediaPlayerService.MediaPlayerBinder) service).getService();
                if (playerService != null) {
                    attachPlayerService();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the reference is dropped here; playerServiceIsBound stays true so the later
                // unbind still happens.
                playerService = null;
            }
        };
        // The service is started as well as bound, so unbinding alone does not end it and playback
        // can outlive this view.
        getContext().startService(playerServiceIntent);
        doBindMediaPlayerService();
    }

    /**
     * Bind media player to view
     */
    private void doBindMediaPlayerService() {
        getContext().bindService(new Intent(getContext(), MediaPlayerService.class), playerServiceConnection, Context.BIND_AUTO_CREATE);
        // The flag is set as soon as the bind is requested, before any connection arrives, so a
        // detach that happens early still unbinds.
        playerServiceIsBound = true;
    }

    /**
     * Unbind media player from view
     */
    private void doUnbindMediaPlayerService() {
        // A binding whose service has not connected yet, or has disconnected, is let go too.
        if (playerServiceIsBound) {
            // A player in the STARTED state keeps running with its service; in any other state the
            // player is released and the service is stopped.
            if (playerService != null && playerService.getMediaPlayer().getState() != StatefulMediaPlayer.MPStates.STARTED) {
                playerService.releaseMediaPlayer();
                getContext().stopService(playerServiceIntent);
            }
            if (playerService != null) {
                playerService.releasePlayerViewListeners();
            }
            // The unbind runs whether or not the service ever connected, because the bound flag
            // was set at bind time.
            getContext().unbindService(playerServiceConnection);
            playerServiceIsBound = false;
            playerService = null;
        }
    }

    /**
     * Runs on each service connection and registers this view for the playback callbacks below.
     */
    private void attachPlayerService() {
        playerService.attachPlayerViewListener(this);
        buttonPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network connection, the click shows an alert and the service is never
                // called.
                if (!networkManager.isNetworkAvailable()) {
                    DialogUtils.showAlertDialog(getContext(), R.string.stream_error_title, R.string.stream_error_message);
                    return;
                }
                // A click does nothing unless the station has a mobile live-stream URL. The
                // station code is stored first because playAd looks up its ad zone through it. The
                // seek offset is 0, so the stream starts from its beginning.
                if (station != null && station.getSettings().get(Station.StationKey.LIVE_STREAM_MOBILE_URL) != null) {
                    String dataSource = station.getSettings().get(Station.StationKey.LIVE_STREAM_MOBILE_URL);
                    PreferenceUtils.setLastPlayedStationCode(station.getStationCode());
                    playerService.playStopButtonClicked(dataSource, MediaPlayerService.StreamType.COMMON_RADIO, 0);
                }
            }
        });
        //check if service has same resource
        if (playerService.getMediaPlayer().isStarted()) {
            String dataSource = station.getSettings().get(Station.StationKey.LIVE_STREAM_MOBILE_URL);
            Logger.debug(getClass(), dataSource);
            Logger.debug(getClass(), playerService.getCurrentDataSource());
            if (!playerService.getCurrentDataSource().equals(dataSource)) {
                playerService.pauseMediaPlayer();
                buttonPlay.performClick();
            }
        }
    }

    /**
     * Remembers the shown image id and applies it to the button.
     */
    private void setPlayStopButtonImageId(int imageId) {
        playbackImageId = imageId;
        buttonPlay.setImageResource(this.playbackImageId);
    }

    /**
     * While the stream prepares, the spinner takes the button's place.
     */
    @Override
    public void playerPreparingStarted(MediaPlayerService.StreamType streamType) {
        buttonPlay.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void playerPreparingFinished(MediaPlayerService.StreamType streamType) {
        progressBar.setVisibility(GONE);
        buttonPlay.setVisibility(VISIBLE);
    }

    /**
     * Syncs the button image with the service's reported state: stop while playing, play
     * otherwise.
     */
    @Override
    public void collateNowPlaying(MediaPlayerService.StreamType type, String dataSource, boolean isPlaying, int playingPosition) {
        Logger.debug(BasePlayerLineView.class, "collateNowPlaying " + isPlaying);
        if (isPlaying) {
            setPlayStopButtonImageId(stopPlayImageId);
        } else {
            setPlayStopButtonImageId(startPlayImageId);
        }

    }

    @Override
    public void playingStarted(MediaPlayerService.StreamType streamType, int playingPosition) {
        // Each start sends a play-stream tracking event for this view's station.
        setPlayStopButtonImageId(stopPlayImageId);
        OmnitureHelper omnitureHelper = new OmnitureHelper(station);
        omnitureHelper.trackPlayStream();
    }

    @Override
    public void playingStopped(MediaPlayerService.StreamType streamType) {
        // Each stop sends a stop-stream tracking event for this view's station.
        setPlayStopButtonImageId(startPlayImageId);
        OmnitureHelper omnitureHelper = new OmnitureHelper(station);
        omnitureHelper.trackStopStream();

    }

    @Override
    public void playingPaused(MediaPlayerService.StreamType streamType, int playingPosition) {
        // A pause changes only the image and sends no tracking event.
        setPlayStopButtonImageId(startPlayImageId);
    }

    @Override
    public void playingCompleted(String dataSource) {
        // The button is restored in case the stream ends before preparing finished.
        progressBar.setVisibility(GONE);
        buttonPlay.setVisibility(VISIBLE);
        setPlayStopButtonImageId(startPlayImageId);
    }

    @Override
    public void onPlayerError(MediaPlayerService.StreamType streamType, String dataSource) {
        // As on completion, an error hides the spinner and resets the button to play.
        progressBar.setVisibility(GONE);
        buttonPlay.setVisibility(VISIBLE);
        setPlayStopButtonImageId(startPlayImageId);
    }

    @Override
    public void refreshMenuPlayerContent(MediaPlayerService.StreamType type, boolean isHidden) {
        //do nothing
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This defaults to false, so a cancelled or empty result resumes the saved stream at once.
        // A RESULT_OK with data reads NEED_TO_SHOW, which defaults to true when the extra is
        // absent and then leaves playback stopped.
        boolean needToShowPreroll = false;
        Logger.debug(BasePlayerLineView.class, "*************************** data is  " + data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            needToShowPreroll = data.getBooleanExtra("NEED_TO_SHOW", true);
        }
        // Request code 0 matches the one used by startActivityForResult in playAd.
        if (playerService != null && requestCode == 0) {
            playerService.setNeedToShowPreroll(needToShowPreroll);
            if (!needToShowPreroll) {
                playerService.playStopButtonClicked(streamUrl, streamType, seekToThisTime);
            }
        }
    }

    @Override
    public void playAd(String dataSource, MediaPlayerService.StreamType streamType, long seekToThisTime) {
        // The request is saved before the context check, so it is kept even when no ad is
        // launched.
        streamUrl = dataSource;
        this.streamType = streamType;
        this.seekToThisTime = seekToThisTime;
        Context context = this.getContext();
        if (context == null) {
            return;
        }
        // The ad zone comes from the last played station stored by the click handler, not from
        // this view's station field.
        Station station = Container.getInstance().findStationByStationCode(PreferenceUtils.getLastPlayedStationCode());
        String adUnit = station.getSettings().get(Station.StationKey.ADZONE_MOBILE);
        Logger.debug(BasePlayerLineView.class, "***************************  adUnit is " + adUnit);
        long id = 0;
        String emptyVideoId = Container.getInstance().getAppSettings().getSettings().get(AppSettings.AppSettingsKey.BRIGHTCOVE_EMPTY_VIDEO_ID);
        // If the setting is not a number, id stays 0 and the preroll still launches.
        try {
            id = Long.parseLong(emptyVideoId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The preroll has no player controls and requests ads for adUnit. The cast below requires
        // this view's context to be an Activity.
        Intent intent = new VideoIntentBuilder(context, PrerollPlayerActivity.class, R.layout.preroll_player_activity)
                .brightcoveId(id, EMPTY_VIDEO_TOKEN, "http")
                .hasControls(false)
                .ads(true, "624", adUnit)
                .build();
        ((Activity) getContext()).startActivityForResult(intent, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The service is unbound before the view finishes detaching.
        doUnbindMediaPlayerService();
        Logger.debug(BasePlayerLineView.class, "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    /**
     * Volume callbacks are ignored by this view.
     */
    @Override
    public void setMaxVolumeSeekBar(int maxVolume) {
    }

    @Override
    public void setSoundVolume(int soundVolume) {

    }

    /**
     * Stops the player and sets the preroll flag again, so the next play request shows an ad.
     */
    public void stopPlaying() {
        if (playerService != null) {
            playerService.stopMediaPlayer();
            playerService.setNeedToShowPreroll(true);
        }
    }
}
