/*
 * Told when a network connection becomes available or is lost.
 */
package com.prilano.radio.android.ui.listeners;

public interface OnNetworkChangeListener {

    void OnNetworkAvailable();

    void OnNetworkUnavailable();
}
