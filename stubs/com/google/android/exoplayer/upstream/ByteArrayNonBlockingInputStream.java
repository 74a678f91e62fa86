package com.google.android.exoplayer.upstream;

/**
 * Stand-in for early ExoPlayer's ByteArrayNonBlockingInputStream, which no reachable repository
 * serves. MediaEngineVideoWorker only declares a field of this type and calls nothing on it.
 */
public final class ByteArrayNonBlockingInputStream {
}
