/*
 * Wraps android.media.MediaPlayer in the StatefulMediaPlayer interface: each lifecycle call first
 * updates the base state through super and then forwards to the platform player. The listener
 * setters wrap the given listeners so their callbacks receive this wrapper rather than the
 * platform player.
 */
package com.prilano.radio.android.mediaplayer;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;

public class AndroidStatefulMediaPlayer extends StatefulMediaPlayer {

    /**
     * One platform player serves this object for its whole life; once released, a MediaPlayer
     * cannot be used again.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    public void reset() {
        super.reset();
        mediaPlayer.reset();
    }

    @Override
    public void start() {
        super.start();
        mediaPlayer.start();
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
        mediaPlayer.release();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        // Null or empty paths are rejected before reaching the platform player.
        if(TextUtils.isEmpty(path)) {
            throw new IOException();
        }
        mediaPlayer.setDataSource(path);
    }

    @Override
    public int getCurrentPosition() {
        MPStates state = getState();
        // In EMPTY or ERROR state the platform player is not queried and 0 is returned.
        if(state == MPStates.EMPTY || state == MPStates.ERROR) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener onPreparedListener) {
        mediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The given listener is called without a null check, so it must be non-null.
                onPreparedListener.onPrepared(AndroidStatefulMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener onCompletionListener) {
        mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                onCompletionListener.onCompletion(AndroidStatefulMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener onErrorListener) {
        mediaPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                onErrorListener.onError(AndroidStatefulMediaPlayer.this, what, extra);
                // Returning false tells the platform player the error was not handled, so it goes
                // on to call the completion listener.
                return false;
            }
        });
    }
}
