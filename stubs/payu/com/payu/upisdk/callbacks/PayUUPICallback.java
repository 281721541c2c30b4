/*
 * Stand-in of PayU's UPI SDK for this build (billing: PayU's SDK is not rebuilt here). The
 * merchant's UPI callback, with only the calls ProxyHandler forwards to it: a payment's result
 * and whether a payment option is available. The PhonePe stand-in only ever reports failure and
 * not available.
 */
package com.payu.upisdk.callbacks;

public interface PayUUPICallback {
    void onPaymentSuccess(String payuResponse, String merchantResponse);

    void onPaymentFailure(String payuResponse, String merchantResponse);

    void onPaymentOptionAvailability(boolean available, String message);
}
