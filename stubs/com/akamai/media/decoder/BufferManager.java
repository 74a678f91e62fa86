package com.akamai.media.decoder;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the Akamai SDK's BufferManager, which can't be had here: the queue of segments
 * between the buffer processor, which fills it, and a worker, which empties it.
 */
public class BufferManager {
	private final ConcurrentLinkedQueue<MediaBuffer> mBuffers = new ConcurrentLinkedQueue<>();

	public void enqueueBuffer(MediaBuffer buffer) {
		mBuffers.add(buffer);
	}

	/** The oldest buffer, or null when none waits. */
	public MediaBuffer dequeueBuffer() {
		return mBuffers.poll();
	}

	public int getBuffersCount() {
		return mBuffers.size();
	}

	public void clearBuffers() {
		mBuffers.clear();
	}
}
