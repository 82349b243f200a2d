/*
 * Stand-in for the Tencent map SDK's com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
 * (the SDK is not served here).
 */
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

public class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
