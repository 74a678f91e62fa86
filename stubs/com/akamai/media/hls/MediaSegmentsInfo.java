package com.akamai.media.hls;

/**
 * Stand-in for the Akamai SDK's MediaSegmentsInfo, which can't be had here: one segment of a media
 * playlist, as SegmentProcessingThread reads it.
 */
public class MediaSegmentsInfo {
	private final String mUrl;
	private final String mRangeHeader;
	private final int mMediaSequence;
	private final double mPosition;
	private final boolean mDiscontinuity;
	private final KeyInfo mKeyInfo;
	private boolean mSegmentAfterSeek;

	/**
	 * @param rangeHeader the HTTP Range value of an #EXT-X-BYTERANGE ("bytes=first-last"), or null
	 * @param position    the segment's start in the stream, in seconds
	 * @param keyInfo     the segment's AES-128 key, or null when it is not encrypted
	 */
	public MediaSegmentsInfo(String url, String rangeHeader, int mediaSequence, double position, boolean discontinuity, KeyInfo keyInfo) {
		mUrl = url;
		mRangeHeader = rangeHeader;
		mMediaSequence = mediaSequence;
		mPosition = position;
		mDiscontinuity = discontinuity;
		mKeyInfo = keyInfo;
	}

	public String getUrl() {
		return mUrl;
	}

	/** The segment's file name: the last part of its URL's path. */
	public String getUrlKey() {
		String path = mUrl.replaceFirst("[?#].*$", "");
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public String getRangeHeader() {
		return mRangeHeader;
	}

	public int getMediaSequence() {
		return mMediaSequence;
	}

	public double getPosition() {
		return mPosition;
	}

	/** Seconds into the segment where playback starts after a seek: nothing here seeks, so 0. */
	public double getOffset() {
		return 0;
	}

	public boolean forceDiscontinuity() {
		return mDiscontinuity;
	}

	public KeyInfo getKeyInfo() {
		return mKeyInfo;
	}

	public boolean isSegmentAfterSeek() {
		return mSegmentAfterSeek;
	}

	public void setSegmentAfterSeek(boolean afterSeek) {
		mSegmentAfterSeek = afterSeek;
	}
}
