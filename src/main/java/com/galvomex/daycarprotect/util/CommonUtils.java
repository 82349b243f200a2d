package com.galvomex.daycarprotect.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Device, network and URL helpers used by the web screens' JS bridges.
 */
public class CommonUtils {

    /**
     * Starts the app again from its launcher activity in a fresh task, and finishes this one.
     */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // NEW_TASK with CLEAR_TASK removes the current task's activities before the launcher
            // screen starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        // Finishes even when the package has no launch intent.
        activity.finish();
    }

    /**
     * @return SystemUtil.getIMEI, or "" when there is none or the app may not read it
     */
    public static String getIMEI(Context context) {
        // SecurityException from SystemUtil is caught and turned into "".
        try {
            String imei = SystemUtil.INSTANCE.getIMEI(context);
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * @return the SIM's IMSI, or "" when there is none or the app may not read it
     */
    @SuppressWarnings("MissingPermission")
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // Without the needed phone permission this throws SecurityException, caught below.
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        // ANDROID_ID can be null; "" is returned instead.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * @return 0 no network, 1 Wi-Fi (or Ethernet), 2/3/4/5 = 2G/3G/4G/5G mobile data
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return 0;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Ethernet is reported as Wi-Fi, 1.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return 1;
        }
        // Other connected types, such as Bluetooth or VPN, count as no network, 0.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        // The subtype is a TelephonyManager.NETWORK_TYPE_* value; reading it needs no phone permission.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE as 4.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                // Unknown subtype: the old 3G standards report their names here, anything else is newer.
                String name = info.getSubtypeName();
                // Compared ignoring case, so "wcdma" also gives 3.
                if ("TD-SCDMA".equalsIgnoreCase(name) || "WCDMA".equalsIgnoreCase(name)
                        || "CDMA2000".equalsIgnoreCase(name)) {
                    return 3;
                }
                return 4;
        }
    }

    /**
     * True only when the WeChat package is installed and visible to this app.
     */
    public static boolean isWeixinAvilible(Context context) {
        return IsInstallApp.isInstallApp(context, "com.tencent.mm");
    }

    /**
     * Splits the query of a URL (the part after the first '?') into name -> value, values left undecoded.
     * A null URL, or one without a query, gives an empty map.
     */
    public static Map<String, String> urlSplit(String url) {
        Map<String, String> map = new HashMap<>();
        if (url == null) {
            return map;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return map;
        }
        // E.g. "a?x=1&y&&z=a=b" gives x -> "1", y -> "", z -> "a=b"; empty pairs are skipped, a
        // repeated name keeps the last value, and a "#" fragment stays part of the last value.
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(pair, "");
            } else {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /**
     * @return the "code" query parameter of the charge page URL, or "" when it has none
     */
    public static String getUrlPramNameAndValueHandleXaoJVcode(String url) {
        // Taken after the first "?"; the value is returned undecoded.
        String code = urlSplit(url).get("code");
        return code == null ? "" : code;
    }
}
