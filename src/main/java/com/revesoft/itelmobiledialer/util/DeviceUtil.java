/*
 * Reads the device ID from TelephonyManager. It returns an empty string when a SecurityException
 * is thrown because the app lacks permission.
 */
package com.revesoft.itelmobiledialer.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static String getImei(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }
}
