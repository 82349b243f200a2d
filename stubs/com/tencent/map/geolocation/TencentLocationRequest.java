/*
 * Stand-in for the Tencent location SDK's com.tencent.map.geolocation.TencentLocationRequest
 * (the SDK is not served here). Only the interval is used, as the minimum time between updates
 * asked of the system LocationManager; the other settings are kept and have no effect.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    long interval = 5000;
    private boolean gpsFirst;
    private int locMode;
    private boolean indoorLocationMode;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /** Milliseconds between updates. */
    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }

    public TencentLocationRequest setLocMode(int locMode) {
        this.locMode = locMode;
        return this;
    }

    public TencentLocationRequest setIndoorLocationMode(boolean indoorLocationMode) {
        this.indoorLocationMode = indoorLocationMode;
        return this;
    }
}
