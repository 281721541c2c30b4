/*
 * Acts as the app's process-wide hub: an Application subclass whose single instance holds shared
 * tracking and dashboard state, persists settings, credentials, balances and device state,
 * schedules data uploads through WorkManager, and turns push data messages into state changes.
 * onCreate must finish before getInstance is used; it reads the package version, builds the
 * database, notification, location, sensor and connectivity helpers, then restores persisted
 * state. Two SharedPreferences files are used: "TransTradeData" holds runtime state such as the
 * device state, booking and enquiry JSON, version flags and the FCM token, while the default
 * settings file holds credentials, balances and tuning values stored as strings and parsed on
 * every read. The UI is reached by posting EventBus events to the main activity or through the
 * mainActivity reference.
 */
package com.renvedor.hailo.driver.common;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.location.LocationManagerCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvedor.hailo.driver.MainActivity;
import com.renvedor.hailo.driver.R;
import com.renvedor.hailo.driver.database.DbHelper;
import com.renvedor.hailo.driver.database.DeviceSettingsRec;
import com.renvedor.hailo.driver.database.LocationDataRec;
import com.renvedor.hailo.driver.deviceAction.DeviceCmntRec;
import com.renvedor.hailo.driver.eventbusEvents.EventBusTransDriver;
import com.renvedor.hailo.driver.services.LocationServiceHelper;
import com.renvedor.hailo.driver.services.SensorAvailabilityChecker;
import com.renvedor.hailo.driver.services.WorkerDataUpload;
import com.renvedor.hailo.driver.services.WorkerDataUploadRepeater;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.acra.ACRA;
import org.acra.BuildConfig;
import org.acra.ReportField;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.MailSenderConfigurationBuilder;
import org.acra.config.ToastConfigurationBuilder;
import org.acra.data.StringFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most fields are public and mutable, shared by services, workers and the activity; only
 * apiCallInProgress and the two timestamps below are volatile, so other fields carry no visibility
 * guarantee across threads.
 */
public class TransDriver extends Application {

    private static final String LOGTAG = TransDriver.class.getSimpleName();
    /**
     * Unlike the tuning values, which are stored as strings, this key in the settings file holds a
     * real boolean.
     */
    private static final String PREF_DEVELOPER_MODE = "developer_mode_enabled";

    /**
     * Assigned at the start of onCreate; until then getInstance throws instead of returning null.
     */
    private static TransDriver appInstance = null;
    private SharedPreferences prefsAppData;
    private SharedPreferences prefsSettings;
    /**
     * The version fields keep these defaults (-1 for the number) when the package lookup in
     * onCreate fails.
     */
    public String appPackageName = "";
    public String appLocalVerDesc = "";
    public int appLocalVerNo = -1;
    /**
     * Becomes a market: URI when the store app package is installed, otherwise a web store URL;
     * both end in this app's package name.
     */
    public String appUpdtUrl = "";
    /**
     * Rebuilt by encodeBasicAuthStr during onCreate and again by the preference listener whenever
     * a changed user id or password is valid.
     */
    public String basicAuthHeaderStr;
    public NotificationHelper notifctnHelper;
    /**
     * Null while no activity has attached itself; several paths check it before use.
     */
    public MainActivity mainActivity;
    public DbHelper dbHelper;
    public boolean dashboardCollapsed = true;
    /**
     * Gates the capture restarts made by doDeviceSettings and by the preference listener;
     * isCapturingLocations asks the location helper instead of reading this flag.
     */
    public boolean capturingLocations = false;
    /**
     * Set true when an upload request is built and reset to false by unregisterDevice.
     */
    public boolean uploadingData = false;
    public String dashMotionState;
    public String dashLocationStatus;
    public Date dashUpdatedAt;
    /**
     * Dashboard counts show "?" until a real count is known; the int counterparts start at zero.
     */
    public String dashActionCount = "?";
    public String dashMotionCount = "?";
    public String dashLocationCount = "?";
    public int intActionCount = 0;
    public int intMotionCount = 0;
    public int intLocationCount = 0;
    public int intRegiCount = 0;

    public String deviceDiagnostics;
    public int deviceGpsRating;

    /**
     * Set to the current time in onCreate; haltFixAt starts at zero and curState at the
     * unknown-state string.
     */
    public long curAt;
    public long haltFixAt;
    public String curState;
    public LocationDataRec curLocn;
    public LocationDataRec savedLocn;
    /**
     * Tracks whether an HTTP API call is currently in progress.
     * ENQ_CLOSED/ENQ_TIMEOUT handling skips state transitions while it is set.
     */
    public volatile boolean apiCallInProgress = false;
    /**
     * Zero latitude and longitude mean no idle position has been recorded yet.
     */
    public double lastIdleLat = 0;
    public double lastIdleLon = 0;
    public static final float IDLE_POSITION_THRESHOLD_METRES = 200;

    /**
     * Twenty seconds, in milliseconds.
     */
    private static final long DEFAULT_THROTTLE_MS = 20000L;
    public static final String PREF_UPLOAD_THROTTLE_MS = "uploadThrottleMs";

    public ConnectivityMonitor connectivityMonitor;
    public SensorAvailabilityChecker checker;
    public LocationServiceHelper locationServiceHelper;

    public boolean showingGpsAlert = false;
    public boolean showingDataAlert = false;
    /**
     * Cached 15-character device id; getImeiNo rebuilds it whenever it is null or has any other
     * length.
     */
    private String imeiNo;
    /**
     * -1 until onCreate loads the stored server version; the two flags mirror the values persisted
     * in the app-data file.
     */
    private int appSrvrVerNo = -1;
    private boolean newVerAvlbl = false;
    private boolean newVerMust = false;
    /**
     * Zero means no upload worker start has been recorded.
     */
    public volatile long lastUploadWorkerStartedAt = 0L;
    /** Timestamp (ms) of the last idle/halted state update. */
    public volatile long lastIdleStateUpdatedAt = 0L;

