/*
 * Stand-in of PayU's PhonePe wrapper for this build (billing: PayU's SDK is not rebuilt here).
 * Only the static fields PhonePeBridge writes by reflection: the checkout version (written when
 * Upi.cbVersion is not blank) and the UPI SDK version. PhonePeWrapper only logs them.
 */
package com.payu.phonepe;

public final class PhonePe {
    public static String cb_version_name;
    public static String upi_sdk_version;

    private PhonePe() {
    }
}
