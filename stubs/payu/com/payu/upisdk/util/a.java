/*
 * Stand-in of PayU's UPI SDK for this build (billing: PayU's SDK is not rebuilt here). Only what
 * PhonePeBridge uses: hands out the one analytics logger of the process.
 */
package com.payu.upisdk.util;

import android.content.Context;

import com.payu.payuanalytics.analytics.model.PayUAnalytics;

public final class a {
    private static PayUAnalytics analytics;

    private a() {
    }

    public static synchronized PayUAnalytics a(Context context) {
        if (analytics == null) {
            analytics = new PayUAnalytics();
        }
        return analytics;
    }
}
