/*
 * Stand-in for the Tencent location SDK's com.tencent.map.geolocation.TencentLocationManager
 * (the SDK is not served here). A small replacement over android.location.LocationManager: it asks
 * every enabled provider except "passive" for updates, delivers the newest last-known location first
 * if there is one, and calls the listener on the given looper (the main looper for
 * requestLocationUpdates) with error 0 and reason "". Province, city, district and address come from
 * android.location.Geocoder when it is present and answers, else they are empty strings.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {

    /** Returned by the request methods: the request was registered. */
    private static final int OK = 0;
    /** Returned by the request methods: no location provider is enabled. */
    private static final int NO_PROVIDER = 1;
    /** Returned by the request methods: the app lacks the location permission. */
    private static final int NO_PERMISSION = 2;

    private static TencentLocationManager instance;
    private static boolean userAgreePrivacy;

    private final Context context;
    private final LocationManager system;
    private final Map<TencentLocationListener, LocationListener> active = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
        this.system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** One instance per application (a new Application, as in each Robolectric test, gets a new one). */
    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new TencentLocationManager(app);
        }
        return instance;
    }

    /** Records the user's consent; the stand-in does not collect anything beyond the system location. */
    public static void setUserAgreePrivacy(boolean agree) {
        userAgreePrivacy = agree;
    }

    /** Repeated updates on the main looper until removeUpdates(listener). Returns 0, or 1/2 (see above). */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        return request(request, listener, Looper.getMainLooper(), false);
    }

    /** One fix on the given looper; the listener is removed after it. Returns 0, or 1/2 (see above). */
    public int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener,
                                          Looper looper) {
        return request(request, listener, looper, true);
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener relay = active.remove(listener);
        if (relay != null) {
            system.removeUpdates(relay);
        }
    }

    private int request(TencentLocationRequest request, final TencentLocationListener listener, Looper looper,
                        final boolean single) {
        removeUpdates(listener);
        List<String> providers = new ArrayList<>();
        for (String provider : system.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            return NO_PROVIDER;
        }
        final LocationListener relay = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (active.get(listener) != this) {
                    return;
                }
                if (single) {
                    removeUpdates(listener);
                }
                listener.onLocationChanged(toTencentLocation(location), TencentLocation.ERROR_OK, "");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Location last = null;
        try {
            for (String provider : providers) {
                Location known = system.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            active.put(listener, relay);
            for (String provider : providers) {
                system.requestLocationUpdates(provider, request.interval, 0f, relay, looper);
            }
        } catch (SecurityException e) {
            removeUpdates(listener);
            return NO_PERMISSION;
        }
        if (last != null) {
            final Location known = last;
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    relay.onLocationChanged(known);
                }
            });
        }
        return OK;
    }

    private TencentLocation toTencentLocation(Location location) {
        String province = "";
        String city = "";
        String district = "";
        String address = "";
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    province = orEmpty(a.getAdminArea());
                    city = orEmpty(a.getLocality());
                    district = orEmpty(a.getSubLocality());
                    address = orEmpty(a.getAddressLine(0));
                }
            } catch (IOException | IllegalArgumentException e) {
                // No place names: the fix is delivered with empty strings.
            }
        }
        return new TencentLocation(location.getLatitude(), location.getLongitude(), province, city, district,
                address);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
