/*
 * Collects the phone numbers the device reports for its SIMs, preferring active subscriptions and
 * falling back to TelephonyManager's line-1 number. Each call to getInstance makes a fresh
 * instance that holds the application context.
 */
package com.revesoft.itelmobiledialer.util;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public final class TelephonyInfo {
    private final Context context;

    private TelephonyInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TelephonyInfo getInstance(Context context) {
        return new TelephonyInfo(context);
    }

    /** The numbers of the active SIMs (the line-1 number when no SIM lists one); null when none is known. */
    public ArrayList<String> getPhoneNumbers() {
        ArrayList<String> numbers = new ArrayList<String>();
        try {
            List<SubscriptionInfo> subs = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
            if (subs != null) {
                for (SubscriptionInfo info : subs) {
                    add(numbers, info.getNumber());
                }
            }
            // The line-1 number is read only when no subscription gave a usable number.
            if (numbers.isEmpty()) {
                add(numbers, ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number());
            }
        } catch (SecurityException e) {
            return null;
        }
        return numbers.isEmpty() ? null : numbers;
    }

    private static void add(List<String> numbers, String number) {
        // Null, empty and already-listed numbers are skipped, so two SIMs that report the same
        // number give one entry.
        if (number != null && number.length() != 0 && !numbers.contains(number)) {
            numbers.add(number);
        }
    }
}
