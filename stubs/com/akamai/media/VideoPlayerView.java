package com.akamai.media;

import android.content.Context;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

/**
 * Stand-in for the Akamai media player, which can't be had here. It holds no licence and makes none
 * valid, so isLicenseExpired() answers true. It plays an audio URL by reading the stream's bytes
 * (no decoding) on its own thread, as fast as a 128 kbit/s stream plays: event 2 (start playing)
 * once bytes arrive, 1 (finished) at the end of the stream, 3 (error) when the stream can't be read.
 * pause and stop end the reading.
 */
public class VideoPlayerView {

    public static final int EVENT_FINISHED = 1;
    public static final int EVENT_START_PLAYING = 2;
    public static final int EVENT_ERROR = 3;
    /** Bytes a second the reading keeps to: 128 kbit/s. */
    static final int BYTES_PER_SECOND = 16000;

    private IPlayerEventsListener eventsListener;
    private volatile Thread reader;

    public VideoPlayerView(Context context) {
    }

    public void setEventsListener(IPlayerEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    public void setLicense(String license) {
    }

    public boolean isLicenseExpired() {
        return true;
    }

    public Date getLicenseExpirationDate() {
        return null;
    }

    public void playAudioUrl(final String url) {
        stop();
        reader = new Thread("VideoPlayerView") {
            @Override
            public void run() {
                int event = EVENT_FINISHED;
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        byte[] buffer = new byte[4096];
                        boolean started = false;
                        long played = 0;
                        long begin = System.currentTimeMillis();
                        int read;
                        while (reader == this && (read = in.read(buffer)) != -1) {
                            if (!started && read > 0) {
                                started = true;
                                sendEvent(EVENT_START_PLAYING);
                            }
                            played += read;
                            Thread.sleep(Math.max(0, begin + played * 1000 / BYTES_PER_SECOND - System.currentTimeMillis()));
                        }
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    event = EVENT_ERROR;
                }
                if (reader == this) {
                    reader = null;
                    sendEvent(event);
                }
            }
        };
        reader.start();
    }

    private void sendEvent(int event) {
        if (eventsListener != null) {
            eventsListener.onPlayerEvent(event);
        }
    }

    public void pause() {
        stop();
    }

    public void stop() {
        Thread playing = reader;
        reader = null;
        if (playing != null) {
            playing.interrupt();
        }
    }

    public int getDuration() {
        return 0;
    }
}
