/*
 * Stand-in for the Places SDK (com.google.android.libraries.places): Maven Central serves no build
 * of it, and its builds are AndroidX only.
 * Keeps the API key; no request leaves the device.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static void createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
    }
}
