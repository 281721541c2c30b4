/*
 * Drives MainActivity under Robolectric through its permission dialogs and start-up checks, with
 * the test playing both the device (granting permissions, exempting the app from battery
 * optimization, switching overlay, time and network settings) and the user (pressing dialog
 * buttons, answering the permission prompt, coming back from settings screens). Every test gets a
 * fresh process from processStart, and the device state it needs is set before launch, because the
 * checks run as the activity starts. Assertions read the title of the topmost showing dialog.
 * answerPrompt and settingsScreen each take the next activity started for a result, so each must
 * follow the press that opened that screen.
 */
package com.renvedor.hailo.driver;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renvedor.hailo.driver.common.TransDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** H2 permission flow and H3 start-up checks, through MainActivity as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    /**
     * The first batch of permissions asked for; background location is asked for in a later step,
     * so granting only these makes the flow open at the background-location dialog.
     */
    private static final String[] GENERAL = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.POST_NOTIFICATIONS};
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * A new process for each test; app is the application whose package manager and system
     * services the test sets up.
     */
    @Before public void processStart() { app = Host.processStart(); }

    @After public void processEnd() { Host.processEnd(); }

    // ---- all permissions to the running services

    @Test public void allGrantedAtOnceStartsLocationCaptureAndFcmOnce() {
        grantEverything();
        launch();
        assertNull(dialogTitle());
        assertServicesStarted();
        // A pause and resume must not start capture a second time: the count of the start message
        // stays at 1.
        controller.pause().resume();
        assertEquals(1, logs("Starting Location Capturing Service"));
    }

    @Test public void grantedStepByStepThroughTheDialogsReachesTheSameEnd() {
        launch();
        assertEquals("Permissions Required", dialogTitle());
        // The positive button opens the system prompt, which answerPrompt then answers.
        press(BUTTON_POSITIVE);
        answerPrompt(true);
        assertEquals("Background Location Access", dialogTitle());
        press(BUTTON_POSITIVE);
        answerPrompt(true);
        assertEquals("Disable Battery Optimization", dialogTitle());
        press(BUTTON_POSITIVE);
        // The exemption is made while the activity is stopped, so the activity only sees it when
        // it comes back and checks again.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                settingsScreen(this::exemptFromBatteryOptimization).getAction());
        assertEquals("Display Over Other Apps", dialogTitle());
        press(BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                settingsScreen(() -> ShadowSettings.setCanDrawOverlays(true)).getAction());
        assertNull(dialogTitle());
        assertServicesStarted();
        // Once the last step passes, the activity no longer marks a permission check as running.
        assertFalse(activity.isPermissionCheckInProgress);
    }

    // ---- denials

    @Test public void denialOffersRetryThatBackCannotDismissAndExitEndsTheTask() {
        launch();
        press(BUTTON_POSITIVE);
        // With the rationale flag set, a denial counts as one the system may ask again, which
        // gives the Retry dialog rather than the permanent-denial one.
        for (String permission : GENERAL)   // a first denial: the system may ask again
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        answerPrompt(false);
        assertEquals("Retry Denied Permissions", dialogTitle());
        AlertDialog retry = dialog();
        // A full back press (down, then up) goes to the dialog; the dialog is still showing
        // afterwards, so back cannot dismiss it.
        retry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        retry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle();
        assertTrue(retry.isShowing());
        // The negative button on the retry dialog ends the task.
        press(BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test public void permanentDenialGrantedInSettingsContinuesTheFlow() {
        launch();
        press(BUTTON_POSITIVE);
        // No rationale flag is set here, so this denial counts as permanent.
        answerPrompt(false);
        assertEquals("Permanently Denied Permissions", dialogTitle());
        press(BUTTON_POSITIVE);
        // The permissions are granted while the settings screen covers the activity; returning to
        // the activity moves the flow on to background location.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settingsScreen(() -> grant(GENERAL)).getAction());
        assertEquals("Background Location Access", dialogTitle());
    }

    @Test public void backgroundLocationGrantedInSettingsContinuesTheFlow() {
        grant(GENERAL);
        launch();
        press(BUTTON_POSITIVE);
        // GENERAL was granted before launch, so the first dialog was the background-location one,
        // and this prompt asks for background location only.
        answerPrompt(false);
        assertEquals("Background Location Access Denied", dialogTitle());
        press(BUTTON_POSITIVE);
        settingsScreen(() -> grant(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        assertEquals("Disable Battery Optimization", dialogTitle());
    }

    @Test public void overlayRefusedInSettingsOffersItsRetry() {
        grant(GENERAL);
        grant(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        exemptFromBatteryOptimization();
        launch();
        assertEquals("Display Over Other Apps", dialogTitle());
        press(BUTTON_POSITIVE);
        // The user changes nothing, so overlay stays refused and its retry dialog follows.
        settingsScreen(() -> { });
        assertEquals("Display Over Others Retry", dialogTitle());
    }

    @Test public void skippedBatteryOptimizationIsAskedAgainOnRetry() {
        grant(GENERAL);
        grant(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        launch();
        // Skipping battery optimization does not stop the flow: the overlay step comes next, and
        // the skipped step comes back as the only permission in the retry request.
        press(BUTTON_NEGATIVE);
        assertEquals("Display Over Other Apps", dialogTitle());
        press(BUTTON_POSITIVE);
        settingsScreen(() -> ShadowSettings.setCanDrawOverlays(true));
        assertEquals("Retry Denied Permissions", dialogTitle());
        press(BUTTON_POSITIVE);
        assertArrayEquals(new String[] {Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    // ---- start-up checks

    @Test public void autoTimeOffShowsItsDialogWhichOpensDateSettings() {
        // Everything else is granted, so the auto-time check is the only dialog that can appear.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        grantEverything();
        launch();
        assertEquals("Date Time Auto Update", dialogTitle());
        press(BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test public void noInternetShowsItsDialogAndTheAppsTimerEndsTheTask() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        grantEverything();
        launch();
        // The search covers every dialog shown so far, since this one is gone once the activity
        // finishes.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> "Internet Disabled ....".equals(title(d))));
        // await polls for up to 15 s, which is longer than the app's 10 s timer.
        assertTrue(await(() -> activity.isFinishing()));   // the app's own 10 s timer
        assertNull(dialogTitle());
    }

    // ---- the device's side and the user's hands

    private void launch() {
        controller = Host.launch();
        activity = controller.get();
        Host.idle();
    }

    private void grant(String... permissions) { shadowOf(app).grantPermissions(permissions); }

    private void exemptFromBatteryOptimization() {
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    private void grantEverything() {
        grant(GENERAL);
        grant(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        exemptFromBatteryOptimization();
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The system's permission prompt covers the activity; the user answers and the activity resumes. */
    private void answerPrompt(boolean grant) {
        // The system prompt arrives as an activity started for a result; its extras name the
        // permissions asked for.
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] asked = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The grants are made while the activity is paused, so its later checks agree with the
        // results handed back.
        controller.pause();
        if (grant) grant(asked);
        // The result goes back in the shape the system prompt uses: the names that were asked for,
        // each with the same grant or deny code.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        controller.resume();
        Host.idle();
    }

    /** A settings screen started for a result covers the activity; the user acts there and comes back. */
    private Intent settingsScreen(Runnable user) {
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A settings screen covers the activity fully, so it is stopped and not only paused.
        controller.pause().stop();
        user.run();
        // Settings screens return no data, so the activity has to check the device's state again
        // itself on return.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        Host.idle();
        return screen;
    }

    /**
     * reduce keeps the last element, which is the most recently shown dialog still on screen; it
     * gives null when nothing is showing.
     */
    private static AlertDialog dialog() {   // the one on top: the last shown that still shows
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).reduce((a, b) -> b).orElse(null);
    }

    private static String dialogTitle() { return dialog() == null ? null : title(dialog()); }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /**
     * Idling after the click lets the work posted by the button (a new dialog, a started screen)
     * run before the next assertion.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        Host.idle();
    }

    /**
     * Counts exact matches of the message among MainActivity's log lines.
     */
    private static long logs(String message) {
        return ShadowLog.getLogsForTag("MainActivity").stream().filter(l -> l.msg.equals(message)).count();
    }

    /** Location capture runs in the bound service; FCM's token was asked (it fails here: no Play services). */
    private static void assertServicesStarted() {
        assertTrue(TransDriver.getInstance().locationServiceHelper.isServiceRunning());
        assertTrue(TransDriver.getInstance().locationServiceHelper.isCapturingLocations());
        // The FCM failure is logged from another thread, so the check polls for it rather than
        // reading the log once.
        assertTrue(await(() -> logs("Fetching FCM registration token failed") > 0));
    }

    /** Runs the main looper while the app's own threads and timers work, up to 15 s. */
    private static boolean await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; ) {
            Host.idle();
            if (done.getAsBoolean()) return true;
            // The 50 ms sleep between rounds gives the app's background threads time to work
            // before the looper is idled again.
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        return false;
    }
}
