package com.akamai.media;

/**
 * Stand-in for the Akamai SDK's BitrateInfo, which can't be had here: one variant's bitrate as
 * BitrateSelector keeps it, whether it is audio only, and how many automatic requests a switch up to
 * it needs. Each time playback has to step down from it, one more request is needed before it is
 * tried again.
 */
class BitrateInfo {
    private final int mBitrate;
    private final boolean mAudioOnly;
    private int mRequestsNeeded = 1;
    private int mRequests;

    BitrateInfo(int bitrate, boolean audioOnly) {
        mBitrate = bitrate;
        mAudioOnly = audioOnly;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public boolean isAudioOnly() {
        return mAudioOnly;
    }

    /** Counts a request to switch up to this bitrate; true once enough requests have come. */
    public boolean switchRequested() {
        if (++mRequests < mRequestsNeeded) {
            return false;
        }
        mRequests = 0;
        return true;
    }

    /** Playback stepped down from this bitrate: it must be asked for once more next time. */
    public void increaseReliability() {
        mRequestsNeeded++;
        mRequests = 0;
    }
}
