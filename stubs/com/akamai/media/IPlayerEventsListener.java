package com.akamai.media;

/**
 * Stand-in for the Akamai player's event listener, which can't be had here. Events the app reads:
 * 1 finished, 2 start playing, 3 error.
 */
public interface IPlayerEventsListener {

    boolean onPlayerEvent(int event);

    boolean onPlayerExtendedEvent(int event, int arg1, int arg2);
}
