package com.akamai.media.decoder;

/**
 * Stand-in for the Akamai SDK's MediaBuffer, which can't be had here: one downloaded segment
 * waiting in a BufferManager, with what a worker must know about it.
 */
public class MediaBuffer {
	public static final int MEDIA_BUFFER_TYPE_VIDEO = 1;

	private final String mSegmentUrl;
	private final byte[] mData;
	private final int mBitrateIndex;
	private final boolean mFormatChange;
	private final boolean mDiscontinuity;
	private final boolean mLastSegment;

	public MediaBuffer(String segmentUrl, byte[] data, int bitrateIndex, boolean formatChange, boolean discontinuity, boolean lastSegment) {
		mSegmentUrl = segmentUrl;
		mData = data;
		mBitrateIndex = bitrateIndex;
		mFormatChange = formatChange;
		mDiscontinuity = discontinuity;
		mLastSegment = lastSegment;
	}

	public String getSegmentUrl() {
		return mSegmentUrl;
	}

	public byte[] getData() {
		return mData;
	}

	public int getBitrateIndex() {
		return mBitrateIndex;
	}

	public boolean isFormatChange() {
		return mFormatChange;
	}

	public boolean isDiscontinuity() {
		return mDiscontinuity;
	}

	public boolean isLastSegment() {
		return mLastSegment;
	}
}
