package com.spoledge.aacdecoder;

/**
 * Stand-in for aacdecoder's player callback, which can't be had here.
 */
public interface PlayerCallback {

    void playerStarted();

    void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

    void playerStopped(int perf);

    void playerException(Throwable t);

    void playerMetadata(String key, String value);
}
