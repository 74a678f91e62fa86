package com.brightcove.player.media;

/**
 * Stand-in for the Brightcove player SDK's delivery type, which can't be had here: the ways a
 * video URL can be delivered, as VideoIntentBuilder names them.
 */
public enum DeliveryType {
    MP4,
    HLS
}
