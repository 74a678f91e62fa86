package com.akamai.media;

import android.content.Context;

/**
 * Stand-in for the Akamai player's container, which can't be had here: it holds one
 * VideoPlayerView.
 */
public class VideoPlayerContainer {

    private final VideoPlayerView videoPlayer;
    private int mode;

    public VideoPlayerContainer(Context context) {
        videoPlayer = new VideoPlayerView(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public VideoPlayerView getVideoPlayer() {
        return videoPlayer;
    }
}
