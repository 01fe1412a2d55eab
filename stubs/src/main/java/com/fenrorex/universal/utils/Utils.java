// Stand-in for the maker's universal library (not served): device and package lookups on the
// Android APIs. Lookups that the device refuses (permissions, no radio) answer null, or
// "unknown" for the device id.
package com.fenrorex.universal.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

public final class Utils {
    private Utils() {
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getFirmwareVersion(Context context) {
        return Build.DISPLAY;
    }

    /** The hardware serial, "unknown" where the device withholds it. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @NonNull
    public static String getDeviceId(Context context) {
        try {
            String serial = Build.getSerial();
            if (serial != null && !serial.isEmpty()) return serial;
        } catch (SecurityException ignored) {
        }
        return Build.SERIAL != null ? Build.SERIAL : Build.UNKNOWN;
    }

    public static String getIMEI(Context context) {
        return imei(context, 0);
    }

    public static String getIMEI2(Context context) {
        return imei(context, 1);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String imei(Context context, int slot) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) return null;
        try {
            return manager.getImei(slot);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getBluetoothMac() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return null;
        try {
            return adapter.getAddress();
        } catch (SecurityException e) {
            return null;
        }
    }
}
