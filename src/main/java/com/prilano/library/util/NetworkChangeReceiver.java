/*
 * Turns connectivity broadcasts into callbacks that fire only when the connection state flips.
 * mHasConnection remembers the last state. Subclasses implement both callbacks and register with
 * getIntentFilter.
 */
package com.prilano.library.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Starts false, so a first broadcast with a connection fires onConnectionCreated, while one
     * without a connection fires nothing.
     */
    private boolean mHasConnection;

    public NetworkChangeReceiver() {
	mHasConnection = false;
    }

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
	if (pContext != null) {
	    NetworkInfo info = Networks.getNetworkInfo(pContext);

	    if (info != null) {
		if (mHasConnection == false) {
		    mHasConnection = true;
		    onConnectionCreated(info, Networks.isConnectionFast(pContext));
		}

	    } else {
		if (mHasConnection) {
		    mHasConnection = false;
		    onConnectionLost();
		}
	    }
	}
    }

    public IntentFilter getIntentFilter() {
	return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public abstract void onConnectionCreated(NetworkInfo pNetworkInfo, boolean pIsConnectionFast);

    public abstract void onConnectionLost();
}
