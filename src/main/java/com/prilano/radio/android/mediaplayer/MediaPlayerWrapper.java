/*
 * Starts and binds MediaPlayerService and keeps the bound instance in a static field, so
 * getInstance returns it from anywhere in the process. getInstance throws until binding has
 * completed, and again after onServiceDisconnected clears the field, so callers wait for
 * bindComplete.
 */
package com.prilano.radio.android.mediaplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MediaPlayerWrapper {
  /**
   * Static, so every wrapper object shares one service reference.
   */
  private static MediaPlayerService mediaPlayerService;
  private MediaServiceBindCompleteListener mediaServiceBindCompleteListener;

  public static MediaPlayerService getInstance() {
    if (mediaPlayerService == null) {
      throw new RuntimeException("Instance not initialized");
    }
    return mediaPlayerService;
  }

  private ServiceConnection mConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      // The cast holds because onBind returns MediaPlayerBinder.
      mediaPlayerService = ((MediaPlayerService.MediaPlayerBinder) binder).getService();
      // Calls the listener stored by the call that started binding.
      mediaServiceBindCompleteListener.bindComplete();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      mediaPlayerService = null;
    }
  };

  public void createMediaPlayerService(Context applicationContext, MediaServiceBindCompleteListener mediaServiceBindCompleteListener) {
    // If a service is already held, the new listener is called at once.
    if (mediaPlayerService == null) {
      this.mediaServiceBindCompleteListener = mediaServiceBindCompleteListener;

      Intent serviceIntent = new Intent(applicationContext, MediaPlayerService.class);
      // startService before bindService keeps the service running after clients unbind.
      applicationContext.startService(serviceIntent);
      applicationContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    } else {
      mediaServiceBindCompleteListener.bindComplete();
    }
  }
}
