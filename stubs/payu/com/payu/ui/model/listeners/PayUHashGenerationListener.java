/*
 * Stand-in of PayU's SDK for this build (billing: PayU's SDK is not rebuilt here). Only what the
 * app uses: the answer channel for a hash the checkout asked for through
 * PayUCheckoutProListener.generateHash. The map holds the hash under the requested hashName.
 */
package com.payu.ui.model.listeners;

import java.util.HashMap;

public interface PayUHashGenerationListener {
    void onHashGenerated(HashMap<String, String> map);
}
