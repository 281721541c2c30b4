/*
 * Stand-in of PayU's UPI SDK for this build (billing: PayU's SDK is not rebuilt here). Only what
 * PhonePeBridge uses: the static cbVersion it copies into the PhonePe wrapper when not blank.
 * Nothing sets it here; it stays null unless a caller sets it.
 */
package com.payu.upisdk;

public final class Upi {
    public static String cbVersion;

    private Upi() {
    }
}
