/*
 * Builds a route deep link for one of three map apps and starts it with an ACTION_VIEW intent tied
 * to that app's package from Global. It also converts points between the coordinate systems those
 * apps expect. Each navi method takes its points in its own app's system, so Baidu's BD-09 points
 * come from gcj02_To_Bd09. gcj02_To_Gps84 reuses the private WGS-84 to GCJ-02 offset, which is
 * built from transformLat and transformLon and scaled by A and EE.
 */
package com.galvomex.daycarprotect.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galvomex.daycarprotect.Global;

/**
 * Route navigation in the AMap, Baidu and Tencent map apps, and coordinate conversion between
 * GCJ-02 (AMap/Tencent), BD-09 (Baidu) and WGS-84 (GPS).
 * Arguments and results are (latitude, longitude); results are {lat, lon}.
 * A start of (0, 0) with no name means "from my location".
 */
public class MapUtil {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    /** Krasovsky 1940 ellipsoid. */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /** Coordinates in GCJ-02. */
    public static void openGaoDeNavi(Context context, double slat, double slon, String sname,
                                     double dlat, double dlon, String dname) {
        StringBuilder uri = new StringBuilder("amapuri://route/plan/?sourceApplication=")
                .append(Uri.encode(context.getPackageName()));
        // For the current location, slat, slon and sname are left out entirely.
        if (!isMyLocation(slat, slon)) {
            uri.append("&slat=").append(slat).append("&slon=").append(slon)
                    .append("&sname=").append(Uri.encode(sname == null ? "" : sname));
        }
        uri.append("&dlat=").append(dlat).append("&dlon=").append(dlon)
                .append("&dname=").append(Uri.encode(dname == null ? "" : dname))
                .append("&dev=0&t=0");
        start(context, uri.toString(), Global.GAO_DE_MAP);
    }

    /** Coordinates in BD-09. */
    public static void openBaiDuNavi(Context context, double slat, double slon, String sname,
                                     double dlat, double dlon, String dname) {
        StringBuilder uri = new StringBuilder("baidumap://map/direction?");
        if (!isMyLocation(slat, slon)) {
            // The whole "latlng:lat,lon|name:..." value is encoded as one parameter; for example,
            // (39.9, 116.4, "A") gives latlng:39.9,116.4|name:A before encoding. The trailing &
            // lets destination follow.
            uri.append("origin=").append(Uri.encode("latlng:" + slat + "," + slon + "|name:" + (sname == null ? "" : sname)))
                    .append("&");
        }
        // coord_type=bd09ll declares both points as BD-09, matching what this method expects.
        uri.append("destination=").append(Uri.encode("latlng:" + dlat + "," + dlon + "|name:" + (dname == null ? "" : dname)))
                .append("&coord_type=bd09ll&mode=driving&src=").append(Uri.encode(context.getPackageName()));
        start(context, uri.toString(), Global.BAI_DU_MAP);
    }

    /** Coordinates in GCJ-02. */
    public static void openTencentMap(Context context, double slat, double slon, String sname,
                                      double dlat, double dlon, String dname) {
        StringBuilder uri = new StringBuilder("qqmap://map/routeplan?type=drive");
        // Unlike the other two apps, the from part is always written. For the current location it
        // carries a fixed name and fromcoord=CurrentLocation.
        if (isMyLocation(slat, slon)) {
            uri.append("&from=").append(Uri.encode("我的位置")).append("&fromcoord=CurrentLocation");
        } else {
            uri.append("&from=").append(Uri.encode(sname == null ? "" : sname))
                    .append("&fromcoord=").append(slat).append(",").append(slon);
        }
        uri.append("&to=").append(Uri.encode(dname == null ? "" : dname))
                .append("&tocoord=").append(dlat).append(",").append(dlon)
                .append("&referer=").append(Uri.encode(context.getPackageName()));
        start(context, uri.toString(), Global.TEN_XUN_MAP);
    }

    /**
     * Exact comparison: only both values at exactly 0.0 count, so a real point at (0, 0) is also
     * read as the current location.
     */
    private static boolean isMyLocation(double lat, double lon) {
        return lat == 0.0 && lon == 0.0;
    }

    private static void start(Context context, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Restricted to that one app. When it is not installed, startActivity throws
        // ActivityNotFoundException, which nothing here catches.
        intent.setPackage(packageName);
        context.startActivity(intent);
    }

    /** GCJ-02 -> BD-09. */
    public static double[] gcj02_To_Bd09(double lat, double lon) {
        // The point is treated as x = lon, y = lat in a plane. The radius and angle get small sine
        // and cosine corrections, then the result is shifted, with lat first in the array.
        double x = lon, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    /** BD-09 -> GCJ-02. */
    public static double[] bd09_To_Gcj02(double lat, double lon) {
        // Undoes the shift first and then subtracts the same corrections, evaluated at the shifted
        // point rather than at the original one.
        double x = lon - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /** GCJ-02 -> WGS-84 (one-step inverse of the WGS-84 -> GCJ-02 offset). Outside China nothing changes. */
    public static double[] gcj02_To_Gps84(double lat, double lon) {
        double[] gcj = wgs84ToGcj02(lat, lon);
        // Takes the offset at the GCJ-02 point as the offset at the WGS-84 point: wgs = 2 * gcj -
        // f(gcj). If f raises the latitude by 0.002, the result is lat - 0.002. Outside China f
        // returns its input, so 2 * lat - lat = lat.
        return new double[]{lat * 2 - gcj[0], lon * 2 - gcj[1]};
    }

    private static double[] wgs84ToGcj02(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        // The offsets are computed taking lon - 105 and lat - 35 as x and y.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Turns the raw offsets into degrees by dividing by latitude-dependent lengths built from
        // A and EE; the longitude divisor also has cos(lat).
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lon + dLon};
    }

    private static boolean outOfChina(double lat, double lon) {
        // A plain longitude/latitude rectangle; points outside it are returned unchanged by
        // wgs84ToGcj02.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
