/*
 * Stand-in of PayU's SDK for this build (billing: PayU's SDK is not rebuilt here). Only what the
 * app uses: the error the checkout stand-in reports through PayUCheckoutProListener.onError, with
 * its message.
 */
package com.payu.base.models;

public class ErrorResponse {
    private final String errorMessage;

    public ErrorResponse(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
