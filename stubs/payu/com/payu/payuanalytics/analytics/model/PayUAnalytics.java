/*
 * Stand-in of PayU's analytics SDK for this build (billing: PayU's SDK is not rebuilt here). Only
 * what PhonePeBridge uses: log(event), which writes the event to logcat (tag "PayUAnalytics")
 * instead of sending it to PayU.
 */
package com.payu.payuanalytics.analytics.model;

import android.util.Log;

public class PayUAnalytics {
    private static final String TAG = "PayUAnalytics";

    public void log(String event) {
        Log.d(TAG, String.valueOf(event));
    }
}
