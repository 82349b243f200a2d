/*
 * Stand-in for the Tencent LBS search utilities' com.tencent.lbssearch.object.param.Geo2AddressParam
 * (the SDK is not served here): a reverse geocoding request for one point.
 */
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class Geo2AddressParam {

    private final LatLng location;
    private boolean poi;

    public Geo2AddressParam(LatLng location) {
        this.location = location;
    }

    /** Whether nearby POIs are wanted in the answer. */
    public Geo2AddressParam getPoi(boolean poi) {
        this.poi = poi;
        return this;
    }
}
