/*
 * Stand-in of PayU's PhonePe wrapper for this build (billing: PayU's SDK is not rebuilt here).
 * The calls PhonePeWrapper makes back through the InvocationHandler it was given: a payment's
 * result ("success" or "failure", plus a response text) and whether PhonePe is available.
 * ProxyHandler forwards them by name to the UPI callback.
 */
package com.payu.phonepe;

public interface PhonePeCallback {
    void onPaymentResult(String status, String response);

    void onPaymentOptionAvailability(boolean available, String message);
}
