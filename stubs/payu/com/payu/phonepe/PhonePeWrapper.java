/*
 * Stand-in of PayU's PhonePe wrapper for this build (billing: PayU's SDK is not rebuilt here, and
 * no PhonePe app is reached). PhonePeBridge builds it by reflection with its InvocationHandler and
 * calls the two methods below by reflection. Each answers at once, on the calling thread, through
 * that handler with a PhonePeCallback method:
 *  - makePayment: onPaymentResult("failure", ...), never paid;
 *  - checkForPaymentAvailability: onPaymentOptionAvailability(false, ...).
 */
package com.payu.phonepe;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.lang.reflect.InvocationHandler;

public class PhonePeWrapper {
    private static final String TAG = "PhonePeWrapper";

    private final InvocationHandler handler;

    public PhonePeWrapper(InvocationHandler handler) {
        this.handler = handler;
    }

    public void makePayment(Activity activity, String postData, Boolean userCacheEnabled, View progressView) {
        Log.d(TAG, "makePayment: cb_version=" + PhonePe.cb_version_name + " upi_sdk_version=" + PhonePe.upi_sdk_version);
        answer("onPaymentResult", new Class<?>[]{String.class, String.class},
                "failure", "PhonePe stand-in: no payment is made in this build");
    }

    public void checkForPaymentAvailability(Context context, String paymentOptionHash, String merchantKey, String userCredentials) {
        answer("onPaymentOptionAvailability", new Class<?>[]{boolean.class, String.class},
                Boolean.FALSE, "PhonePe stand-in: PhonePe is not available in this build");
    }

    private void answer(String methodName, Class<?>[] types, Object... args) {
        try {
            handler.invoke(this, PhonePeCallback.class.getMethod(methodName, types), args);
        } catch (Throwable t) {
            Log.w(TAG, methodName + " not delivered", t);
        }
    }
}
