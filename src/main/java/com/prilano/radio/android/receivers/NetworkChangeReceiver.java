/*
 * Wraps the library receiver for one context. registerBroadcastReceiver registers it with the base
 * class's intent filter. The two connection callbacks forward to an optional listener and drop the
 * network details and the speed flag. Register and unregister must be paired on the same context.
 */
package com.prilano.radio.android.receivers;

import android.content.Context;
import android.net.NetworkInfo;

import com.prilano.radio.android.ui.listeners.OnNetworkChangeListener;

/**
 * Tells its listener when the connection comes and goes, while registered on its context.
 */
public class NetworkChangeReceiver extends com.prilano.library.util.NetworkChangeReceiver {

    private Context context;
    private OnNetworkChangeListener networkChangeListener;

    public NetworkChangeReceiver(Context context) {
        this.context = context;
    }

    public void setNetworkChangeListener(OnNetworkChangeListener networkChangeListener) {
        this.networkChangeListener = networkChangeListener;
    }

    public void registerBroadcastReceiver() {
        context.registerReceiver(this, getIntentFilter());
    }

    /**
     * Android throws if this receiver was not registered on the context first.
     */
    public void unregisterBroadcastReceiver() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onConnectionCreated(NetworkInfo networkInfo, boolean isConnectionFast) {
        // Events that arrive before a listener is set are dropped.
        if (networkChangeListener != null) {
            networkChangeListener.OnNetworkAvailable();
        }
    }

    @Override
    public void onConnectionLost() {
        if (networkChangeListener != null) {
            networkChangeListener.OnNetworkUnavailable();
        }
    }
}
