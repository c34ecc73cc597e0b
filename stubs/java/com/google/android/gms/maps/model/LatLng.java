/*
 * Stand-in for play-services-maps' LatLng (com.google.android.gms.maps.model): Maven Central serves
 * play-services-maps only in its AndroidX builds. A plain latitude/longitude pair.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
