/*
 * Adapts a VideoPlayerView, obtained from a VideoPlayerContainer, to the StatefulMediaPlayer
 * interface for playing audio URLs. The constructor registers this object as the view's event
 * listener and applies a license string read from the app settings. Player events arrive in
 * onPlayerEvent and are sent as empty messages to a Handler, whose switch calls the completion,
 * prepared and error listeners and moves the state to STARTED when playback starts. Both
 * prepareAsync and start issue a play call for the stored path.
 */
package com.prilano.radio.android.mediaplayer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.prilano.radio.android.application.RogersRadioApp;
import com.prilano.radio.android.model.AppSettings;
import com.prilano.radio.android.utils.Container;
import com.prilano.radio.android.utils.Logger;

import java.io.IOException;

/**
 * Media player over StatefulMediaPlayer.
 */
public class AkamaiStatefulMediaPlayer extends StatefulMediaPlayer implements IPlayerEventsListener {

    private VideoPlayerView mediaPlayer;
    private String path;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;


    public AkamaiStatefulMediaPlayer() {
        // The container is built from the application instance's context, so that instance must
        // exist before this player is constructed.
        VideoPlayerContainer container = new VideoPlayerContainer(RogersRadioApp.getInstance().getApplicationContext());
        container.setMode(3);
        mediaPlayer = container.getVideoPlayer();

        mediaPlayer.setEventsListener(this);
        String liString = null;
        // Any exception while reading the setting is printed and leaves liString null, so no
        // license is applied.
        try {
            liString = (String) Container.getInstance().getAppSettings().
                    getSettings().get(AppSettings.AppSettingsKey.ANDROID_SDK_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug(AkamaiStatefulMediaPlayer.class,  "liString is ************************** " + liString);

        // Null and empty strings both skip the license call.
        if (!TextUtils.isEmpty(liString)) {
            mediaPlayer.setLicense(liString);
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void start() {
        super.start();
        // Both branches only log the expiration date; an expired license does not stop the play
        // call below.
        if(mediaPlayer.isLicenseExpired()) {
            Logger.error(getClass(), "Akamai license was expired. License expiration date: " + mediaPlayer.getLicenseExpirationDate());
        } else {
            Logger.error(getClass(), "License expiration date: " + mediaPlayer.getLicenseExpirationDate());
        }

        // Uses the path stored by setDataSource.
        mediaPlayer.playAudioUrl(path);
    }

    @Override
    public void pause() {
        super.pause();
        mediaPlayer.pause();
    }

    @Override
    public void stop() {
        super.stop();
        mediaPlayer.stop();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {

        // Preparing already starts playback; the prepared listener fires later, from the
        // start-playing event in the Handler.
        if(mediaPlayer.isLicenseExpired()) {
            Logger.error(getClass(), "Akamai license was expired. License expiration date: " + mediaPlayer.getLicenseExpirationDate());
        } else {
            Logger.error(getClass(), "License expiration date: " + mediaPlayer.getLicenseExpirationDate());
        }

        mediaPlayer.playAudioUrl(path);
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        // Null or empty paths are rejected with IOException, leaving the previous path in place.
        if(TextUtils.isEmpty(path)) {
            throw new IOException();
        }
        this.path = path;
    }

    @Override
    public int getCurrentPosition() {
        // Position is not tracked and seekTo does nothing; only the duration comes from the
        // underlying view.
        return 0;
    }

    @Override
    public void seekTo(int msec) {
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        preparedListener = onPreparedListener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        completionListener = onCompletionListener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        errorListener = onErrorListener;
    }

    // Handler for responding on the UI thread of the current playing event.
    @SuppressLint("HandlerLeak")
    public Handler mUIEventsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The codes are the integers passed to onPlayerEvent; each case's log text names the
            // event it handles.
            switch (msg.what) {
                case 0:
                    Logger.debug(getClass(),  "PLAYER_EVENT_TYPE_POSITION_UPDATE");
                    break;
                case 1:
                    // Called without a null check, so a completion listener must be set before
                    // playback finishes.
                    completionListener.onCompletion(AkamaiStatefulMediaPlayer.this);
                    Logger.debug(getClass(),  "PLAYER_EVENT_TYPE_FINISHED");
                    break;
                case 2:
                    // Likewise needs a prepared listener; after notifying it the state becomes
                    // STARTED.
                    preparedListener.onPrepared(AkamaiStatefulMediaPlayer.this);
                    setState(MPStates.STARTED);
                    Logger.debug(getClass(),  "PLAYER_EVENT_TYPE_START_PLAYING");
                    break;
                case 3:
                    Logger.debug(getClass(),  "There was an error while playing the stream");
                    // Only the error listener is null-checked, and it receives 0 for both codes.
                    if(errorListener != null) {
                        errorListener.onError(AkamaiStatefulMediaPlayer.this, 0, 0);
                    }
                    Logger.debug(getClass(),  "PLAYER_EVENT_TYPE_ERROR");
                    break;
                case 4:
                    Logger.debug(getClass(),  "TPLAYER_EVENT_TYPE_START_REBUFFERING");
                    break;
                case 5:
                    Logger.debug(getClass(),  "PLAYER_EVENT_TYPE_END_REBUFFERING");
                    break;
            }
            // Codes outside 0 to 5 match no case and only reach the base handler.
            super.handleMessage(msg);
        }
    };

    // Forwards player events to the UI thread handler.
    @Override
    public boolean onPlayerEvent(int event) {
        // Only the event code is forwarded, and true is returned for every event.
        mUIEventsHandler.sendEmptyMessage(event);
        return true;
    }

    @Override
    public boolean onPlayerExtendedEvent(int event, int arg1, int arg2) {
        // Extended events and their arguments are ignored.
        return true;
    }
}
