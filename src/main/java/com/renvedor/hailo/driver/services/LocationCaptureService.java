package com.renvedor.hailo.driver.services;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renvedor.hailo.driver.common.Constants;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.database.LocationDataRec;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Location Capture Service with support for multiple tracking modes
 */
public class LocationCaptureService extends Service {
  private static final String LOGTAG = LocationCaptureService.class.getSimpleName();
  /**
   * SimpleDateFormat is not thread-safe. These shared instances are used only from main-thread
   * callbacks. "hh" is the 12-hour clock without a marker, so 13:05:00 shows as "01:05:00".
   */
  private static final SimpleDateFormat sdfDtTim = new SimpleDateFormat("dd MMM, hh:mm:ss");
  private static final SimpleDateFormat sdfTim = new SimpleDateFormat("hh:mm:ss");
  /**
   * Six decimals are shown, so 12.3456789 prints as "12.345679".
   */
  private static final DecimalFormat df = new DecimalFormat("##0.000000");

  private TransDriver app;
  private Handler mainHandler;

    public static final String ACTION_START_WITH_MODE = "com.renvedor.hailo.driver.ACTION_START_WITH_MODE";

    public static final String ACTION_CHANGE_MODE     = "com.renvedor.hailo.driver.ACTION_CHANGE_MODE";

    public static final String EXTRA_TRACKING_MODE = "tracking_mode";



  // Location providers
  private LocationManager locationManager;        // System location (monitor only)

  private LocationManager gpsPrimaryManager;          // HIGH_ACCURACY GPS primary
  private LocationManager networkManager;         // BATTERY_SAVER mode
  private FusedLocationProviderClient fusedFallbackClient;    // HIGH_ACCURACY fallback
  private LocationManager gpsMonitorManager;          // Monitoring GPS recovery

  // Location listeners
  private LocationListener gpsPrimaryListener;
  private LocationListener networkListener;
  private LocationCallback  fusedFallbackListener;
  private LocationListener gpsMonitorListener ;

  //Constants
  private static final int GPS_STATUS_AVAILABLE = 2;
  private static final int GPS_STATUS_OUT_OF_SERVICE = 0;
  private static final int GPS_STATUS_TEMPORARILY_UNAVAILABLE = 1;



  // Google Play Services components
  private boolean playServicesOk = false;
  private FusedLocationProviderClient highAccuracyFusedClient;
  private LocationCallback highAccuracyFusedListener;
  private FusedLocationProviderClient balancedFusedClient;
  private LocationCallback balancedFusedListener;


  // Fallback timer components
  private static final long FALLBACK_SWITCHING_TIMER = 30000; // 30 seconds
  /**
   * Time spent on Fused before each GPS recovery test.
   */
  private static final long COOLDOWN_TIMER = 300000; // 5 minutes
  private static final long MONITORING_TIMER = 180000; // 3 minutes
  private static final long GPS_MONITOR_INTERVAL = 15000; // 15 seconds
  private Runnable fallbackDelayRunnable;  // Timer that switches to fallback
  private Runnable cooldownExpiryRunnable;
  private Runnable gpsMonitorExpiryRunnable ;

  //Fields for Tracking GPS State
  private int gpsRecoveryTestCount = 0;
  private LocationManager gpsRecoveryTestManager;
  private LocationListener gpsRecoveryTestListener;
  private Runnable gpsRecoveryTestExpiryRunnable;
  private GnssStatus.Callback gnssStatusCallback;
  /**
   * The recovery test needs two fixes at this interval within GPS_RECOVERY_TEST_DURATION.
   */
  private static final long GPS_RECOVERY_TEST_INTERVAL = 15000; // 15 sec
  private static final long GPS_RECOVERY_TEST_DURATION = 30000;   // 30 seconds test window




  // Version Flags
  private static final String TRACKING_MODE_NAME = "GPS-PREF";
  /**
   * This constant gates building the GPS-preferred components. gpsPrimaryManager is created only
   * there, and updateProviderAvailability relies on it.
   */
  private static final boolean USE_GPS_PREFERRED = true;

  private boolean usingFallback = false;  // Track if using Fused Fallback
  private boolean gpsAvailable = false;


  // Mode management
  private LocationTrackingMode currentMode  = LocationTrackingMode.BALANCED;
  private String currentProvider = "Unknown";
  private boolean isCapturingLocations = false;


  @Override
  public void onCreate() {
    super.onCreate();

    Log.i(LOGTAG, "onCreate: Service version 26.08.01-10 (Build 26080110)");
    Log.i(LOGTAG, "onCreate: HIGH_ACCURACY implementation = " + TRACKING_MODE_NAME);
    Log.i(LOGTAG, "onCreate: Service creating with GPS-preferred multi-mode support");


    app = TransDriver.getInstance();
    isCapturingLocations = false; //Make Sure Earlier Capturing is Set to false
    app.updateDashboard();

    // Timers, location listeners and GNSS callbacks all run on the main looper, so these fields
    // are only touched from one thread.
    mainHandler = new Handler(Looper.getMainLooper());

    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    // Initialize GNSS status callback (API 24+)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      initializeGnssStatusCallback();
    }

    // Play Services is checked first so the Fused clients are built only when it is available.
    // Availability is read after the components exist because it goes through gpsPrimaryManager.
    checkGooglePlayServices();
    initializeComponents();
    updateProviderAvailability();

    Log.d(LOGTAG, "onCreate: Service created successfully");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d(LOGTAG, "onStartCommand: Service starting");

    //Extract mode from Intent
    if (intent != null) {
      String action = intent.getAction();

      if (ACTION_START_WITH_MODE.equals(action) || ACTION_CHANGE_MODE.equals(action)) {
        String modeString = intent.getStringExtra(EXTRA_TRACKING_MODE);
        if (modeString != null){
          // A running capture moves to the new mode (startCapture stops the old mode's listeners
          // first). Otherwise only the stored mode changes; capture is not started by this command.
          LocationTrackingMode mode = LocationTrackingMode.fromString(modeString);
          if (isCapturingLocations) {
            startCapture(mode);
          }
          currentMode=mode;
          Log.d(LOGTAG, "onStartCommand: Mode set to "+currentMode.getName());
        }
      }
    }

    // Start the foreground notification
    startForeground(Constants.NOTIFICATION_ID_LOCATION, app.notifctnHelper.getLocationServiceNotification() );

    updateDashboardStatus("Location Service started but not capturing locations.");

