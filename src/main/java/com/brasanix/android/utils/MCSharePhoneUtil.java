/*
 * Reads the telephony device id, turning every failure into an empty string so callers never
 * handle null or an exception.
 */
package com.brasanix.android.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MCSharePhoneUtil {

    /**
     * The device id, or "" when there is none or the platform refuses it.
     */
    public static String getIMEI(Context context) {
        try {
            // If the telephony service is absent, the resulting exception is caught below.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
