/*
 * Stand-in for the administrative-area part of the Tencent LBS search utilities' results
 * (package com.tencent.lbssearch.object.result; the SDK is not served here).
 */
package com.tencent.lbssearch.object.result;

public class AdInfo {

    public String province;
    public String city;
    public String district;
}
