/*
 * Adapts the aacdecoder MultiPlayer to the StatefulMediaPlayer interface for streamed AAC audio.
 * prepareAsync starts playback of the path stored by setDataSource, and the player callback relays
 * start and exception events to the prepared and error listeners by posting to a Handler. Because
 * a live stream gives no end event, a one-second timer task watches the time of the last PCM
 * buffer feed and reports completion once feeding has been silent for over a second. stop and
 * reset cancel that task before stopping the decoder.
 */
package com.prilano.radio.android.mediaplayer;

import android.os.Handler;

import com.prilano.radio.android.utils.Logger;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.util.Timer;
import java.util.TimerTask;

public class AACStatefulMediaPlayer extends StatefulMediaPlayer {

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    private PlayerCallback playerCallback = new PlayerCallback() {
        @Override
        public void playerStopped(int perf) {
            Logger.debug(getClass(), "player stopped");
        }

        @Override
        public void playerStarted() {
            Logger.debug(getClass(), "player started");

            // Posting moves the listener call onto the Handler's thread, the one that constructed
            // this player.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(AACStatefulMediaPlayer.this);
                    }
                }
            });

            // A fresh watchdog task is built on each start and replaces the previous reference.
            bufferUpdateTask = new TimerTask() {
                @Override
                public void run() {

                    // prepareAsync sets this to 0, so the silence check is skipped until the first
                    // feed arrives.
                    if (lastBufferUpdate == 0) { // Didn't start buffering yet
                        return;
                    }

                    // Example: last feed at 5000 ms and a check at 6200 ms gives 1200 > 1000, so
                    // the task cancels itself and reports completion once.
                    if (System.currentTimeMillis() - lastBufferUpdate > 1000) {
                        bufferUpdateTask.cancel();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onCompletionListener != null) {
                                    onCompletionListener.onCompletion(AACStatefulMediaPlayer.this);
                                }
                            }
                        });
                    }
                }
            };

            // Runs immediately and then every 1000 ms on the Timer's thread.
            timer.schedule(bufferUpdateTask, 0, 1000);
        }

        @Override
        public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
            // Each decoded buffer refreshes this timestamp; the field is volatile because the
            // timer thread reads it.
            lastBufferUpdate = System.currentTimeMillis();
        }

        @Override
        public void playerMetadata(String key, String value) {
            Logger.debug(getClass(), "player metadata key = " + key + ", value = " + value);
        }

        @Override
        public void playerException(Throwable throwable) {
            Logger.debug(getClass(), "player exception", throwable);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null) {
                        // No decoder error codes are passed on; what and extra are 0 here.
                        onErrorListener.onError(AACStatefulMediaPlayer.this, 0, 0);
                    }
                }
            });
        }
    };

    private MultiPlayer multiPlayer;
    private Handler handler;
    private Timer timer;

    private TimerTask bufferUpdateTask;
    private volatile long lastBufferUpdate;
    private String path;


    public AACStatefulMediaPlayer() {
        this.multiPlayer = new MultiPlayer(playerCallback);
        // The no-argument Handler binds to the constructing thread's looper, so construction needs
        // a thread that has one.
        this.handler = new Handler();
        this.timer = new Timer();
    }

    @Override
    public void reset() {
        super.reset();
        if (bufferUpdateTask != null) {
            bufferUpdateTask.cancel();
        }
        multiPlayer.stop();
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void stop() {
        super.stop();
        // A stopped stream's feed goes quiet too, which must not count as its end.
        if (bufferUpdateTask != null) {
            bufferUpdateTask.cancel();
        }
        multiPlayer.stop();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Resetting to 0 keeps the watchdog idle until the new stream feeds its first buffer.
        lastBufferUpdate = 0;
        // Playback begins as part of preparing; start only updates the base state.
        multiPlayer.playAsync(path);
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setDataSource(String path) {
        // Only stored; nothing is opened until prepareAsync.
        this.path = path;
    }

    @Override
    public int getCurrentPosition() {
        // Position and duration report 0 and seekTo does nothing for these streams.
        return 0;
    }

    @Override
    public void seekTo(int msec) {
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }
}
