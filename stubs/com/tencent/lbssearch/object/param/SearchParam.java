/*
 * Stand-in for the Tencent LBS search utilities' com.tencent.lbssearch.object.param.SearchParam
 * (the SDK is not served here): a POI search by keyword within a city, around a centre.
 */
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class SearchParam {

    /** The area searched: a city, optionally with a centre to rank results by. */
    public static class Region {
        private final String city;
        private LatLng center;

        public Region(String city) {
            this.city = city;
        }

        public Region center(LatLng center) {
            this.center = center;
            return this;
        }
    }

    private final String keyword;
    private final Region region;

    public SearchParam(String keyword, Region region) {
        this.keyword = keyword;
        this.region = region;
    }
}
