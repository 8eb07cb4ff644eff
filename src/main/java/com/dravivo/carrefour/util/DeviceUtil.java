/*
 * Builds a readable description of the device and its OS from Build fields, and produces a random
 * identifier string.
 */
package com.dravivo.carrefour.util;

import android.os.Build;

import java.util.UUID;

public class DeviceUtil {

    public static String getDeviceDetails() {
        String info = "";
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A case-insensitive prefix check keeps the manufacturer from being repeated when the
        // model name already begins with it.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            info = capitalize(model);
        } else {
            info = capitalize(manufacturer) + " " + model;
        }
        info += " : " + Build.VERSION.RELEASE + " (API-" + Build.VERSION.SDK_INT + ")";
        return info;
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged. Null or empty input
     * returns "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Each call produces a new random UUID, so the value is not stable across calls unless the
     * caller stores it.
     */
    public static String getDeviceId() {
        String uuid = UUID.randomUUID().toString();
        if (uuid == null || "".equals(uuid.trim()))
            return ""+System.currentTimeMillis();
        return uuid;
    }
}
