/*
 * Answers whether the device has a connected network, and whether that active network is Wi-Fi,
 * using the platform ConnectivityManager.
 */
package com.calletro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state as the loaders and reporters see it.
 */
public class APConnectivity {

    public static boolean isConnected(Context context) {
        return OSUtil.hasNetworkConnection(context);
    }

    public static boolean isConnectedToWifi() {
        // Takes its context from AppContext, so AppContext.set must have run before this is
        // called.
        ConnectivityManager manager = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing connectivity service or active network gives false, and so does a connected
        // mobile network.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
