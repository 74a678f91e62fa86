package com.akamai.media.decoder;

import android.util.Log;
import android.view.Surface;

/**
 * Stand-in for the Akamai SDK's media engine, which can't be had here. The engine calls its
 * workers' doWork in a loop; this stand-in only holds what its workers share (the surface and the
 * master's clock) and logs the events they raise.
 */
public class MediaEngine {
	private static final String TAG = "MediaEngine";

	public static final int MEDIA_STATE_PLAYING = 1;
	public static final int MEDIA_STATE_PAUSED = 2;

	public volatile Surface surface;
	public volatile boolean masterIsReady;
	public volatile boolean masterIsDown;
	/** The master's last presented sample, in ms. */
	public volatile long masterSampleTime;
	/** When the master took that sample, in µs (System.nanoTime() / 1000). */
	public volatile long masterSampleTimestamp;

	public void onStartBuffering() {
		Log.d(TAG, "Buffering started");
	}

	public void onEndBuffering() {
		Log.d(TAG, "Buffering ended");
	}

	public void onVideoPropertiesChange(int width, int height, int frameRate, int bitrateIndex) {
		Log.d(TAG, "Video " + width + "x" + height + " at " + frameRate + " fps, bitrate index " + bitrateIndex);
	}

	public void onPlaybackFinished() {
		Log.d(TAG, "Playback finished");
	}
}