    // Set up receiver for provider changes, to respond to location setting changes
    // while the service is running
    providerChangedFilter = new IntentFilter();
    providerChangedFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);

    // Android 13 (API 33) and above
    // Must register with RECEIVER_NOT_EXPORTED flag
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(providerChangedReceiver, providerChangedFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(providerChangedReceiver, providerChangedFilter);
    }

    Log.d(LOGTAG, "onStartCommand: Service started successfully");
    // With START_STICKY the system may restart the service with a null intent. That is why the
    // intent is checked and the mode then stays as it was.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    Log.d(LOGTAG, "onDestroy: Service destroying");

    if (isCapturingLocations) {
      stopCapture();
    }

    if (mainHandler != null) {
      // This drops every pending fallback, cooldown, monitor and recovery runnable at once. With
      // mainHandler null, later timer starts log and return.
      mainHandler.removeCallbacksAndMessages(null);
      mainHandler = null;
    }

    // Unregister GNSS status callback
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && gnssStatusCallback != null) {
      try {
        locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
      } catch (Exception e) {
        Log.w(LOGTAG, "onDestroy: Failed to unregister GNSS callback", e);
      }
    }

    // The topic pair depends on device type: "N" picks the national topics, and anything else
    // picks the local ones.
    if (!app.invalidUserPass()) {
      // Unsubscribe From Settings Topic Based on Local or National Topic
      FirebaseMessaging.getInstance().unsubscribeFromTopic(
              app.getDeviceType().contentEquals("N") ? "DRIVER_APP_TOPIC_SETTINGS_NATIONAL" : "DRIVER_APP_TOPIC_SETTINGS_LOCAL");

      // Unsubscribe From Broadcast Topic Based on Local or National Topic
      FirebaseMessaging.getInstance().unsubscribeFromTopic(
              app.getDeviceType().contentEquals("N") ? "DRIVER_APP_TOPIC_BROADCAST_NATIONAL" : "DRIVER_APP_TOPIC_BROADCAST_LOCAL");

    }

    // Unregistering a receiver that is not registered throws IllegalArgumentException, which is
    // only logged here.
    try {
      unregisterReceiver(providerChangedReceiver);
    } catch (IllegalArgumentException e) {
      Log.w(LOGTAG, "onDestroy: Receiver already unregistered");
    }

    Log.d(LOGTAG, "onDestroy: Service destroyed");
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    Log.d(LOGTAG, "onBind: Client binding to service");
    return new LocationFgServiceBinder();
  }

  //////////////////////////////////////////////////////////// Taking Care of LOCATION INITIALIZATION
  /**
   * Initialize location provider components
   */
  private void initializeComponents() {
    Log.d(LOGTAG, "initializeComponents: Initializing all location components");

    // Initialize GPS_PREFERRED components
    if (USE_GPS_PREFERRED) {
      initializeGpsPreferredComponents();
    }

    // Initialize BALANCED components
    if (playServicesOk) {
      // Without Play Services, balanced components stay null and startBalancedCapture logs and
      // returns.
      balancedFusedClient = LocationServices.getFusedLocationProviderClient(this);
      createBalancedFusedListener();
    }

    // Initialize BATTERY_SAVER components
    networkManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    createNetworkListener();

    Log.d(LOGTAG, "initializeComponents: All components initialized");
  }



  /**
   * Initialize components for GPS_PREFERRED strategy
   */
  private void initializeGpsPreferredComponents() {
    Log.d(LOGTAG, "initializeGpsPreferredComponents: Initializing GPS-preferred components");

    // System LocationManager (for monitoring only)
    // Already initialized in onCreate

    // GPS primary listener
    gpsPrimaryManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    createGpsPrimaryListener();

    // Fused Fallback client
    if (playServicesOk) {
      fusedFallbackClient = LocationServices.getFusedLocationProviderClient(this);
      createFusedFallbackListener();
    }

    // System LocationManager for GPS Monitoring
    gpsMonitorManager  = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    createGpsMonitorListener();

    // System LocationManager for GPS Recovery Test
    gpsRecoveryTestManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    createGpsRecoveryTestListener();
  }

  /**
   * Initialize components for HIGH_ACCURACY_FUSED strategy
   */
  private void initializeHighAccuracyFusedComponents() {
    Log.d(LOGTAG, "initializeHighAccuracyFusedComponents: Initializing Fused high-accuracy components");

    if (playServicesOk) {
      highAccuracyFusedClient = LocationServices.getFusedLocationProviderClient(this);
      createHighAccuracyFusedListener();
    }
  }




  /**
   * Initialize GNSS status callback for GPS health monitoring.
   * Reports GPS as available when at least one satellite is used in the fix.
   */
  @RequiresApi(Build.VERSION_CODES.N)
  private void initializeGnssStatusCallback() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      gnssStatusCallback = new GnssStatus.Callback() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onFirstFix(int ttffMillis) {
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
          // GPS counts as available while at least one satellite is used in the fix. Zero used
          // satellites reports temporarily unavailable.
          int totalSats = status.getSatelliteCount();
          int usedInFix = 0;

          for (int i = 0; i < totalSats; i++) {
            if (status.usedInFix(i)) usedInFix++;
          }

          if (usedInFix == 0) {
            handleGpsStatusChange(GPS_STATUS_TEMPORARILY_UNAVAILABLE);
          } else {
            handleGpsStatusChange(GPS_STATUS_AVAILABLE);
          }
        }
      };
    }
  }


  // GPS status changes are currently not acted upon
  private void handleGpsStatusChange(int status) {
  }





  /**
   * Create GPS listener for primary mode
   */
  private void createGpsPrimaryListener() {
    gpsPrimaryListener = new LocationListener() {
      @Override
      public void onLocationChanged(@NonNull Location location) {
        Log.d(LOGTAG, "gpsPrimaryListener: GPS location received");

        cancelFallbackTimer();

        // Process the location update
        List<Location> locations = new ArrayList<>();
        locations.add(location);
        onNewLocation(locations);

        // Restart the timer since we got a location update
        startFallbackDelayTimer();
      }

      @Override public void onProviderEnabled(@NonNull String provider) {
        Log.d(LOGTAG, "gpsPrimaryListener: GPS provider enabled");
        gpsAvailable = true;
      }

      @Override public void onProviderDisabled(@NonNull String provider) {
        // Provider changes are handled through the broadcast receiver
        Log.w(LOGTAG, "gpsPrimaryListener: GPS provider disabled Check If broadcast receiver is Triggered. Otherwise Take action in gpsPrimaryListener.onProviderDisabled");

        // Only the flag is updated here. Stopping or restarting capture is left to
        // providerChangedReceiver.
        gpsAvailable = false;  // If provider disabled, set to false
      }
    };
  }

  private void createFusedFallbackListener() {
    fusedFallbackListener  = new LocationCallback() {
      @Override
      public void onLocationResult(@NonNull LocationResult locationResult) {
        Log.d(LOGTAG, "fusedFallbackListener: Fused fallback location received");
        onNewLocation(locationResult.getLocations());
      }
    };
  }

  private void createGpsMonitorListener() {
    gpsMonitorListener = new LocationListener() {
      private int stableCount = 0;
      @Override public void onLocationChanged(@NonNull Location location) {
        // This counter belongs to the listener instance, which startGpsMonitor builds anew for each
        // session; it is cleared when it reaches 2.
        stableCount++;
        Log.i(LOGTAG, "gpsMonitorListener: GPS fix #" + stableCount + " received");

        // GPS proven stable with 2 consecutive fixes
        if (stableCount >= 2) {
          Log.i(LOGTAG, "gpsMonitorListener: GPS stable with " + stableCount + " fixes, switching back");
          stableCount = 0;
          stopGpsMonitor();
          switchFromFallbackToPrimary();
        }
      }

      @Override public void onProviderEnabled(@NonNull String provider) { Log.d(LOGTAG, "gpsMonitorListener: GPS enabled"); }
      @Override public void onProviderDisabled(@NonNull String provider) { Log.d(LOGTAG, "gpsMonitorListener: GPS disabled"); }
    };
  }

  private void createGpsRecoveryTestListener() {
    gpsRecoveryTestListener = new LocationListener() {
          @Override
          public void onLocationChanged(@NonNull Location location) {
            gpsRecoveryTestCount++;
            Log.i(LOGTAG, "gpsRecoveryTestListener: GPS fix #" + gpsRecoveryTestCount + " received");

            // Need 2 consecutive successful GPS fixes to confirm recovery
            if (gpsRecoveryTestCount >= 2) {

              Log.i(LOGTAG, "gpsRecoveryTestListener: GPS stable with " + gpsRecoveryTestCount + " fixes, fully recovered");

              // Reset counter
              gpsRecoveryTestCount = 0;

              // Stop test
              stopGpsRecoveryTest();

              // Switch back to PRIMARY GPS (Full Recovery)
              switchFromFallbackToPrimary();
            }
          }

          @Override public void onProviderEnabled(@NonNull String provider) {
            Log.d(LOGTAG, "gpsRecoveryTestListener: GPS enabled");
          }

          @Override public void onProviderDisabled(@NonNull String provider) {
            Log.d(LOGTAG, "gpsRecoveryTestListener: GPS disabled");
          }
        };
  }


  /**
   * Create Fused listener for high-accuracy mode
   */
  private void createHighAccuracyFusedListener() {
    highAccuracyFusedListener = new LocationCallback() {
      @Override
      public void onLocationResult(@NonNull LocationResult locationResult) {
        Log.d(LOGTAG, "highAccuracyFusedListener: Fused high-accuracy location received");
        onNewLocation(locationResult.getLocations());
      }
    };
  }


  /**
   * Create Fused listener for balanced mode
   */
  private void createBalancedFusedListener() {
    balancedFusedListener = new LocationCallback() {
      @Override
      public void onLocationResult(@NonNull LocationResult locationResult) {
        Log.d(LOGTAG, "balancedFusedListener: Balanced mode location received");
        onNewLocation(locationResult.getLocations());
      }
    };
  }

  /**
   * Create Network listener for battery saver mode
   */
  private void createNetworkListener() {
    networkListener = new LocationListener() {
      @Override
      public void onLocationChanged(@NonNull Location location) {
        Log.d(LOGTAG, "networkListener: Network location received");

        List<Location> locations = new ArrayList<>();
        locations.add(location);
        onNewLocation(locations);
      }

      @Override
      public void onProviderEnabled(@NonNull String provider) {
        Log.d(LOGTAG, "networkListener: Network provider enabled");
        networkAvailable = true;
      }

      @Override
      public void onProviderDisabled(@NonNull String provider) {
        Log.w(LOGTAG, "networkListener: Network provider disabled");
        networkAvailable = false;
      }
    };
  }

  /////////////////////////////////////////////////// Taking Care of Location Startup

  /**
   * Start location capture with default mode
   */
  public void startCapture() {
    startCapture(currentMode);
  }

  /**
   * Start location capture with specific mode
   *
   * @param mode The location tracking mode to use
   */
  public void startCapture(LocationTrackingMode mode) {
    Log.i(LOGTAG, "startCapture: Starting with mode " + mode.getName());

    // When the location setting is off, the settings screen is opened. When permission is missing,
    // checkPermissions has already reported it and called stopCapture.
    if (!checkPermissions() || !app.isLocationSettingEnabled()) {
      if (!app.isLocationSettingEnabled()) {
        showLocationSettings();
        restartOnProviderChange = true;
      }
      return;
    }

    // Asking for the running mode again is a no-op. Another mode replaces the running one, whose
    // listeners are removed first, while currentMode still names it.
    if (isCapturingLocations && currentMode == mode) {
      Log.d(LOGTAG, "startCapture: Already capturing with mode " + mode.getName());
      return;
    }
    if (isCapturingLocations) {
      stopCapture();
    }

    // Set before the switch because every start method reads intervals, displacement and priority
    // from currentMode.
    currentMode = mode;
    currentProvider = "Unknown";

    try {
      switch (mode) {
        case HIGH_ACCURACY:
          startHighAccuracyCapture();
          break;
        case BALANCED:
          startBalancedCapture();
          break;
        case BATTERY_SAVER:
          startBatterySaverCapture();
          break;
      }

      // A start method that logged and returned without requesting updates, for example when the
      // Fused components were not built or the network provider is disabled, leaves the provider
      // unknown: capture is then not running, and a provider change starts it again.
      if ("Unknown".equals(currentProvider)) {
        restartOnProviderChange = true;
        return;
      }
      isCapturingLocations = true;
      app.capturingLocations = true;
      updateDashboardStatus("Location capturing started at " +
              sdfDtTim.format(new Date()) + " [" + currentProvider + "]");

      Log.i(LOGTAG, "startCapture: Successfully started " + mode.getName() + " mode");

    } catch (SecurityException e) {
      Log.e(LOGTAG, "startCapture: Security exception - " + e.getMessage());
      isCapturingLocations = false;
      app.capturingLocations = false;
      app.updateDashboard();
    }
  }

  /**
   * Restart capture (for mode changes)
   */
  public void restartCapture() {
    restartCapture(currentMode);
  }

  /**
   * Restart capture with new mode
   */
  public void restartCapture(LocationTrackingMode mode) {
    Log.i(LOGTAG, "restartCapture: Restarting with mode " + mode.getName());

    if (isCapturingLocations) {
      stopCapture();
    }

    currentMode = mode;
    startCapture(mode);
  }

  /**
   * Stop location capture
   */
  public void stopCapture() {
    Log.i(LOGTAG, "stopCapture: Stopping location capture");
    // A capture stopped on request is not started again by a provider change.
    restartOnProviderChange = false;

    if (!isCapturingLocations) {
      Log.d(LOGTAG, "stopCapture: Not currently capturing");
      return;
    }

    try {
      // currentMode must still be the mode that was started, otherwise the wrong listeners are
      // removed and the real ones keep running.
      switch (currentMode) {
        case HIGH_ACCURACY:
          stopHighAccuracyCapture();
          break;
        case BALANCED:
          stopBalancedCapture();
          break;
        case BATTERY_SAVER:
          stopBatterySaverCapture();
          break;
      }

      isCapturingLocations = false;
      app.capturingLocations = false;
      currentProvider = "Unknown";
      usingFallback = false;


      updateDashboardStatus("Location capturing stopped at " +
              sdfDtTim.format(new Date()));

      Log.i(LOGTAG, "stopCapture: Successfully stopped capture");

    } catch (SecurityException e) {
      Log.e(LOGTAG, "stopCapture: Security exception - " + e.getMessage());
      isCapturingLocations = false;
      app.capturingLocations = false;
      app.updateDashboard();
    }
  }

  /////////////////////////////////////////////////// Taking Care of GPS-PREFERRED HIGH ACCURACY

  /**
   * Start high-accuracy capture (GPS-PREFERRED strategy)
   */
  private void startHighAccuracyCapture() throws SecurityException {
    Log.i(LOGTAG, "startHighAccuracyCapture: Starting GPS-preferred strategy");

    startHighAccuracyGpsPreferred();

  }

  private void stopHighAccuracyCapture() throws SecurityException {
    Log.i(LOGTAG, "stopHighAccuracyCapture: Stopping GPS-preferred strategy");
    stopHighAccuracyGpsPreferred();
  }

  /**
   * GPS-Preferred high-accuracy implementation with 30-second fallback
   */
  private void startHighAccuracyGpsPreferred() throws SecurityException {
    Log.i(LOGTAG, "startHighAccuracyGpsPreferred: Starting GPS primary");

    updateProviderAvailability();

    // With GPS off, this path starts only Fused. No fallback timer, monitor or cooldown is armed,
    // so nothing here schedules a return to GPS.
    if (!gpsAvailable) {
      Log.w(LOGTAG, "startHighAccuracyGpsPreferred: GPS unavailable, starting with fallback");
      startFusedFallback();
      return;
    }

    // Start GPS primary
    gpsPrimaryManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            currentMode.getInterval(),
            0, // Send position even if at same distance
            gpsPrimaryListener,
            Looper.getMainLooper());



    currentProvider = "GPS";
    usingFallback = false;

    // Start 30-second fallback timer in case GPS fails to get a fix
    startFallbackDelayTimer();

    // Registration needs ACCESS_FINE_LOCATION even when coarse is granted. Callbacks arrive on
    // mainHandler, so they share the main thread with the timers.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && gnssStatusCallback != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      try {
        locationManager.registerGnssStatusCallback(gnssStatusCallback, mainHandler);
        Log.d(LOGTAG, "GNSS status callback registered");
      } catch (Exception e) {
        Log.e(LOGTAG, "Failed to register GNSS status callback", e);
      }
    }


    Log.i(LOGTAG, "startHighAccuracyGpsPreferred: GPS primary started");
  }

  /**
   * Stop GPS-preferred capture
   */
  private void stopHighAccuracyGpsPreferred() throws SecurityException {
    Log.i(LOGTAG, "stopHighAccuracyGpsPreferred: Stopping");

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && gnssStatusCallback != null) {
      try {
        locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
        // Unregistering is attempted even if registration never happened, and any exception is
        // only logged.
        Log.d(LOGTAG, "GNSS status callback unregistered");
      } catch (Exception e) {
        Log.w(LOGTAG, "Failed to unregister GNSS status callback", e);
      }
    }

    // Recovery test, cooldown, monitor and fallback timer are all cleared so that no runnable can
    // restart GPS or Fused after the stop.
    stopGpsRecoveryTest();

    cancelCooldownTimer();
    stopGpsMonitor();
    //Stop Fused
    if (fusedFallbackClient != null && fusedFallbackListener != null) {
      fusedFallbackClient.removeLocationUpdates(fusedFallbackListener);
      Log.d(LOGTAG, "stopHighAccuracyGpsPreferred: Stopped Fused fallback");
    }

    // Cancel fallback timer
    cancelFallbackTimer();

    // Stop GPS primary
    if (gpsPrimaryManager != null && gpsPrimaryListener != null) {
      gpsPrimaryManager.removeUpdates(gpsPrimaryListener);
      Log.d(LOGTAG, "stopHighAccuracyGpsPreferred: Stopped GPS primary");
    }

    // Stop Fused fallback if active
    if (usingFallback) {
      stopFusedFallbackCompletely();
    }

    Log.i(LOGTAG, "stopHighAccuracyGpsPreferred: Stopped");
  }


  /**
   * Start Fused Location for high-accuracy mode
   */
  private void startHighAccuracyFused() throws SecurityException {
    Log.i(LOGTAG, "startHighAccuracyFused: Starting");

    if (highAccuracyFusedClient == null || highAccuracyFusedListener == null) {
      Log.e(LOGTAG, "startHighAccuracyFused: Components not initialized");
      return;
    }

    LocationRequest request = new LocationRequest.Builder(currentMode.getInterval())
            .setMinUpdateIntervalMillis(currentMode.getFastestInterval())
            .setMinUpdateDistanceMeters(currentMode.getSmallestDisplacement())
            .setMaxUpdateDelayMillis(currentMode.getMaxWaitTime())
            .setPriority(currentMode.getPriority())
            .setWaitForAccurateLocation(false)
            .build();

    highAccuracyFusedClient.requestLocationUpdates(
            request, highAccuracyFusedListener, Looper.getMainLooper());

    currentProvider = "Fused";
    usingFallback = false;

    Log.i(LOGTAG, "startHighAccuracyFused: Fused high-accuracy started");
  }

  private void stopHighAccuracyFused() throws SecurityException {
    Log.i(LOGTAG, "stopHighAccuracyFused: Stopping");

    if (highAccuracyFusedClient != null && highAccuracyFusedListener != null) {
      highAccuracyFusedClient.removeLocationUpdates(highAccuracyFusedListener);
      Log.d(LOGTAG, "stopHighAccuracyFused: Stopped Fused high-accuracy");
    }

    Log.i(LOGTAG, "stopHighAccuracyFused: Stopped");
  }


  /**
   * Start 30-second timer to switch to fallback if no GPS updates
   */
  private void startFallbackDelayTimer() {
    // First cancel any existing timer
    cancelFallbackTimer();

    if (mainHandler == null) {
      Log.e(LOGTAG, "startFallbackSwitchingTimer: mainHandler is null, cannot start timer");
      return;
    }

    fallbackDelayRunnable = new Runnable() {
      @Override
      public void run() {
        Log.w(LOGTAG, "fallbackSwitchingRunnable: GPS timeout, switching to fallback");
        switchToFusedFallback();
      }
    };

    mainHandler.postDelayed(fallbackDelayRunnable, FALLBACK_SWITCHING_TIMER);
    Log.d(LOGTAG, "startFallbackSwitchingTimer: Timer started (30 sec)");
  }

  /**
   * Cancel fallback switching timer
   */
  private void cancelFallbackTimer() {
    if (fallbackDelayRunnable != null) {
      if (mainHandler != null) {
        mainHandler.removeCallbacks(fallbackDelayRunnable);
      } else {
        Log.w(LOGTAG, "cancelFallbackSwitching: mainHandler null, runnable not removed");
      }
      fallbackDelayRunnable = null;
      Log.d(LOGTAG, "cancelFallbackSwitching: Timer cancelled");
    }
  }

  /**
   * Switch to Fused fallback due to GPS failure
   */
  private void switchToFusedFallback() {
    // Order matters here. GPS updates are removed first so a late primary fix cannot run
    // startFallbackDelayTimer again. Both timers are cancelled before Fused starts, and the
    // cooldown is armed last so the recovery cycle begins only once fallback is running.
    Log.i(LOGTAG, "switchToFusedFallback: Switching to fallback");
    try {
          // 1. First Stop GPS (since it failed)
          if (gpsPrimaryManager != null && gpsPrimaryListener != null) {
            gpsPrimaryManager.removeUpdates(gpsPrimaryListener);
            Log.d(LOGTAG, "switchToFusedFallback: Stopped GPS primary");
          }

          cancelCooldownTimer();

          cancelFallbackTimer();
          // 2. Start Fused fallback
          startFusedFallback();


          startGpsMonitor();

          // Start cooldown timer, after which GPS recovery is tested
          startCooldownTimer();

          Log.i(LOGTAG, "switchToFusedFallback: Successfully switched to fallback");
    } catch (SecurityException e) {
      Log.e(LOGTAG, "switchToFusedFallback: Security exception - " + e.getMessage());
    }
  }

  /**
   * Start cooldown timer - runs for 5 minutes while on Fused fallback
   * When it expires, a GPS recovery test is started
   */
  private void startCooldownTimer() {
    cancelCooldownTimer();

    if (mainHandler == null) {
      Log.e(LOGTAG, "startCooldownExpiryTimer: mainHandler is null, cannot schedule");
      return;
    }

    cooldownExpiryRunnable = new Runnable() {
      @Override
      public void run() {
        Log.i(LOGTAG, "cooldownExpiryRunnable: Cooldown expired, starting GPS recovery test");
        startGpsRecoveryTest();
      }
    };

    mainHandler.postDelayed(cooldownExpiryRunnable, COOLDOWN_TIMER);
    Log.i(LOGTAG, "startCooldownExpiryTimer: Cooldown timer scheduled (5 min)");
  }

  private void cancelCooldownTimer() {
    if (cooldownExpiryRunnable != null) {
      if (mainHandler != null) {
        mainHandler.removeCallbacks(cooldownExpiryRunnable);
      } else {
        Log.w(LOGTAG, "cancelCooldownExpiry: mainHandler null, runnable not removed");
      }
      cooldownExpiryRunnable = null;
      Log.d(LOGTAG, "cancelCooldownExpiry: Cooldown timer cancelled");
    }
  }




  /**
   * Start Fused Location Provider as fallback
   */
  private void startFusedFallback() throws SecurityException {
    Log.i(LOGTAG, "startFusedFallback: Starting");

    if (fusedFallbackClient == null || fusedFallbackListener == null) {
      Log.e(LOGTAG, "startFusedFallback: Fused components not initialized");
      return;
    }

    LocationRequest request = new LocationRequest.Builder(currentMode.getInterval())
            .setMinUpdateIntervalMillis(currentMode.getFastestInterval())
            .setMinUpdateDistanceMeters(currentMode.getSmallestDisplacement())
            .setMaxUpdateDelayMillis(currentMode.getMaxWaitTime())
            .setPriority(currentMode.getPriority())
            .setWaitForAccurateLocation(false)
            .build();

    fusedFallbackClient.requestLocationUpdates(
            request, fusedFallbackListener, Looper.getMainLooper());

    currentProvider = "Fused";
    // The recovery test expiry and the stop path both read this flag to tell whether Fused is
    // running as fallback.
    usingFallback = true;

    Log.i(LOGTAG, "startFusedFallback: Fused fallback started");
  }

  private void stopFusedFallbackCompletely() throws SecurityException {
    Log.i(LOGTAG, "stopFusedFallback: Stopping");

    if (fusedFallbackClient != null && fusedFallbackListener != null) {
      fusedFallbackClient.removeLocationUpdates(fusedFallbackListener);
      Log.d(LOGTAG, "stopFusedFallback: Stopped Fused fallback");
    }
    cancelGpsMonitorExpiry();
    stopGpsRecoveryTest();// CANCEL TEST
    Log.i(LOGTAG, "stopFusedFallback: Stopped");
  }


  /**
   * Start GPS monitor while running on Fused fallback
   * Listens for GPS recovery signals so we can switch back to GPS as primary again
   */
  private void startGpsMonitor() {
    Log.i(LOGTAG, "startGpsMonitor: Starting GPS monitor");

    try {
      // Request GPS updates so we get notified if GPS recovers
      updateProviderAvailability();
      // With GPS disabled, no monitor is started, but the caller still schedules the cooldown.
      if(!gpsAvailable){
        Log.w(LOGTAG, "startGpsMonitor: GPS not available, skipping monitor");
        return;
      }

      // Updates are requested every 15 s and expire after 3 min, so about 12 intervals fit in one
      // monitor session. Each session gets a new listener, so it counts only its own fixes.
      createGpsMonitorListener();
      gpsMonitorManager.requestLocationUpdates(
              LocationManager.GPS_PROVIDER,
              GPS_MONITOR_INTERVAL,
              0,  // Any position change is fine
              gpsMonitorListener,
              Looper.getMainLooper());

      // Schedule to stop monitoring after 3 minutes
      if (mainHandler == null) {
        Log.e(LOGTAG, "startGpsMonitor: mainHandler is null, cannot schedule expiry");
        return;
      }

      gpsMonitorExpiryRunnable = new Runnable() {
        @Override
        public void run() {
          Log.i(LOGTAG, "gpsMonitorRunnable: Monitor expired, GPS not recovered yet");

          stopGpsMonitor();
        }
      };

      mainHandler.postDelayed(gpsMonitorExpiryRunnable, MONITORING_TIMER);
      Log.i(LOGTAG, "startGpsMonitor: GPS monitor started (3 min)");

    } catch (SecurityException e) {
      Log.e(LOGTAG, "startGpsMonitor: Security exception - " + e.getMessage());
    }
  }

  /**
   * Stop the GPS recovery monitor
   */
  private void stopGpsMonitor() {
    Log.i(LOGTAG, "stopGpsMonitor: Stopping GPS monitor");

    try {
      // Stop the monitoring listener
      if (gpsMonitorManager != null && gpsMonitorListener != null) {
        gpsMonitorManager.removeUpdates(gpsMonitorListener);
        Log.d(LOGTAG, "stopGpsMonitor: Stopped GPS monitor updates");
      }
    } catch (SecurityException e) {
      Log.e(LOGTAG, "stopGpsMonitor: Security exception - " + e.getMessage());
    }

    // Cancel the monitoring timer and clear the runnable
    cancelGpsMonitorExpiry();
    Log.i(LOGTAG, "stopGpsMonitor: GPS monitor stopped");
  }

  private void cancelGpsMonitorExpiry() {
    if (gpsMonitorExpiryRunnable != null) {
      if (mainHandler != null) {
        mainHandler.removeCallbacks(gpsMonitorExpiryRunnable);
      } else {
        Log.w(LOGTAG, "cancelGpsMonitor: mainHandler null, runnable not removed");
      }
      gpsMonitorExpiryRunnable = null;
      Log.d(LOGTAG, "cancelGpsMonitor: Monitor runnable cancelled");
    }
  }


  private void startGpsRecoveryTest() {
    Log.i(LOGTAG, "startGpsRecoveryTest: Starting recovery test");

    // Reset the counter
    gpsRecoveryTestCount = 0;

    try {
      updateProviderAvailability();
      if (!gpsAvailable) {
        Log.w(LOGTAG, "startGpsRecoveryTest: GPS not available, skipping test");
        return;
      }

      // At 15 s spacing, two fixes fit in the 30 s window only if the first one arrives promptly.
      gpsRecoveryTestManager.requestLocationUpdates(
              LocationManager.GPS_PROVIDER,
              GPS_RECOVERY_TEST_INTERVAL,
              0,
              gpsRecoveryTestListener,
              Looper.getMainLooper());

      if (mainHandler == null) {
        Log.e(LOGTAG, "startGpsRecoveryTest: mainHandler is null, cannot schedule expiry");
        return;
      }

      // When the window ends without two fixes, only the test listener is removed and Fused keeps
      // delivering. The removeCallbacks below is harmless from inside the runnable itself and only
      // clears the reference.
      gpsRecoveryTestExpiryRunnable = new Runnable() {
        @Override
        public void run() {
          Log.i(LOGTAG, "gpsRecoveryTestRunnable: Test expired, GPS not recovered");

          // Stop only the test — Fused keeps running
          try {
            if (gpsRecoveryTestManager != null && gpsRecoveryTestListener != null) {
              gpsRecoveryTestManager.removeUpdates(gpsRecoveryTestListener);
            }
          } catch (SecurityException e) {
            Log.e(LOGTAG, "gpsRecoveryTestRunnable: Security exception - " + e.getMessage());
          }

          // Clean up runnable reference
          if (gpsRecoveryTestExpiryRunnable != null) {
            if (mainHandler != null) {
              mainHandler.removeCallbacks(gpsRecoveryTestExpiryRunnable);
            } else {
              Log.w(LOGTAG, "gpsRecoveryTestRunnable: mainHandler null, runnable not removed");
            }
            gpsRecoveryTestExpiryRunnable = null;
            Log.d(LOGTAG, "gpsRecoveryTestRunnable: Recovery test runnable expired");
          }

          // SCHEDULE NEXT CYCLE if still in fallback mode
          if (usingFallback) {
            Log.i(LOGTAG, "gpsRecoveryTestRunnable: Scheduling next cooldown cycle");
            startCooldownTimer();
          } else {
            Log.d(LOGTAG, "gpsRecoveryTestRunnable: Not in fallback, no next cycle");
          }
        }
      };

      mainHandler.postDelayed(gpsRecoveryTestExpiryRunnable, GPS_RECOVERY_TEST_DURATION);
      Log.i(LOGTAG, "startGpsRecoveryTest: GPS recovery test started (30 sec)");

    } catch (SecurityException e) {
      Log.e(LOGTAG, "startGpsRecoveryTest: Security exception - " + e.getMessage());
    }
  }


  // Stops the GPS recovery test only; Fused fallback keeps running
  private void stopGpsRecoveryTest() {
    Log.i(LOGTAG, "stopGpsRecoveryTest: Stopping recovery test");

    try {
      // Stop listening for GPS updates
      if (gpsRecoveryTestManager != null && gpsRecoveryTestListener != null) {
        gpsRecoveryTestManager.removeUpdates(gpsRecoveryTestListener);
        Log.d(LOGTAG, "stopGpsRecoveryTest: Stopped GPS recovery test updates");
      }
    } catch (SecurityException e) {
      Log.e(LOGTAG, "stopGpsRecoveryTest: Security exception - " + e.getMessage());
    }

    // Cancel timer (test window ended)
    if (gpsRecoveryTestExpiryRunnable != null) {
      if (mainHandler != null) {
        mainHandler.removeCallbacks(gpsRecoveryTestExpiryRunnable);
      } else {
        Log.w(LOGTAG, "stopGpsRecoveryTest: mainHandler null, runnable not removed");
      }
      gpsRecoveryTestExpiryRunnable = null;  // Clear reference
      Log.d(LOGTAG, "stopGpsRecoveryTest: Recovery test runnable cancelled");
    }

    Log.i(LOGTAG, "stopGpsRecoveryTest: GPS recovery test stopped");
  }


  /**
   * Switch from Fused fallback back to GPS as primary
   * Called once GPS has been proven stable
   * Tears down Fused completely before switching
   */
  private void switchFromFallbackToPrimary() {
    Log.i(LOGTAG, "switchFromFallbackToPrimary: Switching back to GPS");

    try {
      // Stop Fused completely to ensure clean switch back
      stopFusedFallbackCompletely();

      // A cooldown still pending would otherwise start a recovery test while GPS is already
      // primary.
      cancelCooldownTimer();
      // Start GPS back as primary
      gpsPrimaryManager.requestLocationUpdates(
              LocationManager.GPS_PROVIDER,
              currentMode.getInterval(),
              currentMode.getSmallestDisplacement(),
              gpsPrimaryListener,
              Looper.getMainLooper());



      currentProvider = "GPS";
      usingFallback = false;

      // Start fallback timer again to monitor GPS health
      startFallbackDelayTimer();

      Log.i(LOGTAG, "switchFromFallbackToPrimary: Successfully switched to GPS");

    } catch (SecurityException e) {
      Log.e(LOGTAG, "switchFromFallbackToPrimary: Security exception - " + e.getMessage());
    }
  }



  /**
   * Start balanced capture using Fused Location
   */
  private void startBalancedCapture() throws SecurityException {
    Log.i(LOGTAG, "startBalancedCapture: Starting");

    if (balancedFusedClient == null || balancedFusedListener == null) {
      Log.e(LOGTAG, "startBalancedCapture: Balanced components not initialized");
      return;
    }

    LocationRequest request = new LocationRequest.Builder(currentMode.getInterval())
            .setMinUpdateIntervalMillis(currentMode.getFastestInterval())
            .setMinUpdateDistanceMeters(currentMode.getSmallestDisplacement())
            .setMaxUpdateDelayMillis(currentMode.getMaxWaitTime())
            .setPriority(currentMode.getPriority())
            .setWaitForAccurateLocation(false)
            .build();

    balancedFusedClient.requestLocationUpdates(
            request, balancedFusedListener, Looper.getMainLooper());

    currentProvider = "Fused";
    usingFallback = false;

    Log.i(LOGTAG, "startBalancedCapture: Balanced mode started");
  }

  private void stopBalancedCapture() throws SecurityException {
    Log.i(LOGTAG, "stopBalancedCapture: Stopping");

    if (balancedFusedClient != null && balancedFusedListener != null) {
      balancedFusedClient.removeLocationUpdates(balancedFusedListener);
      Log.d(LOGTAG, "stopBalancedCapture: Stopped balanced mode");
    }

    Log.i(LOGTAG, "stopBalancedCapture: Stopped");
  }


  /**
   * Start battery saver capture using Network provider
   */
  private void startBatterySaverCapture() throws SecurityException {
    Log.i(LOGTAG, "startBatterySaverCapture: Starting");

    // Network is used only when its provider is enabled. Otherwise nothing is requested and
    // currentProvider is left unchanged.
    updateProviderAvailability();

    // Try Network provider only
    if (networkAvailable) {
      networkManager.requestLocationUpdates(
              LocationManager.NETWORK_PROVIDER,
              currentMode.getInterval(),
              currentMode.getSmallestDisplacement(),
              networkListener,
              Looper.getMainLooper());

      currentProvider = "Network";
      usingFallback = false;

      Log.i(LOGTAG, "startBatterySaverCapture: Network mode started");
    } else {
      Log.e(LOGTAG, "startBatterySaverCapture: Network provider not available");
    }
  }

  private void stopBatterySaverCapture() throws SecurityException {
    Log.i(LOGTAG, "stopBatterySaverCapture: Stopping");

    if (networkManager != null && networkListener != null) {
      networkManager.removeUpdates(networkListener);
      Log.d(LOGTAG, "stopBatterySaverCapture: Stopped network mode");
    }

    Log.i(LOGTAG, "stopBatterySaverCapture: Stopped");
  }

  ///////////////////////////////////////////// MISC PROVIDER RELATED UTILITY METHODS
  // Provider availability tracking
  private boolean networkAvailable = false;
  // Set while capture waits for the location setting or a provider to come on; only then does a
  // provider change start it.
  private boolean restartOnProviderChange = false;

  // Provider change receiver
  public IntentFilter providerChangedFilter;
  public BroadcastReceiver providerChangedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d(LOGTAG, "providerChangedReceiver: Broadcast received");
      // Only PROVIDERS_CHANGED_ACTION is registered, so other actions are ignored.
      if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
        handleProviderChange();
      }
    }
  };

  private void handleProviderChange() {
    Log.d(LOGTAG, "handleProviderChange: Handling provider change");

    updateProviderAvailability();

    // If all location services are disabled, stop capturing
    if (!app.isLocationSettingEnabled() && isCapturingLocations) {
      Log.w(LOGTAG, "handleProviderChange: Location services disabled, stopping capture");
      stopCapture();
      restartOnProviderChange = true;
      app.updateDashboard();
    } else if (app.isLocationSettingEnabled() && !isCapturingLocations && restartOnProviderChange) {
      // Services re-enabled, restart with current mode
      Log.i(LOGTAG, "handleProviderChange: Location services re-enabled, restarting capture");
      startCapture(currentMode);
    } else {
      // Update dashboard with current status
      app.updateDashboard();
    }
  }

  /**
   * Both flags refresh only once gpsPrimaryManager exists. Before that they keep their last
   * values, which start as false. Network state is read through the same system LocationManager.
   */
  private void updateProviderAvailability() {
    if (gpsPrimaryManager != null) {
      gpsAvailable = gpsPrimaryManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      networkAvailable = gpsPrimaryManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    Log.d(LOGTAG, "updateProviderAvailability: GPS=" + gpsAvailable +
            ", Network=" + networkAvailable +
            ", PlayServices=" + playServicesOk);
  }

  ////////////////////////////////////////////////////////// Taking Care of PROCESSING LOCATION
  /**
   * Process new locations - unified handling for all modes
   */
  private void onNewLocation(List<Location> locations) {

    // A null or empty batch changes nothing, including the dashboard.
    if (locations == null || locations.isEmpty()) {
      return;
    }

    // A batch is ordered oldest to newest, so the last element is taken as the current position.
    // The whole list still goes to the helper.
    Location latest = locations.get(locations.size() - 1);

    // Initialize curLocn if needed (for first location)
    if (app.curLocn == null) {
      // Milliseconds are truncated to whole seconds, for example 5,250 ms becomes 5. An int holds
      // at most 2,147,483,647 seconds.
      int epochSeconds = (int) (latest.getTime() / 1000);  // Cast to int
      app.curLocn = new LocationDataRec(epochSeconds,
          app.getUserID(), 0L, latest.getLatitude(), latest.getLongitude(),latest.getAccuracy(), latest.getSpeed(), latest.getBearing(), currentProvider );
      // curState may not be set yet when the first location arrives;
      // in that case set it to "U" (Unknown)
      if (null == app.curState || app.curState.isEmpty())
        app.curState = "U";
    }

    // Log the location
    String accuracyText = latest.hasAccuracy() ?
            " (\u00b1" + Math.round(latest.getAccuracy()) + "m)" : "";

    // accuracyText renders an accuracy of 12.6 m as " (±13m)", and is empty when the fix carries
    // no accuracy.
    Log.d(LOGTAG, "Location " + df.format(latest.getLatitude()) + ", " +
            df.format(latest.getLongitude()) + accuracyText + " at " +
            sdfTim.format(latest.getTime()) + " [" + currentProvider +
            (usingFallback ? " - Fallback" : "") + "]");


    updateDashboardStatus("Location " + df.format(latest.getLatitude()) + ", " +
        df.format(latest.getLongitude()) + accuracyText + " at " +
        sdfTim.format(latest.getTime()) + " [" + currentProvider +
        (usingFallback ? " - Fallback" : "") + "]");

    // Process locations
    if (app.getDeviceState() != Constants.MAINTENANCE_STATE) {
      // A new helper is built for every batch and holds no state between calls here.
      LocationCaptureHelper helper = new LocationCaptureHelper(app);
      helper.processLocations(locations, currentProvider);
    }
  }

  /////////////////////////////////////////////// Taking Care of EXTRA HELPERS
  public class LocationFgServiceBinder extends Binder {
    /**
     * Bound clients get the service instance itself and call startCapture or stopCapture on it
     * directly.
     */
    public LocationCaptureService getService() {
      return LocationCaptureService.this;
    }
  }

  /**
   * Get current tracking mode
   */
  public LocationTrackingMode getCurrentMode() {
    return currentMode;
  }

  /**
   * Get current provider name
   */
  public String getCurrentProvider() {
    return currentProvider;
  }

  /**
   * Check if currently capturing
   */
  public boolean isCapturingLocations() {
    return isCapturingLocations;
  }
  /**
   * Either fine or coarse permission is enough to continue.
   */
  private boolean checkPermissions() {
    boolean fineLocationPermGranted = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    boolean coarseLocationPermGranted = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    if (!fineLocationPermGranted && !coarseLocationPermGranted) {
      updateDashboardStatus("Access location permission is not granted.");
      // stopCapture returns at once when capture is not running.
      stopCapture();
      return false;
    }

    return true;
  }


  private void showLocationSettings() {
    // Notify the user and open the location settings screen directly
    app.showSnackBar("Please Turn On Location in Settings", false);
    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(settingsIntent);
  }

  /**
   * Every status text goes to the shared app field and refreshes the dashboard right away.
   */
  private void updateDashboardStatus(String dashLocationStatus){
    app.dashLocationStatus = dashLocationStatus;
    app.updateDashboard();
  }

  /**
   * Check Google Play Services availability
   */
  private void checkGooglePlayServices() {
    // Success enables the Fused paths. Any other result leaves playServicesOk false and raises a
    // notification, worded by whether the user can resolve it.
    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
    int result = googleAPI.isGooglePlayServicesAvailable(this);
    playServicesOk = false;

    if (result == ConnectionResult.SUCCESS) {
      playServicesOk = true;
      Log.d(LOGTAG, "checkGooglePlayServices: Play Services available");
    } else if (googleAPI.isUserResolvableError(result)) {

      String message = googleAPI.getErrorString(result);
      app.notifctnHelper.showGeneralNotification(
              "Resolve Play Service Issue",message,
              "Play Service has Some Issue", null);
      Log.w(LOGTAG, "checkGooglePlayServices: Resolvable error - " + message);

    } else {
      String message = googleAPI.getErrorString(result);
      app.notifctnHelper.showGeneralNotification( "Play service Incompatible",
              message,
              "Play Service is not compatible", null);
      Log.e(LOGTAG, "checkGooglePlayServices: Incompatible - " + message);

    }
  }

  /**
   * Get current location (one-time)
   */
  public void getCurrentLocation() {
    Log.i(LOGTAG, "getCurrentLocation: Requesting current location");

    if (!checkPermissions()) {
      return;
    }

    // This uses its own client and callback, separate from the tracking listeners, so it can run
    // alongside any mode.
    FusedLocationProviderClient fusedLocationClient =
            LocationServices.getFusedLocationProviderClient(app);

    // This is a one-shot low-power request with a 5 s interval, limited to a single update.
    LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_LOW_POWER, 5000)
            .setMaxUpdates(1)
            .build();

    LocationCallback callback = new LocationCallback() {
      @Override
      public void onLocationResult(@NonNull LocationResult locationResult) {
        // getLastLocation can be null. The callback removes itself either way.
        Location location = locationResult.getLastLocation();
        if (location != null) {
          List<Location> locations = new ArrayList<>();
          locations.add(location);
          Log.i(LOGTAG, "getCurrentLocation: Received current location");
          onNewLocation(locations);
        }
        fusedLocationClient.removeLocationUpdates(this);
      }
    };

    try {
      fusedLocationClient.requestLocationUpdates(
              request, callback, Looper.getMainLooper());
    } catch (SecurityException e) {
      Log.e(LOGTAG, "getCurrentLocation: Security exception - " + e.getMessage());
    }
  }
}
