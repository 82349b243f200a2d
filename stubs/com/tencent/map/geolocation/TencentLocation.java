/*
 * Stand-in for the Tencent location SDK's com.tencent.map.geolocation.TencentLocation
 * (the SDK is not served here). A plain value: coordinates from android.location, the place names
 * from android.location.Geocoder when it has them, else empty strings.
 */
package com.tencent.map.geolocation;

/**
 * A class with a public constructor in this stub, where the SDK's TencentLocation is an interface.
 */
public class TencentLocation {

    /** The error code passed with a good fix. */
    public static final int ERROR_OK = 0;

    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String district;
    private final String address;

    public TencentLocation(double latitude, double longitude, String province, String city,
                           String district, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
