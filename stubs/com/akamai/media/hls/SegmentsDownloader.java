package com.akamai.media.hls;

import com.akamai.utils.LogManager;

import java.util.List;

/**
 * Stand-in for the Akamai SDK's segments downloader, which can't be had here. It hands out, in
 * order, the segments of a complete media playlist, and of its backup stream when one is given:
 * after a reported download issue it goes on from the backup, starting again with the segment that
 * failed.
 */
public class SegmentsDownloader {
	private static final String TAG = "SegmentsDownloader";

	private final MemoryBufferProcessor mBufferProcessor;
	private final List<MediaSegmentsInfo> mPrimarySegments;
	private final List<MediaSegmentsInfo> mBackupSegments;
	private final String mCookies;
	private List<MediaSegmentsInfo> mSegments;
	private int mNextIndex;

	/**
	 * @param backupSegments the same segments from the backup stream, or null when there is none
	 * @param cookies        the Cookie header value the playlist's server asked for, or null
	 */
	public SegmentsDownloader(MemoryBufferProcessor bufferProcessor, List<MediaSegmentsInfo> segments,
			List<MediaSegmentsInfo> backupSegments, String cookies) {
		mBufferProcessor = bufferProcessor;
		mPrimarySegments = segments;
		mBackupSegments = backupSegments;
		mCookies = cookies;
		mSegments = segments;
	}

	public MemoryBufferProcessor getBufferProcessor() {
		return mBufferProcessor;
	}

	public synchronized boolean hasNextMediaSegment() {
		return mNextIndex < mSegments.size();
	}

	public synchronized MediaSegmentsInfo getNextMediaSegment() {
		return hasNextMediaSegment() ? mSegments.get(mNextIndex++) : null;
	}

	public String getCookies() {
		return mCookies;
	}

	public boolean isFailoverAvailable() {
		return mBackupSegments != null;
	}

	/** Switches between the primary and the backup stream and steps back to the segment that failed. */
	public synchronized void reportSegmentDownloadIssues() {
		mSegments = (mSegments == mPrimarySegments) ? mBackupSegments : mPrimarySegments;
		mNextIndex = Math.max(0, mNextIndex - 1);
		LogManager.log(TAG, "Switched to the " + (mSegments == mPrimarySegments ? "primary" : "backup") + " stream");
	}

	/** The playlist given is complete (it ended with #EXT-X-ENDLIST): no segment is added later. */
	public boolean isPlaylistComplete() {
		return true;
	}
}
