package com.akamai.media.hls;

import com.akamai.media.decoder.BufferManager;
import com.akamai.media.decoder.MediaBuffer;
import com.akamai.utils.LogManager;

/**
 * Stand-in for the Akamai SDK's buffer processor, which can't be had here. It hands each
 * downloaded segment on, as one MediaBuffer, to the BufferManager a decoding worker reads from.
 * One processor is fed one variant, so no segment it hands on changes the format.
 */
public class MemoryBufferProcessor {
	private static final String TAG = "MemoryBufferProcessor";

	private final BufferManager mBufferManager;
	private final int mBitrateIndex;
	private final int mBandwidth;

	/**
	 * @param bitrateIndex the index of the variant played, among the variants by bitrate
	 * @param bandwidth    that variant's BANDWIDTH
	 */
	public MemoryBufferProcessor(BufferManager bufferManager, int bitrateIndex, int bandwidth) {
		mBufferManager = bufferManager;
		mBitrateIndex = bitrateIndex;
		mBandwidth = bandwidth;
	}

	public int getBandwidth() {
		return mBandwidth;
	}

	/** NetSession (a local download client) is not here: 0, segments are loaded from their URLs. */
	public int getNetsessionMode() {
		return 0;
	}

	public int getBuffersInQueue() {
		return mBufferManager.getBuffersCount();
	}

	/** Only a seek asks for a segment past a full queue, and nothing here seeks. */
	public boolean forceBufferProcessing() {
		return false;
	}

	public void setLastErrorCode(int errorCode, int httpResponseCode) {
		LogManager.error(TAG, "Error " + errorCode + ", last HTTP response " + httpResponseCode);
	}

	/**
	 * Queues the segment for the worker; bandwidth is this processor's own, and position, offset and
	 * the after-seek mark serve seeking, which is not done here. Returns true to go on.
	 */
	public boolean processBuffer(String urlKey, byte[] data, int bandwidth, boolean lastSegment, boolean discontinuity,
			double position, double offset, boolean afterSeek) {
		mBufferManager.enqueueBuffer(new MediaBuffer(urlKey, data, mBitrateIndex, false, discontinuity, lastSegment));
		return true;
	}
}
