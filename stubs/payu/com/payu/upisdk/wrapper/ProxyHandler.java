/*
 * Stand-in of PayU's UPI SDK for this build (billing: PayU's SDK is not rebuilt here). The
 * InvocationHandler given to the PhonePe wrapper, which calls back through it with methods of
 * com.payu.phonepe.PhonePeCallback. It forwards them, by method name and args, to the wrapper:
 *  - onPaymentResult(status, response): PhonePeBridge.logTransaction(bridge, status), then the
 *    wrapper's callback: onPaymentSuccess(response, null) when status is "success", else
 *    onPaymentFailure(response, null);
 *  - onPaymentOptionAvailability(available, message): callback.onPaymentOptionAvailability.
 * With no callback set, or for any other method, it only logs. It always returns null.
 */
package com.payu.upisdk.wrapper;

import com.payu.upisdk.callbacks.PayUUPICallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ProxyHandler implements InvocationHandler {
    private final BaseWrapper wrapper;

    public ProxyHandler(BaseWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        Object[] a = args == null ? new Object[0] : args;
        com.payu.upisdk.util.b.a("ProxyHandler: " + name + " " + Arrays.toString(a));
        PayUUPICallback cb = wrapper.callback;
        switch (name) {
            case "onPaymentResult": {
                String status = a.length > 0 ? (String) a[0] : null;
                String response = a.length > 1 ? (String) a[1] : null;
                if (wrapper instanceof PhonePeBridge) {
                    PhonePeBridge.logTransaction((PhonePeBridge) wrapper, status);
                }
                if (cb == null) {
                    com.payu.upisdk.util.b.a("ProxyHandler: no callback for the payment result");
                } else if ("success".equalsIgnoreCase(status)) {
                    cb.onPaymentSuccess(response, null);
                } else {
                    cb.onPaymentFailure(response, null);
                }
                break;
            }
            case "onPaymentOptionAvailability": {
                boolean available = a.length > 0 && Boolean.TRUE.equals(a[0]);
                String message = a.length > 1 ? (String) a[1] : null;
                if (cb == null) {
                    com.payu.upisdk.util.b.a("ProxyHandler: no callback for the availability");
                } else {
                    cb.onPaymentOptionAvailability(available, message);
                }
                break;
            }
            default:
                com.payu.upisdk.util.b.a("ProxyHandler: ignored " + name);
        }
        return null;
    }
}
