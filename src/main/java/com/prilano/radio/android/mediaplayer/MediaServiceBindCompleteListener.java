/*
 * Callback run once MediaPlayerService is bound and available.
 */
package com.prilano.radio.android.mediaplayer;

public interface MediaServiceBindCompleteListener {
  public void bindComplete();
}