    /**
     * Throws IllegalStateException rather than returning null, so a caller running before onCreate
     * fails at once.
     */
    public static TransDriver getInstance() {
        if (appInstance == null)
            throw new IllegalStateException("Can not get instance of TransDriver Object " +
                    " Since it is not initialized yet!");

        return appInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Published first, so getInstance works for everything built later in this method.
        appInstance = this;
        try {
            appPackageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appPackageName, 0);
            // getLongVersionCode exists from API 28; the cast keeps only the low 32 bits, which
            // hold the classic versionCode.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                appLocalVerNo = (int) packageInfo.getLongVersionCode();
            } else {
                appLocalVerNo = packageInfo.versionCode;
            }
            appLocalVerDesc = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure appLocalVerNo stays -1 and appLocalVerDesc keeps the build's version name
            // set in attachBaseContext.
            e.printStackTrace();
        }

        // The lookup only tests whether the store app package is installed; NameNotFoundException
        // selects the web URL instead.
        try {
            PackageManager packageManager = getPackageManager();
            packageManager.getPackageInfo("com.android.vending", 0);
            appUpdtUrl = "market://details?id=" + appPackageName;
        } catch (PackageManager.NameNotFoundException e) {
            appUpdtUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;
        }

        // Built before the saved state is restored below, because setDeviceState may call
        // dbHelper.clearEnqQueue.
        dbHelper = DbHelper.getInstance(getApplicationContext(), this);
        notifctnHelper = NotificationHelper.getInstance(this);
        if (notifctnHelper == null)
            throw new RuntimeException("Can not get instance of Notification Helper");

        locationServiceHelper = new LocationServiceHelper(this);
        checker = new SensorAvailabilityChecker(getApplicationContext());
        // Device diagnostics and the GPS quality score are computed once here and kept for the
        // life of the process.
        deviceDiagnostics = checker.getDeviceInfo();
        deviceGpsRating = checker.getSensorQualityScore();

        // Every connectivity change refreshes the dashboard; when internet returns, the listener
        // also retries push-messaging setup if the activity reports it still pending.
        connectivityMonitor = ConnectivityMonitor.getInstance(this,
                new ConnectivityMonitor.ConnectivityListener() {
                    @Override
                    public void onConnectivityChanged(boolean hasInternet) {
                        updateDashboard();
                        // On restore, retry FCM init if it failed earlier.
                        // Guard with isPermissionCheckInProgress to avoid fighting with onResume permission flow.
                        if (hasInternet && !mainActivity.isPermissionCheckInProgress
                                && mainActivity.areAllPermissionsGranted()
                                && !mainActivity.hasStartedFcmService) {
                            mainActivity.retryFCMInitialization();
                        }
                    }
                });
        if (connectivityMonitor == null)
            throw new RuntimeException("Can not get instance of Connectivity Monitor");

        // Every preference getter and setter needs these two handles, so none may run before this
        // point in onCreate.
        prefsAppData = getSharedPreferences("TransTradeData", Context.MODE_PRIVATE);
        prefsSettings = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        // SharedPreferences keeps only a weak reference to registered listeners, which is why the
        // listener is held in a field of this object.
        prefsSettings.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        // Goes through setDeviceState, so the stored state is re-validated on each start: invalid
        // credentials force the unregistered state, and a stored available state without balance
        // keeps itself while a toast is shown.
        setDeviceState(prefsAppData.getInt("devState", Constants.UNREGISTERED_STATE));
        setSetngUpdtAtMillis(prefsAppData.getLong("setngUpdtAtMillis", 0));
        // Defaulting to the local version makes a missing key mean "no update known".
        setAppSrvrVerNo(prefsAppData.getInt("appSrvrVerNo", appLocalVerNo));
        setNewVerAvlbl(prefsAppData.getBoolean("newVerAvlbl", false));
        setNewVerMust(prefsAppData.getBoolean("newVerMust", false));
        // Once the installed version matches the server's, any leftover update flags are cleared.
        if (getAppSrvrVerNo() == appLocalVerNo) {
            setNewVerAvlbl(false);
            setNewVerMust(false);
        }
        // Generates and stores the id on first run, or takes the stored one.
        this.imeiNo = getImeiNo();
        // dashMotionState becomes "Unknown" here unless the unknown-state resource matches the
        // driving or halted resource.
        dashMotionState = getMotionStateDesc(curState = getString(R.string.state_unknown));
        curAt = (new Date()).getTime();
        haltFixAt = 0;

        encodeBasicAuthStr();

        // Database counts are read once at start-up so the dashboard has values to show.
        dbHelper.getActionCounts();
        dbHelper.getMotionCounts();
        dbHelper.getLocationCounts();
        dbHelper.getRegiActionCounts();
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, never on production
        // devices, so closing the database here does not run on real phones.
        if (dbHelper != null) dbHelper.close();
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, which is why the crash reporter is set up here rather than there.
        super.attachBaseContext(base);

        // Initialised in attachBaseContext so crashes during onCreate are also reported. onCreate
        // has not read the version yet, so the report's name and body take the build's.
        appLocalVerDesc = com.renvedor.hailo.driver.BuildConfig.VERSION_NAME;
        // Reports are JSON holding the listed fields, including logcat and stack trace; the crash
        // toast shows the resource text, and the mail plugin sends the report as an attached file
        // whose name and body embed the build's version name.
        ACRA.init(this, new CoreConfigurationBuilder()
                // Core Config
                .withBuildConfigClass(BuildConfig.class)
                .withReportFormat(StringFormat.JSON)
                .withReportContent( // Add the Report Fields Required
                        ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
                        ReportField.ANDROID_VERSION, ReportField.BUILD, ReportField.BRAND,
                        ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA,
                        ReportField.THREAD_DETAILS, ReportField.CRASH_CONFIGURATION,
                        ReportField.AVAILABLE_MEM_SIZE, ReportField.TOTAL_MEM_SIZE,
                        ReportField.USER_APP_START_DATE, ReportField.USER_CRASH_DATE,
                        ReportField.STACK_TRACE, ReportField.LOGCAT
                )
                .withPluginConfigurations(
                        new ToastConfigurationBuilder()
                                .withText(getString(R.string.crash_toast_text))
                                .withLength(Toast.LENGTH_LONG)
                                .build(),
                        new MailSenderConfigurationBuilder()
                                .withMailTo("crash.reports@mail.example")
                                .withReportAsFile(true)
                                .withReportFileName("Trans-Driver-" + appLocalVerDesc + "-CrashReport.txt")
                                .withSubject("ACRA Crash Report For Trans-Driver")
                                .withBody("Please Find enclosed here with Application Crash Report For Trans-Driver version " + appLocalVerDesc + " Please Analyse and take corrective Action")
                                .build()
                ));
    }

    /**
     * Keeps a stored id when one exists, else uses ANDROID_ID, else the current time in
     * milliseconds; the result is left-padded with zeros or cut to its last 15 characters and
     * upper-cased. For example, a 16-character id loses its first character, and a 13-digit
     * millisecond value gains two leading zeros.
     */
    private void generateImeiNo() {
        String imeiNo = getPrefImeiNo();
        if (imeiNo == null || imeiNo.isEmpty()) {
            imeiNo = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (imeiNo == null || imeiNo.isEmpty()) imeiNo = "" + System.currentTimeMillis();
        }

        //Make an IMEI No of 15 digits
        while (imeiNo.length() < 15) imeiNo = String.format("0%s", imeiNo);
        if (imeiNo.length() > 15)
            imeiNo = imeiNo.substring(imeiNo.length() - 15);

        imeiNo = imeiNo.toUpperCase();
        // Storing through setPrefImeiNo also updates the cached field, since the value here is
        // never empty.
        setPrefImeiNo(imeiNo);
    }

    /**
     * After clearImeiNo the stored value is null, so the next call falls back to ANDROID_ID and
     * usually rebuilds the same id as before.
     */
    public String getImeiNo() {
        if (imeiNo == null || imeiNo.length() != 15) generateImeiNo();

        return imeiNo;
    }

    private String getPrefImeiNo() {
        return prefsSettings.getString(getString(R.string.pref_imei_no), null);
    }

    /**
     * Both the cached field and the stored preference are cleared; the next getImeiNo call
     * generates a new value.
     */
    public void clearImeiNo() {
        imeiNo = null;
        setPrefImeiNo(null);
    }

    /**
     * A null or empty id removes the key, because putString with null removes it; the cached field
     * changes only on a non-empty value.
     */
    private void setPrefImeiNo(String imeiNo) {
        SharedPreferences.Editor editor = prefsSettings.edit();

        if (imeiNo != null && !imeiNo.isEmpty()) {
            editor.putString(getString(R.string.pref_imei_no), imeiNo);
            this.imeiNo = imeiNo;
        } else {
            editor.putString(getString(R.string.pref_imei_no), null);
        }
        editor.apply();
    }

    /**
     * The balance is stored as a string; Integer.parseInt throws NumberFormatException if the
     * stored text is not a whole number.
     */
    public int getClearBalance() {
        String balance = prefsSettings.getString(getString(R.string.pref_clear_balance),
                                                    getString(R.string.pref_clear_balance_deault));

        return Integer.parseInt(balance);
    }

    /**
     * Zero and negative values are not stored as given; the resource default is written instead,
     * so setClearBalance(0) stores the default text.
     */
    public void setClearBalance(int balance) {
        SharedPreferences.Editor editor = prefsSettings.edit();

        if (balance > 0) {
            editor.putString(getString(R.string.pref_clear_balance), "" + balance);
        } else {
            editor
                    .putString(getString(R.string.pref_clear_balance),
                            getString(R.string.pref_clear_balance_deault));
        }
        editor.apply();
    }

    /**
     * Same storage and parsing rules as the clear balance, with its own key and default.
     */
    public int getShadowBalance() {
        String balance = prefsSettings.getString(getString(R.string.pref_shadow_balance),
                                                    getString(R.string.pref_shadow_balance_deault));

        return Integer.parseInt(balance);
    }

    /**
     * As with the clear balance, a value of zero or less writes the resource default.
     */
    public void setShadowBalance(int balance) {
        SharedPreferences.Editor editor = prefsSettings.edit();

        if (balance > 0) {
            editor.putString(getString(R.string.pref_shadow_balance), "" + balance);
        } else {
            editor
                    .putString(getString(R.string.pref_shadow_balance),
                            getString(R.string.pref_shadow_balance_deault));
        }
        editor.apply();
    }

    /**
     * Returns the resource default when no id is stored; invalidUserPass treats that default as
     * missing.
     */
    public String getUserID() {
        return prefsSettings.getString(getString(R.string.pref_user_id), getString(R.string.pref_user_id_default));
    }

    /**
     * commit writes to disk before returning, unlike the apply calls used by most setters; an
     * empty or null id stores the default, which invalidUserPass counts as invalid.
     */
    public void setUserID(String userId) {
        SharedPreferences.Editor editor = prefsSettings.edit();

        if (userId != null && userId.length() > 0) {
            editor.putString(getString(R.string.pref_user_id), userId);
        } else {
            editor.putString(getString(R.string.pref_user_id), getString(R.string.pref_user_id_default));
        }
        editor.commit();
    }

    /**
     * Like the user id, an unset password reads back as the resource default.
     */
    public String getUserPasswrd() {
        return prefsSettings.getString(getString(R.string.pref_user_paswrd), getString(R.string.pref_user_paswrd_default));
    }

    /**
     * Empty or null stores the default, which invalidUserPass then reports as invalid.
     */
    public void setUserPasswrd(String password) {
        SharedPreferences.Editor editor = prefsSettings.edit();

        if (password != null && password.length() > 0) {
            editor.putString(getString(R.string.pref_user_paswrd), password);
        } else {
            editor.putString(getString(R.string.pref_user_paswrd), getString(R.string.pref_user_paswrd_default));
        }
        editor.commit();
    }

    /**
     * Falls back to a built-in test backend URL when nothing is stored.
     */
    public String getUploadUrl() {
        return prefsSettings.getString(getString(R.string.pref_upload_url), "https://test.driver-backend.example");
    }

    /**
     * Adds a trailing slash when missing, so a value ending in "api" is stored as "api/"; null or
     * empty removes the key so the getter returns the built-in default.
     */
    public void setUploadUrl(String uploadUrl) {
        if (uploadUrl != null && uploadUrl.length() > 0 && !uploadUrl.substring(uploadUrl.length() - 1).contentEquals("/"))
            uploadUrl += "/";

        SharedPreferences.Editor editor = prefsSettings.edit();

        if (uploadUrl != null && uploadUrl.length() > 0) {
            editor.putString(getString(R.string.pref_upload_url), uploadUrl);
        } else {
            editor.putString(getString(R.string.pref_upload_url), null);
        }
        editor.commit();
    }

    /**
     * An empty string means no release type is set.
     */
    public String getReleaseType() {
        return prefsSettings.getString(getString(R.string.pref_release_type), "");
    }

    public void setReleaseType(String releaseType) {
        SharedPreferences.Editor editor = prefsSettings.edit();

        if (!releaseType.isEmpty()) {
            editor.putString(getString(R.string.pref_release_type), releaseType);
        } else {
            editor
                    .putString(getString(R.string.pref_release_type), "");
        }
        editor.commit();
    }

    /**
     * Kept in the app-data file rather than the settings file; null means no token has been
     * stored.
     */
    public String getFcmToken() {
        return prefsAppData.getString(getString(R.string.pref_fcm_token), null);
    }

    /**
     * Passing null removes the key, which unregisterDevice relies on to forget the token.
     */
    public void setFcmToken(String fcmToken) {
        SharedPreferences.Editor editor = prefsAppData.edit();
        editor.putString(getString(R.string.pref_fcm_token), fcmToken);
        editor.apply();
    }

    /**
     * "L" and "N" select local or national handling in withinWorkHours and processDeviceActions.
     */
    public String getDeviceType() {
        return prefsSettings.getString(getString(R.string.pref_device_type), getString(R.string.pref_device_type_default));
    }

    /**
     * Null or empty falls back to the resource default type.
     */
    public void setDeviceType(String devType) {
        SharedPreferences.Editor editor = prefsSettings.edit();

        if (devType != null && !devType.isEmpty()) {
            editor
                    .putString(getString(R.string.pref_device_type), devType);
        } else {
            editor
                    .putString(getString(R.string.pref_device_type), getString(R.string.pref_device_type_default));
        }
        editor.apply();
    }

    public boolean isDeveloperModeEnabled() {
        return prefsSettings.getBoolean(PREF_DEVELOPER_MODE, false);
    }

    public void setDeveloperMode(boolean enabled) {
        prefsSettings.edit().putBoolean(PREF_DEVELOPER_MODE, enabled).apply();
    }

    /**
     * Reads the credentials as stored, so it must run after any change to them to keep the header
     * current.
     */
    public void encodeBasicAuthStr() {
        this.basicAuthHeaderStr = getEncodedBasicAuthStr(getUserID(), getUserPasswrd());
    }

    /**
     * Credentials count as invalid when either is missing, blank after trimming, or still equal to
     * its resource default.
     */
    public boolean invalidUserPass() {
        String uId = getUserID();
        String passwrd = getUserPasswrd();

        String dftUid = getString(R.string.pref_user_id_default);
        String dftUidPasswrd = getString(R.string.pref_user_paswrd_default);

        return (uId == null || passwrd == null || uId.contentEquals(dftUid) ||
                uId.trim().contentEquals("") ||  passwrd.contentEquals(dftUidPasswrd) ||
                passwrd.trim().contentEquals(""));
    }

    public String getEncodedBasicAuthStr(String userId, String passwrd) {
        return "Basic " + Base64.encodeToString((userId + "T:" + passwrd).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Both helpers use the platform default charset and NO_WRAP, so encoded text has no line
     * breaks.
     */
    public String encodeBase64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    public String decodeBase64(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP));
    }

    /**
     * Integer division truncates, so 1500 ms becomes 1 second.
     */
    public int toUnixTime(long millis) {
        return (int) (millis / 1000);
    }

    /**
     * A new Gson per call; dates use millisecond precision and a numeric zone offset such as
     * +0530.
     */
    public Gson getRestCompatibleGson() {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    }

    /**
     * Both conditions must hold: inside booking hours and battery above the configured low
     * threshold.
     */
    public boolean healthyWorkCondition() {
        return (withinWorkHours() && goodBatteryLevel());
    }

    /**
     * Booking hours are "start,end" in zero-padded 24-hour HH:mm, compared as text. Start is
     * checked against now, end against now minus thirty minutes, so with "06:00,22:00" the answer
     * is true at 22:20 (21:50 is not after 22:00) and false at 22:31. An empty device type also
     * picks local hours, since any string contains the empty string.
     */
    public boolean withinWorkHours() {
        String bkngHrs = ("L".contains(getDeviceType())) ? getBookingHoursLocal() :
                getBookingHoursNational();

        // No configured hours means the device is never within work hours.
        if (bkngHrs == null || bkngHrs.length() == 0) return false;

        String[] extremeties = bkngHrs.split(",");
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        String curHrs = sdf.format(new Date((new Date()).getTime()));
        // Current time shifted back by thirty minutes
        String curHrsLow = sdf.format(new Date((new Date()).getTime() - 1800000L));
        // With fewer than two comma parts the check fails; only windows whose end is later than
        // their start can match.
        if (extremeties.length > 1 &&
                curHrs.compareTo(extremeties[0]) >= 0 && curHrsLow.compareTo(extremeties[1]) <= 0)
            return true;

        return false;
    }

    /**
     * Registering a null receiver for the sticky battery broadcast returns the last battery intent
     * without subscribing. The percentage is level*100/scale, so level 3 on scale 5 gives 60; with
     * no intent or missing extras the value stays 50.
     */
    public int getBatteryLevel() {
        int batteryLevel = 50;

        Intent batteryState = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryState != null) {
            int level = batteryState.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryState.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level > -1 && scale > -1)
                batteryLevel = (level * 100 / scale);
        }

        return batteryLevel;
    }

    /**
     * Strictly greater: with a threshold of 20, a battery at exactly 20 percent counts as low.
     */
    public boolean goodBatteryLevel() {
        return (getBatteryLevel() > getLowBatteryPctg()) ? true : false;
    }

    /**
     * The text and duration flag travel as one "text~flag" string for the main activity to handle.
     */
    public void showSnackBar(String text, boolean longTime) {
        EventBusTransDriver.EbEvent2Main ebEvent = new EventBusTransDriver.EbEvent2Main(Constants.EB_ACTION_SHOW_SNACK_BAR, text + "~" + longTime, false);
        EventBusTransDriver.getBus().post(ebEvent);
    }

    public void showToast(String text, boolean longTime) {
        EventBusTransDriver.EbEvent2Main ebEvent = new EventBusTransDriver.EbEvent2Main(Constants.EB_ACTION_SHOW_TOAST, text + "~" + longTime, false);
        EventBusTransDriver.getBus().post(ebEvent);
    }

    /**
     * No payload; the main activity redraws the dashboard from the shared fields.
     */
    public void updateDashboard() {
        EventBusTransDriver.EbEvent2Main ebEvent = new EventBusTransDriver.EbEvent2Main(Constants.EB_ACTION_UPDATE_DASHBOARD, null, false);
        EventBusTransDriver.getBus().post(ebEvent);
    }

    /**
     * The force flag is passed through unchanged to the main activity.
     */
    public void showFragment(boolean force) {
        EventBusTransDriver.EbEvent2Main ebEvent = new EventBusTransDriver.EbEvent2Main(Constants.EB_ACTION_SHOW_FRAGMENT, null, force);
        EventBusTransDriver.getBus().post(ebEvent);
    }

    public boolean hasInternetConnection() {
        return connectivityMonitor.hasInternetConnection();
    }

    // Check if GPS provider is enabled
    public boolean hasGpsProvider() {
        // False when the location service is unavailable or the query throws.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return false;

        try {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Check if Network provider is enabled
    public boolean hasNetworkProvider() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return false;

        try {
            return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Check if location setting is enabled at the system level.
    // Works on both old and new Android versions.
    public boolean isLocationSettingEnabled() {
        // Also false when the manager is missing or the call throws, so an error reads the same as
        // location turned off.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return false;

        try {
            // This method works across different Android versions
            return LocationManagerCompat.isLocationEnabled(locationManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Provider names are compared exactly and case-sensitively against the location helper's
     * current provider.
     */
    public boolean isLocnProviderGPS() {
        return locationServiceHelper.getCurrentProvider().contentEquals("GPS");
    }

    public boolean isLocnProviderFused() {
        return locationServiceHelper.getCurrentProvider().contentEquals("Fused");
    }

    public boolean isLocnProviderNetwork() {
        return locationServiceHelper.getCurrentProvider().contentEquals("Network");
    }

    /**
     * Asks the location helper directly, which can differ from the capturingLocations field.
     */
    public boolean isCapturingLocations() {
        return locationServiceHelper.isCapturingLocations();
    }

    // Read at once, as a LiveData's value stays null while nothing observes it. Null when the
    // read fails.
    private static List<WorkInfo> readWorkInfos(WorkManager workManager, String tag) {
        // get() blocks the calling thread until WorkManager answers, so every caller of the upload
        // starters waits on this read.
        try {
            return workManager.getWorkInfosByTag(tag).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Any queued repeater is cancelled first; if an upload is still unfinished the method returns
     * with no repeater left queued. Otherwise one upload is enqueued, waiting initialDelay seconds
     * and a network connection, and when pingTime is above zero a repeater is chained after it.
     */
    public void startUploadWorker(int initialDelay, int pingTime) {
        WorkManager workManager = WorkManager.getInstance(this);

        workManager.cancelAllWorkByTag("JOB_UPLOAD_REPTR");

        // A failed read skips the busy check and a new upload is enqueued.
        List<WorkInfo> workInfos = readWorkInfos(workManager, "JOB_UPLOAD_DATA");
        if (workInfos != null) {
            for (WorkInfo wInfo : workInfos) {
                WorkInfo.State state = wInfo.getState();
                if (!state.isFinished()) return;
            }
        }

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        Data.Builder builder = new Data.Builder();
        Data data = builder
                .putInt("repeatEverySecs", pingTime)
                .build();

        OneTimeWorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(WorkerDataUpload.class)
                        .setInitialDelay(initialDelay, TimeUnit.SECONDS)
                        .setConstraints(constraints)
                        .setInputData(data)
                        .addTag("JOB_UPLOAD_DATA")
                        .build();
        // Set and shown before the work is enqueued, even though the upload has not yet run.
        uploadingData = true;
        updateDashboard();

        // In a WorkManager chain the repeater runs only after the upload succeeds, pingTime
        // seconds later, and without a network constraint of its own. With initialDelay 0 and
        // pingTime 300, the upload runs once connected and the repeater 300 seconds after it
        // succeeds.
        if (pingTime > 0) {
            OneTimeWorkRequest repeaterWorkRequest =
                    new OneTimeWorkRequest.Builder(WorkerDataUploadRepeater.class)
                            .setInitialDelay(pingTime, TimeUnit.SECONDS)
                            .setInputData(data)
                            .addTag("JOB_UPLOAD_REPTR")
                            .build();
            WorkContinuation workContinuation = workManager.beginWith(uploadWorkRequest);
            workContinuation.then(repeaterWorkRequest).enqueue();

        } else {
            workManager.enqueue(uploadWorkRequest);
        }
    }

    /**
     * Leaves queued uploads alone and does nothing while any repeater is unfinished; unlike the
     * chained repeater, this one requires a network connection.
     */
    public void startUploadRepeater(int initialDelay, int pingTime) {
        invalidUserPass();

        WorkManager workManager = WorkManager.getInstance(this);

        List<WorkInfo> workInfos = readWorkInfos(workManager, "JOB_UPLOAD_REPTR");
        if (workInfos != null) {
            for (WorkInfo wInfo : workInfos) {
                WorkInfo.State state = wInfo.getState();
                if (!state.isFinished()) return;
            }
        }

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        Data.Builder builder = new Data.Builder();
        Data data = builder
                .putInt("repeatEverySecs", pingTime)
                .build();

        OneTimeWorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(WorkerDataUploadRepeater.class)
                        .setInitialDelay(initialDelay, TimeUnit.SECONDS)
                        .setConstraints(constraints)
                        .setInputData(data)
                        .addTag("JOB_UPLOAD_REPTR")
                        .build();

        workManager.enqueue(uploadWorkRequest);
    }

    /**
     * Compared against resource strings; a state matching neither driving nor halted gives
     * "Unknown".
     */
    public String getMotionStateDesc(String state) {
        String desc = (state.contentEquals(getString(R.string.state_driving))) ? "Driving" : "Unknown";
        if (state.contentEquals(getString(R.string.state_halted))) desc = "Halted";

        return desc;
    }

    /**
     * Returns "Unknown" for any value not listed, including subscription states.
     */
    public String getDeviceStateDesc(int state) {
        String desc = "Unknown";

        switch (state) {
            case Constants.UNREGISTERED_STATE:
                desc = "Unregistered State";
                break;
            case Constants.MAINTENANCE_STATE:
                desc = "Maintenance State";
                break;
            case Constants.AVAILABLE_STATE:
                desc = "Available State";
                break;
            case Constants.NEW_BOOKING_STATE:
                desc = "New Booking State";
                break;
            case Constants.TO_LOADING_POINT_STATE:
                desc = "To Loading National State";
                break;
            case Constants.TO_UNLOADING_POINT_STATE:
                desc = "To Unloading Point State";
                break;
            case Constants.CMNT_CLOSING_STATE:
                desc = "In Closure State";
                break;
            default:
                break;
        }

        return desc;
    }

    /**
     * The value last written by setDeviceState, or the unregistered state when nothing is stored.
     */
    public int getDeviceState() {
        return prefsAppData.getInt("devState", Constants.UNREGISTERED_STATE);
    }

    /**
     * Sets the device state.
     *
     * 1. Without valid credentials the state is always unregistered (0).
     * 2. The available state (2) requires a positive clear + shadow balance;
     *    otherwise the current state is kept.
     * 3. States up to available clear the pending booking and enquiry data;
     *    states from 4 on clear the pending enquiry and the enquiry queue.
     */
    public void setDeviceState(int devState) {
        getClearBalance();
        getShadowBalance();

        // Example: asking for available (2) with clear and shadow both at zero shows the
        // insufficient-balance toast and keeps the stored state; if that stored state is 3,
        // neither clearing block below runs.
        int validatedState = devState;
        if (invalidUserPass()) {
            validatedState = 0;
        } else if (validatedState == 2 && (isBalanceOk() == false)) {
            validatedState = getDeviceState();
        }

        // States between available and loading point keep both stored records; the new-booking
        // handler writes its booking JSON before calling here and relies on this.
        if (validatedState <= Constants.AVAILABLE_STATE) {
            setCmntRecJson(null);
            setEnqRecJson(null);
        }
        if (validatedState >= Constants.TO_LOADING_POINT_STATE) {
            setEnqRecJson(null);
            dbHelper.clearEnqQueue();
            // mainActivity may be null when no activity is running.
            if (mainActivity != null) mainActivity.cancelEnqWatchdog();
        }

        // apply updates the in-memory value at once, so getDeviceState reads the new state
        // straight away.
        SharedPreferences.Editor editor = prefsAppData.edit();
        editor.putInt("devState", validatedState);
        editor.apply();
    }

    /**
     * Saves the operational state. Without valid credentials the unregistered state
     * is saved. Subscription states (7 and 8) are ignored.
     */
    public void saveOperationalState(int state) {
        // Runs before the subscription check, so invalid credentials turn a subscription state
        // into the unregistered state, and that is saved.
        if (invalidUserPass()) {
            state = Constants.UNREGISTERED_STATE;
        }
        if (state == Constants.RECHARGE_HISTORY_STATE || state == Constants.PLAN_SELECTION_STATE) {
            Log.w(LOGTAG, "setDeviceState: ignoring subscription state " + state);
            return;
        }
        SharedPreferences.Editor editor = prefsAppData.edit();
        editor.putInt("operationalDevState", state);
        editor.apply();
    }

    public int getSavedOperationalState() {
        return prefsAppData.getInt("operationalDevState", Constants.UNREGISTERED_STATE);
    }

    /**
     * Raw JSON of the current booking, or null when none is stored.
     */
    public String getCmntRecJson() {
        return prefsAppData.getString("cmntRecJson", null);
    }

    /**
     * commit, so the record is on disk before the caller moves on; null removes it.
     */
    public void setCmntRecJson(String cmntRecJson) {
        SharedPreferences.Editor editor = prefsAppData.edit();
        editor.putString("cmntRecJson", cmntRecJson);
        editor.commit();
    }

    /**
     * Raw JSON of the enquiry being handled; the close and timeout handler searches this text for
     * the enquiry id.
     */
    public String getEnqRecJson() {
        return prefsAppData.getString("enqRecJson", null);
    }

    public void setEnqRecJson(String enqRecJson) {
        SharedPreferences.Editor editor = prefsAppData.edit();
        editor.putString("enqRecJson", enqRecJson);
        editor.commit();
    }

    /**
     * Malformed JSON makes Gson throw, which this method does not catch; a missing key returns
     * null.
     */
    public DeviceCmntRec getCmntRec() {
        String jsonStr = prefsAppData.getString("cmntRecJson", null);
        if (jsonStr != null) {
            Gson gson = getRestCompatibleGson();
            return gson.fromJson(jsonStr, DeviceCmntRec.class);
        } else {
            return null;
        }
    }

    //To check if user did edits in Date, time settings instead of auto update time
    public boolean getAutoTimeEnabled(ContentResolver cr) {
        // A missing setting reads as 0, so the answer is false when the value cannot be found.
        return (Settings.Global.getInt(cr, Settings.Global.AUTO_TIME, 0) == 1);
    }

    /**
     * Fetches the balances from the backend and persists both
     * balances to SharedPreferences. Updates the dashboard.
     */
    public void fetchAndUpdateBalance() {
        // Returns quietly when no REST service can be built for the configured URL.
        RestService restService = RestServiceGenerator.getInstance(getUploadUrl());
        if (restService == null) return;

        String authHeader = getEncodedBasicAuthStr(getUserID(), getUserPasswrd());
        if (authHeader == null) return;

        // Sends the current stored balances with the request; Retrofit runs the callbacks later,
        // on the main thread on Android.
        Call<Map<String, Integer>> call = restService.checkActivatePlans(
                authHeader, getClearBalance(), getShadowBalance());
        call.enqueue(new Callback<Map<String, Integer>>() {
            @Override
            public void onResponse(Call<Map<String, Integer>> call, Response<Map<String, Integer>> response) {
                // A non-2xx reply or an empty body changes nothing and is not logged; only a
                // success updates the balances and the last-checked time.
                if (response.isSuccessful() && response.body() != null) {
                    Map<String, Integer> balances = response.body();
                    Integer clearBalance = balances.get("clearBalance");
                    Integer shadowBalance = balances.get("shadowBalance");
                    // A missing key keeps the stored balance; a returned zero goes through the
                    // setter, which stores the default instead.
                    if (clearBalance != null) {
                        setClearBalance(clearBalance);
                    }
                    if (shadowBalance != null) {
                        setShadowBalance(shadowBalance);
                    }
                    setLastBalanceCheckedAt(System.currentTimeMillis());
                    updateDashboard();
                }
            }

            @Override
            public void onFailure(Call<Map<String, Integer>> call, Throwable t) {
                // Failures are only logged; the last-checked time is left as it was, so the check
                // counts as not yet done.
                Log.e(LOGTAG, "fetchAndUpdateBalance: error", t);
            }
        });
    }

    /**
     * Checks if clear + shadow balance is sufficient to go online.
     * If balance is zero, shows a toast and returns false.
     */
    public boolean isBalanceOk() {
        // Example: clear 0 and shadow 0 give 0, so the toast is shown and false returned; clear 5
        // and shadow 0 pass.
        int clearBalance = getClearBalance();
        int shadowBalance = getShadowBalance();
        int totalBalance = clearBalance + shadowBalance;
        if (totalBalance <= 0) {
            showToast("Insufficient balance. Please purchase a plan to go online.", false);
            return false;
        }
        return true;
    }

    /**
     * Handles API 401 Unauthorized responses. If the errorCode is DEVICE_BINDING
     * (device UUID mismatch), shows a device-specific message. Otherwise,
     * assumes the admin changed the password and shows a re-registration message.
     *
     * @param errorCode HTTP 401 response errorCode ("DEVICE_BINDING" or empty)
     */
    public void handleApiUnauthorized(String errorCode) {
        String message;
        // Comparing on the literal means a null errorCode takes the password message.
        if ("DEVICE_BINDING".equals(errorCode)) {
            message = "This device is not authorized for this account. " +
                    "Contact admin to unregister old device and re-register.";
        } else {
            message = "Authentication failed. Password may have changed. " +
                    "Contact admin and re-register.";
        }
        // The chosen message travels in the event for the main activity to show.
        EventBusTransDriver.EbEvent2Main ebEvent =
                new EventBusTransDriver.EbEvent2Main(Constants.EB_ACTION_API_UNAUTHORIZED, message, false);
        EventBusTransDriver.getBus().post(ebEvent);
    }

    /**
     * Full device reset triggered by admin unregister command received via FCM.
     *
     * Cleanup sequence:
     *   1. Stop GPS capture service
     *   2. Cancel upload jobs (worker + repeater)
     *   3. Clear pending enquiry watchdog
     *   4. Wipe local database (location, motion, actions)
     *   5. Clear user credentials (ID, password, upload URL, IMEI, device type)
     *   6. Clear balance, FCM token and set state to unregistered
     *   7. Refresh UI (dashboard, fragment)
     *   8. Restart GPS capture
     *   9. Present admin message to driver
     *
     * @param message Notification title
     * @param subject Notification subject
     * @param body    Notification body text
     */
    public void unregisterDevice(String message, String subject, String body) {
        final String func = "unregisterDevice: ";
        // Capture stops before the tables are emptied, so no new rows are added during the wipe;
        // it restarts only after the state has been reset.
        Log.d(LOGTAG, func + "Starting full device wipe sequence");

        // 1. Stop GPS capture
        locationServiceHelper.stopService();

        // 2. Cancel upload jobs
        WorkManager workManager = WorkManager.getInstance(TransDriver.this);
        // Both tags are cancelled, covering a chained upload and repeater as well as a standalone
        // repeater.
        workManager.cancelAllWorkByTag("JOB_UPLOAD_DATA");
        workManager.cancelAllWorkByTag("JOB_UPLOAD_REPTR");
        uploadingData = false;

        // 3. Clear enquiry watchdog
        if (mainActivity != null) mainActivity.cancelEnqWatchdog();
        // Cleared so a later enquiry close or timeout is not held back by a call from before the
        // wipe.
        apiCallInProgress = false;

        // 4. Wipe local database — locations, motion, actions
        dbHelper.db.delete("location_data", null, null);
        // Tables are deleted straight through the database handle; counts are then re-read so the
        // dashboard shows the empty tables.
        dbHelper.db.delete("motion_data", null, null);
        dbHelper.db.delete("actions_data", null, null);
        dbHelper.getLocationCounts();
        dbHelper.getMotionCounts();
        dbHelper.getActionCounts();
        dbHelper.getRegiActionCounts();

        // 5. Clear user credentials — forces re-registration
        setUserID(null);
        setUserPasswrd(null);
        // With the key removed, getUploadUrl returns its built-in default until a new URL is set.
        setUploadUrl(null);
        clearImeiNo();
        setDeviceType(null);

        // 6. Clear balance, FCM token, and set unregistered state
        setClearBalance(0);
        setShadowBalance(0);
        setFcmToken(null);
        // Credentials are already cleared, so invalidUserPass forces the unregistered state
        // anyway, and the booking and enquiry JSON are removed.
        setDeviceState(Constants.UNREGISTERED_STATE);

        // 7. Refresh UI
        updateDashboard();
        // Dashboard and fragment are refreshed only after all state is reset, so the UI shows the
        // unregistered screen.
        showFragment(false);

        // 8. Start GPS capture again
        locationServiceHelper.startServiceAndCapture();

        // 9. Present admin message to driver
        if (message != null && !message.isEmpty()) {
            // Nothing is shown when the title is null or empty; the remaining texts go to the
            // notification helper in the order given.
            notifctnHelper.showAdminNotification(message, body, subject, null);
        }

        Log.d(LOGTAG, func + "Device wipe complete — now in UNREGISTERED_STATE");
    }

    public void processDeviceActions(Map<String, String> fcmDataMsgMap) {
        // Returns without effect on an empty map or a missing or empty action_id; other missing
        // fields become empty strings, so the branches below never see null.
        if (fcmDataMsgMap.isEmpty()) return;

        final String func = "processDeviceActions: ";
        String actionId = fcmDataMsgMap.get("action_id");
        actionId = (actionId == null) ? "" : actionId;
        if (actionId.isEmpty()) return;

        String title = fcmDataMsgMap.get("title");
        title = (title == null) ? "" : title;

        String enqId = fcmDataMsgMap.get("enqId");
        enqId = (enqId == null) ? "" : enqId;

        String body = fcmDataMsgMap.get("body");
        body = (body == null) ? "" : body;

        Log.d(LOGTAG, func + "Entered Action Id actionId "+actionId+" enqId "+enqId);

        // Settings and broadcast topics apply only when the topic's suffix matches the device
        // type, "L" for local and "N" for national; a mismatched topic falls through every branch
        // and is ignored.
        if ((actionId.contentEquals("DRIVER_APP_TOPIC_SETTINGS_LOCAL") && getDeviceType().contentEquals("L")) ||
                (actionId.contentEquals("DRIVER_APP_TOPIC_SETTINGS_NATIONAL") && getDeviceType().contentEquals("N"))) {
            // Gson returns null for an empty body and throws on a body that is not settings JSON;
            // both take the else branch.
            DeviceSettingsRec devSetngs = null;
            try {
                devSetngs = getRestCompatibleGson().fromJson(body, DeviceSettingsRec.class);
            } catch (Exception e) {
                Log.e(LOGTAG, func + e.getMessage());
            }
            // Settings are applied before the notification is built, so a failure inside
            // doDeviceSettings leaves no notification.
            if (devSetngs != null) {
                doDeviceSettings(devSetngs);
                String msgTitle = "New settings Updated";
                String msgBody = "Jason Received "+body;
                notifctnHelper.showAdminNotification(msgTitle, msgBody, "Local Booking Hrs "+devSetngs.getBkngHrsLocal(), null);
            } else {
                String msgTitle = "New settings Received";
                String msgBody = "Jason Received "+body;
                notifctnHelper.showAdminNotification(msgTitle, msgBody, "Json Can not be Converted", null);
            }

        } else if ((actionId.contentEquals("DRIVER_APP_TOPIC_BROADCAST_LOCAL") && getDeviceType().contentEquals("L")) ||
                (actionId.contentEquals("DRIVER_APP_TOPIC_BROADCAST_NATIONAL") && getDeviceType().contentEquals("N"))) {
            // Title and body must both be non-empty; otherwise the driver sees an error snackbar.
            if (!title.isEmpty() && !body.isEmpty()) {
                notifctnHelper.showAdminNotification(title, body, "New Broadcast Message", null);
            } else {
                showSnackBar("Invalid Message Received. Contact Support.", true);
            }

        } else if (actionId.contentEquals("DRIVER_APP_ACTION_SWITCH_MAINTENANCE")) {
            // Only an available device switches; in any other state the message is dropped
            // silently.
            if (getDeviceState() == Constants.AVAILABLE_STATE) {
                setDeviceState(Constants.MAINTENANCE_STATE);
                showFragment(false);
                // Body "A~B~C" gives title A, with C passed second and B third to the
                // notification. An empty body splits into one empty part, so the title is empty
                // rather than the default.
                String[] multiParts = body.split(Pattern.quote("~"));
                String msgTitle = (multiParts.length > 0) ? multiParts[0] : "Switched To Maintenance";
                String msgBody = (multiParts.length > 1) ? multiParts[1] : "Device Switched To Maintenance By Admin";
                String msgBody2 = (multiParts.length > 2) ? multiParts[2] : "Device Switched To Maintenance By Admin";
                notifctnHelper.showAdminNotification(msgTitle, msgBody2, msgBody, null);
            }

        } else if (actionId.contentEquals("DRIVER_APP_ACTION_PERSONAL_MESG")) {
            if (!body.isEmpty()) {
                // Needs exactly two parts: "Hi~|~See office" gives title "Hi" and text "See
                // office". A three-part body is rejected, as is "Hi~|~", since split drops the
                // trailing empty part.
                String[] multiParts = body.split(Pattern.quote("~|~"));
                if (multiParts.length == 2) {
                    notifctnHelper.showAdminNotification(multiParts[0],multiParts[1],"New personal Message",null);
                } else
                    showSnackBar("Invalid Personal Message Received. Contact Support.", true);
            } else
                showSnackBar("Invalid Personal Message Received. Contact Support.", true);

        } else if (actionId.contentEquals("DRIVER_APP_ACTION_BALANCE_UPDATE")) {
            Integer clearBalance = null;
            Integer shadowBalance = null;
            String message = "";
            // One try covers all three reads, so a bad clearBalance such as "abc" skips the shadow
            // balance and the message too: nothing is stored and no toast appears.
            try {
                String cBal = fcmDataMsgMap.get("clearBalance");
                if (cBal != null && !cBal.isEmpty())
                    clearBalance = Integer.parseInt(cBal);
                String sBal = fcmDataMsgMap.get("shadowBalance");
                if (sBal != null && !sBal.isEmpty())
                    shadowBalance = Integer.parseInt(sBal);
                message = fcmDataMsgMap.get("message");
            } catch (Exception e) {
                Log.e(LOGTAG, e.getMessage(), e);
            }

            // A null result leaves that balance untouched; zero or negative values are stored as
            // the resource default by the setter.
            if (clearBalance != null)
                setClearBalance(clearBalance);
            if (shadowBalance != null)
                setShadowBalance(shadowBalance);

            if (message != null && !message.isEmpty())
                showToast(message, true);

        } else if (actionId.contentEquals("DRIVER_APP_ACTION_RESET_DEVICE")) {
            // Removing the booking record first means no old booking remains when the activity
            // comes back to the front.
            setCmntRecJson(null);

            // NEW_TASK is needed to start an activity from the Application context; CLEAR_TOP with
            // SINGLE_TOP reuses a running MainActivity instead of stacking a new one.
            Intent intent = new Intent(TransDriver.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);

            String[] multiParts = body.split(Pattern.quote("~"));
            String msgTitle = (multiParts.length > 0) ? multiParts[0] : "Device Reseted";
            String msgBody = (multiParts.length > 1) ? multiParts[1] : "Device Reseted by Admin";
            String msgBody2 = (multiParts.length > 2) ? multiParts[2] : "Device Reseted by Admin";
            notifctnHelper.showAdminNotification(msgTitle, msgBody2, msgBody, null);

            // A fourth part of "N", or none at all, asks for state 1; any other text asks for
            // state 2, available.
            String onAvailableState = (multiParts.length > 3) ? multiParts[3] : "N";
            int deviceState =  (onAvailableState.contentEquals("N")) ? 1 : 2;
            try {
                // Parts five and six are optional balances; a non-number in part five also skips
                // part six, since both share the try.
                if (multiParts.length > 4) {
                    String temp = multiParts[4];
                    Integer clearBalance = null;

                    if (temp != null && !temp.isEmpty())
                        clearBalance = Integer.parseInt(temp);

                    if (clearBalance != null) setClearBalance(clearBalance);
                }
                if (multiParts.length > 5) {
                    String temp = multiParts[5];
                    Integer shadowBalance = null;

                    if (temp != null && !temp.isEmpty())
                        shadowBalance = Integer.parseInt(temp);

                    if (shadowBalance != null) setShadowBalance(shadowBalance);
                }
            } catch (Exception e) {
                Log.e(LOGTAG, e.getMessage(), e);
            }

            // Set after the balances, so the available-state check in setDeviceState sees the new
            // values. Example: "T~S~B~Y~100~0" stores clear 100 and the default shadow, then
            // becomes available if the total is above zero.
            setDeviceState(deviceState);
            showFragment(false);

        } else if (actionId.contentEquals("DRIVER_APP_ACTION_UNREGISTER_DEVICE")) {
            // Missing parts fall back to the defaults below; as elsewhere, an empty body gives an
            // empty title, and unregisterDevice then shows no notification.
            String[] multiParts = body.split(Pattern.quote("~"));
            String msgTitle = (multiParts.length > 0) ? multiParts[0] : "Device Unregistered";
            String msgSubject = (multiParts.length > 1) ? multiParts[1] : "Device Unregistered by Admin";
            String msgBody = (multiParts.length > 2) ? multiParts[2] : "Device Unregistered by Admin. Please Contact Support";
            unregisterDevice(msgTitle, msgSubject, msgBody);

        } else if (actionId.contentEquals("DRIVER_APP_ACTION_NEW_BOOKING")) {
            // The booking body is stored as raw JSON without parsing, before the state change that
            // keeps it.
            setCmntRecJson(body);

            setDeviceState(Constants.NEW_BOOKING_STATE);
            showFragment(false);

            Intent intent = new Intent(TransDriver.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);

        } else if (actionId.contentEquals("DRIVER_APP_ACTION_NEW_ENQUIRY")) {
                // Process new enquiry offer.
                // Only allow enquiries when device is available (2) or in booking (3).
                //   - Available: enquiry is queued and the fragment is shown.
                //   - Booking: enquiry is only queued in DB.
                // Other states only log and ignore the enquiry.
                int currentDeviceState = getDeviceState();
                // Enquiries outside the available and new-booking states are logged and dropped
                // without being queued.
                if (currentDeviceState != Constants.AVAILABLE_STATE &&
                        currentDeviceState != Constants.NEW_BOOKING_STATE) {
                    Log.d(LOGTAG, func + "NEW_ENQUIRY ignored, currentState=" + currentDeviceState);
                    return;
                }
                try {
                    DeviceEnqRec enq = getRestCompatibleGson().fromJson(body, DeviceEnqRec.class);
                    // A body that parses to null or lacks an id is dropped without a log entry.
                    if (enq == null || enq.getEnqId() == null) return;
                    String enqIdStr = enq.getEnqId().toString();

                    // Calculate timeout window
                    long recvAt = System.currentTimeMillis();
                    int timeoutSecs = getEnqProcessTimeoutSecs();
                    // The long literal keeps the multiply in 64 bits; a 60-second timeout gives
                    // recvAt plus 60000.
                    long processTimeoutMillis = recvAt + (timeoutSecs * 1000L);
                    Log.d(LOGTAG, func + "NEW_ENQUIRY received at = " + recvAt + " expires At = " + processTimeoutMillis);

                    // Insert into local DB queue
                    dbHelper.insertEnquiry(enq.getEnqId(), body, recvAt, processTimeoutMillis);

                    Log.d(LOGTAG, func + "NEW_ENQUIRY inserted enqId=" + enqIdStr + " queued, currentState=" + currentDeviceState);

                    // Show the fragment only when available; in booking state the enquiry is just queued.
                    if (currentDeviceState == Constants.AVAILABLE_STATE) {
                        Log.d(LOGTAG, func + "Showing Fragment ");

                        showFragment(false);

                        Intent intent = new Intent(TransDriver.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.e(LOGTAG, func + "NEW_ENQUIRY parse failed " + e.getMessage());
                }

            } else if (actionId.contentEquals("DRIVER_APP_ACTION_ENQ_CLOSED") ||
                    actionId.contentEquals("DRIVER_APP_ACTION_ENQ_TIMEOUT")) {
            // ENQ_CLOSED: enquiry closed by admin/system.
            // ENQ_TIMEOUT: enquiry timed out.
            // enqId arrives as a plain number.
            // Both remove the local queue entry; if it is the current enquiry the
            // device returns to the available state.
            Log.d(LOGTAG, func + "ENQ_CLOSED/ENQ_TIMEOUT received. ActionId = "+actionId+" enquiryId=" + enqId);

            long receivedEnqId;
            try {
                // A non-numeric or empty enqId ends handling here, before the queue is touched.
                receivedEnqId = Long.parseLong(enqId);
            } catch (Exception e) {
                Log.e(LOGTAG, func + actionId + " invalid enqId enqId = " + enqId);
                return;
            }

            // 1. Always purge from local queue
            dbHelper.deleteEnquiry(receivedEnqId);

            // 2. Only act on current enquiry
            String currentEnqJson = getEnqRecJson();
            // The current enquiry is found by text search. The stored JSON must hold the id as an
            // unquoted number with no space after the colon, as in {"enqId":512,...}, and no digit
            // may follow it, so 51 does not match 512.
            if (currentEnqJson == null || !Pattern.compile("\"enqId\":" + receivedEnqId + "(?!\\d)").matcher(currentEnqJson).find()) {
                Log.d(LOGTAG, func + actionId + " enqId=" + receivedEnqId
                        + " — not current enquiry, queue entry deleted");
                return;
            }

            // 3. Guard: current enquiry found, but an API call is in flight;
            // its response handles the transition.
            if (apiCallInProgress) {
                Log.d(LOGTAG, func + actionId + " apiCallInProgress — API response will handle transition");
                return;
            }

            // 4. No pending API call — safe to transition immediately
            if (actionId.contentEquals("DRIVER_APP_ACTION_ENQ_TIMEOUT")) {
                showToast("Enquiry " + receivedEnqId + " timed out. No response accepted in time.", false);
            } else {
                showToast("Enquiry " + receivedEnqId + " is closed.", false);
            }
            if (mainActivity != null) {
                mainActivity.cancelEnqWatchdog();
                Log.d(LOGTAG, func + actionId + " enqId=" + receivedEnqId
                        + ", Cancelled Enquiry Watchdog");
            }
            setEnqRecJson(null);
            // Back to available; if the balance is now zero setDeviceState keeps the current state
            // and shows the balance toast, though the enquiry record is already cleared.
            setDeviceState(2);
            showFragment(false);

            Log.d(LOGTAG, func + actionId + " cleared enqId=" + receivedEnqId
                    + ", queue scan will find next valid");
        }
    }

    /**
     * Each value is written only when present and different from the current stored value; all
     * writes share one editor applied at the end. Capture restarts only while capturing and when a
     * change matters: GPS interval on the GPS provider, network interval on the network provider,
     * idle minutes with no booking record, or any change to location processing seconds.
     */
    public void doDeviceSettings(DeviceSettingsRec devSettingsRec) {
        final String func = "doDeviceSettings: ";

        Log.d(LOGTAG, "DeviceSettings : \n"+devSettingsRec.formattedString());

        // A changed interval sets neither flag when the provider is fused.
        boolean detectLocnChg = false;
        boolean restartCapture = false;
        // Writing these keys also triggers the preference listener; a changed GPS interval makes
        // that listener restart capture on its own when capturing.
        SharedPreferences.Editor editor = prefsSettings.edit();

        //If there is a change in Capture Interval
        if (devSettingsRec.getGpsCaptureMillis() != null &&
                devSettingsRec.getGpsCaptureMillis().longValue() != getGpsCaptureMillis()) {
            editor.putString(getString(R.string.pref_gps_capture_millis),
                                devSettingsRec.getGpsCaptureMillis().toString());
            // This is the first flag assignment, so a plain true or false is enough here; later
            // checks only ever turn it on.
            detectLocnChg = (isLocnProviderGPS()) ? true : false;
        }

        //If there is a change in Capture Interval
        if (devSettingsRec.getNetworkCaptureMillis() != null &&
                devSettingsRec.getNetworkCaptureMillis().longValue() != getNetworkCaptureMillis()) {
            editor.putString(getString(R.string.pref_network_capture_millis),
                                devSettingsRec.getNetworkCaptureMillis().toString());
            detectLocnChg = (isLocnProviderNetwork()) ? true : detectLocnChg;
        }

        //If there is a change in IdleInterval
        if (devSettingsRec.getIdleCaptureMinutes() != null &&
                devSettingsRec.getIdleCaptureMinutes().intValue() != getIdleCaptureMinutes()) {
            editor.putString(getString(R.string.pref_idle_capture_minutes),
                                devSettingsRec.getIdleCaptureMinutes().toString());

            DeviceCmntRec cmntRec = getCmntRec();
            // The idle interval matters only when no booking is stored.
            detectLocnChg = (cmntRec == null) ? true : detectLocnChg;
        }

        //If there is a change in Process Locn Secs
        if (devSettingsRec.getProcessLocnsSecs() != null &&
                devSettingsRec.getProcessLocnsSecs().intValue() != getProcessLocnsSecs()) {
            editor.putString(getString(R.string.pref_process_locations_secs),
                                devSettingsRec.getProcessLocnsSecs().toString());

            // A change to processing seconds restarts capture whatever the provider.
            restartCapture = true;
        }

        //If there is a change in GPS Accept Location Accuracy
        if (devSettingsRec.getGpsAcceptLocnAccu() != null &&
                devSettingsRec.getGpsAcceptLocnAccu().intValue() != getGpsAcceptLocnAccu()) {
            editor.putString(getString(R.string.pref_gps_accept_location_accuracy_mtrs),
                                devSettingsRec.getGpsAcceptLocnAccu().toString());
        }

        //If there is a change in Network Accept Location Accuracy
        if (devSettingsRec.getNetworkAcceptLocnAccu() != null &&
                devSettingsRec.getNetworkAcceptLocnAccu().intValue() != getNetworkAcceptLocnAccu()) {
            editor.putString(getString(R.string.pref_network_accept_location_accuracy_mtrs),
                    devSettingsRec.getNetworkAcceptLocnAccu().toString());
        }

        //If there is a change in Min Driving Speed
        if (devSettingsRec.getMinDrivingSpeed() != null &&
                devSettingsRec.getMinDrivingSpeed().floatValue() != getMinDrivingSpeed()) {
            // Floats are compared exactly against the stored value parsed as a float.
            editor.putString(getString(R.string.pref_min_drive_speed_m_sec),
                    devSettingsRec.getMinDrivingSpeed().toString());
        }

        //If there is a change in Halt Fix Sec
        if (devSettingsRec.getHaltFixSecs() != null &&
                devSettingsRec.getHaltFixSecs().intValue() != getHaltFixSec()) {
            editor.putString(getString(R.string.pref_halt_fix_sec),
                    devSettingsRec.getHaltFixSecs().toString());
        }

        //If there is a change in Network Save Distance
        if (devSettingsRec.getSavePointNetwork() != null &&
                devSettingsRec.getSavePointNetwork().intValue() != getNetworkSaveDist()) {
            editor.putString(getString(R.string.pref_save_point_network_dist_mtrs),
                    devSettingsRec.getSavePointNetwork().toString());
        }

        //If there is a change in Straight Distance
        if (devSettingsRec.getSavePointStraight() != null &&
                devSettingsRec.getSavePointStraight().intValue() != getStraightSaveDist()) {
            editor.putString(getString(R.string.pref_save_point_straight_dist_mtrs),
                    devSettingsRec.getSavePointStraight().toString());
        }

        //If there is a change in Corner Distance
        if (devSettingsRec.getSavePointCorner() != null &&
                devSettingsRec.getSavePointCorner().intValue() != getCornerSaveDist()) {
            editor.putString(getString(R.string.pref_save_point_corner_dist_mtrs),
                    devSettingsRec.getSavePointCorner().toString());
        }

        //If there is a change in Force Save Direction
        if (devSettingsRec.getSavePointDirection() != null &&
                devSettingsRec.getSavePointDirection().floatValue() != getForceSaveAngleDeg()) {

            editor.putString(getString(R.string.pref_force_save_direction_change_deg),
                    devSettingsRec.getSavePointDirection().toString());
        }

        //If there is a change in Upload Recs Limit
        if (devSettingsRec.getUploadRecsBatch() != null &&
                devSettingsRec.getUploadRecsBatch().intValue() != getUploadRecsLimit()) {
            editor.putString(getString(R.string.pref_upload_recs_batch),
                    devSettingsRec.getUploadRecsBatch().toString());
        }

        //If there is a change in Low Battery Percentage
        if (devSettingsRec.getLowBatteryPctg() != null &&
                devSettingsRec.getLowBatteryPctg().intValue() != getLowBatteryPctg()) {
            editor.putString(getString(R.string.pref_low_battery_pctg),
                    devSettingsRec.getLowBatteryPctg().toString());
        }

        //If there is a change in Balance Check Secs
        if (devSettingsRec.getBalanceCheckSecs() != null &&
                devSettingsRec.getBalanceCheckSecs().intValue() != getBalanceCheckSecs()) {
            editor.putString(getString(R.string.pref_balance_check_secs),
                    devSettingsRec.getBalanceCheckSecs().toString());
        }

        //If there is a change in Local Booking hours
        if (devSettingsRec.getBkngHrsLocal() != null &&
                !devSettingsRec.getBkngHrsLocal().contentEquals(getBookingHoursLocal())) {
            Log.d(LOGTAG, func+"Writing Local Booking Hrs -> "+
                                        devSettingsRec.getBkngHrsLocal());
            editor.putString(getString(R.string.pref_booking_hours_local),
                    devSettingsRec.getBkngHrsLocal());
        }

        //If there is a change in National Booking hours
        if (devSettingsRec.getBkngHrsNational() != null &&
                !devSettingsRec.getBkngHrsNational().contentEquals(getBookingHoursNational())) {
            Log.d(LOGTAG, func+"Writing National Booking Hrs -> "+
                    devSettingsRec.getBkngHrsNational());
            editor.putString(getString(R.string.pref_booking_hours_national),
                    devSettingsRec.getBkngHrsNational());
        }

        //If there is a change in Enquiry Process Timeout Secs
        if (devSettingsRec.getEnqProcessTimeoutSecs() != null &&
                devSettingsRec.getEnqProcessTimeoutSecs().intValue() >= 0 &&
                devSettingsRec.getEnqProcessTimeoutSecs().intValue() !=
                        getEnqProcessTimeoutSecs()) {
            Log.d(LOGTAG, func+"Writing Enq Process Timeout Secs -> "+
                    devSettingsRec.getEnqProcessTimeoutSecs());
            editor.putString(getString(R.string.pref_enq_process_timeout_secs),
                    devSettingsRec.getEnqProcessTimeoutSecs().toString());
        }

        // If there is a change in Enquiry Process Updates Secs
        if (devSettingsRec.getEnqProcessUpdatesSecs() != null &&
                devSettingsRec.getEnqProcessUpdatesSecs().intValue() >= 0 &&
                devSettingsRec.getEnqProcessUpdatesSecs().intValue() !=
                        getEnqProcessUpdatesSecs()) {
            Log.d(LOGTAG, func+"Writing Enq Process Updates Secs -> "+
                    devSettingsRec.getEnqProcessUpdatesSecs());
            editor.putString(getString(R.string.pref_enq_process_updates_secs),
                    devSettingsRec.getEnqProcessUpdatesSecs().toString());
        }

        // If there is a change in Min Driver Response Secs
        if (devSettingsRec.getEnqMinDriverResponseSecs() != null &&
                devSettingsRec.getEnqMinDriverResponseSecs().intValue() >= 0 &&
                devSettingsRec.getEnqMinDriverResponseSecs().intValue() !=
                        getEnqMinDriverResponseSecs()) {
            Log.d(LOGTAG, func+"Writing Enq Min Driver Response Secs -> "+
                    devSettingsRec.getEnqMinDriverResponseSecs());
            editor
                    .putString(getString(R.string.pref_enq_min_driver_response_secs),
                    devSettingsRec.getEnqMinDriverResponseSecs().toString());

        }

        // If there is a change in Update Throttle Millis
        if (devSettingsRec.getUpdateThrottleMillis() != null &&
                devSettingsRec.getUpdateThrottleMillis().intValue() >= 0 &&
                devSettingsRec.getUpdateThrottleMillis().intValue() !=
                        getUpdateThrottleMillis()) {
            Log.d(LOGTAG, func+"Writing Update Throttle Mills -> "+
                    devSettingsRec.getUpdateThrottleMillis());
            editor
                    .putString(getString(R.string.pref_location_update_throttle_millis),
                            devSettingsRec.getUpdateThrottleMillis().toString());

        }

        Log.d(LOGTAG, "devSetngs.computeDeviceSettingsCrc() "+devSettingsRec.computeDeviceSettingsCrc());
        // The CRC is written on every call, even when no other value changed.
        editor.putString(getString(R.string.pref_device_settings_crc), devSettingsRec.computeDeviceSettingsCrc());

        editor.apply();
        // Marks when settings were last applied, even when nothing differed.
        setSetngUpdtAtMillis((new Date()).getTime());

        // Checked after apply, so the restarted capture reads the new values from memory.
        if (capturingLocations && (detectLocnChg || restartCapture)) locationServiceHelper.restartCapture();
    }

    /**
     * A snapshot of the current settings in the same record type used for pushed settings; the
     * server version comes from the field, not from storage.
     */
    public DeviceSettingsRec getDeviceSettings() {
        DeviceSettingsRec devSettingsRec = new DeviceSettingsRec();

        devSettingsRec.setDevAppVerDevice(appLocalVerNo);
        devSettingsRec.setDevAppVerServer(appSrvrVerNo);
        devSettingsRec.setGpsCaptureMillis((long) getGpsCaptureMillis());
        devSettingsRec.setNetworkCaptureMillis((long) getNetworkCaptureMillis());
        devSettingsRec.setIdleCaptureMinutes(getIdleCaptureMinutes());
        devSettingsRec.setProcessLocnsSecs(getProcessLocnsSecs());
        devSettingsRec.setGpsAcceptLocnAccu(getGpsAcceptLocnAccu());
        devSettingsRec.setNetworkAcceptLocnAccu(getNetworkAcceptLocnAccu());
        devSettingsRec.setMinDrivingSpeed((double) getMinDrivingSpeed());
        devSettingsRec.setHaltFixSecs(getHaltFixSec());
        devSettingsRec.setSavePointNetwork(getNetworkSaveDist());
        devSettingsRec.setSavePointStraight(getStraightSaveDist());
        devSettingsRec.setSavePointCorner(getCornerSaveDist());
        devSettingsRec.setSavePointDirection((double) getForceSaveAngleDeg());
        devSettingsRec.setUploadRecsBatch(getUploadRecsLimit());
        devSettingsRec.setLowBatteryPctg(getLowBatteryPctg());
        devSettingsRec.setBalanceCheckSecs(getBalanceCheckSecs());
        devSettingsRec.setBkngHrsLocal(getBookingHoursLocal());
        devSettingsRec.setBkngHrsNational(getBookingHoursNational());
        devSettingsRec.setEnqProcessTimeoutSecs(getEnqProcessTimeoutSecs());
        devSettingsRec.setEnqProcessUpdatesSecs(getEnqProcessUpdatesSecs());
        devSettingsRec.setEnqMinDriverResponseSecs(getEnqMinDriverResponseSecs());
        // The stored throttle is a long; the cast keeps only its low 32 bits.
        devSettingsRec.setUpdateThrottleMillis((int) getUpdateThrottleMillis());

        return devSettingsRec;
    }

    /**
     * Stored in the app-data file, unlike the tuning values.
     */
    public void setSetngUpdtAtMillis(long setngUpdtAtMillis) {
        SharedPreferences.Editor editor = prefsAppData.edit();
        editor.putLong("setngUpdtAtMillis", setngUpdtAtMillis);
        editor.apply();
    }

    /**
     * Like every tuning getter here, reads a string with a resource default and parses it on each
     * call; text that is not a number throws NumberFormatException.
     */
    public int getGpsCaptureMillis() {
        String interval = prefsSettings.getString(getString(R.string.pref_gps_capture_millis),
                                                getString(R.string.pref_gps_capture_millis_default));

        return Integer.parseInt(interval);
    }

    public int getNetworkCaptureMillis() {
        String interval = prefsSettings.getString(getString(R.string.pref_network_capture_millis),
                                                    getString(R.string.pref_network_capture_millis_default));

        return Integer.parseInt(interval);
    }

    public int getIdleCaptureMinutes() {
        String interval = prefsSettings.getString(getString(R.string.pref_idle_capture_minutes),
                                                    getString(R.string.pref_idle_capture_minutes_default));

        return Integer.parseInt(interval);
    }

    public int getProcessLocnsSecs() {
        String seconds = prefsSettings.getString(getString(R.string.pref_process_locations_secs),
                                                    getString(R.string.pref_process_locations_secs_default));

        return Integer.parseInt(seconds);
    }

    public int getGpsAcceptLocnAccu() {
        String locnAccu = prefsSettings.getString(getString(R.string.pref_gps_accept_location_accuracy_mtrs),
                getString(R.string.pref_gps_accept_location_accuracy_mtrs_default));

        return Integer.parseInt(locnAccu);
    }

    public int getNetworkAcceptLocnAccu() {
        String locnAccu = prefsSettings.getString(getString(R.string.pref_network_accept_location_accuracy_mtrs),
                getString(R.string.pref_network_accept_location_accuracy_mtrs_default));

        return Integer.parseInt(locnAccu);
    }

    /**
     * Parsed as a double and narrowed to float, so "1.5" gives 1.5f.
     */
    public float getMinDrivingSpeed() {
        String darvingSpeed = prefsSettings.getString(getString(R.string.pref_min_drive_speed_m_sec),
                getString(R.string.pref_min_drive_speed_default));

        return (float) Double.parseDouble(darvingSpeed);
    }

    public int getHaltFixSec() {
        String haltSecs = prefsSettings.getString(getString(R.string.pref_halt_fix_sec),
                getString(R.string.pref_halt_fix_default));

        return Integer.parseInt(haltSecs);
    }

    public int getNetworkSaveDist() {
        String saveDistMtrs = prefsSettings.getString(getString(R.string.pref_save_point_network_dist_mtrs),
                getString(R.string.pref_save_point_network_dist_default));

        return Integer.parseInt(saveDistMtrs);
    }

    public int getStraightSaveDist() {
        String saveDistMtrs = prefsSettings.getString(getString(R.string.pref_save_point_straight_dist_mtrs),
                getString(R.string.pref_save_point_straight_dist_default));

        return Integer.parseInt(saveDistMtrs);
    }

    public int getCornerSaveDist() {
        String saveDistMtrs = prefsSettings.getString(getString(R.string.pref_save_point_corner_dist_mtrs),
                getString(R.string.pref_save_point_corner_dist_default));

        return Integer.parseInt(saveDistMtrs);
    }

    /**
     * The angle goes through the same double-to-float parsing as the minimum speed.
     */
    public float getForceSaveAngleDeg() {
        String angleDeg = prefsSettings.getString(getString(R.string.pref_force_save_direction_change_deg),
                getString(R.string.pref_force_save_direction_change_default));

        return (float) Double.parseDouble(angleDeg);
    }

    public int getUploadRecsLimit() {
        String uploadRecsLimit = prefsSettings.getString(getString(R.string.pref_upload_recs_batch),
                getString(R.string.pref_upload_recs_batch_default));

        return Integer.parseInt(uploadRecsLimit);
    }

    public int getLowBatteryPctg() {
        String lowBatryPctg = prefsSettings.getString(getString(R.string.pref_low_battery_pctg),
                getString(R.string.pref_low_battery_pctg_default));

        return Integer.parseInt(lowBatryPctg);
    }

    public int getBalanceCheckSecs() {
        String balCheck = prefsSettings.getString(getString(R.string.pref_balance_check_secs),
                getString(R.string.pref_balance_check_secs_default));

        return Integer.parseInt(balCheck);
    }

    /**
     * On first use the current time is stored and returned, so the first check counts from now;
     * unparseable text returns now without storing it.
     */
    public long getLastBalanceCheckedAt() {
        String value = prefsSettings.getString(getString(R.string.pref_balance_checked_at_millis),
                                                    "");
        Long defaultValue = System.currentTimeMillis();
        if (value.isEmpty()) {
            setLastBalanceCheckedAt(defaultValue);
        } else {
            try {
                defaultValue = Long.parseLong(value);
            } catch (NumberFormatException nfe) {
                Log.e(LOGTAG, nfe.getMessage(), nfe);
                defaultValue = System.currentTimeMillis();
            }
        }

        return defaultValue;
    }

    /**
     * Null, zero or negative values store the current time instead.
     */
    public void setLastBalanceCheckedAt(Long balCheck) {
        SharedPreferences.Editor editor = prefsSettings.edit();

        if (balCheck != null && balCheck > 0) {
            editor.putString(getString(R.string.pref_balance_checked_at_millis), balCheck.toString());
        } else {
            editor.putString(getString(R.string.pref_balance_checked_at_millis), "" + System.currentTimeMillis());
        }
        editor.apply();
    }

    /**
     * The result feeds withinWorkHours, which expects the "start,end" form described there.
     */
    public String getBookingHoursLocal() {
        String bkngHrs = prefsSettings.getString(getString(R.string.pref_booking_hours_local),
                getString(R.string.pref_booking_hours_local_default));

        return bkngHrs;
    }

    public String getBookingHoursNational() {
        String bkngHrs = prefsSettings.getString(getString(R.string.pref_booking_hours_national),
                getString(R.string.pref_booking_hours_national_default));

        return bkngHrs;
    }

    public int getEnqProcessTimeoutSecs() {
        String secs = prefsSettings.getString(getString(R.string.pref_enq_process_timeout_secs),
                getString(R.string.pref_enq_process_timeout_secs_default));

        return Integer.parseInt(secs);
    }

    public int getEnqProcessUpdatesSecs() {
        String secs = prefsSettings.getString(getString(R.string.pref_enq_process_updates_secs),
                getString(R.string.pref_enq_process_updates_secs_default));

        return Integer.parseInt(secs);
    }

    public int getEnqMinDriverResponseSecs() {
        String secs = prefsSettings.getString(getString(R.string.pref_enq_min_driver_response_secs),
                getString(R.string.pref_enq_min_driver_response_secs_default));

        return Integer.parseInt(secs);
    }

    /**
     * Parsed as a long, unlike the int tuning values.
     */
    public long getUpdateThrottleMillis() {
        String value = prefsSettings.getString(getString(R.string.pref_location_update_throttle_millis),
                getString(R.string.pref_location_update_throttle_millis_default));

        return Long.parseLong(value);
    }

    /**
     * Null until doDeviceSettings has written a CRC.
     */
    public String getDeviceSettingsCrc() {
        String crc = prefsSettings.getString(getString(R.string.pref_device_settings_crc), null);

        return crc;
    }

    // Listener that refreshes credentials, restarts capture and checks work conditions when settings change
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // Registered on the settings file only, so setDeviceState writing the app-data file does
        // not call back into here. Every change, whatever its key, re-runs the credential check
        // and the work-condition check.
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Credentials changed: refresh the basic auth header
            if (key.contentEquals(getString(R.string.pref_user_id)) ||
                    key.contentEquals(getString(R.string.pref_user_paswrd))) {
                // The header is rebuilt only for valid credentials, so it keeps its old value
                // while they are invalid.
                boolean invalid = invalidUserPass();
                if (!invalid) encodeBasicAuthStr();
            }

            // Capture interval changed: restart GPS Location Capture
            if (key.contentEquals(getString(R.string.pref_gps_capture_millis))) {
                if (capturingLocations) {
                    locationServiceHelper.restartCapture();
                }
            }

            // If invalid user credentials, set state to unregistered.
            if (invalidUserPass()) {
                setDeviceState(Constants.UNREGISTERED_STATE);
            }

            // Posts an unhealthy-condition event whenever hours or battery fail, even for
            // unrelated keys.
            if (!healthyWorkCondition()) {
                Log.d(LOGTAG, "onSharedPreferenceChanged: Posting EB_ACTION_UNHEALTHY_CONDITION to main Activity");
                EventBusTransDriver.EbEvent2Main ebEvent =
                        new EventBusTransDriver.EbEvent2Main(Constants.EB_ACTION_UNHEALTHY_CONDITION, null, false);
                EventBusTransDriver.getBus().post(ebEvent);
            }
        }
    };

    public int getAppSrvrVerNo() {
        // Reloads from storage, so the field follows values written by setAppSrvrVerNo.
        appSrvrVerNo = prefsAppData.getInt("appSrvrVerNo", appLocalVerNo);

        return appSrvrVerNo;

    }

    /**
     * Any difference from the local version, higher or lower, counts as a new version.
     */
    public void setAppSrvrVerNo(int appSrvrVerNo) {
        SharedPreferences.Editor editor = prefsAppData.edit();
        this.appSrvrVerNo = appSrvrVerNo;
        editor.putInt("appSrvrVerNo", this.appSrvrVerNo);
        this.newVerAvlbl = (this.appSrvrVerNo != appLocalVerNo);
        editor.putBoolean("newVerAvlbl", this.newVerAvlbl);

        // A new version is mandatory when the last two digits of the server version exceed 9
        this.newVerMust = (this.newVerAvlbl && (this.appSrvrVerNo - (this.appSrvrVerNo / 100) * 100) > 9);
        // For example, server version 1215 leaves 15, so the update is mandatory; 1207 leaves 7,
        // so it is optional.
        editor.putBoolean("newVerMust", this.newVerMust);
        editor.apply();
    }

    public boolean getNewVerAvlbl() {
        // Reads the stored flag, which onCreate clears once the versions match.
        newVerAvlbl = prefsAppData.getBoolean("newVerAvlbl", false);

        return newVerAvlbl;
    }

    private void setNewVerAvlbl(boolean newVerAvlbl) {
        this.newVerAvlbl = newVerAvlbl;
        SharedPreferences.Editor editor = prefsAppData.edit();
        editor.putBoolean("newVerAvlbl", this.newVerAvlbl);
        editor.apply();
    }

    /**
     * Reads the stored flag, refreshing the field the same way.
     */
    public boolean getNewVerMust() {
        newVerMust = prefsAppData.getBoolean("newVerMust", false);

        return newVerMust;
    }

    private void setNewVerMust(boolean newVerMust) {
        this.newVerMust = newVerMust;
        SharedPreferences.Editor editor = prefsAppData.edit();
        editor.putBoolean("newVerMust", this.newVerMust);
        editor.apply();
    }
}
