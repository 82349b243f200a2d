/*
 * Stand-in for the Tencent LBS search utilities' com.tencent.lbssearch.object.result.SearchResultObject
 * (the SDK is not served here): the answer to a POI search.
 */
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.List;

public class SearchResultObject extends BaseObject {

    /** One place found. */
    public static class SearchResultData {
        public String title;
        public String address;
        public AdInfo ad_info;
        public LatLng latLng;
    }

    public List<SearchResultData> data;
}
