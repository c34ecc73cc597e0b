/*
 * Stand-in for play-services-maps' LatLngBounds (com.google.android.gms.maps.model): Maven Central
 * serves play-services-maps only in its AndroidX builds. A plain pair of corners.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
