/*
 * Stand-in of PayU's SDK for this build (billing: PayU's SDK is not rebuilt here). Only what the
 * app uses: the listener of PayUCheckoutPro.open, with the methods the app overrides. generateHash
 * gets a map with keys "hashName" and "hashString" and must answer through the given listener,
 * now or later, from any thread.
 */
package com.payu.ui.model.listeners;

import android.webkit.WebView;

import com.payu.base.models.ErrorResponse;

import java.util.HashMap;

public interface PayUCheckoutProListener {
    void onPaymentSuccess(Object response);

    void onPaymentFailure(Object response);

    void onPaymentCancel(boolean isTxnInitiated);

    void onError(ErrorResponse errorResponse);

    void generateHash(HashMap<String, String> map, PayUHashGenerationListener hashGenerationListener);

    void setWebViewProperties(WebView webView, Object bank);
}
