/*
 * Stand-in for the Tencent map SDK's com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor
 * (the SDK is not served here): the drawable resource a marker would show.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
