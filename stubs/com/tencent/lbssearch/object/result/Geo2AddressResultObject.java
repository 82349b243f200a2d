/*
 * Stand-in for the Tencent LBS search utilities' com.tencent.lbssearch.object.result.Geo2AddressResultObject
 * (the SDK is not served here): the answer to a reverse geocoding request.
 */
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

public class Geo2AddressResultObject extends BaseObject {

    /** The place at the requested point. */
    public static class ReverseAddressResult {
        public AdInfo ad_info;
    }

    public ReverseAddressResult result;
}
