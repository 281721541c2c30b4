/*
 * Robolectric tests that drive MainActivity through the driver's trip flow against a BackendServer
 * started on a free local port for each test. The flow covers going online and offline, enquiries
 * arriving by push messages, accepting, rejecting, loading, unloading, finishing with the OTP, and
 * cancelling. Each test calls start to register a device against that server and launch the
 * activity, then acts by clicking views and pushing messages. It checks the screen shown, toasts,
 * the app's state, and the server's in-memory state, which is read by reflection. tearDown runs in
 * a fixed order: the activity is destroyed, queued work is cancelled, the server is stopped, and
 * the Host process ends.
 */
package com.renvedor.hailo.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.work.WorkManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.fragments.*;
import com.renvedor.hailo.driver.services.LocationTrackingMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

import backend.BackendServer;

/** Trips (issue 5): online/offline, enquiries on New Booking, loading, unloading, finish, cancel. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {
    /**
     * Time limit for waiting on screens, texts and uploads; the refused-online check uses its own
     * 5 seconds.
     */
    private static final Duration LIMIT = Duration.ofSeconds(10);
    /**
     * A fresh server for each test; acceptServerFaultKeepsTheEnquiryForARetry stops it and starts
     * one with an altered seed.
     */
    private BackendServer server;
    private TransDriver app;
    /**
     * Stays null until start has run, so tearDown skips the activity teardown when a test failed
     * before launching.
     */
    private ActivityController<MainActivity> launched;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and a null seed path loads the default seed
        // file.
        server = BackendServer.start(0, null);
        // Every media source reports a 2000 ms duration and no preparation delay, so the player on
        // New Booking can prepare and report isPlaying.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));   // the horn
    }

    @After
    public void tearDown() throws Exception {
        if (launched != null) launched.pause().stop().destroy();
        // Cancels any work still queued, such as uploads, before the server it would call is
        // stopped.
        WorkManager.getInstance(app).cancelAllWork();
        server.stop();
        // Pairs with the Host.processStart call made in start.
        Host.processEnd();
    }

    /** A registered device, launched. */
    private void start(String truck, String pass, int state) {
        // The process is started and device access granted before registration at this server's
        // URL. State is the device state to begin in: these tests use 1 for the maintenance screen
        // and 2 for the available screen.
        Host.processStart();
        Host.grantDevice();
        app = Host.registered("http://127.0.0.1:" + server.port(), truck, pass, state);
        launched = Host.launch();
        activity = launched.get();
        // Lets the launch settle before the caller looks at the screen.
        Host.idle();
    }

    /** A DeviceEnqRec body for one of the stand-in's seeded enquiries. */
    private static String enquiry(long enqId) throws Exception {
        // Reads the seed file on each call and returns the matching enquiry's JSON text unchanged,
        // ready to be the body of a push.
        for (JsonElement e : JsonParser.parseString(Files.readString(Path.of("stubs/backend/seed.json")))
                .getAsJsonObject().getAsJsonArray("enquiries"))
            if (e.getAsJsonObject().get("enqId").getAsLong() == enqId) return e.toString();
        // An unknown id fails the test instead of pushing an empty body.
        throw new AssertionError("no enquiry " + enqId);
    }

    private void push(String action, String key, String value) {
        // For example, push("ENQ_CLOSED", "enqId", "9003") sends action_id
        // DRIVER_APP_ACTION_ENQ_CLOSED with enqId 9003. Map.of rejects null values and a key
        // repeated as "action_id".
        Host.fcm(Map.of("action_id", "DRIVER_APP_ACTION_" + action, key, value));
    }

    private void battery(int pct) {
        // With EXTRA_SCALE fixed at 100, pct is the battery percentage the app reads from the
        // sticky broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, pct).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private void click(int id) {
        // performClick returns false when the view has no click listener, so the click fails the
        // test rather than doing nothing silently.
        assertTrue(activity.findViewById(id).performClick());
        Host.idle();
    }

    private String text(int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }

    private void awaitScreen(Class<?> screen) {
        // The failure message names the screen actually shown.
        assertTrue("expected " + screen.getSimpleName() + ", shows " + Host.screen(activity),
                Host.await(() -> screen.isInstance(Host.screen(activity)), LIMIT));
    }

    private void showsEnquiry(long enqId) {
        awaitScreen(NewBooking.class);
        // The screen alone is not enough: after one enquiry is rejected, New Booking can stay up
        // while the next enquiry's number replaces the old one.
        assertTrue(Host.await(() -> text(R.id.tvNewBkngCmntNo).equals("Enquiry No: " + enqId), LIMIT));
    }

    /** A text anywhere on screen (snackbars included). */
    private boolean shows(String s) { return shows(activity.getWindow().getDecorView(), s); }

    /**
     * Depth-first search of the view tree for a text that equals s exactly; partial matches do not
     * count.
     */
    private static boolean shows(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) return true;
        // The ViewGroup test is part of the loop condition, so leaf views skip the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones.
     * Any reflection failure becomes a test failure.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    /** The action codes the stand-in has taken from TRK-01's uploads. */
    private List<String> serverActions() {
        List<String> out = new ArrayList<>();
        // The server's private trucks map and TRK-01's actns list are read by reflection. The list
        // is copied before the loop because the server appends to it on its own executor thread.
        for (Object row : new ArrayList<>((List<?>) field(((Map<?, ?>) field(server, "trucks")).get("TRK-01"), "actns")))
            out.add(((JsonElement) row).getAsJsonObject().get("actn").getAsString());
        return out;
    }

    /** Runs app time until the upload worker has sent the action and finished (a driver's next tap comes later). */
    private void reaches(String actn) {
        // Each poll advances app time by 500 ms. It then requires both that the action code has
        // reached the server and that every JOB_UPLOAD_DATA work item is finished, whether
        // succeeded, failed or cancelled.
        assertTrue(actn + " not at the stand-in: " + serverActions(), Host.await(() -> {
            Host.run(Duration.ofMillis(500));
            try {
                return serverActions().contains(actn) && WorkManager.getInstance(app)
                        .getWorkInfosByTag("JOB_UPLOAD_DATA").get().stream().allMatch(w -> w.getState().isFinished());
            } catch (Exception e) { throw new AssertionError(e); }
        }, LIMIT));
    }

    @Test
    public void goOnlineThenOffline() {
        start("TRK-01", "pass01", 1);
        awaitScreen(MaintenanceState.class);
        // The app refuses to go online at 15 %; the retry at 80 % succeeds.
        battery(15);   // not above the 15 % threshold
        click(R.id.btnFragMaintnAvlbl);
        assertTrue(shows("Online state not Possible. Working Hours or Low Battery Issue."));
        // The refusal leaves the device in state 1.
        assertEquals(1, app.getDeviceState());

        battery(80);
        click(R.id.btnFragMaintnAvlbl);
        awaitScreen(AvailableState.class);
        assertTrue(app.locationServiceHelper.isServiceRunning());
        // Going online uploads action "A"; going offline below uploads "M".
        reaches("A");

        click(R.id.btnFragAvlblMaintn);
        awaitScreen(MaintenanceState.class);
        assertFalse(app.locationServiceHelper.isServiceRunning());
        reaches("M");

        // the system refuses a start once (as it may while the app is in the background): going online again starts it
        shadowOf(app).setThrowInBindService(new SecurityException("not now"));
        click(R.id.btnFragMaintnAvlbl);
        awaitScreen(AvailableState.class);
        shadowOf(app).setThrowInBindService(null);
        click(R.id.btnFragAvlblMaintn);
        awaitScreen(MaintenanceState.class);
        click(R.id.btnFragMaintnAvlbl);
        awaitScreen(AvailableState.class);
        assertTrue(app.locationServiceHelper.isServiceRunning());

        // a stop that comes before the service is connected unbinds it too
        click(R.id.btnFragAvlblMaintn);
        awaitScreen(MaintenanceState.class);
        // Stop follows start with no idle in between, so the connection callback has not arrived;
        // the unbind must still be recorded.
        app.locationServiceHelper.startServiceAndCapture(LocationTrackingMode.HIGH_ACCURACY);
        app.locationServiceHelper.stopService();
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void goOnlineRefusedWithoutBalance() {
        start("TRK-02", "pass02", 1);   // the stand-in's balances for TRK-02 are 0/0, read on resume
        // Waits until both balances have been read back as zero before tapping.
        assertTrue(Host.await(() -> app.getClearBalance() + app.getShadowBalance() == 0, LIMIT));
        click(R.id.btnFragMaintnAvlbl);
        assertEquals("Insufficient balance. Please purchase a plan to go online.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, app.getDeviceState());
        awaitScreen(MaintenanceState.class);
        // Passes only if the server's online flag for TRK-02 stays false through 5 seconds of app
        // time, during which any upload would have arrived.
        assertFalse("the stand-in was told TRK-02 went online", Host.await(() -> {   // an upload's time
            Host.run(Duration.ofMillis(500));
            return (Boolean) field(((Map<?, ?>) field(server, "trucks")).get("TRK-02"), "online");
        }, Duration.ofSeconds(5)));
    }

    @Test
    public void acceptedEnquiryRunsThroughLoadingUnloadingAndFinish() throws Exception {
        start("TRK-01", "pass01", 2);
        awaitScreen(AvailableState.class);
        push("NEW_ENQUIRY", "body", enquiry(9001));
        showsEnquiry(9001);
        assertEquals("Enquiry from: Shree Cements Depot", text(R.id.tvNewBkngConsrDesc));
        assertEquals("9812345602,9812345603", text(R.id.tvNewBkngUnloadingContactCell));
        // The distance is shown with one decimal and "KM"; the freight is shown with two decimals
        // after "Rs.".
        assertEquals("240.0 KM", text(R.id.tvNewBkngTripDistValue));
        assertEquals("Rs.18000.00", text(R.id.tvNewBkngFreightValue));
        // The New Booking screen's horn is playing while the enquiry is offered.
        assertTrue(((MediaPlayer) field(Host.screen(activity), "mediaPlayer")).isPlaying());

        click(R.id.btnNewBkngAccept);   // WON
        awaitScreen(ToLoadingPointState.class);
        // The server numbers consignments from 5001, so the first acceptance after a fresh start
        // gets 5001.
        assertEquals("Order Id: 5001", text(R.id.tvToLodngCmntNo));
        // The server charges one trip at acceptance, taking both balances down by one: 3 and 13
        // become 2 and 12.
        assertEquals("Active 2", text(R.id.tvClearBalance));
        assertEquals("Total 12", text(R.id.tvShadowBalance));
        push("NEW_ENQUIRY", "body", enquiry(9002));   // on a trip: not queued
        // An enquiry that arrives during a trip is dropped, not queued.
        assertEquals(0, app.dbHelper.getEnqQueueCount());

        click(R.id.btnToLodngNavigate);
        Intent maps = shadowOf(activity).getNextStartedActivity();
        // The navigation intent targets the loading point's coordinates and is addressed to the
        // maps app's package.
        assertEquals("google.navigation:q=12.9716,77.5946", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());

        click(R.id.btnToLodngFinished);
        awaitScreen(ToUnloadingPointState.class);
        reaches("L");
        click(R.id.btnToUnlodngFinished);
        awaitScreen(FinishConsignment.class);
        reaches("U");

        EditText otp = activity.findViewById(R.id.edtFinishCmntOtpValue);
        String right = app.getCmntRec().getCmntOtp();
        // Picks a code certainly different from the right one: "1111" if the right one is "0000",
        // otherwise "0000".
        otp.setText(right.equals("0000") ? "1111" : "0000");
        click(R.id.btnFinishCmntClose);
        assertEquals("OTP do not Match", ShadowToast.getTextOfLatestToast());
        // The wrong OTP leaves the device in the unloaded state, 6.
        assertEquals(6, app.getDeviceState());
        otp.setText(right);
        click(R.id.btnFinishCmntClose);
        awaitScreen(AvailableState.class);   // 2 trips left
        reaches("F");
        // The server marks the consignment FINISHED only when the uploaded OTP equals the one in
        // its record.
        assertEquals("FINISHED", field(((Map<?, ?>) field(server, "cmnts")).get(5001L), "progress"));   // the server checked the OTP
    }

    @Test
    public void enquiriesRejectedQueuedClosedLostExpiredAndFailed() throws Exception {
        start("TRK-01", "pass01", 2);
        awaitScreen(AvailableState.class);
        // Adds and pops a back-stack entry, so the later back press on New Booking has no entry
        // left to pop.
        activity.showDeviceStateFragment(true);   // a back-stack entry: an ordinary back press pops it
        activity.getOnBackPressedDispatcher().onBackPressed();
        push("NEW_ENQUIRY", "body", enquiry(9001));
        showsEnquiry(9001);
        // 9002 and 9003 wait behind 9001; closing 9003 only removes it from that queue.
        push("NEW_ENQUIRY", "body", enquiry(9002));   // queued behind the one shown
        push("NEW_ENQUIRY", "body", enquiry(9003));
        push("ENQ_CLOSED", "enqId", "9003");   // not the current one: only dropped from the queue
        activity.getOnBackPressedDispatcher().onBackPressed();   // not on New Booking
        // A back press on New Booking does not close the activity.
        assertFalse(activity.isFinishing());
        click(R.id.tvClearBalance);   // nor a balance tap: the enquiry and its queue stay
        assertEquals("Recharge not available in current state.", ShadowToast.getTextOfLatestToast());
        showsEnquiry(9001);

        // Rejecting 9001 brings up 9002 from the queue. Rejecting 9002, with the queue now empty,
        // returns to Available.
        click(R.id.btnNewBkngReject);   // REJECTED: the queued one is offered next
        showsEnquiry(9002);
        click(R.id.btnNewBkngReject);
        awaitScreen(AvailableState.class);

        push("NEW_ENQUIRY", "body", enquiry(9003));
        showsEnquiry(9003);
        push("ENQ_CLOSED", "enqId", "9003");
        awaitScreen(AvailableState.class);
        assertEquals("Enquiry 9003 is closed.", ShadowToast.getTextOfLatestToast());

        push("NEW_ENQUIRY", "body", enquiry(9001));
        showsEnquiry(9001);
        // The server remembers this truck's earlier rejection of 9001 and answers LOST.
        click(R.id.btnNewBkngAccept);   // rejected earlier by this truck: LOST
        awaitScreen(AvailableState.class);
        assertEquals("Booking taken by another driver.", ShadowToast.getTextOfLatestToast());

        push("NEW_ENQUIRY", "body", enquiry(9002));
        showsEnquiry(9002);
        // 68 s exceeds 1.5 × 45 s = 67.5 s without a server update, so the watchdog closes the
        // enquiry.
        Host.run(Duration.ofSeconds(68));   // no update within 1.5 x 45 s: the watchdog
        awaitScreen(AvailableState.class);
        assertEquals("Enquiry expired — no server update received.", ShadowToast.getTextOfLatestToast());

        // Renumbered to 9999, which the server does not have, so its accept answers HTTP 404 and
        // the app falls back to Maintenance.
        push("NEW_ENQUIRY", "body", enquiry(9001).replace("\"enqId\":9001", "\"enqId\":9999"));
        showsEnquiry(9999);
        click(R.id.btnNewBkngAccept);   // the stand-in has no such enquiry: HTTP 404
        awaitScreen(MaintenanceState.class);
        assertTrue(shows("Accept failed Enquiry 9999 not found"));
    }

    @Test
    public void acceptServerFaultKeepsTheEnquiryForARetry() throws Exception {
        server.stop();   // a stand-in that fails charging TRK-01's trip: HTTP 500
        // Restarts the server on a seed in which TRK-01's first plan has a non-numeric tripsUsed,
        // so charging the trip makes the accept call fail with HTTP 500.
        server = BackendServer.start(0, Host.seed(seed -> seed.getAsJsonArray("trucks").get(0).getAsJsonObject()
                .getAsJsonArray("plans").get(0).getAsJsonObject().addProperty("tripsUsed", "seven")));
        start("TRK-01", "pass01", 2);
        push("NEW_ENQUIRY", "body", enquiry(9001));
        showsEnquiry(9001);
        click(R.id.btnNewBkngAccept);
        // Waits for the app's in-flight flag to clear before checking that the enquiry is still
        // offered.
        assertTrue(Host.await(() -> !app.apiCallInProgress, LIMIT));
        showsEnquiry(9001);
        // The device stays in the New Booking state, 3, with Accept enabled for a retry.
        assertEquals(3, app.getDeviceState());
        assertTrue(activity.findViewById(R.id.btnNewBkngAccept).isEnabled());
    }

    @Test
    public void acceptedConsignmentCancelledWithReasons() throws Exception {
        start("TRK-01", "pass01", 2);
        push("NEW_ENQUIRY", "body", enquiry(9002));
        showsEnquiry(9002);
        click(R.id.btnNewBkngAccept);
        awaitScreen(ToLoadingPointState.class);
        // One trip is charged at acceptance: 3 becomes 2.
        assertEquals("Active 2", text(R.id.tvClearBalance));

        click(R.id.btnToLodngCancelCmnt);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardViewToLodngCancelReasons).getVisibility());
        // Confirming with no reason ticked shows a message and keeps the reasons card open.
        click(R.id.btnToLodngConfirmCancel);
        assertTrue(shows("Please Select at least one reason to cancel Consignment"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardViewToLodngCancelReasons).getVisibility());

        ((CheckBox) activity.findViewById(R.id.chkToLodng01)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.chkToLodng05)).setChecked(true);
        click(R.id.btnToLodngConfirmCancel);
        awaitScreen(AvailableState.class);   // the trip refunded: balance left
        assertTrue(shows("cancelConsignment: Consignment cancelled"));
        // The server refunds the trip charged at acceptance, so the balances return to 3 and 13.
        assertEquals("Active 3", text(R.id.tvClearBalance));
        assertEquals("Total 13", text(R.id.tvShadowBalance));
        // The stored consignment JSON is cleared after the cancel.
        assertNull(app.getCmntRecJson());
        reaches("A");
    }

    @Test
    public void pushedNewBookingShowsAndRunsToMaintenanceWithoutBalance() throws Exception {
        start("TRK-01", "pass01", 2);
        awaitScreen(AvailableState.class);
        // A NEW_BOOKING push with an enquiry body opens the same New Booking screen as
        // NEW_ENQUIRY.
        push("NEW_BOOKING", "body", enquiry(9003));
        showsEnquiry(9003);
        assertEquals("Enquiry from: Pune Steel Works", text(R.id.tvNewBkngConsrDesc));

        click(R.id.btnNewBkngAccept);
        awaitScreen(ToLoadingPointState.class);
        click(R.id.btnToLodngFinished);
        awaitScreen(ToUnloadingPointState.class);
        click(R.id.btnToUnlodngFinished);
        awaitScreen(FinishConsignment.class);
        // Zero balances pushed before the finish make the app end in Maintenance instead of
        // Available.
        Host.fcm(Map.of("action_id", "DRIVER_APP_ACTION_BALANCE_UPDATE", "clearBalance", "0", "shadowBalance", "0"));
        ((EditText) activity.findViewById(R.id.edtFinishCmntOtpValue)).setText(app.getCmntRec().getCmntOtp());
        click(R.id.btnFinishCmntClose);
        awaitScreen(MaintenanceState.class);   // no balance left
    }
}
