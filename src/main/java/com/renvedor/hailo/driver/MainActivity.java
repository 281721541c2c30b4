/*
 * Hosts the driver app's single screen: a status dashboard above a pane whose fragment follows the
 * device state kept on the shared TransDriver instance, with snackbars, toasts and alert dialogs
 * shown over it. Other parts of the app reach this activity through app.mainActivity, which
 * onCreate sets, and through EventBus events, which it receives only between onStart and onStop.
 * At startup a chain of dialogs and result launchers works through general permissions, then
 * background location, battery optimization and the overlay permission. Only when every grant is
 * present does it start the location service and fetch the FCM token. Every alert dialog reports
 * back through onPositiveButtonClicked or onNegativeButtonClicked, which switch on the dialog's
 * tag to choose the next step.
 */
package com.renvedor.hailo.driver;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renvedor.hailo.driver.common.Constants;
import com.renvedor.hailo.driver.common.SimpleAlertFragment;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.databinding.ActivityMainBinding;
import com.renvedor.hailo.driver.deviceAction.DeviceActionRequest;
import com.renvedor.hailo.driver.eventbusEvents.EventBusTransDriver;
import com.renvedor.hailo.driver.fragments.AvailableState;
import com.renvedor.hailo.driver.fragments.FinishConsignment;
import com.renvedor.hailo.driver.fragments.FragmentListener;
import com.renvedor.hailo.driver.fragments.MaintenanceState;
import com.renvedor.hailo.driver.fragments.NewBooking;
import com.renvedor.hailo.driver.fragments.PlanSelectionFragment;
import com.renvedor.hailo.driver.fragments.RechargeHistoryFragment;
import com.renvedor.hailo.driver.fragments.ToLoadingPointState;
import com.renvedor.hailo.driver.fragments.ToUnloadingPointState;
import com.renvedor.hailo.driver.fragments.UnregisteredState;
import com.renvedor.hailo.driver.services.DeviceActionHelper;
import com.renvedor.hailo.driver.services.LocationTrackingMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity
		implements FragmentListener, SimpleAlertFragment.AlertDialogListener {
	
	private static final String LOGTAG = "MainActivity";
	//region Declare Variables
	private TransDriver app;
	/**
	 * Set only when the user returns from app settings with background location granted. The next
	 * onResume consumes it and continues the permission chain through continuePermissionCheck
	 * instead of starting the chain over.
	 */
	private boolean isReturningFromSettings = false;
	/**
	 * Step counter read by checkSpecialPermissions. Because it is a field, it keeps counting
	 * across calls for the life of this activity instance.
	 */
	private int permissionStepCompleted = 0;
	/**
	 * True from checkAndRequestPermissions until onAllPermissionsGranted or the return from the
	 * permanently-denied settings screen. While it is true, repeated starts and the onResume
	 * recheck are skipped. It is saved with the instance state, so it outlives recreation.
	 */
	public boolean isPermissionCheckInProgress = false;
	/**
	 * The two flags together make hasInitializedAppFeatures true. This lets initializeAppFeatures
	 * start each service at most once per activity, and because both are saved with the instance
	 * state, that also holds across recreation. The FCM flag is set only after a token has
	 * actually arrived.
	 */
	public boolean hasStartedLocationService = false;
	public boolean hasStartedFcmService = false;
	/**
	 * View binding for the layout. The view fields below are copied from its contentMain section
	 * in onCreate, and the binding is set to null in onDestroy.
	 */
	ActivityMainBinding mainBinding;
	CoordinatorLayout snakbarCoordinatorLayout;
	FrameLayout fragmentsPane;
	/**
	 * Dashboard icons. updateStatusDashboard picks each image and tints it with the dashboard on
	 * or off colour.
	 */
	ImageView ivGpsState;
	ImageView ivConnectionState;
	ImageView ivCaptureState;
	ImageView ivUploadState;
	TextView tvDashVersionStr;
	TextView tvDashMotionState;
	TextView tvDashDataCounts;
	TextView tvDashLocnStatus;
	TextView tvUserId;
	TextView tvClearBalance;
	TextView tvShadowBalance;
	//endregion
	
	//region Declare Constants
	private static final String[] LOCATION_PERMISSIONS = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};
	
	/**
	 * Requested together with the location permissions by checkAndRequestGeneralPermissions and
	 * listed under "Read Phone Information" in the retry labels.
	 */
	private static final String[] PHONE_PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE
	};
	/**
	 * Added to requests only on Android 13 (TIRAMISU) and later, where POST_NOTIFICATIONS is a
	 * runtime permission.
	 */
	private static final String[] NOTIFICATION_PERMISSIONS = {
			Manifest.permission.POST_NOTIFICATIONS
	};
	/**
	 * Each tag serves twice: as the FragmentManager tag of its SimpleAlertFragment, and as the key
	 * that both button callbacks switch on. A tag must therefore stay distinct from the others and
	 * have matching cases there, or its buttons fall to the default branch and only log.
	 */
	private static final String DIALOG_GENERAL_PERMISSIONS_REQUIRED = "general_permissions_required";
	private static final String DIALOG_RETRY_DENIED_PERMISSIONS = "dialog_retry_denied_permissions";
	private static final String DIALOG_RECHECK_RETRY_ALL_PERMISSIONS = "dialog_recheck_retry_all_permissions";
	private static final String DIALOG_PERMANENTLY_DENIED_PERMISSIONS = "permanently_denied_permissions";
	private static final String DIALOG_DISABLE_BATTERY_OPTIMIZATION = "dialog_disable_battery_optimization";
	private static final String DIALOG_CHECK_ENABLE_LOCATION = "check_enable_location";
	private static final String DIALOG_CHECK_ENABLE_INTERNET = "check_enable_internet";
	private static final String DIALOG_CHECK_AND_SET_AUTO_TIME = "dialog_check_and_set_auto_time";
	private static final String DIALOG_DISPLAY_OVER_OTHER_APPS = "dialog_display_over_other_apps";
	private static final String DIALOG_DISPLAY_OVER_OTHERS_REQUIRED = "dialog_display_over_others_required";
	private static final String DIALOG_APP_UPDATE_POPUP = "dialog_app_update_popup";
	private static final String DIALOG_ABOUT_THIS_DEVICE ="dialog_about_this_device" ;
	private static final String DIALOG_EXIT_CONFIRMATION = "exit_confirmation";
	private static final String DIALOG_FORCE_RESTART_LOCATION="dialog_force_restart_location" ;
	
	/**
	 * The first dialog explains the need and then launches the system request. The second follows
	 * a refusal and sends the user to the app settings page instead.
	 */
	private static final String DIALOG_BACKGROUND_LOCATION_ACCESS = "dialog_background_location_access";
	private static final String DIALOG_BACKGROUND_LOCATION_ACCESS_DENIED = "dialog_background_location_access_denied";
	//endregion
	
	//region Activity Launchers
	private ActivityResultLauncher<String[]> multiplePermissionLauncher;
	/**
	 * All launchers are registered in initializeActivityResultLaunchers during onCreate. The
	 * activity result API only accepts registration before the activity is started, so they cannot
	 * be created later when a dialog is answered.
	 */
	private ActivityResultLauncher<String> backgroundLocationLauncher;
	private ActivityResultLauncher<Intent> batteryOptimizationLauncher;
	private ActivityResultLauncher<Intent> systemAlertWindowLauncher;
	/**
	 * Opened from the permanently-denied dialog. Its return restarts the whole permission check
	 * from the general permissions.
	 */
	private ActivityResultLauncher<Intent> permanentlyDeniedSettingsLauncher;
	/**
	 * Opened after background location was refused. Its return either shows the background dialog
	 * again or marks the flow to continue in onResume.
	 */
	private ActivityResultLauncher<Intent> backgroundLocationsSettingsLauncher;
	//endregion
	
	//region Back Press
	private OnBackPressedCallback onBackPressedCallback;
	/**
	 * One main-thread handler is shared by the tap-count reset, the delayed location restart and
	 * the enquiry watchdog, so removeCallbacks on it can cancel any of them.
	 */
	private Handler mainHandler;
	/**
	 * Seven taps on the user ID toggle developer mode. Each tap must come within 3000 ms of the
	 * previous one, or the count drops back to zero.
	 */
	private static final int DEVELOPER_MODE_TAPS = 7;
	private static final long DEVELOPER_MODE_TAP_TIMEOUT = 3000; // 3 seconds
	private int developerModeClickCount = 0;
	private Runnable developerModeResetRunnable;
	/**
	 * The pending delayed restart from forceRestartLocation. It is kept so that a second restart
	 * can remove the first before posting its own.
	 */
	private Runnable loactionServiceRunnable;
	/**
	 * Set when the user taps Proceed on the location or internet dialog. The 10-second timers skip
	 * their exit when the flag is set, and onResume then closes the app instead of continuing.
	 */
	private boolean checkEnableLocationSettingOpened = false;
	private boolean checkEnableInternetSettingsOpened = false;
	//endregion
	
	Group statusLabelsRow;
	Group statusIconsRow;
	/**
	 * These two rows are what updateStatusDashboard hides when app.dashboardCollapsed is true.
	 */
	Group combinedLabelsIconsRows;
	Group otherInfoRow;
	
	//region Activity Lifecycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Modern approach for showing activity over lock screen
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			// From API 27 (O_MR1) these activity methods take the place of the older window flags
			// below for showing over the lock screen and turning the screen on. ApiCallHelper only
			// forwards the calls.
			ApiCallHelper.setShowWhenLocked(this, true);
			ApiCallHelper.setTurnScreenOn(this, true);
			// Keep screen on while the activity is visible
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
							WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
			);
		} else {
			// For older versions
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
							WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
							WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
							WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
			);
		}
		// requestDismissKeyguard dismisses a keyguard without security, or asks for credentials on
		// a secure one. With a null callback the outcome is not observed.
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		if (keyguardManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			keyguardManager.requestDismissKeyguard(this, null);
		}
		// The activity puts itself on the shared app object before inflating any views. Code that
		// reaches it through app.mainActivity can find it from here on, but the view fields exist
		// only after setContentView below.
		app = TransDriver.getInstance();
		initializeBackPressHandling();
		mainHandler = new Handler(Looper.getMainLooper());
		app.mainActivity = this;
		mainBinding = ActivityMainBinding.inflate(getLayoutInflater());
		setContentView(mainBinding.getRoot());
		snakbarCoordinatorLayout = mainBinding.contentMain.snakbarCoordinatorLayout;
		fragmentsPane = mainBinding.contentMain.fragmentsPane;
		ivGpsState = mainBinding.contentMain.ivGpsState;
		ivConnectionState = mainBinding.contentMain.ivConectionState; //'conectionState' not connectionState
		ivCaptureState = mainBinding.contentMain.ivCaptureState;
		ivUploadState = mainBinding.contentMain.ivUploadState;
		tvDashVersionStr = mainBinding.contentMain.tvDashVersionStr;
		tvDashMotionState = mainBinding.contentMain.tvDashMotionState;
		tvDashDataCounts = mainBinding.contentMain.tvDashDataCounts;
		tvDashLocnStatus = mainBinding.contentMain.tvDashLocnStatus;
		tvUserId = mainBinding.contentMain.tvUserId;
		tvClearBalance = mainBinding.contentMain.tvClearBalance;
		tvShadowBalance = mainBinding.contentMain.tvShadowBalance;
		statusLabelsRow = mainBinding.contentMain.statusLabelsRow;
		statusIconsRow = mainBinding.contentMain.statusIconsRow;
		combinedLabelsIconsRows = mainBinding.contentMain.combinedLabelsIconsRows;
		otherInfoRow = mainBinding.contentMain.OtherInfoRow;
		Toolbar toolbar = mainBinding.contentMain.toolbar;
		setSupportActionBar(toolbar);
		toolbar.setLogo(ContextCompat.getDrawable(this,R.drawable.ic_hailo_logo_only_blue)); // App logo drawable
		toolbar.setContentInsetStartWithNavigation(0);
		getSupportActionBar().setDisplayShowTitleEnabled(false); // Hide default title
		
		// A tap on any of the three dashboard info texts collapses or expands the dashboard rows.
		tvDashVersionStr.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				toggleDashboard();
			}
		});
		tvDashMotionState.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				toggleDashboard();
			}
		});
		tvDashDataCounts.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				toggleDashboard();
			}
		});
		// The user ID counts developer-mode taps. Both balance texts lead to the recharge screen
		// through handleBalanceTaps.
		tvUserId.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				handleDeveloperModeTaps();
			}
		});
		tvClearBalance.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				handleBalanceTaps();
			}
		});
		tvShadowBalance.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				handleBalanceTaps();
			}
		});
		// Device Checks
		setDeviceState(app.getDeviceState());
		// The order matters. The state is first passed through the setDeviceState override, so
		// invalid credentials force it to unregistered. The auto time and internet dialogs may
		// show next. The launchers must be registered before checkAndRequestPermissions can launch
		// anything. On recreation (savedInstanceState non-null) the permission check is not
		// restarted, because its flags come back through onRestoreInstanceState.
		checkAndSetAutoTime();
		checkAndEnableInternet();
		initializeActivityResultLaunchers();
		// Start permission checking process only if not resuming from saved state
		if (savedInstanceState == null) {
			checkAndRequestPermissions();
		}
		// Extras of the launching intent become a string map for processDeviceActions.
		// Bundle.getString returns null for a key whose value is not a String, so such keys arrive
		// with null values.
		Intent intent = getIntent();
		if(intent !=null && intent.getExtras() !=null) {
			Bundle bundle = intent.getExtras();
			Log.d(LOGTAG,"onCreate: Bundle "+bundle.toString());
			Map<String, String> result = new HashMap<>();
			for (String key : bundle.keySet()) {
				// Only String-compatible values
				result.put(key, bundle.getString(key));
			}
			app.processDeviceActions(result);
		}
		// checkAndSwitchMaintenanceMode acts only in the AVAILABLE state, so a failed health check
		// at startup leaves every other state as it is.
		if (!app.healthyWorkCondition()){
			Log.d(LOGTAG,"onCreate: calling checkAndSwitchMaintenanceMode()");
			checkAndSwitchMaintenanceMode();
		}
	}
	
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// These three flags survive recreation of the activity. A recreated instance therefore
		// neither starts services twice nor opens a second permission flow.
		outState.putBoolean("permission_check_in_progress", isPermissionCheckInProgress);
		outState.putBoolean("has_started_fcm_service", hasStartedFcmService);
		outState.putBoolean("has_started_location_service", hasStartedLocationService);
	}
	
	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onRestoreInstanceState runs after onStart and before onResume, so the restored values
		// are in place before handleOnResumePermissionCheck reads them.
		isPermissionCheckInProgress = savedInstanceState.getBoolean("permission_check_in_progress", false);
		hasStartedFcmService = savedInstanceState.getBoolean("has_started_fcm_service", false);
		hasStartedLocationService = savedInstanceState.getBoolean("has_started_location_service", false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(LOGTAG, "onPause .................................");
		// Connectivity monitoring runs only while the activity is in the foreground; onResume
		// starts it again.
		app.connectivityMonitor.stopMonitoring();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(LOGTAG, "onResume .................................");
		if(!checkEnableLocationSettingOpened && !checkEnableInternetSettingsOpened){
			// Check permissions when returning to activity
			handleOnResumePermissionCheck();
			app.connectivityMonitor.startMonitoring();
		}else{
			Log.d(LOGTAG,"Resuming From Enable Location or Internet Settings Dialog. Exiting the App");
			// Reached only when the user left for location or internet settings from an
			// exit-warning dialog. On return the app closes rather than continuing, matching the
			// dialog text that asks for a restart.
			finishAndRemoveTask();
		}
		// The balance is refreshed on every resume, but only for a device with valid credentials.
		if (!app.invalidUserPass()) {
			app.fetchAndUpdateBalance();
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		Log.d(LOGTAG, "onPostResume .................................");
		// Runs after every resume. Expired enquiries are dropped and queued ones picked up before
		// the fragment for the resulting state is shown.
		showDeviceStateFragment(false);// Do not add previous state in this function - use in other functions
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The dashboard is redrawn before subscribing, so it is current when events start
		// arriving. Non-sticky events posted while the activity is stopped reach no subscriber
		// here.
		updateStatusDashboard();
		EventBus.getDefault().register(this);
		// The popup appears when a newer version is flagged and the server's version number is at
		// least the installed one. For example, server 12 with local 12 still shows it, while
		// server 11 with local 12 does not.
		if (app.getNewVerAvlbl() && app.getAppSrvrVerNo() >= app.appLocalVerNo) {
			showAppUpdatePopup();
		}
	}
	
	@Override
	protected void onStop() {
		// Unregistering here pairs with the registration in onStart. EventBus throws if the same
		// subscriber registers twice, which would happen on the next onStart without this call.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// The watchdog is posted to the main looper, so it is removed here to keep it from running
		// against a destroyed activity.
		cancelEnqWatchdog();
		mainBinding = null; // Clear binding to prevent memory leaks
		Log.d(LOGTAG, "viewBinding Destroyed");
		super.onDestroy();
	}
	//endregion
	
	//region Back Press
	private void initializeBackPressHandling() {
		// The callback is enabled, so the checks below run on every back press.
		onBackPressedCallback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// The fragment in fragmentsPane decides what happens. The recharge and plan
				// screens return to the state saved before recharge, a New booking swallows the
				// press, and anything else gets the default behaviour.
				Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentsPane);
				// If current fragment is Recharge Fragment restore Previous State
				if (currentFragment instanceof RechargeHistoryFragment || currentFragment instanceof PlanSelectionFragment) {
					restoreOperationalState();
					return;
				}
				// If device is in the New Booking state, do not allow back press
				if (app.getDeviceState() == Constants.NEW_BOOKING_STATE) {
					// ignore back press
					return;
				}
				// Otherwise allow default back behavior
				setEnabled(false); // Disable this callback
				// Disabled only for the default behavior, so later back presses run the checks
				// above again.
				getOnBackPressedDispatcher().onBackPressed(); // Trigger default back behavior
				setEnabled(true);
			}
		};
		
		getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
	}
	//endregion
	
	//region Event Bus
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void mesgToMainActivitySubscriber(final EventBusTransDriver.EbEvent2Main event2Main) {
		// Events always arrive on the main thread. String payloads for toast and snackbar may end
		// in "~true" to ask for the long or persistent form.
		switch (event2Main.getAction()) {
			case Constants.EB_ACTION_UPDATE_DASHBOARD:
				updateStatusDashboard();
				break;
			case Constants.EB_ACTION_SHOW_TOAST:
				showToast(event2Main.getStrData());
				break;
			case Constants.EB_ACTION_SHOW_SNACK_BAR:
				showSnackBar(event2Main.getStrData());
				break;
			case Constants.EB_ACTION_SHOW_FRAGMENT: // Show device state fragment
				showDeviceStateFragment(event2Main.isBooleanVal());
				break;
			case Constants.EB_ACTION_UNHEALTHY_CONDITION: // Booking initiations no longer allowed
				Log.d(LOGTAG,"mesgToMainActivitySubscriber: calling checkAndSwitchMaintenanceMode()");
				checkAndSwitchMaintenanceMode();
				break;
			case Constants.EB_ACTION_CHECK_AUTO_TIME:
				checkAndSetAutoTime();
				break;
			case Constants.EB_ACTION_SHOW_UPDATE_POPUP:
				showAppUpdatePopup();
				break;
			case Constants.EB_ACTION_API_UNAUTHORIZED:
				Log.d(LOGTAG,"mesgToMainActivitySubscriber: API unauthorized — "+event2Main.getStrData());
				//This code executes on the UI thread, so calling app.unregisterDevice() here is safe.
				app.showSnackBar(event2Main.getStrData(),true);
				// The same event text is both shown in a persistent snackbar and passed twice to
				// unregisterDevice.
				app.unregisterDevice("Device Unregistered",event2Main.getStrData(),event2Main.getStrData());
				break;
		}
	}
	//endregion
	
	//region Update Dashboard and related functions
	public void updateStatusDashboard() {
		// The collapse flag lives on the app object. It therefore outlives this activity and is
		// also set by showFragmentByID, handleBalanceTaps and restoreOperationalState.
		int visibility = app.dashboardCollapsed ? View.GONE : View.VISIBLE;
		combinedLabelsIconsRows.setVisibility(visibility);
		otherInfoRow.setVisibility(visibility);
		// GPS Status
		int gpsIconResId;
		// The icon tint starts as "on" and is switched to "off" only in the last branch. Providers
		// are tried in the order GPS, fused, network, and the first one that is true picks the
		// icon.
		ivGpsState.setColorFilter(ContextCompat.getColor(this, R.color.colorDashboardIconOn));
		if (app.isLocnProviderGPS()) {
			gpsIconResId = R.drawable.ic_gps_on;
		} else if (app.isLocnProviderFused()) {
			gpsIconResId = R.drawable.ic_location_network;
		} else if (app.isLocnProviderNetwork()) {
			gpsIconResId = R.drawable.ic_triangulation;
		} else {
			gpsIconResId = R.drawable.ic_gps_off;
			ivGpsState.setColorFilter(ContextCompat.getColor(this, R.color.colorDashboardIconOff));
		}
		ivGpsState.setImageResource(gpsIconResId);
		
		// Internet Status
		if (app.hasInternetConnection()) {
			ivConnectionState.setImageResource(R.drawable.ic_network_on);
			ivConnectionState.setColorFilter(ContextCompat.getColor(this, R.color.colorDashboardIconOn));
		} else {
			ivConnectionState.setImageResource(R.drawable.ic_network_off);
			ivConnectionState.setColorFilter(ContextCompat.getColor(this, R.color.colorDashboardIconOff));
		}
		
		// Capture Status
		if (app.capturingLocations) {
			ivCaptureState.setImageResource(R.drawable.ic_capture_on);
			ivCaptureState.setColorFilter(ContextCompat.getColor(this, R.color.colorDashboardIconOn));
		} else {
			ivCaptureState.setImageResource(R.drawable.ic_capture_off);
			ivCaptureState.setColorFilter(ContextCompat.getColor(this, R.color.colorDashboardIconOff));
		}
		
		// Upload Status
		if (app.uploadingData) {
			ivUploadState.setImageResource(R.drawable.ic_upload_on);
			ivUploadState.setColorFilter(ContextCompat.getColor(this, R.color.colorDashboardIconOn));
		} else {
			ivUploadState.setImageResource(R.drawable.ic_upload_off);
			ivUploadState.setColorFilter(ContextCompat.getColor(this, R.color.colorDashboardIconOff));
		}
		
		// Version info
		String version = app.appLocalVerDesc + "-" + app.appLocalVerNo;
		tvDashVersionStr.setText(version);
		
		tvDashMotionState.setText(app.dashMotionState);
		
		// Counts read as actions, motions and locations. For example, 2, 10 and 35 give "A-2,
		// M-10, L-35".
		String counts = "A-" + app.dashActionCount +
				", M-" + app.dashMotionCount +
				", L-" + app.dashLocationCount;
		tvDashDataCounts.setText(counts);
		
		tvDashLocnStatus.setText(app.dashLocationStatus);
		
		// UserId
		tvUserId.setText(app.getUserID());
		tvClearBalance.setText(String.format("Active %d", app.getClearBalance()));
		tvShadowBalance.setText(String.format("Total %d", app.getShadowBalance()));
		// Low balance threshold is 3
		if(app.getShadowBalance() <= 3 && app.getShadowBalance() >0) {
			// Both balance texts take a colour from the total (shadow) balance alone. For example,
			// 3 gives orange, 0 gives red, and 4 falls to the last branch and gives green.
			tvClearBalance.setTextColor(ContextCompat.getColor(this, android.R.color.holo_orange_dark));
			tvShadowBalance.setTextColor(ContextCompat.getColor(this, android.R.color.holo_orange_dark));
		}else if(app.getShadowBalance() ==0){
			tvClearBalance.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
			tvShadowBalance.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
		}else{
			tvClearBalance.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark));
			tvShadowBalance.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark));
		}
		// Stamps the moment of this redraw on the shared app object.
		app.dashUpdatedAt = new Date();
	}
	
	public void checkAndSwitchMaintenanceMode(){
		//call only when Applicaton Working Conditions do not exist
		//Forcefully Switch Maintenance only when in online mode idle state not in any In Trip states
		if(app.getDeviceState()==Constants.AVAILABLE_STATE) {
			// Only the idle AVAILABLE state is forced offline. The state is changed and the
			// fragment redrawn first, then the "M" action is saved through DeviceActionHelper with
			// maintenance given as both the success and the failure state.
			DeviceActionRequest deviceActionRequest = new DeviceActionRequest();
			deviceActionRequest.setAction("M"); // Maintenance mode
			deviceActionRequest.setSuccessState(Constants.MAINTENANCE_STATE);
			deviceActionRequest.setFailureState(Constants.MAINTENANCE_STATE); //instead of staying in AVAILABLE MODE MOVE TO MAINTENANCE MODE
			app.showSnackBar("Booking Hrs over or Battery Low. Forcefully Switching to Offline State",true);
			app.setDeviceState(Constants.MAINTENANCE_STATE);
			app.showFragment(false);
			Log.d(LOGTAG,"checkAndSwitchMaintenanceMode: Creating DeviceActionHelper "+deviceActionRequest.toString());
			DeviceActionHelper dah = new DeviceActionHelper(app, deviceActionRequest);
			dah.saveDeviceAction();
		}
		
	}
	
	public void checkAndSetAutoTime() {
		// The dialog is shown only when the system auto time setting is off. It closes after 10
		// seconds whether or not it was answered.
		boolean isAutoTimeSet = app.getAutoTimeEnabled(getContentResolver());
		if (!isAutoTimeSet) {
			SimpleAlertFragment dialog = SimpleAlertFragment.newInstance(
			"Date Time Auto Update",
			"Date Time Auto Update is Currently Off Application Needs " +
					"Accurate Date Time Proceed To Set Date Time Auto update ?\n" +
					"\nAlert will close After 10 sec\n",
			"Proceed",
			"Not Now",
			DIALOG_CHECK_AND_SET_AUTO_TIME,
			false // Not mandatory
			);
			Bundle bundle = new Bundle();
			
			dialog.setAlertDialogListener(this);
			dialog.setExtraData(bundle);
			dialog.showSafely(getSupportFragmentManager(),  DIALOG_CHECK_AND_SET_AUTO_TIME);
			// java.util.Timer runs its task on its own background thread, not on the main thread.
			// Calling cancel inside the task lets that thread end after this single run.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					dialog.dismissDialog();
					timer.cancel(); // optional, to stop the timer
				}
			}, 10000);
			
		}
	}
	
	public void showToast(String msg) {
		// Null or empty messages are dropped. The text before the first "~" is shown, and a second
		// part equal to "true" selects LENGTH_LONG. For example, "Saved~true" is long, while
		// "Saved" or "Saved~false" is short. Any exception while showing is swallowed.
		if (msg == null || msg.length() == 0) {
			return;
		}
		try{
			String[] msgText = msg.split("~");
			Toast t = Toast.makeText(this,msgText[0], msgText.length>1 && msgText[1].contentEquals("true") ? Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
			t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			t.show();
		}catch (Exception e){
			// Ignore toast failures
		}
	}
	
	public void showSnackBar(String msg) {
		if (msg == null || msg.isEmpty()) {
			return;
		}
		try{
			// Uses the same "~" convention as showToast. "text~true" gives an indefinite snackbar
			// with an OK action, and anything else a LENGTH_LONG one.
			String[] msgText = msg.split("~");
			msg = msgText[0];
			boolean persistent =  msgText.length>1 && msgText[1].contentEquals("true");
			Snackbar snackbar;
			// Create the snackbar on the fragments pane
			if (persistent) {
				// The OK listener does nothing itself. Tapping a Snackbar action dismisses the
				// bar, so OK is how the user clears an indefinite one.
				snackbar = Snackbar.make(fragmentsPane, msg, Snackbar.LENGTH_INDEFINITE)
						.setAction("OK", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// User must tap to dismiss
							}
						});
			} else {
				snackbar = Snackbar.make(fragmentsPane, msg, Snackbar.LENGTH_LONG)
						.setAction("Dismis", null);
			}
			// Get the Snackbar's view
			View snackbarView = snackbar.getView();
			
			// Find and style the message TextView
			TextView textView = snackbarView.findViewById(R.id.snackbar_text);
			// The message and action views are found by the Material library's own ids. Allowing
			// four lines lets long messages, such as FCM failure reasons, wrap.
			TextView actionView = snackbar.getView().findViewById(R.id.snackbar_action);
			// Set background color
			snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSnackbarBackground));
			
			// Set text color and weight
			textView.setTextColor(ContextCompat.getColor(this, R.color.colorSnackbarText));
			textView.setTypeface(null, Typeface.BOLD); // Bold text
			textView.setMaxLines(4);
			// Get the action button and set its color
			actionView.setTextColor(ContextCompat.getColor(this, R.color.colorSnackbarActionText));
			actionView.setAllCaps(false); // Disable all caps
			actionView.setTypeface(null, Typeface.ITALIC); // Make it italic
			
			snackbar.show();
		}catch (Exception e){
			Log.e(LOGTAG,"showSnackBar Exception "+msg,e);
		}
	}
	
	public void showAppUpdatePopup(){
		// The mandatory flag is read once and stored in the dialog's extras, so the button
		// callbacks act on the value at the time the popup was shown. When it is true, either
		// button closes the app.
		boolean mandatory = app.getNewVerMust();
		String title = (mandatory ? "Mandatory" : "Optional") + " Update Available";
		String message = "\n" +
						"Latest Version : " + app.getAppSrvrVerNo() + "\n" +
						"Installed Version : " + app.appLocalVerNo +
						(mandatory ? "\n\nApplication's Latest Version is Mandatory, " +
								"so Installed Application will Stop Functioning till its not " +
								"updated to Latest Version\n":"\nThis Updates is Optional, You May Skip this Update") ;
		SimpleAlertFragment dialog = SimpleAlertFragment.newInstance(
				title,
				message,
				"Proceed",
				"Not Now",
				DIALOG_APP_UPDATE_POPUP,
				false // Not mandatory
		);
		// Pass whether the update is mandatory
		Bundle options = new Bundle();
		options.putBoolean("mandatory", mandatory);
		
		dialog.setAlertDialogListener(this);
		dialog.setExtraData(options);
		dialog.showSafely(getSupportFragmentManager(), DIALOG_APP_UPDATE_POPUP);
	}
	
	public void checkAndEnableLocation() {
		Log.d(LOGTAG, "checkAndEnableLocation() Entry ................................");
		// With location off, the app exits either way. Without Proceed, the timer closes the
		// dialog and the app after 10000 ms. With Proceed, the flag is set and onResume closes the
		// app when the user returns from settings.
		if (!app.isLocationSettingEnabled()) {
			// The flag is reset before showing, so one left set from an earlier dialog cannot
			// cancel this timer's exit.
			checkEnableLocationSettingOpened = false;
			SimpleAlertFragment dialog = SimpleAlertFragment.newInstance(
					"Locations Disabled ....",
					"Location Settings is Disabled.Application cant run without location capturing " +
							"and will stop if location is not enabled." +
							"Please set suitable location source and Restart" +
							"\n\nProceed To Location Settings ?" +
							"\n\nApp will Exit automatically After 10 Seconds",
					"Proceed",
					null,
					DIALOG_CHECK_ENABLE_LOCATION,
					false // Not mandatory
			);
			Bundle bundle = new Bundle();
			dialog.setExtraData(bundle);
			dialog.setAlertDialogListener(this);
			dialog.showSafely(getSupportFragmentManager(), DIALOG_CHECK_ENABLE_LOCATION);
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.d(LOGTAG, "checkAndEnableLocation() checkEnableLocationSettingOpened " + checkEnableLocationSettingOpened);
					timer.cancel(); // The timer's one task is done, whichever branch runs
					if (!checkEnableLocationSettingOpened) {
						Log.d(LOGTAG, "checkAndEnableLocation() No Action For 10 Sec. Exiting App");
						dialog.dismissDialog();
						finishAndRemoveTask(); // Only exit after 10 seconds if Location Enable Settings not opened
					}
				}
			}, 10000);
		}
		Log.d(LOGTAG, "checkAndEnableLocation() Exit ................................");
	}
	
	public void checkAndEnableInternet() {
		Log.d(LOGTAG, "checkAndEnableInternet() Entry ..........................");
		// Works like checkAndEnableLocation. Without an internet connection, the app exits after
		// 10 seconds unless Proceed was tapped, and then it exits in onResume on return from
		// settings.
		if (!app.hasInternetConnection()) {
			// The flag is reset before showing, so one left set from an earlier dialog cannot
			// cancel this timer's exit.
			checkEnableInternetSettingsOpened = false;
			SimpleAlertFragment dialog = SimpleAlertFragment.newInstance(
					"Internet Disabled ....",
					"Internet is Disabled.Application needs internet connection to function properly.If internet is not enabled then it will stop. " +
							"Please set suitable internet source on and Restart" +
							"\n\nProceed To Settings ?" +
							"\n\nApp will Exit automatically After 10 Seconds",
					"Proceed",
					null,
					DIALOG_CHECK_ENABLE_INTERNET,
					false // Not mandatory
			);
			Bundle bundle = new Bundle();
			dialog.setExtraData(bundle);
			dialog.setAlertDialogListener(this);
			dialog.showSafely(getSupportFragmentManager(), DIALOG_CHECK_ENABLE_INTERNET);
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.d(LOGTAG, "checkAndEnableInternet() checkEnableInternetSettingsOpened " + checkEnableInternetSettingsOpened);
					timer.cancel(); // The timer's one task is done, whichever branch runs
					if (!checkEnableInternetSettingsOpened) {
						Log.d(LOGTAG, "checkAndEnableInternet() No Action For 10 Sec. Exiting App");
						dialog.dismissDialog();
						finishAndRemoveTask();
					}
				}
			}, 10000);
		}
		Log.d(LOGTAG, "checkAndEnableInternet() Exit ..........................");
	}
	
	@Override
	public void setDeviceState(int newState) {
		// Without valid credentials only the unregistered state is allowed
		if (newState > Constants.UNREGISTERED_STATE && app.invalidUserPass()) {
			newState = Constants.UNREGISTERED_STATE;
		}
		// For example, a request for AVAILABLE_STATE while credentials are invalid stores
		// UNREGISTERED_STATE instead. The unregistered state itself, or any state numbered below
		// it, passes through unchanged.
		app.setDeviceState(newState);
	}
	//endregion
	
	//---------------------------------------------------------------------
	public void toggleDashboard() {
		// Flips the shared collapse flag and redraws, so the two rows' visibility follows it.
		app.dashboardCollapsed = !app.dashboardCollapsed;
		updateStatusDashboard();
	}
	
	//---------------------------------------------------------------------
	@Override
	public void showFragmentByID(int fragmentID, boolean addToBackstack) {
		// The transaction is begun before the switch. The recharge refusal below returns without
		// committing it, so nothing changes on screen.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// This default is shown when fragmentID matches none of the cases below.
		Fragment fragment = UnregisteredState.newInstance(app.getImeiNo()); // Default fragment
		// Invalid credentials override the requested id, so every other case is reached only by a
		// registered device.
		if (  app.invalidUserPass()){
			setDeviceState(Constants.UNREGISTERED_STATE);
			fragmentID = Constants.UNREGISTERED_STATE;
		}
		switch (fragmentID) {
			case Constants.UNREGISTERED_STATE:
				// The dashboard is forced open for the unregistered screen.
				app.dashboardCollapsed = false;
				updateStatusDashboard();
				fragment = UnregisteredState.newInstance(app.getImeiNo());
				break;
			case Constants.MAINTENANCE_STATE:
				fragment = MaintenanceState.newInstance(app.getDeviceSettings().formattedString());
				break;
			case Constants.AVAILABLE_STATE:
				fragment = AvailableState.newInstance(app.getDeviceSettings().formattedString());
				break;
			case Constants.NEW_BOOKING_STATE:
				// New booking shows the enquiry record when one is stored, and otherwise the
				// booking record.
				fragment = NewBooking.newInstance(app.getEnqRecJson()!=null ? app.getEnqRecJson() : app.getCmntRecJson());
				break;
			case Constants.TO_LOADING_POINT_STATE:
				fragment = ToLoadingPointState.newInstance(app.getCmntRecJson());
				break;
			case Constants.TO_UNLOADING_POINT_STATE:
				fragment = ToUnloadingPointState.newInstance(app.getCmntRecJson());
				break;
			case Constants.CMNT_CLOSING_STATE: // Finish consignment
				fragment = FinishConsignment.newInstance(app.getCmntRecJson());
				break;
				
			case Constants.RECHARGE_HISTORY_STATE:
				// This refusal matters when the device is still Available or New booking.
				// handleBalanceTaps refuses those states before ever switching to the recharge
				// state.
				if (app.getDeviceState() == Constants.AVAILABLE_STATE
						|| app.getDeviceState() == Constants.NEW_BOOKING_STATE){
					app.showToast("Recharge not available in current state.", false);
					return;
				}
				// Saving the state here lets restoreOperationalState return to it when back is
				// pressed on the recharge screen.
				app.saveOperationalState(app.getDeviceState());
				Log.d(LOGTAG, "showFragmentByID: saving operational state="
						+ app.getDeviceStateDesc(app.getDeviceState()) + " before subscription screen");
				fragment = RechargeHistoryFragment.newInstance();
				break;
			case Constants.PLAN_SELECTION_STATE:
				fragment = PlanSelectionFragment.newInstance();
				break;
		}
		// Maintenance stops the location service. Every other state starts capturing, but only if
		// location is on, all grants are present, and the service is either stopped or not
		// capturing.
		if (fragmentID == Constants.MAINTENANCE_STATE) {
			app.curState = "U";
			app.dashMotionState = app.getMotionStateDesc(app.curState);
			if (app.locationServiceHelper.isServiceRunning()){
				app.locationServiceHelper.stopService();
			}
		} else{
			if(app.isLocationSettingEnabled() && areAllPermissionsGranted() && (!app.locationServiceHelper.isServiceRunning() || !app.locationServiceHelper.isCapturingLocations())) {
				Log.i(LOGTAG, "showFragmentByID: Checking and starting Location Capturing");
				checkAndStartLocationCapturing();
			}
		}
		
		// replace swaps out whatever fragment is in the pane. With addToBackstack the entry is
		// named after the fragment class, and back then pops it to show the previous fragment.
		transaction.replace(R.id.fragmentsPane, fragment);
		if (addToBackstack) {
			transaction.addToBackStack(fragment.getClass().getName());
		}
		// commit schedules the change on the main thread rather than applying it at once.
		transaction.commit();
	}
	
	@Override
	public void showDeviceStateFragment(boolean addStateToBackstack) {
		//Do not call setDeviceState, When used with showDeviceStateFragment in onPostResume
		if (app.getDeviceState() == Constants.NEW_BOOKING_STATE) {
			// A New booking (3) survives if its enquiry exists and is still inside the driver
			// response window, or if a pushed booking is stored without an enquiry. Otherwise the
			// state falls back to Available (2).
			String data = app.getEnqRecJson(); // may be OFFER or Enquiry message
			if (data == null && app.getCmntRecJson() == null) {
				// No enquiry or booking at all
				Log.d(LOGTAG, "No enqRecJson at all — reset to AVAILABLE ");
				app.setDeviceState(2);
			} else if (data != null) {
				// The response window is getEnqMinDriverResponseSecs converted to milliseconds;
				// for example, 30 seconds become 30000.
				boolean isValid = app.dbHelper.isCurrentEnqValid(data, app.getEnqMinDriverResponseSecs() * 1000L);
				Log.d(LOGTAG,"Is Current Enquiry Valid "+isValid);
				if (!isValid) {
					app.setEnqRecJson(null);
					app.setDeviceState(2);
				}
			}
		}
		
		// Check if enqueued enquiry arrived while driver was busy.
		// Only relevant when driver is back at the available state.
		if (app.getDeviceState() == Constants.AVAILABLE_STATE) {
			// A device that was AVAILABLE, or a New booking just reset above, asks the pending
			// queue for the next enquiry that is still inside the same window.
			String queued = app.dbHelper.getNextValidPendingEnquiry(app.getEnqMinDriverResponseSecs() * 1000L);
			if (queued != null) {
				// Load queued enquiry and go directly to the new booking state
				app.setEnqRecJson(queued);
				app.setDeviceState(Constants.NEW_BOOKING_STATE);
				Log.d(LOGTAG, "showDeviceStateFragment: Queued enquiry found, switching to NEW_BOOKING_STATE");
				// Start the response deadline watchdog:
				// If driver does not get a server state update within 1.5 times the enquiry process timeout,
				// clear the enquiry and return to the available state.
				cancelEnqWatchdog();
				// Gives 1.5 times the process timeout in milliseconds, as seconds × 1500. For
				// example, 20 seconds give 30000 ms.
				long timeoutMs = app.getEnqProcessTimeoutSecs() * 1500L;
				// When it fires, it acts only if the booking is still open and no API call is
				// running. In that case it clears the queue and the enquiry, returns to Available
				// and redraws. Either way it clears its own field, so cancelEnqWatchdog finds
				// nothing to remove.
				enqWatchdogRunnable = () -> {
					if (app.getDeviceState() == Constants.NEW_BOOKING_STATE
							&& !app.apiCallInProgress) {
						Log.d(LOGTAG, "enqWatchdog: fired — FCM never arrived, clearing enq state");
						app.showToast("Enquiry expired — no server update received.",false);
						app.dbHelper.clearEnqQueue();
						app.setEnqRecJson(null);
						app.setDeviceState(2);
						showDeviceStateFragment(false);
					} else {
						Log.d(LOGTAG, "enqWatchdog: fired but state already resolved — no action");
					}
					enqWatchdogRunnable = null;
				};
				mainHandler.postDelayed(enqWatchdogRunnable, timeoutMs);
				Log.d(LOGTAG, "showDeviceStateFragment: watchdog armed for " + timeoutMs + "ms");
			}
		}
		
		// The fragment shown always matches the state as adjusted above. The health check
		// afterwards may still move an Available device to maintenance.
		showFragmentByID(app.getDeviceState(), addStateToBackstack);
		if ( !app.healthyWorkCondition()){
			Log.d(LOGTAG,"showDeviceStateFragment: Not Healthy Work Condition calling checkAndSwitchMaintenanceMode()");
			checkAndSwitchMaintenanceMode();
		}
	}
	
	// Runnable kept as a field so it can be cancelled
	private Runnable enqWatchdogRunnable = null;
	
	/**
	 * Cancels the enquiry response deadline watchdog.
	 */
	public void cancelEnqWatchdog() {
		// Does nothing when no watchdog is armed. Otherwise it removes the pending post and
		// forgets the runnable.
		if (enqWatchdogRunnable != null) {
			mainHandler.removeCallbacks(enqWatchdogRunnable);
			enqWatchdogRunnable = null;
			Log.d(LOGTAG, "cancelEnqWatchdog: watchdog cancelled");
		}
	}
	//endregion
	
	//region Developer Mode Tap Helper Functions
	
	private void handleBalanceTaps() {
		// A balance tap opens the recharge screen from any state below 7 but Available and New
		// booking, after saving the current state so it can be restored later.
		int operationalState = app.getDeviceState();
		Log.w(LOGTAG, "handleBalanceTaps: Current "+operationalState, null);
		// From states 7 and 8 a tap does nothing, so a repeat tap cannot overwrite the saved state
		// with the recharge state. Available and New booking refuse it here, before the state
		// becomes 7: showFragmentByID then sees only the recharge state.
		if (operationalState == Constants.AVAILABLE_STATE || operationalState == Constants.NEW_BOOKING_STATE) {
			app.showToast("Recharge not available in current state.", false);
		} else if (operationalState < Constants.RECHARGE_HISTORY_STATE) {
			app.saveOperationalState(operationalState);
			app.setDeviceState(Constants.RECHARGE_HISTORY_STATE);
			Log.w(LOGTAG, "handleBalanceTaps: operational "+operationalState+" Recharge State "+app.getDeviceState(), null);
			app.showFragment(false);
			// Recharge opens with the dashboard collapsed, and restoreOperationalState opens it
			// again.
			app.dashboardCollapsed = true;
			app.updateDashboard();
		}
	}
	
	public void restoreOperationalState() {
		// For example, a device in Maintenance taps a balance: the state becomes recharge with
		// Maintenance saved, and back then restores Maintenance, redraws and expands the
		// dashboard.
		int saved = app.getSavedOperationalState();
		Log.d(LOGTAG, "restoreOperationalState: restoring state=" + saved);
		// If the saved state is the recharge state or later, recover to the maintenance state
		if (saved >= Constants.RECHARGE_HISTORY_STATE) {
			saved = Constants.MAINTENANCE_STATE;
		}
		app.setDeviceState(saved);
		app.showFragment(false);
		app.dashboardCollapsed = false;
		app.updateDashboard();
	}
	
	/**
	 * Handle taps on driver ID for developer mode activation
	 */
	private void handleDeveloperModeTaps() {
		// Cancel any pending reset of the click count
		if (developerModeResetRunnable != null) {
			// Removing the pending reset restarts the 3-second window from this tap.
			mainHandler.removeCallbacks(developerModeResetRunnable);
		}
		
		developerModeClickCount++;
		
		// Show progress toast for the last 3 taps
		int remainingClicks = DEVELOPER_MODE_TAPS - developerModeClickCount;
		// Taps 4, 5 and 6 show "3", "2" and "1 more taps", while taps 1 to 3 show nothing. The
		// "~false" suffix keeps the toast short.
		if (remainingClicks > 0 && remainingClicks <= 3) {
			showToast(remainingClicks + " more taps to enable Developer Mode~false");
		}
		
		// Enable/disable developer mode after required taps
		if (developerModeClickCount >= DEVELOPER_MODE_TAPS) {
			// The seventh tap toggles the mode and zeroes the count without posting a reset.
			toggleDeveloperMode();
			developerModeClickCount = 0;
		} else {
			// Reset counter after timeout
			developerModeResetRunnable = new Runnable() {
				@Override
				public void run() {
					developerModeClickCount = 0;
				}
			};
			mainHandler.postDelayed(developerModeResetRunnable, DEVELOPER_MODE_TAP_TIMEOUT);
		}
	}
	
	/**
	 * Toggle developer mode and persist state
	 */
	private void toggleDeveloperMode() {
		// Reads the persisted mode from the app object and stores the opposite.
		// invalidateOptionsMenu rebuilds the menu, so onCreateOptionsMenu then shows or hides the
		// developer items.
		boolean currentMode = app.isDeveloperModeEnabled();
		boolean newMode = !currentMode;
		app.setDeveloperMode(newMode);
		
		String msg = newMode ? "Developer Mode Enabled" : "Developer Mode Disabled";
		showSnackBar(msg+"~true");
		Log.i(LOGTAG, "Developer mode " + (newMode ? "ENABLED" : "DISABLED") + " by user at " + new Date());
		invalidateOptionsMenu();
	}
	//endregion
	
	//region Menu Related Functions
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The three developer items follow the persisted mode each time the menu is built.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		boolean developerMode = app.isDeveloperModeEnabled();
		// Show/hide developer menu items
		menu.findItem(R.id.dev_mode_header).setVisible(developerMode);
		menu.findItem(R.id.action_force_restart_location).setVisible(developerMode);
		menu.findItem(R.id.action_quit_dev_mode).setVisible(developerMode);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids are compared with if-else, which works whether or not resource ids are
		// compile-time constants. Ids that match none of these go to the superclass.
		int id = item.getItemId();
		
		if (id == R.id.action_location_settings) {
			openLocationSettings();
			return true;
		} else if (id == R.id.action_force_upload) {
			forceUploadData();
			return true;
		} else if (id == R.id.action_device_diagnostics) {
			showDeviceDiagnostics();
			return true;
		} else if (id == R.id.action_about) {
			showAboutDialog();
			return true;
		} else if (id == R.id.action_force_restart_location) {
			showForceRestartLocationDialog();
			return true;
		} else if (id == R.id.action_quit_dev_mode) {
			quitDeveloperMode();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Show Device Diagnostics
	 */
	private void showDeviceDiagnostics() {
		// Shows the diagnostics text held on the app object. It reuses the About dialog's tag, so
		// its Ok button, which is the negative one, reaches the DIALOG_ABOUT_THIS_DEVICE case, and
		// that case does nothing.
		SimpleAlertFragment dialog = SimpleAlertFragment.newInstance(
				"Device Diagnostics",
				app.deviceDiagnostics,
				null,
				"Ok",
				DIALOG_ABOUT_THIS_DEVICE,
				false
		);
		
		Bundle bundle = new Bundle();
		
		dialog.setAlertDialogListener(this);
		dialog.setExtraData(bundle);
		dialog.showSafely(getSupportFragmentManager(), DIALOG_ABOUT_THIS_DEVICE);
	}
	
	/**
	 * Show application info dialog
	 */
	private void showAboutDialog() {
		// The version string is built the same way as on the dashboard, as description, "-",
		// number.
		String aboutText = "TransDriver Application\n\n" +
				"Version: " + app.appLocalVerDesc + "-" + app.appLocalVerNo + "\n" +
				"Device Type: " + app.getDeviceType() + "\n" +
				"Release Type: " + app.getReleaseType() + "\n" +
				"Locations: GPS Preferred Provider" + "\n\n" +
				"Tap version info on dashboard 7 times to enable Developer Mode";
		
		SimpleAlertFragment dialog = SimpleAlertFragment.newInstance(
				"About Application",
				aboutText,
				null,
				"Ok",
				DIALOG_ABOUT_THIS_DEVICE,
				false
		);
		
		Bundle bundle = new Bundle();
		
		dialog.setAlertDialogListener(this);
		dialog.setExtraData(bundle);
		dialog.showSafely(getSupportFragmentManager(), DIALOG_ABOUT_THIS_DEVICE);
	}
	
	/**
	 * Show force restart location dialog
	 */
	private void showForceRestartLocationDialog() {
		SimpleAlertFragment dialog = SimpleAlertFragment.newInstance(
				"Force Restart Location Service",
				"This will stop and restart the location service. " +
						"Location tracking will be interrupted briefly.\n\n" +
						"Are you sure you want to continue?",
				"Restart",
				"Cancel",
				DIALOG_FORCE_RESTART_LOCATION,
				false
		);
		
		Bundle bundle = new Bundle();
		
		dialog.setAlertDialogListener(this);
		dialog.setExtraData(bundle);
		dialog.showSafely(getSupportFragmentManager(), DIALOG_FORCE_RESTART_LOCATION);
	}
	
	/**
	 * Force restart location service
	 */
	private void forceRestartLocation() {
		// Stops the service at once and drops any restart already pending. It then restarts
		// capturing after 3000 ms, unless the device is in maintenance, where capturing stays off.
		Log.w(LOGTAG, "Force restarting location service from menu");
		showSnackBar("Restarting location service...~false");
		
		// Stop current service
		app.locationServiceHelper.stopService();
		if (loactionServiceRunnable != null){
			mainHandler.removeCallbacks(loactionServiceRunnable);
		}
		
		// Restart capturing after a delay unless in the maintenance state
		if (app.getDeviceState() != Constants.MAINTENANCE_STATE) {
			loactionServiceRunnable = new Runnable() {
				@Override
				public void run() {
					Log.w(LOGTAG, "Location service restarted from developer menu");
					checkAndStartLocationCapturing();
				}
			};
			mainHandler.postDelayed(loactionServiceRunnable, 3000);
		}
	}
	
	/**
	 * Check and Upload Data
	 */
	private void forceUploadData() {
		// Upload starts only for a registered device with at least one stored record across
		// locations, motions and actions; for example, 0 + 0 + 1 is enough.
		if (!app.invalidUserPass() && (app.intLocationCount + app.intMotionCount + app.intActionCount > 0)) {
			Log.d(LOGTAG, "Force upload from menu - Loc: " + app.intLocationCount +
					", Motion: " + app.intMotionCount + ", Actions: " + app.intActionCount);
			showSnackBar("Starting upload worker - Loc: " + app.intLocationCount +
					", Motion: " + app.intMotionCount + ", Actions: " + app.intActionCount+"~false");
			app.startUploadWorker(1,
					0);
		} else {
			showSnackBar("No data to upload or user not registered~false");
		}
	}
	
	/**
	 * Open device location settings
	 */
	private void openLocationSettings() {
		try {
			// startActivity throws when no activity handles the intent, and that case becomes a
			// snackbar.
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		} catch (Exception e) {
			Log.e(LOGTAG, "Error opening location settings", e);
			showSnackBar("Could not open location settings~false");
		}
	}
	
	/**
	 * Quit developer mode
	 */
	private void quitDeveloperMode() {
		// Unlike toggleDeveloperMode, this always disables developer mode.
		app.setDeveloperMode(false);
		showSnackBar("Developer Mode Disabled~true");
		Log.i(LOGTAG, "Developer mode DISABLED via menu at " + new Date());
		invalidateOptionsMenu(); // Refresh menu to hide developer menu items
	}
	//endregion
	
	
	
	//region Initialize and Against Activity Results
	private void initializeActivityResultLaunchers() {
		// General permissions launcher
		multiplePermissionLauncher = registerForActivityResult(
				new ActivityResultContracts.RequestMultiplePermissions(),
				new ActivityResultCallback<Map<String, Boolean>>() {
					@Override
					public void onActivityResult(Map<String, Boolean> result) {
						// Splits the granted/denied map and decides between going on to the
						// special permissions, a retry dialog, or the settings dialog.
						handleMultiplePermissionsResult(result);
					}
				}
		);
		
		// Background location launcher
		backgroundLocationLauncher = registerForActivityResult(
				new ActivityResultContracts.RequestPermission(),
				new ActivityResultCallback<Boolean>() {
					@Override
					public void onActivityResult(Boolean isGranted) {
						handleBackgroundLocationResult(isGranted);
					}
				}
		);
		// Battery optimization launcher
		batteryOptimizationLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						// The ActivityResult is not inspected. The chain advances whether or not
						// the exemption was granted.
						handleBatteryOptimizationResult();
					}
				}
		);
		
		// System alert window launcher
		systemAlertWindowLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						// The result code is not used; handleSystemAlertWindowResult reads
						// Settings.canDrawOverlays itself.
						handleSystemAlertWindowResult();
					}
				}
		);
		
		// Settings launcher for permanently denied permissions
		permanentlyDeniedSettingsLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					// User returned from settings
					Log.d(LOGTAG, "Returned from settings dialog for Permanently Denied permissions");
					// The running check is ended first, or checkAndRequestPermissions would return
					// at once.
					isPermissionCheckInProgress = false;
					checkAndRequestPermissions(); // Recheck permissions after returning from settings
				}
		);
		backgroundLocationsSettingsLauncher =  registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					// User returned from settings
					Log.d(LOGTAG, "Returned from settings dialog for Background Location Permission");
					// A return without the grant shows the background-location dialog again. A
					// return with the grant is continued by onResume.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
							checkBackgroundLocationPermission();
						} else {
							isReturningFromSettings = true;
						}
					}
				}
		);
	}
	
	private void handleOnResumePermissionCheck() {
		
		// The checks run in order. A pending return from settings continues the chain. A missing
		// grant outside a running check restarts it. Complete grants with both services started
		// need nothing more. Only after that do the feature start and the cleanup below run.
		Log.d(LOGTAG, "handleOnResumePermissionCheck()  entered ...........");
		
		// Continue the permission flow when returning from settings
		if (isReturningFromSettings) {
			Log.d(LOGTAG, "handleOnResumePermissionCheck()  Returning From Settings ...........");
			isReturningFromSettings = false;
			continuePermissionCheck();
			return;
		}
		
		// Check if we need to recheck permissions (app resumed from background)
		if (shouldRecheckPermissions()) {
			Log.d(LOGTAG, "App resumed from background - should Recheck Permissions");
			checkAndRequestPermissions();
			return;
		}
		
		// If all permissions are already granted and features initialized, do nothing
		if (hasInitializedAppFeatures() && areAllPermissionsGranted()) {
			Log.d(LOGTAG, "App resumed - all permissions granted and features initialized");
			return;
		}
		
		// If permissions are granted but features aren't initialized, do that now
		if (areAllPermissionsGranted() && !hasInitializedAppFeatures()) {
			Log.d(LOGTAG, "App resumed - permissions granted but features not initialized");
			initializeAppFeatures();
		}
		//If Permissions Granted and pending records exist for an unregistered user, delete them
		if (areAllPermissionsGranted() && app.invalidUserPass() && app.intRegiCount > 0 && app.dbHelper !=null){
			Log.d(LOGTAG,"handleOnResumePermissionCheck: Deleting pending Regi Requests");
			// The three deletes and the count refreshes run in one transaction.
			// setTransactionSuccessful before endTransaction commits them, and without it
			// endTransaction would roll them all back. The counts are read again so the dashboard
			// redrawn afterwards shows the emptied tables.
			app.dbHelper.db.beginTransaction();
			app.dbHelper.db.delete("location_data",null,null);
			app.dbHelper.db.delete("motion_data",null,null);
			app.dbHelper.db.delete("actions_data",null,null);
			app.dbHelper.getLocationCounts();
			app.dbHelper.getMotionCounts();
			app.dbHelper.getActionCounts();
			app.dbHelper.getRegiActionCounts();
			app.dbHelper.db.setTransactionSuccessful();
			app.dbHelper.db.endTransaction();
			app.updateDashboard();
		}
		Log.d(LOGTAG, "handleOnResumePermissionCheck()  Exited ...........");
	}
	
	/**
	 * For example, a location grant revoked in system settings while the app was in the background
	 * makes this true on the next resume.
	 */
	private boolean shouldRecheckPermissions() {
		// Recheck only if we're not already in a permission process and permissions are missing
		return !isPermissionCheckInProgress && !areAllPermissionsGranted();
	}
	
	private void checkAndRequestPermissions() {
		// This guard keeps overlapping triggers (onCreate, onResume, returns from settings) from
		// starting a second chain of dialogs.
		if (isPermissionCheckInProgress) {
			Log.d(LOGTAG, "Permission check already in progress, skipping");
			return;
		}
		
		isPermissionCheckInProgress = true;
		Log.d(LOGTAG, "Starting permission check process ..................");
		
		checkAndRequestGeneralPermissions();
	}
	
	private void continuePermissionCheck() {
		Log.d(LOGTAG, "Continuing permission check after settings return");
		
		// Unlike checkSpecialPermissions, this picks the first special grant that is actually
		// missing and ignores the step counter.
		if (!hasBackgroundLocationPermission()) {
			checkBackgroundLocationPermission();
		} else if (!hasBatteryOptimizationPermission()) {
			checkBatteryOptimizationPermission();
		} else if (!hasSystemAlertWindowPermission()) {
			checkSystemAlertWindowPermission();
		} else {
			onAllPermissionsGranted();
		}
	}
	
	/**
	 * Both services must have started. FCM counts only once a token has arrived.
	 */
	private boolean hasInitializedAppFeatures() {
		// Check if critical app features have been initialized
		return hasStartedFcmService && hasStartedLocationService;
	}
	
	
	public boolean areAllPermissionsGranted() {
		// All four groups must hold. The notification and background-location checks return true
		// on Android versions older than the ones that introduced those permissions.
		return hasGeneralPermissions() &&
				hasBackgroundLocationPermission() &&
				hasBatteryOptimizationPermission() &&
				hasSystemAlertWindowPermission();
	}
	
	private void checkAndRequestGeneralPermissions() {
		// Collects only the permissions not yet granted. An empty list skips the explanation
		// dialog and goes straight on to the special permissions.
		List<String> permissionsToRequest = new ArrayList<>();
		
		// Check location permissions
		for (String permission : LOCATION_PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				permissionsToRequest.add(permission);
			}
		}
		
		// Check Phone related permissions
		for (String permission : PHONE_PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				permissionsToRequest.add(permission);
			}
		}
		
		// Check Notification permissions
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			for (String permission : NOTIFICATION_PERMISSIONS) {
				if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					permissionsToRequest.add(permission);
				}
			}
		}
		
		if (!permissionsToRequest.isEmpty()) {
			showPermissionExplanationDialog(permissionsToRequest);
		} else {
			// All general permissions granted, continue to special permissions
			checkSpecialPermissions();
		}
	}
	
	private void showPermissionExplanationDialog(List<String> permissionsToRequest) {
		// The message mentions storage on versions before 13 and notifications on 13 and later.
		// The missing list travels in the bundle to the Proceed handler, which launches the
		// request.
		SimpleAlertFragment dialog = SimpleAlertFragment.newInstance(
				"Permissions Required",
				"This app needs several permissions" +
						" like access location accurately" +
						", read Phone Information" +
						(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? ", write to device storage" : "") +
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? ", post Notifications" : "") +
				".\n\nNote that All these permissions are essential for app to function properly.",
				"Proceed",
				"Exit App",
				DIALOG_GENERAL_PERMISSIONS_REQUIRED,
				false // Not mandatory
		);
		
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("permissions", new ArrayList<>(permissionsToRequest));
		
		dialog.setAlertDialogListener(this);
		dialog.setExtraData(bundle);
		dialog.showSafely(getSupportFragmentManager(), DIALOG_GENERAL_PERMISSIONS_REQUIRED);
	}
	
	private void requestMultiplePermissions(List<String> permissions) {
		// A null list, when the "permissions" extra is absent, launches nothing, and the chain
		// waits.
		if (permissions != null) {
			String[] permissionsArray = permissions.toArray(new String[0]);
			multiplePermissionLauncher.launch(permissionsArray);
		}
	}
	
	private void handleMultiplePermissionsResult(Map<String, Boolean> result) {
		// A refused permission counts as permanently denied when the system no longer offers a
		// rationale for it. One such permission sends the user to settings; otherwise a retry
		// dialog asks again.
		List<String> denied = new ArrayList<>();
		List<String> permanentlyDenied = new ArrayList<>();
		
		for (Map.Entry<String, Boolean> entry : result.entrySet()) {
			String permission = entry.getKey();
			boolean granted = entry.getValue();
			
			if (!granted) {
				denied.add(permission);
				if (!shouldShowRequestPermissionRationale(permission)) {
					permanentlyDenied.add(permission);
				}
			}
		}
		
		if (denied.isEmpty()) {
			checkSpecialPermissions();
		} else {
			handleDeniedPermissions(denied, permanentlyDenied);
		}
	}
	
	private void handleDeniedPermissions(List<String> denied, List<String> permanentlyDenied) {
		if (!permanentlyDenied.isEmpty()) {
			showSettingsDialog(permanentlyDenied);
		} else {
			showRetryPermissionDialog(denied);
		}
	}
	
	private void showSettingsDialog(List<String> permanentlyDenied) {
		SimpleAlertFragment dialog = SimpleAlertFragment.newInstance(
				"Permanently Denied Permissions",
				"Some permissions are permanently denied. " +
						"Please enable them in Settings to continue using the app.",
				"Open Settings",
				"Exit App",
				DIALOG_PERMANENTLY_DENIED_PERMISSIONS,
				false // Not mandatory
		);
		
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("permissions", new ArrayList<>(permanentlyDenied));
		
		dialog.setAlertDialogListener(this);
		dialog.setExtraData(bundle);
		dialog.showSafely(getSupportFragmentManager(), DIALOG_PERMANENTLY_DENIED_PERMISSIONS);
	}
	
	private void showRetryPermissionDialog(List<String> denied) {
		SimpleAlertFragment dialog = SimpleAlertFragment.newInstance(
				"Retry Denied Permissions",
				"All permissions are required for the app to function. " +
						"Please grant them to continue using the app.",
				"Retry",
				"Exit App",
				DIALOG_RETRY_DENIED_PERMISSIONS,
				false // Not mandatory
		);
		
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("permissions", new ArrayList<>(denied));
		
		dialog.setAlertDialogListener(this);
		dialog.setExtraData(bundle);
		dialog.showSafely(getSupportFragmentManager(), DIALOG_RETRY_DENIED_PERMISSIONS);
	}
	
	private void checkSpecialPermissions() {
		// Each call moves one step on: 1 is background location, 2 battery optimization, 3 the
		// overlay permission, and anything higher finishes. A check method whose grant is already
		// present calls back here, so granted steps pass in one go.
		permissionStepCompleted++;
		
		switch (permissionStepCompleted) {
			case 1:
				checkBackgroundLocationPermission();
				break;
			case 2:
				checkBatteryOptimizationPermission();
				break;
			case 3:
				checkSystemAlertWindowPermission();
				break;
			default:
				onAllPermissionsGranted();
				break;
		}
	}
	
	private void checkBackgroundLocationPermission() {
		// Below Android 10 (Q) there is no separate background permission, so the step passes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				showBackgroundLocationDialog();
				return;
			}
		}
		checkSpecialPermissions(); // Move to next step
	}
	
	private void showBackgroundLocationDialog() {
		SimpleAlertFragment dialog = SimpleAlertFragment.newInstance(
				"Background Location Access",
				"App tracks location continuously in background," +
						" for that app needs background location permission.\n\n" +
						"Please select 'Allow all the time' in the next dialog.",
				"Continue",
				"Exit App",
				DIALOG_BACKGROUND_LOCATION_ACCESS,
				false // Not mandatory
		);
		
		Bundle bundle = new Bundle();
		dialog.setAlertDialogListener(this);
		dialog.setExtraData(bundle);
		dialog.showSafely(getSupportFragmentManager(), DIALOG_BACKGROUND_LOCATION_ACCESS);
	}
	
	private void handleBackgroundLocationResult(Boolean isGranted) {
		// A refusal offers app settings. What follows is decided by the return from
		// backgroundLocationsSettingsLauncher.
		if (!isGranted) {
			SimpleAlertFragment dialog = SimpleAlertFragment.newInstance(
					"Background Location Access Denied",
					"Background location is essential for this app. " +
							"Please enable it manually in Settings.",
					"Open Settings",
					"Exit App",
					DIALOG_BACKGROUND_LOCATION_ACCESS_DENIED,
					false // Not mandatory
			);
			
			Bundle bundle = new Bundle();
			dialog.setAlertDialogListener(this);
			dialog.setExtraData(bundle);
			dialog.showSafely(getSupportFragmentManager(), DIALOG_BACKGROUND_LOCATION_ACCESS_DENIED);
		} else {
			checkSpecialPermissions(); // Move to next step
		}
	}
	
	private void checkBatteryOptimizationPermission() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A package already exempt from optimization passes the step. Otherwise the dialog's
		// Disable button opens the system request, and Skip moves on without it.
		if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
			showBatteryOptimizationDialog();
			return;
		}
		checkSpecialPermissions(); // Move to next step
	}
	
	private void showBatteryOptimizationDialog() {
		SimpleAlertFragment dialog = SimpleAlertFragment.newInstance(
				"Disable Battery Optimization",
				"To ensure continuous location tracking, " +
						"Please disable Battery Optimization.",
				"Disable Optimization",
				"Skip",
				DIALOG_DISABLE_BATTERY_OPTIMIZATION,
				false // Not mandatory
		);
		
		Bundle bundle = new Bundle();
		dialog.setAlertDialogListener(this);
		dialog.setExtraData(bundle);
		dialog.showSafely(getSupportFragmentManager(), DIALOG_DISABLE_BATTERY_OPTIMIZATION);
	}
	
	/**
	 * The outcome is not checked and the chain advances either way. A still-missing exemption then
	 * appears in onAllPermissionsGranted's recheck.
	 */
	private void handleBatteryOptimizationResult() {
		checkSpecialPermissions(); // Move to next step
	}
	
	private void checkSystemAlertWindowPermission() {
		if (!Settings.canDrawOverlays(this)) {
			showSystemAlertWindowDialog();
			return;
		}
		checkSpecialPermissions(); // Move to next step
	}
	
	private void showSystemAlertWindowDialog() {
		SimpleAlertFragment dialog = SimpleAlertFragment.newInstance(
				"Display Over Other Apps",
				"App needs permission to display alerts over other apps" +
						" for important notifications.",
				"Grant Permission",
				"Exit App",
				DIALOG_DISPLAY_OVER_OTHER_APPS,
				false // Not mandatory
		);
		
		Bundle bundle = new Bundle();
		dialog.setAlertDialogListener(this);
		dialog.setExtraData(bundle);
		dialog.showSafely(getSupportFragmentManager(), DIALOG_DISPLAY_OVER_OTHER_APPS);
	}
	
	private void handleSystemAlertWindowResult() {
		// Returning without the overlay grant shows a retry dialog. Its positive button calls
		// checkSystemAlertWindowPermission, which shows the first overlay dialog again while the
		// grant is still missing.
		if (!Settings.canDrawOverlays(this)) {
			SimpleAlertFragment dialog = SimpleAlertFragment.newInstance(
					"Display Over Others Retry",
					"Permission to display alerts over other apps " +
							"is Required.\n\nPlease retry.",
					"Grant Permission",
					"Exit App",
					DIALOG_DISPLAY_OVER_OTHERS_REQUIRED,
					false // Not mandatory
			);
			
			Bundle bundle = new Bundle();
			dialog.setAlertDialogListener(this);
			dialog.setExtraData(bundle);
			dialog.showSafely(getSupportFragmentManager(), DIALOG_DISPLAY_OVER_OTHERS_REQUIRED);
		} else {
			checkSpecialPermissions(); // Move to next step
		}
	}
	
	/**
	 * Builds readable labels for every required grant that is still missing, for the retry dialog,
	 * and adds the missing permissions' names to deniedPermissions.
	 */
	private List<String> getPermissionsDenied(List<String> deniedPermissions) {
		List<String> missingPermissionList = new ArrayList<>();
		missingPermissionList.addAll(Arrays.asList(LOCATION_PERMISSIONS));
		missingPermissionList.addAll(Arrays.asList(PHONE_PERMISSIONS));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			missingPermissionList.addAll(Arrays.asList(NOTIFICATION_PERMISSIONS));//Only for Android 13 and above
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			missingPermissionList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);//From ANDROID 10
		}
		for (String perm : missingPermissionList) {
			if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
				deniedPermissions.add(perm);
			}
		}
		
		// Custom checks
		if (!((PowerManager) getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName())) {
			// Battery optimization and overlay are settings rather than runtime permissions. Their
			// state is read directly, and a permission name is added to stand for each.
			deniedPermissions.add(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
		}
		if (!Settings.canDrawOverlays(this)) {
			deniedPermissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
		}
		List<String> result = new ArrayList<>();
		// Each raw name becomes a label. Fine and coarse location both map to "Access Locations",
		// so with both missing that label appears twice.
		for (String perm : deniedPermissions) {
			switch (perm) {
				case Manifest.permission.ACCESS_FINE_LOCATION:
				case Manifest.permission.ACCESS_COARSE_LOCATION:
					result.add("Access Locations");
					break;
				case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
					result.add("Access Locations In Background");
					break;
				case Manifest.permission.READ_PHONE_STATE:
					result.add("Read Phone Information");
					break;
				case Manifest.permission.POST_NOTIFICATIONS:
					result.add("Receive & Display Notifications");
					break;
				case Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
					result.add("Turn Off Battery Optimization");
					break;
				case Manifest.permission.SYSTEM_ALERT_WINDOW:
					result.add("Display Over Other Apps");
					break;
				default:
					result.add(perm); // fallback to raw name
					break;
			}
		}
		return result;
	}
	
	private void recheckAllPermissionsAndRetry() {
		Log.d(LOGTAG,"Rechecking All the Permissions and Retrying.......");
		// missingPermissions is filled with raw names as a side effect of building the labels. The
		// labels go into the message text and the raw names into the Retry bundle.
		ArrayList<String> missingPermissions = new ArrayList<>();
		List<String> deniedPermissions = getPermissionsDenied(missingPermissions);
		if (!deniedPermissions.isEmpty()) {
			SimpleAlertFragment dialog = SimpleAlertFragment.newInstance(
					"Retry Denied Permissions",
					"Following permissions are not yet Granted\n\n" +
							deniedPermissions +
							" Please retry to grant them so that app will function properly.",
					"Retry",
					"Exit App",
					DIALOG_RECHECK_RETRY_ALL_PERMISSIONS,
					false // Not mandatory
			);
			
			Bundle bundle = new Bundle();
			// Retry asks for these again, as the other retry dialogs do.
			bundle.putStringArrayList("permissions", missingPermissions);
			dialog.setAlertDialogListener(this);
			dialog.setExtraData(bundle);
			dialog.showSafely(getSupportFragmentManager(), DIALOG_RECHECK_RETRY_ALL_PERMISSIONS);
		}
	}
	
	private void onAllPermissionsGranted() {
		// Reached when the step counter passes 3. The flag is cleared first so later rechecks can
		// start. The grants are then read again, because a skipped battery step or an overlay
		// grant revoked in the meantime can leave a gap, and any gap leads to the retry dialog.
		Log.d(LOGTAG, "All permissions granted");
		
		// Reset permission check flag
		isPermissionCheckInProgress = false;
		// Double-check that all permissions are actually granted
		if (areAllPermissionsGranted()) {
			initializeAppFeatures();
		} else {
			recheckAllPermissionsAndRetry();
		}
	}
	
	private void initializeAppFeatures() {
		// Returns at once when both services have already started. Otherwise it starts only the
		// ones still missing.
		if (hasInitializedAppFeatures()) {
			Log.d(LOGTAG, "App features already initialized");
			return;
		}
		Log.d(LOGTAG, "All Permissions Have been Granted Starting Various required Services");
		
		// Start location service only if not started
		if (!hasStartedLocationService) {
			startCriticalServices();
		}
		// Start FCM service only if not started
		if (!hasStartedFcmService) {
			handleFCMInitialization();
		}
	}
	
	public void startCriticalServices() {
		try {
			// Create notification channels for Android O and above
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//From Oreo Android 26 Onwards
				Log.d(LOGTAG, "Creating Default Notification Channels");
				// Channels are created before the service starts, so any notification it posts
				// finds its channel on Android 8 and later.
				app.notifctnHelper.createDefaultNotificationChannels();
			}
			
			Log.d(LOGTAG, "Starting Location Capturing Service");
			app.locationServiceHelper.startServiceAndCapture(LocationTrackingMode.HIGH_ACCURACY);
			// The flag is set only after startServiceAndCapture returns. An exception leaves it
			// false, so a later initializeAppFeatures tries again.
			hasStartedLocationService = true;
			Log.d(LOGTAG, "Critical services started successfully");
			
		} catch (Exception e) {
			Log.e(LOGTAG, "Error starting critical services", e);
			showSnackBar("Error starting location services");
		}
	}
	
	private void handleFCMInitialization() {
		
		// getToken completes asynchronously. A failure logs, shows the reason and schedules one
		// retry after 5000 ms, and success passes the token to handleFCMSuccess.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
				(@NonNull Task<String> task) -> {
					if (!task.isSuccessful()) {
						Log.e(LOGTAG, "Fetching FCM registration token failed", task.getException());
						showSnackBar("FCM Token not generated, retrying...\nReason - " + task.getException().getMessage());
						// Add delay before retry (using Handler for UI thread)
						new Handler(Looper.getMainLooper()).postDelayed(() -> {
							retryFCMInitialization(); // Call outer method instead of creating new instance
						}, 5000); // 5 seconds delay
						return;
					}
					
					// Get the token
					String token = task.getResult();
					Log.d(LOGTAG, "Got FCM registration token");
					
					// Handle successful FCM token generation
					handleFCMSuccess(token);
				}
		);
	}
	
	/**
	 * Separate method for FCM retry logic
	 */
	public void retryFCMInitialization() {
		Log.d(LOGTAG, "Retrying FCM token generation");
		// This second attempt schedules no further retry. A second failure leaves
		// hasStartedFcmService false, so the next initializeAppFeatures, for example from
		// onResume, starts over.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
				(@NonNull Task<String> task) -> {
					if (!task.isSuccessful()) {
						Log.e(LOGTAG, "FCM retry also failed", task.getException());
						showSnackBar("FCM initialization failed - some features may be limited\nReason - " +
								task.getException().getMessage());
						return;
					}
					
					String token = task.getResult();
					Log.d(LOGTAG, "FCM token generated on retry");
					handleFCMSuccess(token);
				}
		);
	}
	
	/**
	 * Handle successful FCM token generation
	 */
	public void handleFCMSuccess(String token) {
		// The token is stored even for an unregistered device. Topic subscriptions and the token
		// upload wait for valid credentials.
		hasStartedFcmService = true;
		app.setFcmToken(token);
		if(!app.invalidUserPass()){
			Log.d(LOGTAG, "Subscribing to FCM Topics for Broadcast Messages");
			// Subscribe to topics
			subscribeToFCMTopics();
			
			// Send device state update to server
			updateDeviceStateToServer();
		}
	}
	
	/**
	 * Subscribe to required FCM topics
	 */
	private void subscribeToFCMTopics() {
		// Prepare list of topics to subscribe
		if (! app.invalidUserPass()){//Condition not required as else condition implies valid User & Pass
			// Device type "N" picks the national settings and broadcast topics, and any other type
			// the local ones. Every device also joins the test broadcast topic. All names end with
			// the release type in upper case. Subscription failures are only logged.
			List<String> topicsToSubscibe = new ArrayList<>();
			
			if (app.getDeviceType().contentEquals("N")) { // National device type
				topicsToSubscibe.add("DRIVER_APP_TOPIC_SETTINGS_NATIONAL_" + app.getReleaseType().toUpperCase());
				topicsToSubscibe.add("DRIVER_APP_TOPIC_BROADCAST_NATIONAL_" + app.getReleaseType().toUpperCase());
			} else {
				topicsToSubscibe.add("DRIVER_APP_TOPIC_SETTINGS_LOCAL_" + app.getReleaseType().toUpperCase());
				topicsToSubscibe.add("DRIVER_APP_TOPIC_BROADCAST_LOCAL_" + app.getReleaseType().toUpperCase());
			}
			
			topicsToSubscibe.add("DRIVER_APP_TOPIC_BROADCAST_TEST_" + app.getReleaseType().toUpperCase());
			
			// subscribe
			for (String topic : topicsToSubscibe) {
				FirebaseMessaging.getInstance().subscribeToTopic(topic)
						.addOnCompleteListener(task -> {
							if (!task.isSuccessful()) {
								Log.e(LOGTAG, "Failed to subscribe to topic: " + topic, task.getException());
							}
						});
			}
		}
	}
	
	/**
	 * Send device state update to server after FCM success
	 */
	private void updateDeviceStateToServer() {
		// Create device action request
		DeviceActionRequest deviceActionRequest = new DeviceActionRequest();
		// The action carries the stored token and names CURRENT_STATE as both outcome states.
		// DeviceActionHelper then saves it.
		deviceActionRequest.setAction("T"); // Token update
		deviceActionRequest.setSuccessState(Constants.CURRENT_STATE);
		deviceActionRequest.setFailureState(Constants.CURRENT_STATE);
		deviceActionRequest.setFcmToken(app.getFcmToken());
		
		// Execute device action
		DeviceActionHelper deviceActionHelper = new DeviceActionHelper(app, deviceActionRequest);
		deviceActionHelper.saveDeviceAction();
	}
	
	// Helper methods to check permission status
	private boolean hasGeneralPermissions() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& hasNotificationPermission();
	}
	
	private boolean hasNotificationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
		}
		return true;
	}
	
	private boolean hasBackgroundLocationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
		}
		return true;
	}
	
	private boolean hasBatteryOptimizationPermission() {
		// isIgnoringBatteryOptimizations is true once the package is on the system's battery
		// optimization exemption list.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		return pm.isIgnoringBatteryOptimizations(getPackageName());
	}
	
	private boolean hasSystemAlertWindowPermission() {
		return Settings.canDrawOverlays(this);
	}
	//endregion
	
	@Override
	protected void onNewIntent(@NonNull Intent intent) {
		super.onNewIntent(intent);
		Log.d(LOGTAG,"Main Activity New Intent Received ");
		// Extras of an intent delivered to the running activity are handled exactly as in
		// onCreate. getIntent still returns the first intent, because setIntent is not called.
		if(intent !=null && intent.getExtras() !=null) {
			Bundle bundle = intent.getExtras();
			Log.d(LOGTAG,"onNewIntent: Bundle "+bundle.toString());
			Map<String, String> result = new HashMap<>();
			for (String key : bundle.keySet()) {
				// Only String-compatible values
				result.put(key, bundle.getString(key));
			}
			app.processDeviceActions(result);
		}
	}
	
	//region AlertDialog Listiners
	@Override
	public void onPositiveButtonClicked(String fragmentTag, Bundle extraData) {
		Log.d(LOGTAG, "On Positive Button Clicked for: " + fragmentTag);
		
		// The tag picks the action. For the three permission dialogs, the list stored in the
		// dialog's extras is launched as a request.
		switch (fragmentTag) {
			case DIALOG_GENERAL_PERMISSIONS_REQUIRED:
			case DIALOG_RETRY_DENIED_PERMISSIONS:
			case DIALOG_RECHECK_RETRY_ALL_PERMISSIONS:
				// Proceed to request permissions
				List<String> permissions = extraData.getStringArrayList("permissions");
				requestMultiplePermissions(permissions);
				break;
			case DIALOG_PERMANENTLY_DENIED_PERMISSIONS:
				// Open app settings
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// ACTION_APPLICATION_DETAILS_SETTINGS with a package URI opens this app's settings
				// page. Launching it through the launcher gives a callback on return.
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				permanentlyDeniedSettingsLauncher.launch(intent);
				break;
			case DIALOG_BACKGROUND_LOCATION_ACCESS_DENIED:
				// Open app settings
				Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri settingsUri = Uri.fromParts("package", getPackageName(), null);
				settingsIntent.setData(settingsUri);
				backgroundLocationsSettingsLauncher.launch(settingsIntent);
				break;
			case DIALOG_BACKGROUND_LOCATION_ACCESS:
				// Start background location permission request
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					//ActivityResultContracts.RequestPermission() only receives one permission at a time
					backgroundLocationLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
					
				}
				break;
			case DIALOG_DISABLE_BATTERY_OPTIMIZATION:
				// Open battery optimization settings
				Intent batteryIntent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				// This request needs the package URI and asks the user directly to exempt the app
				// from optimization.
				batteryIntent.setData(Uri.parse("package:" + getPackageName()));
				batteryOptimizationLauncher.launch(batteryIntent);
				break;
			case DIALOG_CHECK_AND_SET_AUTO_TIME:
				// Open auto Time settings
				Intent auto_time_intend =  new Intent(Settings.ACTION_DATE_SETTINGS);
				// Opened with plain startActivity, so nothing waits for a result.
				// checkAndSetAutoTime runs again only on an EB_ACTION_CHECK_AUTO_TIME event or a
				// new onCreate.
				startActivity(auto_time_intend); // Open Date and Time settings
				break;
			case DIALOG_CHECK_ENABLE_LOCATION:
				// Proceed to Location Setting
				try{
					// The flag is set before leaving. The 10-second timer then skips its exit, and
					// onResume closes the app on return.
					checkEnableLocationSettingOpened = true;
					Log.d(LOGTAG,"Enable Location Settings Opened "+checkEnableLocationSettingOpened);
					startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}catch (Exception e){
					Log.e(LOGTAG,"Can not Dismiss dialog DIALOG_CHECK_ENABLE_LOCATION",e);
				}
				break;
			case DIALOG_CHECK_ENABLE_INTERNET:
				// Proceed to Internet Setting
				try{
					checkEnableInternetSettingsOpened = true;
					Log.d(LOGTAG,"Enable Internet Settings Opened "+checkEnableInternetSettingsOpened);
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}catch (Exception e){
					Log.e(LOGTAG,"Can not Dismiss dialog DIALOG_CHECK_ENABLE_INTERNET",e);
				}
				break;
			case DIALOG_DISPLAY_OVER_OTHER_APPS:
				// Open system alert window settings
				Intent alertIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				// Opens this app's overlay toggle. Its return goes to
				// handleSystemAlertWindowResult.
				alertIntent.setData(Uri.fromParts("package", getPackageName(), null));
				systemAlertWindowLauncher.launch(alertIntent);
				break;
			case DIALOG_DISPLAY_OVER_OTHERS_REQUIRED:
				// Open system alert window settings
				checkSystemAlertWindowPermission();
				break;
			case DIALOG_APP_UPDATE_POPUP:
				// Opens the update link in a new task. When the update is mandatory, the app
				// closes right after.
				String appUpdateUrl = app.appUpdtUrl;
				Intent breakIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(appUpdateUrl));
				breakIntent.addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(breakIntent);
				// Close Button Mandatory - so exit whenever pressed
				if (extraData.getBoolean("mandatory")) {
					finishAndRemoveTask(); // Mandatory Exit Immediatelys
				}
				break;
			case DIALOG_FORCE_RESTART_LOCATION:
				// The restart confirmed from the developer menu.
				forceRestartLocation();
				break;
			case DIALOG_EXIT_CONFIRMATION:
				// Handle exit confirmations if needed
				Log.d(LOGTAG, "Exit cancelled by user");
				break;
			default:
				Log.w(LOGTAG, "Unknown dialog type: " + fragmentTag);
		}
	}
	
	@Override
	public void onNegativeButtonClicked(String fragmentTag, Bundle extraData) {
		// Handle negative button clicks
		switch (fragmentTag) {
			case DIALOG_APP_UPDATE_POPUP:
				// We ignore the update and continue using the current installed version of the app
				boolean mandatory = extraData.getBoolean("mandatory");
				// Only Close Button Mandatory - so exit whenever pressed
				if (mandatory) {
					finishAndRemoveTask(); // Immediately Exit
				}
				break;
			// Cancel button - exit app
			case DIALOG_GENERAL_PERMISSIONS_REQUIRED:
			case DIALOG_RETRY_DENIED_PERMISSIONS:
			case DIALOG_PERMANENTLY_DENIED_PERMISSIONS:
			case DIALOG_BACKGROUND_LOCATION_ACCESS_DENIED:
			case DIALOG_BACKGROUND_LOCATION_ACCESS:
			case DIALOG_DISPLAY_OVER_OTHER_APPS:
			case DIALOG_DISPLAY_OVER_OTHERS_REQUIRED:
			case DIALOG_RECHECK_RETRY_ALL_PERMISSIONS:
				// The exit buttons of permission dialogs close the whole task, so the app does not
				// run with a required grant refused.
				finishAndRemoveTask();
				break;
			case DIALOG_CHECK_AND_SET_AUTO_TIME:
			case DIALOG_CHECK_ENABLE_LOCATION:
			case DIALOG_CHECK_ENABLE_INTERNET:
			case DIALOG_FORCE_RESTART_LOCATION:
			case DIALOG_ABOUT_THIS_DEVICE:
				// No Action Needed on Prompt exit
				break;
			// Skip button - continue without optimization
			case DIALOG_DISABLE_BATTERY_OPTIMIZATION:
				// Skip advances without the exemption. onAllPermissionsGranted later finds it
				// missing and shows the retry list.
				checkSpecialPermissions(); // Continue to next step
				break;
			case DIALOG_EXIT_CONFIRMATION:
				// Handle exit confirmation - user choose to stay
				Log.d(LOGTAG, "Exit cancelled by user");
				break;
			default:
				Log.w(LOGTAG, "Unknown dialog type: " + fragmentTag);
		}
	}
	//endregion
	
	public void checkAndStartLocationCapturing() {
		// Capturing needs all grants and a state other than maintenance. A stopped service is
		// started in its last mode, or in HIGH_ACCURACY when it has none. A running service that
		// is not capturing only has capture started.
		if (!areAllPermissionsGranted()) {
			Log.w(LOGTAG, "checkAndStartLocationCapturing: Permissions not granted, cannot start service");
			return;
		}
		if (app.getDeviceState() == Constants.MAINTENANCE_STATE) {
			Log.w(LOGTAG, "checkAndStartLocationCapturing: Current State is Maintenance, cannot start service");
			return;
		}
		if (!app.locationServiceHelper.isServiceRunning()) {
			LocationTrackingMode currentMode = app.locationServiceHelper.getCurrentMode();
			LocationTrackingMode mode = currentMode == null ? LocationTrackingMode.HIGH_ACCURACY : currentMode;
			app.locationServiceHelper.startServiceAndCapture(mode);
			showSnackBar("Starting Both Location Service and location Capturing");
			return;
		}
		if (!app.locationServiceHelper.isCapturingLocations()) {
			app.locationServiceHelper.startCapture();
			showSnackBar("Location Service is Running. Starting Location Capturing");
		}
	}
}
