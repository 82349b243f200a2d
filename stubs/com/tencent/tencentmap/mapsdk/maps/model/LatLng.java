/*
 * Stand-in for the Tencent map SDK's com.tencent.tencentmap.mapsdk.maps.model.LatLng
 * (the SDK is not served here). Mutable, as the app assigns the fields.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public class LatLng {

    public double latitude;
    public double longitude;

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
