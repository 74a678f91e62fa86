/*
 * Covers the player's lifecycle: preparing, start, pause, stop, completion and error, each tagged
 * with the stream type. It also covers volume, the now-playing state, ad playback and forwarded
 * activity results.
 */
package com.prilano.radio.android.ui.listeners;

import android.content.Intent;

import com.prilano.radio.android.mediaplayer.MediaPlayerService;

/**
 * A view that MediaPlayerService tells of every change of its player.
 */
public interface PlayerViewListener {

    void playingCompleted(String dataSource);

    void onPlayerError(MediaPlayerService.StreamType streamType, String dataSource);

    void playingStarted(MediaPlayerService.StreamType streamType, int playingPosition);

    void playingPaused(MediaPlayerService.StreamType streamType, int playingPosition);

    void playingStopped(MediaPlayerService.StreamType streamType);

    void playerPreparingStarted(MediaPlayerService.StreamType streamType);

    void playerPreparingFinished(MediaPlayerService.StreamType streamType);

    void setMaxVolumeSeekBar(int maxVolume);

    void setSoundVolume(int soundVolume);

    void collateNowPlaying(MediaPlayerService.StreamType type, String dataSource, boolean isPlaying, int playingPosition);

    void refreshMenuPlayerContent(MediaPlayerService.StreamType type, boolean isHidden);

    /**
     * The seek time is a long, unlike the int positions passed to the other callbacks.
     */
    void playAd(String dataSource, MediaPlayerService.StreamType streamType, long seekToThisTime);

    /**
     * Has the same signature as Activity.onActivityResult, so an activity can forward its results
     * here.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
