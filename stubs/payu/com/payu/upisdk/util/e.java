/*
 * Stand-in of PayU's UPI SDK for this build (billing: PayU's SDK is not rebuilt here). Only what
 * PhonePeBridge uses:
 *  - a(context, eventKey, eventValue, key, txnId) builds one analytics event as a JSON string
 *    (package name, event key and value, merchant key, txnid; null values are left out);
 *  - a(postData, name) reads one value out of URL-encoded post data ("key=abc&txnid=T1"), URL
 *    decoded, or null when absent. Names match ignoring case, because PhonePeBridge asks for
 *    "txnId" while PayU's post data field is "txnid".
 */
package com.payu.upisdk.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class e {
    public String a(Context context, String eventKey, String eventValue, String key, String txnId) {
        JSONObject event = new JSONObject();
        try {
            event.put("package_name", context == null ? null : context.getPackageName());
            event.put("event_key", eventKey);
            event.put("event_value", eventValue);
            event.put("key", key);
            event.put("txnid", txnId);
        } catch (JSONException ex) {
            b.a("analytics event not built: " + ex.getMessage());
        }
        return event.toString();
    }

    public String a(String postData, String name) {
        if (postData == null || name == null) return null;
        for (String pair : postData.split("&")) {
            int eq = pair.indexOf('=');
            String pairName = eq < 0 ? pair : pair.substring(0, eq);
            if (decode(pairName).equalsIgnoreCase(name)) {
                return eq < 0 ? "" : decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ex) {
            return text;
        }
    }
}
