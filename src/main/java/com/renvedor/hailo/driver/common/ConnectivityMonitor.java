package com.renvedor.hailo.driver.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * Singleton utility class for monitoring network connectivity changes.
 * Provides a global singleton instance to prevent multiple instances and receivers.
 * Supports both API 24+ (NetworkCallback) and older APIs (BroadcastReceiver).
 */
public class ConnectivityMonitor {
    private static final String LOGTAG = "ConnectivityMonitor";

    private static ConnectivityMonitor instance;

    private Context context;

    private ConnectivityManager connectivityManager;
    private ConnectivityListener connectivityListener;
    private boolean isRegistered = false;


    // For API < 24 backward compatibility
    private BroadcastReceiver broadcastReceiver;

    // For API >= 24
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Gets the singleton instance of ConnectivityMonitor.
     *
     * @param context  The application context.
     * @param listener The listener to receive connectivity updates.
     * @return The singleton instance.
     */
    public static synchronized ConnectivityMonitor getInstance(Context context, ConnectivityListener listener) {
        // Only the first call's context and listener are kept; later calls return the existing
        // instance and ignore both arguments.
        if (instance == null) {
            instance = new ConnectivityMonitor(context.getApplicationContext(), listener);
        }
        return instance;
    }

    private ConnectivityMonitor(Context context, ConnectivityListener listener) {
        // The application context is held, so the singleton never keeps an activity alive.
        this.context = context.getApplicationContext();
        this.connectivityListener = listener;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Start monitoring connectivity changes
     */
    public void startMonitoring() {
        // Prevents a second callback or receiver from being registered on repeated start calls.
        if (isRegistered) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerNetworkCallback();
        } else {
            registerLegacyReceiver();
        }

        // Set even when the callback path fell back to the receiver, so a second start call
        // returns early.
        isRegistered = true;
    }

    /**
     * Stop monitoring connectivity changes
     */
    public void stopMonitoring() {
        if (!isRegistered) {
            return;
        }

        // A receiver registered as the fallback of a failed callback registration is the one to
        // unregister.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && broadcastReceiver == null) {
            if (networkCallback != null) {
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                } catch (Exception e) {
                    Log.e(LOGTAG, "Error unregistering network callback", e);
                }
            }
        } else {
            if (broadcastReceiver != null) {
                try {
                    context.unregisterReceiver(broadcastReceiver);
                } catch (Exception e) {
                    Log.e(LOGTAG, "Error unregistering broadcast receiver", e);
                }
                broadcastReceiver = null;
            }
        }

        isRegistered = false;
    }

    /**
     * Register network callback for API >= 24
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void registerNetworkCallback() {
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
                Log.d(LOGTAG, "Network available: " + network);

                // An available network may not be validated yet (e.g. behind a captive portal), so
                // the same check as onLost decides.
                notifyConnectivityChanged(hasInternetConnection());
            }

            @Override
            public void onLost(@NonNull Network network) {
                super.onLost(network);
                Log.d(LOGTAG, "Network lost: " + network);

                // Check if there's still a network connection
                boolean hasInternet = hasInternetConnection();
                // Losing one network does not mean going offline, because another network may now
                // be active. The result therefore reflects the active network, not the lost one.
                notifyConnectivityChanged(hasInternet);
            }

            @Override
            public void onCapabilitiesChanged(@NonNull Network network,
                                              @NonNull NetworkCapabilities capabilities) {
                super.onCapabilitiesChanged(network, capabilities);

                // Both flags are required, so a network that has internet capability but has not
                // passed validation, such as one behind a captive portal, reports false.
                boolean hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

                Log.d(LOGTAG, "Network capabilities changed. Has internet: " + hasInternet);
                notifyConnectivityChanged(hasInternet);
            }
        };

        try {
            // The request filters only on INTERNET, so callbacks also fire for networks that are
            // not yet validated; the checks inside each callback decide what is reported.
            NetworkRequest.Builder builder = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        } catch (Exception e) {
            Log.e(LOGTAG, "Failed to register network callback", e);
            // Fallback to legacy method
            registerLegacyReceiver();
        }
    }

    /**
     * Register broadcast receiver for API < 24
     */
    @SuppressWarnings("deprecation")
    private void registerLegacyReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    Log.d(LOGTAG, "Legacy connectivity broadcast received");
                    boolean hasInternet = hasInternetConnection();
                    notifyConnectivityChanged(hasInternet);
                }
            }
        };

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Notify listener of connectivity change on UI thread
     */
    private void notifyConnectivityChanged(final boolean isConnected) {
        if (connectivityListener != null) {
            // Network callbacks and broadcasts can arrive off the main thread. The listener is
            // always invoked on the main looper, directly when the call is already there.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Already on UI thread
                connectivityListener.onConnectivityChanged(isConnected);
            } else {
                // Post to UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        connectivityListener.onConnectivityChanged(isConnected);
                    }
                });
            }
        }
    }

    /**
     * Check if device has internet connectivity
     */
    public boolean hasInternetConnection() {
        if (connectivityManager == null) {
            return false;
        }

        // A missing active network or missing capabilities counts as offline, as does a network
        // without validated internet.
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            return false;
        }

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        return capabilities != null &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * Listener interface for connectivity changes
     */
    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
