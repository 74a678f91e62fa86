/*
 * Abstract player that tracks its own lifecycle in an MPStates field. Subclasses supply the data
 * source, listeners, stream type, duration, position and seeking. The base start, pause, stop,
 * release and reset only change the tracked state, and prepareAsync does nothing here. The is*
 * checks read that state, and callers such as the service can force it with setState.
 */
package com.prilano.radio.android.mediaplayer;

import java.io.IOException;

public abstract class StatefulMediaPlayer {

	public static interface OnPreparedListener {
		void onPrepared(StatefulMediaPlayer mp);
	}

	public static interface OnCompletionListener {
		void onCompletion(StatefulMediaPlayer mp);
	}

	public static interface OnErrorListener {

		boolean onError(StatefulMediaPlayer mp, int what, int extra);

	}

	/**
	 * EMPTY follows reset or release; CREATED is set only by the constructor.
	 */
	public enum MPStates {
		EMPTY, CREATED, PREPARED, STARTED, PAUSED, STOPPED, ERROR
	}

	private MPStates mState;

	public StatefulMediaPlayer() {
		setState(MPStates.CREATED);
	}

	/**
	 * Reset and release both leave the state EMPTY.
	 */
	public void reset() {
		mState = MPStates.EMPTY;
	}

	public abstract void setDataSource(String mediaItem) throws IOException;

	public void prepareAsync() throws IllegalStateException {

	}

	public void start() {
		setState(MPStates.STARTED);
	}

	public void pause() {
		setState(MPStates.PAUSED);
	}

	public void stop() {
		setState(MPStates.STOPPED);
	}

	public void release() {
		setState(MPStates.EMPTY);
	}

	public MPStates getState() {
		return mState;
	}

	/**
	 * Public so callers can force PREPARED or ERROR after player callbacks.
	 */
	public void setState(MPStates state) {
		this.mState = state;
	}

	public abstract void setOnPreparedListener(OnPreparedListener onPreparedListener);

	public abstract void setOnCompletionListener(OnCompletionListener onCompletionListener);

	public abstract void setOnErrorListener(OnErrorListener onErrorListener);

	/**
	 * Each check compares against exactly one state, so a null state makes all of them false.
	 */
	public boolean isCreated() {
		return mState == MPStates.CREATED;
	}

	public boolean isEmpty() {
		return mState == MPStates.EMPTY;
	}

	public boolean isStopped() {
		return mState == MPStates.STOPPED;
	}

	public boolean isStarted() {
		return mState == MPStates.STARTED;
	}

	public boolean isPaused() {
		return mState == MPStates.PAUSED;
	}

	public boolean isPrepared() {
		return mState == MPStates.PREPARED;
	}

	public abstract void setAudioStreamType(int streamType);

	public abstract int getDuration();

	public abstract int getCurrentPosition();

	public abstract void seekTo(int position);
}
