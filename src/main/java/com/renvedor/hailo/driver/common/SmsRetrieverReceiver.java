/*
 * Handles SMS Retriever broadcasts from Google Play services and turns each one into at most one
 * callback on a registered listener: the cleaned message text on success, a timeout, or a short
 * error text. onReceive checks the intent and action, reads the Status extra, and switches on its
 * status code. Only a success code goes on to read and clean the message. The listener is held
 * through a WeakReference, so when it is unset or has been collected, results are only logged.
 * Exceptions from status extraction, message handling and listener callbacks are caught and logged
 * rather than thrown out of onReceive.
 */
package com.renvedor.hailo.driver.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

public class SmsRetrieverReceiver extends BroadcastReceiver {

    private static final String LOGTAG = SmsRetrieverReceiver.class.getSimpleName();

    /**
     * Null until a listener is set, and null again after cleanup or after setting null; a non-null
     * reference can still yield null once its referent is collected.
     */
    private WeakReference<SmsRetrieverListener> listenerRef;

    /**
     * Each broadcast that passes the action check ends in one of these calls; failures arrive as
     * fixed, short error texts rather than exceptions.
     */
    public interface SmsRetrieverListener
    {
        void onSmsTimeOut();
        void onSmsReceived(String msg);
        void onSmsReceivedError(String errorMsg);
    }

    public void setSmsRetrieverListener(SmsRetrieverListener listener) {
        // Only a weak reference is kept, so the caller must hold its own strong reference to the
        // listener or callbacks may silently stop; passing null clears it.
        this.listenerRef = listener != null ? new WeakReference<>(listener) : null;
    }

