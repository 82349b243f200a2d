/*
 * Stand-in for the Tencent map SDK's com.tencent.tencentmap.mapsdk.maps.model.Marker
 * (the SDK is not served here): a marker placed by TencentMap.addMarker.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public class Marker {

    private final LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }
}
