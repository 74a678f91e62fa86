/*
 * Callback handing over a MediaPlayerService once it is bound.
 */
package com.prilano.radio.android.mediaplayer;

public interface MediaPlayerServiceListener {
  public void onPlayerBounded(MediaPlayerService mediaPlayerService);
}
