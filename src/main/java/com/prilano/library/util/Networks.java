package com.prilano.library.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class Networks {

    /**
     * True when either the GPS provider or the network provider is enabled. Any exception is
     * printed and gives false.
     */
    public static boolean isLocationEnabled(Context pContext) {
	boolean result = false;
	if (pContext != null) {
	    try {
		LocationManager lm = (LocationManager) pContext.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
		    result = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
			    || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}

	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	}

	return result;
    }

    /**
     * Method: 'isCOnnectionFast' Param: (Context)'pContext': Application context.<br>
     * Output: (boolean) true if the networtk connection is available and fast and false otherwise.<br>
     * Purposes: 1. Checks the type and subtype of the current network connection. 2. Decides if the connection is
     * available and fast.
     */
    public static boolean isConnectionFast(Context pContext) {
	// slow unless a fast connection is detected
	boolean result = false;

	if (pContext != null) {

	    NetworkInfo info = getNetworkInfo(pContext);
	    if (info != null) {

		int type = info.getType();
		int subtype = info.getSubtype();

		// Only the mobile subtypes listed below and the wifi and wimax types count as fast. Every
		// other type and subtype leaves the result false.
		switch (type) {

		// here we should check whether that is
		// fast subtype of network.
		// now the decision is made in naive way.
		case ConnectivityManager.TYPE_MOBILE: {

		    switch (subtype) {

		    // check every known fast subtype
		    case TelephonyManager.NETWORK_TYPE_UMTS:
		    case TelephonyManager.NETWORK_TYPE_EHRPD:// ~ 1-2 Mbps
		    case TelephonyManager.NETWORK_TYPE_EVDO_0:// ~400-1000 kbps
		    case TelephonyManager.NETWORK_TYPE_EVDO_A:// ~600-1400 kbps
		    case TelephonyManager.NETWORK_TYPE_EVDO_B:// ~5 Mbps
		    case TelephonyManager.NETWORK_TYPE_HSPA:// ~700-1700 kbps
		    case TelephonyManager.NETWORK_TYPE_HSDPA:// ~2-14 Mbps
		    case TelephonyManager.NETWORK_TYPE_HSUPA:// ~1-23 Mbps
		    case TelephonyManager.NETWORK_TYPE_HSPAP:// ~10-20 Mbps
		    case TelephonyManager.NETWORK_TYPE_LTE:// ~10+ Mbps
			result = true;
		    }
		}
		    // This break after the inner switch keeps the mobile case from falling into the wifi
		    // case, which would mark every mobile subtype as fast.
		    break;

		// default wifi is fast
		case ConnectivityManager.TYPE_WIFI: {
		    result = true;
		}
		    break;

		case ConnectivityManager.TYPE_WIMAX: {
		    result = true;
		}
		    break;

		default: {
		    result = false;
		}
		}
	    }
	}

	return result;
    }

    /**
     * Method: 'getNetworkInfo' Param: (Context)'pContext': Application context.<br>
     * Output: (NetworkInfo) null: if context is null, network info is null, network is unavailable or connection to
     * network is not established.<br>
     * Otherwise the required {@link NetworkInfo} is returned.<br>
     * Purposes: 1. Validates application context, network info and network state. 2. returd required
     * {@link NetworkInfo} object if all conditions are OK.
     */
    public static NetworkInfo getNetworkInfo(Context pContext) {
	NetworkInfo result = null;

	if (pContext != null) {
	    try {
		ConnectivityManager manager = (ConnectivityManager) pContext
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info;

		if (manager != null) {
		    info = manager.getActiveNetworkInfo();

		    // Only a network that is both available and connected is returned. Anything else gives
		    // null, which callers treat as no connection.
		    if ((info != null) && (info.isAvailable()) && (info.isConnected())) {
			result = info;
		    }
		}

	    } catch (Exception e) {
		// Any exception is printed and null is returned.
		e.printStackTrace();
	    }
	}

	return result;
    }
}
