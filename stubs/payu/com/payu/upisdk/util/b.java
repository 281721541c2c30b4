/*
 * Stand-in of PayU's UPI SDK for this build (billing: PayU's SDK is not rebuilt here). Only what
 * PhonePeBridge uses: the SDK's debug logger, writing to logcat (tag "PayUUpiSdk").
 */
package com.payu.upisdk.util;

import android.util.Log;

public final class b {
    private static final String TAG = "PayUUpiSdk";

    private b() {
    }

    public static void a(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
