package com.akamai.media.hls;

import com.akamai.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Akamai SDK's HLS client, which can't be had here. It holds the media playlist
 * being played (its #EXT-X-MEDIA-SEQUENCE and segment URIs) to answer which media sequence a
 * segment has, and whether the primary or the backup stream plays; start and stop only log, as
 * nothing here loads playlists.
 */
public class HlsClient {
	private static final String TAG = "HlsClient";

	private final List<String> mSegmentUris = new ArrayList<>();
	private int mFirstMediaSequence;
	private boolean mPlayingPrimary = true;

	public HlsClient(String mediaPlaylist) {
		for (String line : mediaPlaylist.split("\n")) {
			line = line.trim();
			if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
				mFirstMediaSequence = Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
			} else if (!line.isEmpty() && !line.startsWith("#")) {
				mSegmentUris.add(line);
			}
		}
	}

	/** The media sequence number of the segment with this URI or file name, -1 if the playlist lacks it. */
	public int getMediaSequenceForSegment(String segmentFileName) {
		for (int i = 0; i < mSegmentUris.size(); i++) {
			String uri = mSegmentUris.get(i);
			if (uri.equals(segmentFileName) || uri.endsWith("/" + segmentFileName)) {
				return mFirstMediaSequence + i;
			}
		}
		return -1;
	}

	public boolean isPlayingPrimary() {
		return mPlayingPrimary;
	}

	public void stop(boolean finalStop) {
		LogManager.log(TAG, "stop (final: " + finalStop + ")");
	}

	public void start(int bitrate, int mediaSequence, int startPosition, int endPosition, boolean playPrimary) {
		mPlayingPrimary = playPrimary;
		LogManager.log(TAG, "start at " + bitrate + " bps, media sequence " + mediaSequence + (playPrimary ? " (primary)" : " (backup)"));
	}
}
