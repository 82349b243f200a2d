/*
 * Stand-in for the Tencent map SDK's com.tencent.tencentmap.mapsdk.maps.CameraUpdate
 * (the SDK is not served here): the camera position a TencentMap.moveCamera call moves to.
 */
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

public class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
