/*
 * Reports whether the device has a connected active network, through one shared instance.
 */
package com.albeto.user.travelapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the system whether a network connection is up.
 */
public class ConnectionStatus {

    private static ConnectionStatus instance = new ConnectionStatus();
    /**
     * Holds the application context, set by each getInstance call, so isOnline must come after
     * one.
     */
    private Context context;

    public static ConnectionStatus getInstance(Context context) {
        instance.context = context.getApplicationContext();
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
