/*
 * Stand-in for the Tencent location SDK's com.tencent.map.geolocation.TencentLocationListener
 * (the SDK is not served here). Written from the app's callers, not from the vendor's code.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    /** A fix. error is TencentLocation.ERROR_OK (0) for a good fix; reason is "" then. */
    void onLocationChanged(TencentLocation location, int error, String reason);

    /** Status of a location source. This stand-in never calls it. */
    void onStatusUpdate(String name, int status, String desc);
}
