/*
 * Stand-in for the Tencent map SDK's com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer
 * (the SDK is not served here). It only records the privacy consent; the stand-in map needs nothing.
 */
package com.tencent.tencentmap.mapsdk.maps;

public class TencentMapInitializer {

    private static boolean agreePrivacy;

    private TencentMapInitializer() {
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }
}
