/*
 * Stand-in of PayU's SDK for this build (billing: PayU's SDK is not rebuilt here, and no payment is
 * ever made). open() does what the app expects of the checkout, without any UI or network:
 *  1. asks the listener for hash "payment_source" (hashString: PayU's payment-hash input without
 *     the salt, key|txnid|amount|productinfo|firstname|email|udf1|..|udf5||||||);
 *  2. once answered, asks for hash "get_checkout_details" (hashString key|get_checkout_details|
 *     userCredential|);
 *  3. once answered, reports onPaymentFailure (unpaid). Only the private static field `paid`,
 *     false and never set in the project (a test may set it by reflection), makes it report
 *     onPaymentSuccess instead.
 * A hash answered empty or missing ends the flow with onError. Each step waits for the listener's
 * onHashGenerated, which may come later and from any thread; steps after the first, and the
 * result, run on the activity's UI thread. A second answer to the same request is ignored.
 */
package com.payu.checkoutpro;

import android.app.Activity;

import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PayUPaymentParams;
import com.payu.ui.model.listeners.PayUCheckoutProListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PayUCheckoutPro {
    /** Read when the result is reported; nothing in the project sets it. */
    private static boolean paid = false;

    private PayUCheckoutPro() {
    }

    public static void open(Activity activity, PayUPaymentParams params, PayUCheckoutProListener listener) {
        Objects.requireNonNull(activity, "activity");
        Objects.requireNonNull(params, "params");
        Objects.requireNonNull(listener, "listener");

        String checkoutDetails = s(params.getKey()) + "|get_checkout_details|" + s(params.getUserCredential()) + "|";
        askHash(activity, listener, "payment_source", paymentHashString(params),
                () -> askHash(activity, listener, "get_checkout_details", checkoutDetails,
                        () -> reportResult(params, listener)));
    }

    private static void askHash(Activity activity, PayUCheckoutProListener listener,
                                String hashName, String hashString, Runnable next) {
        HashMap<String, String> request = new HashMap<>();
        request.put("hashName", hashName);
        request.put("hashString", hashString);
        AtomicBoolean answered = new AtomicBoolean(false);
        listener.generateHash(request, result -> {
            if (answered.getAndSet(true)) return;
            activity.runOnUiThread(() -> {
                String hash = result == null ? null : result.get(hashName);
                if (hash == null || hash.trim().isEmpty()) {
                    listener.onError(new ErrorResponse("PayU stand-in: no hash received for " + hashName));
                } else {
                    next.run();
                }
            });
        });
    }

    private static void reportResult(PayUPaymentParams params, PayUCheckoutProListener listener) {
        String status = paid ? "success" : "failure";
        String response = "PayU stand-in: status=" + status + " txnid=" + s(params.getTransactionId())
                + " amount=" + s(params.getAmount());
        if (paid) {
            listener.onPaymentSuccess(response);
        } else {
            listener.onPaymentFailure(response);
        }
    }

    /** key|txnid|amount|productinfo|firstname|email|udf1|udf2|udf3|udf4|udf5|||||| (the salt follows on the server). */
    private static String paymentHashString(PayUPaymentParams p) {
        Map<String, Object> extra = p.getAdditionalParams();
        StringBuilder sb = new StringBuilder();
        sb.append(s(p.getKey())).append('|')
          .append(s(p.getTransactionId())).append('|')
          .append(s(p.getAmount())).append('|')
          .append(s(p.getProductInfo())).append('|')
          .append(s(p.getFirstName())).append('|')
          .append(s(p.getEmail())).append('|');
        for (int i = 1; i <= 5; i++) {
            sb.append(extra == null ? "" : s(extra.get("udf" + i))).append('|');
        }
        sb.append("|||||");
        return sb.toString();
    }

    private static String s(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
