/*
 * Reports the app version, the Android release and the device's maker and model, all read from the
 * platform.
 */
package com.galdatro.mobile.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galdatro.mobile.BuildConfig;

public class Versions {
    /**
     * The versionName of the installed package, e.g. "2.3.0".
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager can't find this package, the version compiled into the build
            // is used.
            return BuildConfig.VERSION_NAME;
        }
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
