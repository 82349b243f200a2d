package com.galvomex.daycarprotect.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether an app is installed (on Android 11+ the package must be listed in the manifest's queries).
 */
public class IsInstallApp {
    public static boolean isInstallApp(Context context, String packageName) {
        try {
            // NameNotFoundException also comes when the package is hidden from this app by package
            // visibility rules.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