    private SmsRetrieverListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOGTAG, "=== SMS RECEIVER CALLED ===");
        
        // These cases and non-SMS_RETRIEVED actions return without any callback, unlike the extras
        // and status checks below, which report an error to the listener.
        if (intent == null || intent.getAction() == null) {
            Log.w(LOGTAG, "Received null intent or action");
            return;
        }
        
        Log.d(LOGTAG, "Action: " + intent.getAction());
        
        // Only handle broadcasts from the SMS Retriever API
        if(!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())){
            Log.d(LOGTAG, "Ignoring non-SMS retriever action: " + intent.getAction());
            return;
        }

        Log.d(LOGTAG, "SMS_RETRIEVED_ACTION received");

        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.w(LOGTAG, "No extras found in SMS retriever intent");
            notifyError("No data received from SMS Retriever");
            return;
        }

        // Null here covers a missing extra, a value of the wrong type and any exception while
        // reading it.
        Status status = extractStatus(extras);
        if (status == null) {
            Log.w(LOGTAG, "No status found in SMS retriever extras");
            notifyError("Invalid SMS Retriever response");
            return;
        }

        handleStatusCode(status, extras);
    }

    private Status extractStatus(Bundle extras) {
        try {
            // From API 33 the typed getParcelable overload is used; older releases use the untyped
            // call and a cast, and the catch turns any ClassCastException into null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return extras.getParcelable(SmsRetriever.EXTRA_STATUS, Status.class);
            } else {
                return (Status) extras.getParcelable(SmsRetriever.EXTRA_STATUS);
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "Error extracting status from extras", e);
            return null;
        }
    }

    private void handleStatusCode(Status status, Bundle extras) {
        int statusCode = status.getStatusCode();
        Log.d(LOGTAG, "SMS Retriever status code: " + statusCode);

        // Only SUCCESS reads the message; TIMEOUT goes to onSmsTimeOut, and every other code,
        // listed or not, reports an error text, e.g. NETWORK_ERROR gives "Network error occurred".
        switch (statusCode) {
            case CommonStatusCodes.SUCCESS:
                handleSuccessStatus(extras);
                break;

            case CommonStatusCodes.TIMEOUT:
                Log.d(LOGTAG, "SMS Retriever timeout (5 minutes expired)");
                notifyTimeout();
                break;

            case CommonStatusCodes.DEVELOPER_ERROR:
                Log.e(LOGTAG, "SMS Retriever developer error - check implementation");
                notifyError("Configuration error");
                break;

            case CommonStatusCodes.NETWORK_ERROR:
                Log.w(LOGTAG, "SMS Retriever network error");
                notifyError("Network error occurred");
                break;

            case CommonStatusCodes.ERROR:
                Log.e(LOGTAG, "SMS Retriever generic error");
                notifyError("SMS retrieval failed");
                break;

            case CommonStatusCodes.INTERNAL_ERROR:
                Log.e(LOGTAG, "SMS Retriever internal error");
                notifyError("Internal service error");
                break;

            case CommonStatusCodes.API_NOT_CONNECTED:
                Log.w(LOGTAG, "SMS Retriever API not connected");
                notifyError("SMS service not available");
                break;

            default:
                Log.w(LOGTAG, "Unknown SMS Retriever status code: " + statusCode);
                notifyError("Unknown error occurred");
                break;
        }
    }

    private void handleSuccessStatus(Bundle extras) {
        try {
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
            
            // A whitespace-only body counts as empty, and null is checked first so trim is never
            // called on null.
            if (message == null || message.trim().isEmpty()) {
                Log.w(LOGTAG, "Received empty SMS message");
                notifyError("Empty SMS received");
                return;
            }

            // Only the length is logged, not the message text.
            Log.d(LOGTAG, "Raw SMS received, length: " + message.length());
            
            // Example: "<#> Code 1234 " loses the tag to become " Code 1234 " and is trimmed to
            // "Code 1234"; a body of only "<#>" ends up empty and is reported as an invalid
            // format.
            String cleanedMessage = cleanSmsMessage(message);
            
            if (cleanedMessage.isEmpty()) {
                Log.w(LOGTAG, "SMS message became empty after cleaning");
                notifyError("Invalid SMS format");
                return;
            }

            Log.d(LOGTAG, "Cleaned SMS ready for processing");
            notifySuccess(cleanedMessage);
            
        } catch (Exception e) {
            Log.e(LOGTAG, "Error processing successful SMS", e);
            notifyError("Error processing SMS");
        }
    }

    /**
     * Each replace removes every occurrence of its token anywhere in the text, not just a leading
     * one, before trimming; on an exception it returns an empty string, which the caller reports
     * as an invalid format.
     */
    private String cleanSmsMessage(String message) {
        try {
            return message
                    .replace("<#>", "")      // Remove SMS app tag
                    .replace("q2GQdMgYfwE", "") // Remove app hash if present
                    .trim();                 // Clean whitespace
        } catch (Exception e) {
            Log.e(LOGTAG, "Error cleaning SMS message", e);
            return "";
        }
    }

    /**
     * Listener exceptions are caught so they cannot escape onReceive; with no live listener the
     * result is only logged and lost.
     */
    private void notifySuccess(String message) {
        SmsRetrieverListener listener = getListener();
        if (listener != null) {
            try {
                listener.onSmsReceived(message);
            } catch (Exception e) {
                Log.e(LOGTAG, "Error notifying SMS success", e);
            }
        } else {
            Log.w(LOGTAG, "No listener available for SMS success notification");
        }
    }

    private void notifyTimeout() {
        SmsRetrieverListener listener = getListener();
        if (listener != null) {
            try {
                listener.onSmsTimeOut();
            } catch (Exception e) {
                Log.e(LOGTAG, "Error notifying SMS timeout", e);
            }
        } else {
            Log.w(LOGTAG, "No listener available for timeout notification");
        }
    }

    /**
     * Same pattern as notifySuccess; when no listener is available, the error text itself goes
     * into the warning log.
     */
    private void notifyError(String errorMessage) {
        SmsRetrieverListener listener = getListener();
        if (listener != null) {
            try {
                listener.onSmsReceivedError(errorMessage);
            } catch (Exception e) {
                Log.e(LOGTAG, "Error notifying SMS error", e);
            }
        } else {
            Log.w(LOGTAG, "No listener available for error notification: " + errorMessage);
        }
    }

    /**
     * Clean up resources and references
     */
    public void cleanup() {
        Log.d(LOGTAG, "Cleaning up SMS Retriever receiver");
        // Later broadcasts are still parsed, but their results are only logged until
        // setSmsRetrieverListener is called again.
        listenerRef = null;
    }
}
