package com.spoledge.aacdecoder;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for aacdecoder's AAC stream player, which can't be had here. It plays a URL by reading
 * the stream's bytes (no decoding) on its own thread, as fast as a 128 kbit/s stream plays:
 * playerStarted once bytes arrive, playerPCMFeedBuffer for each chunk, playerStopped at the end or
 * on stop, playerException when the stream can't be read.
 */
public class MultiPlayer {

    /** Bytes a second the reading keeps to: 128 kbit/s. */
    private static final int BYTES_PER_SECOND = 16000;

    private final PlayerCallback callback;
    private volatile Thread reader;

    public MultiPlayer(PlayerCallback callback) {
        this.callback = callback;
    }

    public void playAsync(final String url) {
        stop();
        reader = new Thread("MultiPlayer") {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        byte[] buffer = new byte[4096];
                        boolean started = false;
                        long played = 0;
                        long begin = System.currentTimeMillis();
                        int read;
                        while (reader == this && (read = in.read(buffer)) != -1) {
                            if (!started) {
                                started = true;
                                callback.playerStarted();
                            }
                            callback.playerPCMFeedBuffer(true, read, buffer.length);
                            played += read;
                            Thread.sleep(Math.max(0, begin + played * 1000 / BYTES_PER_SECOND - System.currentTimeMillis()));
                        }
                    } finally {
                        in.close();
                    }
                    callback.playerStopped(100);
                } catch (InterruptedException e) {
                    callback.playerStopped(100);
                } catch (Exception e) {
                    if (reader == this) {
                        callback.playerException(e);
                    }
                }
            }
        };
        reader.start();
    }

    public void stop() {
        Thread playing = reader;
        reader = null;
        if (playing != null) {
            playing.interrupt();
        }
    }
}
