/*
 * Stand-in for the Tencent map SDK's com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
 * (the SDK is not served here).
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public class MarkerOptions {

    final LatLng position;
    /**
     * Marker reads only position, so icon, flat and clockwise change nothing here, unlike the map
     * SDK.
     */
    BitmapDescriptor icon;
    boolean flat;
    boolean clockwise = true;

    public MarkerOptions(LatLng position) {
        this.position = position;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions clockwise(boolean clockwise) {
        this.clockwise = clockwise;
        return this;
    }
}
