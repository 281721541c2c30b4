package com.renvedor.hailo.driver.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.renvedor.hailo.driver.common.TransDriver;

import java.util.ArrayList;
import java.util.List;

public class LocationServiceHelper {
    private static final String LOGTAG = "LocationServiceHelper";

    private TransDriver app;

    // Service connection
    private LocationCaptureService mLocationService;
    private boolean mBound = false;
    private boolean mServiceStartInitiated = false;
    private boolean isCapturingRequested = false;
    private LocationTrackingMode requestedMode = LocationTrackingMode.BALANCED;

    // Provider switch callbacks
    private List<ProviderSwitchCallback> providerSwitchCallbacks = new ArrayList<>();

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Service is now connected
            LocationCaptureService.LocationFgServiceBinder binder = (LocationCaptureService.LocationFgServiceBinder) service;
            // mBound and mLocationService must be set before the queued startCapture below, so
            // that it takes the direct-call branch instead of queuing the request again.
            mLocationService = binder.getService();
            mBound = true;
            mServiceStartInitiated = false; // Reset flag once bound
            Log.d(LOGTAG, "Connected to LocationCaptureService");
            // Once connected, start location capturing if requested
            if (isCapturingRequested) {
                Log.d(LOGTAG, "Capturing Requested while Starting Service. Starting Capturing.");
                startCapture(requestedMode);
                // Both values are cleared only after the queued capture has been handed to the
                // service; a later startCapture while unbound can queue a new one.
                isCapturingRequested = false; // Reset the flag
                requestedMode = null; // Reset
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called when the service process is lost, not on unbind; a pending capture request is
            // left as it is.
            mLocationService = null;
            mBound = false;
            Log.d(LOGTAG, "Disconnected from LocationCaptureService");
        }
    };

    // Constructor
    public LocationServiceHelper(TransDriver app) {
        this.app = app;
    }

    public void startService() {
        // getCurrentMode() is null whenever not bound, so BALANCED is used on a first start.
        Log.d(LOGTAG, "startService: Current Mode " + (getCurrentMode() != null ? getCurrentMode().getName() : LocationTrackingMode.BALANCED.getName() + " Default"));
        // Use the current mode, or BALANCED if none is set
        startService((getCurrentMode() != null ? getCurrentMode() : LocationTrackingMode.BALANCED));
    }

    // Start the service without capturing (service mgmt only)
    public void startService(LocationTrackingMode mode) {
        Log.d(LOGTAG, "startService: Start Service with Mode " + mode.getName());

        // isServiceRunning() is true only once bound, so mServiceStartInitiated is what stops a
        // second start in the window between the start request and onServiceConnected.
        if (isServiceRunning() || mServiceStartInitiated) {
            Log.d(LOGTAG, "startService: Service already running or starting, ignoring duplicate");
            return;
        }

        mServiceStartInitiated = true;

        Intent serviceIntent = new Intent(app, LocationCaptureService.class);
        serviceIntent.setAction("com.renvedor.hailo.driver.ACTION_START_WITH_MODE");
        serviceIntent.putExtra("tracking_mode", mode.getName());

        try {
            // Start the service safely
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O onward, a service started this way must call startForeground soon
                // after it starts, or the system stops it.
                app.startForegroundService(serviceIntent);
            } else {
                app.startService(serviceIntent);
            }
            // The service is both started and bound, so unbinding alone does not end it;
            // stopService must also be called.
            bindToService();
            Log.d(LOGTAG, "startService: Started LocationCaptureService with mode: " + mode.getName());

        } catch (Exception e) {
            Log.e(LOGTAG, "startService: Error starting LocationCaptureService: " + e.getMessage());
            // No connection follows a failed start, so a later start request must not be taken
            // for a duplicate.
            mServiceStartInitiated = false;
        }
    }

    // Stop capturing, unbind and stop the service
    public void stopService() {
        Log.d(LOGTAG, "stopService: Current Mode " + (getCurrentMode() != null ? getCurrentMode().getName() : LocationTrackingMode.BALANCED.getName() + " Default"));
        try {
            // First stop capturing if bound, then unbind
            if (mBound && mLocationService != null) {
                mLocationService.stopCapture();
            }
            unbindFromService();

            // Then stop the service
            Intent serviceIntent = new Intent(app, LocationCaptureService.class);
            app.stopService(serviceIntent);
            // Cleared so a later startService is not rejected as a duplicate start.
            mServiceStartInitiated = false; // Reset flag
            Log.d(LOGTAG, "stopService: Stopped LocationCaptureService");
        } catch (Exception e) {
            Log.e(LOGTAG, "stopService: Error stopping LocationCaptureService: " + e.getMessage());
        }
    }

    public void stopAndKillService() {
        Log.d(LOGTAG, "stopAndKillService: Current Mode " + (getCurrentMode() != null ? getCurrentMode().getName() : LocationTrackingMode.BALANCED.getName() + " Default"));
        stopService();
    }

    // Start both service and capturing using the current or default mode
    public void startServiceAndCapture() {
        Log.d(LOGTAG, "startServiceAndCapture: Current Mode " + (getCurrentMode() != null ? getCurrentMode().getName() : LocationTrackingMode.BALANCED.getName() + " Default"));
        // Use the current mode, or BALANCED if none is set
        startServiceAndCapture((getCurrentMode() != null ? getCurrentMode() : LocationTrackingMode.BALANCED));
    }

    // Start both service and capturing in one step
    public void startServiceAndCapture(LocationTrackingMode requestedMode) {
        Log.d(LOGTAG, "Starting service and capturing with mode: " + requestedMode.getName());
        // Already bound, onServiceConnected does not come again, so capture is started here.
        if (isServiceRunning()) {
            startCapture(requestedMode);
            return;
        }
        // Set before startService so the request is kept even when startService returns early
        // because a start is already pending; onServiceConnected then picks it up.
        isCapturingRequested = true;
        this.requestedMode = requestedMode;
        // This will trigger onServiceConnected, which will then call startCapture()
        startService(requestedMode);
    }

    // Start capturing using the current or default mode
    public void startCapture() {
        Log.d(LOGTAG, "startCapture: Current Mode " + (getCurrentMode() != null ? getCurrentMode().getName() : "Not yet Set, Using " + LocationTrackingMode.BALANCED.getName() + " as Default"));
        // Use the current mode, or BALANCED if none is set
        startCapture((getCurrentMode() != null ? getCurrentMode() : LocationTrackingMode.BALANCED));
    }

    // Start capturing automatically (starts service if needed)
    public void startCapture(LocationTrackingMode requestedMode) {
        Log.d(LOGTAG, "startCapture: Start with Mode " + requestedMode.getName());

        if (mBound && mLocationService != null) {
            // Service is already connected, start capture immediately
            Log.d(LOGTAG, "startCapture: Starting location capturing via direct call");
            mLocationService.startCapture(requestedMode);
        } else if (!isServiceRunning() && !mServiceStartInitiated) {
            Log.d(LOGTAG, "startCapture: Starting Service and location capturing");
            // Service is not started or not bound, and we haven't already initiated start
            startServiceAndCapture(requestedMode);
        } else if (isCapturingRequested) {
            // Service already starting/running and capture already queued
            Log.w(LOGTAG, "startCapture: Capture already queued with mode " + this.requestedMode.getName() + ", ignoring new request for " + requestedMode.getName());
            // Ignore this request since we already have one pending
        } else {
            // Service is running but not bound yet, wait for binding
            Log.d(LOGTAG, "startCapture: Service running but not bound, queuing first request");
            // Reached when a start is in progress but not yet bound; onServiceConnected runs this
            // request.
            this.isCapturingRequested = true;
            this.requestedMode = requestedMode;
        }
    }

    // Restart capturing locations
    public void restartCapture() {
        Log.d(LOGTAG, "restartCapture: Current Mode " + (getCurrentMode() != null ? getCurrentMode().getName() : LocationTrackingMode.BALANCED.getName() + " Default"));
        if (mBound && mLocationService != null) {
            Log.d(LOGTAG, "restartCapture: Restarted location capturing via direct call");
            mLocationService.restartCapture();
        } else {
            Log.w(LOGTAG, "restartCapture: Cannot restart capture - service not bound");
        }
    }

    // Restart capturing with new mode
    public void restartCapture(LocationTrackingMode newMode) {
        Log.d(LOGTAG, "restartCapture: Start with Mode " + newMode.getName());
        if (mBound && mLocationService != null) {
            Log.d(LOGTAG, "restartCapture: Restarting location capturing with mode: " + newMode.getName());
            mLocationService.restartCapture(newMode);
        } else {
            Log.w(LOGTAG, "restartCapture: Cannot restart capture with mode - service not bound");
        }
    }

    // Stop capturing locations without killing service
    public void stopCapture() {
        if (mBound && mLocationService != null) {
            mLocationService.stopCapture();
            Log.d(LOGTAG, "Stopped location capturing via direct call");
        } else {
            Log.w(LOGTAG, "Cannot stop capture - service not bound");
        }
    }

    // Get current tracking mode
    public LocationTrackingMode getCurrentMode() {
        if (mBound && mLocationService != null) {
            return mLocationService.getCurrentMode();
        }
        return null;
    }

    // Get current provider
    public String getCurrentProvider() {
        if (mBound && mLocationService != null) {
            return mLocationService.getCurrentProvider();
        }
        // Returns "Unknown" while not bound, not null.
        return "Unknown";
    }

    // Check if currently capturing locations
    public boolean isCapturingLocations() {
        if (mBound && mLocationService != null) {
            return mLocationService.isCapturingLocations();
        }
        return false;
    }

    // Check if service is running
    public boolean isServiceRunning() {
        // Reflects the binding only, not whether the service process is alive.
        return mBound && mLocationService != null;
    }

    // Force location update
    public void updateCurrentLocation() {
        if (mBound && mLocationService != null) {
            mLocationService.getCurrentLocation();
            Log.d(LOGTAG, "Requested current location update");
        } else {
            Log.w(LOGTAG, "Cannot update location - service not bound");
        }
    }

    // Get service status for debugging
    public String getStatusString() {
        StringBuilder status = new StringBuilder();
        status.append("Service Running: ").append(isServiceRunning()).append("\n");
        status.append("Service Bound: ").append(mBound).append("\n");
        status.append("Currently Capturing: ").append(isCapturingLocations()).append("\n");
        LocationTrackingMode currentMode = getCurrentMode();
        status.append("Current Mode: ").append(currentMode != null ? currentMode.getName() : "Unknown").append("\n");
        status.append("Current Provider: ").append(getCurrentProvider());
        return status.toString();
    }

    // Bind to the service
    private void bindToService() {
        // Skips a second bind while already bound; a bind that is still pending is not caught by
        // this check.
        if (!mBound) {
            Intent bindIntent = new Intent(app, LocationCaptureService.class);
            app.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    // Unbind from the service safely
    private void unbindFromService() {
        // A binding still waiting for onServiceConnected (start initiated) is released as well, so
        // its connection cannot arrive after the stop.
        if (mBound || mServiceStartInitiated) {
            // Android does not call onServiceDisconnected for a voluntary unbind, so the state is
            // cleared here by hand. The check matters because unbindService throws
            // IllegalArgumentException for a connection that is not bound.
            app.unbindService(mServiceConnection);
            mBound = false;
            mLocationService = null;
            mServiceStartInitiated = false;
        }
    }

    /**
     * Interface to handle location provider switches during automatic fallback
     */
    public interface ProviderSwitchCallback {
        void onProviderSwitch(
                LocationTrackingMode mode,
                String oldProvider,
                String newProvider,
                String reason,
                long timestamp
        );
    }

    /**
     * Data class to hold provider switch event information
     */
    public static class ProviderSwitchEvent {
        public final LocationTrackingMode mode;
        public final String oldProvider;
        public final String newProvider;
        public final String reason;
        public final long timestamp;
        public final String deviceId;
        public final int cmntId;

        public ProviderSwitchEvent(LocationTrackingMode mode, String oldProvider, String newProvider,
                                   String reason, long timestamp, String deviceId, int cmntId) {
            this.mode = mode;
            this.oldProvider = oldProvider;
            this.newProvider = newProvider;
            this.reason = reason;
            this.timestamp = timestamp;
            this.deviceId = deviceId;
            this.cmntId = cmntId;
        }

        @Override
        public String toString() {
            // deviceId and cmntId are left out of this text.
            return String.format("ProviderSwitch[%s: %s->%s (%s) at %d]",
                    mode != null ? mode.getName() : "Unknown",
                    oldProvider, newProvider, reason, timestamp);
        }
    }

    /**
     * Register a provider switch callback
     * @param callback The callback to register
     */
    public void registerProviderSwitchCallback(ProviderSwitchCallback callback) {
        // Null and duplicate registrations are ignored, so each callback is notified at most once
        // per switch.
        if (callback != null && !providerSwitchCallbacks.contains(callback)) {
            providerSwitchCallbacks.add(callback);
            Log.d(LOGTAG, "Registered provider switch callback");
        }
    }

    /**
     * Unregister a provider switch callback
     * @param callback The callback to unregister
     */
    public void unregisterProviderSwitchCallback(ProviderSwitchCallback callback) {
        if (callback != null) {
            providerSwitchCallbacks.remove(callback);
            Log.d(LOGTAG, "Unregistered provider switch callback");
        }
    }

    /**
     * Clear all provider switch callbacks
     */
    public void clearProviderSwitchCallbacks() {
        providerSwitchCallbacks.clear();
        Log.d(LOGTAG, "Cleared all provider switch callbacks");
    }

    /**
     * Notify all registered callbacks of a provider switch
     */
    private void notifyProviderSwitch(LocationTrackingMode mode, String oldProvider,
                                      String newProvider, String reason) {
        // Seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000.
        long timestamp = System.currentTimeMillis() / 1000;

        Log.d(LOGTAG, "Provider switch: " + oldProvider + " -> " + newProvider + " (" + reason + ")");

        // Notify all callbacks
        for (ProviderSwitchCallback callback : providerSwitchCallbacks) {
            // A callback that throws is logged and skipped, and the remaining callbacks are still
            // notified.
            try {
                callback.onProviderSwitch(mode, oldProvider, newProvider, reason, timestamp);
            } catch (Exception e) {
                Log.e(LOGTAG, "Error in provider switch callback: " + e.getMessage(), e);
            }
        }
    }

    // Clean up when activity is destroyed
    public void cleanup() {
        // Unbinds and drops callbacks only; the started service keeps running, and any pending
        // capture request is left unchanged.
        unbindFromService();
        clearProviderSwitchCallbacks();
        // The service itself is not stopped here
    }
}
