/*
 * Stand-in of PayU's UPI SDK for this build (billing: PayU's SDK is not rebuilt here). Only what
 * PhonePeBridge uses: the SDK-wide holder of the registered UPI callback (f). PhonePeBridge copies
 * it into its own callback when it is not null. Null unless a caller sets it.
 */
package com.payu.upisdk;

import com.payu.upisdk.callbacks.PayUUPICallback;

public enum b {
    SINGLETON;

    public PayUUPICallback f;
}
