/*
 * Returns the app and device values that registration sends, all as strings, through a lazily
 * created shared instance. Lookups that can fail or give null return "" instead.
 */
package com.garvirio.corelib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

/**
 * What the device registration sends about the app and the device.
 */
public class CLDeviceInfoUtilities {

    public static CLDeviceInfoUtilities mInstance;

    public static CLDeviceInfoUtilities getInstance() {
        if (mInstance == null) {
            mInstance = new CLDeviceInfoUtilities();
        }
        return mInstance;
    }

    /**
     * A failed package lookup gives "".
     */
    public String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public String getBundleIdentifier(Context context) {
        return context.getPackageName();
    }

    public String getUdidDevice(Context context) {
        // A null ANDROID_ID becomes "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public String getManufacture() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getDeviceRegion() {
        // The country of the default locale, which can be "" when the locale has none.
        return Locale.getDefault().getCountry();
    }

    public String getDeviceTimeZone() {
        // A zone ID such as "Europe/Paris", not an offset.
        return TimeZone.getDefault().getID();
    }

    public String getOsDevice() {
        return "Android";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getScreenDpi(Context context) {
        // The density bucket in dpi, for example "480".
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width first in the current orientation, for example "1080x2340" in portrait.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * "Smartphone" below a large screen, else "Tablet".
     */
    public String getDeviceType(Context context) {
        // The mask keeps only the size bits, so LARGE and XLARGE count as Tablet, while SMALL,
        // NORMAL and UNDEFINED count as Smartphone.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Smartphone";
    }
}
