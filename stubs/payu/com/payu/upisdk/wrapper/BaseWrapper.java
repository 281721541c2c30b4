/*
 * Stand-in of PayU's UPI SDK for this build (billing: PayU's SDK is not rebuilt here). Only what
 * PhonePeBridge extends: the UPI callback of the wrapper, and the two calls a wrapper must
 * implement. ProxyHandler sends a wrapper's results to its callback.
 */
package com.payu.upisdk.wrapper;

import android.app.Activity;
import android.content.Context;

import com.payu.upisdk.callbacks.PayUUPICallback;

public abstract class BaseWrapper {
    public PayUUPICallback callback;

    public abstract void handleStatus(Activity activity, String paymentId);

    public abstract void checkPaymentAvailability(Context context, String paymentOptionHash,
                                                  String merchantKey, String userCredentials);
}
