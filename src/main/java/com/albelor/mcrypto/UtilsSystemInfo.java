/*
 * Wraps a Context to read the device's ANDROID_ID, the app's version code and the ADB setting,
 * reading each value fresh on every call.
 */
package com.albelor.mcrypto;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * What the device and the installed app say about themselves.
 */
public class UtilsSystemInfo {
    private final Context context;

    public UtilsSystemInfo(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public long getAppVersionCode() {
        try {
            // getLongVersionCode needs API 28; if the package is not found, 0 is returned.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** True when USB debugging is on. */
    public boolean isDebugEnabled() {
        // A missing setting reads as 0, which gives false.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }
}
