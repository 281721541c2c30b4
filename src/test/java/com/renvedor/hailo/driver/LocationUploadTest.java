package com.renvedor.hailo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.work.WorkManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvedor.hailo.driver.common.RestServiceGenerator;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.database.DbHelper;
import com.renvedor.hailo.driver.services.LocationCaptureHelper;
import com.renvedor.hailo.driver.services.LocationCaptureService;
import com.renvedor.hailo.driver.services.LocationServiceHelper;
import com.renvedor.hailo.driver.services.LocationTrackingMode;
import com.sun.net.httpserver.HttpServer;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LocationUploadTest {
    private static final double LAT = 12.97, LNG = 77.59, M = 1 / 111_195.0;   // degrees of latitude per metre

    private BackendServer server;
    private TransDriver app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** A registered device in the given state (with consignment 5001 from state 4 on), booking hours open, launched. */
    private void start(String seed, int state) throws Exception {
        server = BackendServer.start(0, seed);
        Host.processStart();
        Host.grantDevice();
        app = Host.registered("http://127.0.0.1:" + server.port(), "TRK-01", "pass01", state);
        if (state >= 4)   // enquiry 9001 accepted earlier: the stand-in's consignment
            app.setCmntRecJson(app.getRestCompatibleGson().toJson(RestServiceGenerator.getInstance(app.getUploadUrl())
                    .acceptEnquiry(app.getEncodedBasicAuthStr("TRK-01", "pass01"), 9001).execute().body().getDevCmntRec()));
        controller = Host.launch();
        activity = controller.get();
        assertTrue(Host.await(() -> app.capturingLocations, Duration.ofSeconds(10)));
    }

    /** A GPS fix as the device's location manager hands it to the app, and the app's threads let finish. */
    private void fix(double northM, double eastM, long time, float accu, float speed, float bearing) {
        shadowOf(lm()).simulateLocation(location(northM, eastM, time, accu, speed, bearing));
        realTime(1100);   // an action is keyed by its second
    }

    private static Location location(double northM, double eastM, long time, float accu, float speed, float bearing) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(LAT + northM * M); l.setLongitude(LNG + eastM * M); l.setTime(time);
        l.setAccuracy(accu); l.setSpeed(speed); l.setBearing(bearing); l.setElapsedRealtimeNanos(time * 1_000_000L);
        return l;
    }

    private static LocationManager lm() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void realTime(long ms) { Host.await(() -> false, Duration.ofMillis(ms)); }

    private DbHelper db() { return DbHelper.getInstance(app, app); }

    private String text(int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }

    private static JsonObject json(String s) { return JsonParser.parseString(s).getAsJsonObject(); }

    @Test
    public void idleFixesSendStateUpdateWhenMovedOverTwoHundredMetresOrAfterThrottle() throws Exception {
        // the update throttle as the server sets it (it counts the device's real time, as do action times)
        start(Host.seed(s -> s.getAsJsonObject("deviceSettings").addProperty("updateThrottleMillis", 3000)), 2);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_location_update_throttle_millis", "3000").commit();
        long t = System.currentTimeMillis();
        fix(0, 0, t, 8, 0, 0);                 // first idle fix: sent
        fix(300, 0, t + 3000, 8, 0, 0);        // moved 300 m: sent
        fix(350, 0, t + 6000, 8, 0, 0);        // moved 50 m, no throttle period yet: sent
        fix(400, 0, t + 9000, 8, 0, 0);        // moved 50 m within the throttle: not sent
        realTime(2000);
        fix(450, 0, t + 12000, 8, 0, 0);       // moved 50 m after the throttle: sent
        drain();
        List<JsonObject> sent = new ArrayList<>();
        for (JsonElement e : serverRows("actns"))
            if (str(e, "actn").equals("T")) sent.add(json(str(e, "actnJson")));
        double[] north = {0, 300, 350, 450};
        long[] at = {t, t + 3000, t + 6000, t + 12000};   // each update carries its fix's time
        assertEquals(north.length, sent.size());
        for (int i = 0; i < north.length; i++) {
            assertEquals(LAT + north[i] * M, sent.get(i).get("curLat").getAsDouble(), 1e-7);
            assertEquals("U", sent.get(i).get("curState").getAsString());
            assertEquals(at[i], sent.get(i).get("curAT").getAsLong());
        }
    }

    @Test
    public void consignmentFixesGiveDrivingAndHaltRowsSavePointsAndDashboard() throws Exception {
        start(null, 5);
        long t = (System.currentTimeMillis() / 1000) * 1000;
        fix(0, 0, t, 8, 10, 0);                 // U -> D, first point saved
        fix(50, 0, t + 5_000, 8, 10, 0);        // 50 m straight on: not saved
        fix(122, 0, t + 10_000, 8, 10, 0);      // 122 m straight on: saved
        fix(140, 18, t + 12_000, 8, 10, 45);    // a 45 degree turn: saved
        fix(140, 20, t + 14_000, 80, 0, 45);    // inaccurate: dropped (else it would start the halt)
        fix(141, 21, t + 20_000, 8, 0, 45);     // halting speed: halt timer starts, still D
        fix(141, 21, t + 50_000, 8, 0, 45);     // within the halt-fix time (60 s)
        assertEquals("Halting 30 S", text(R.id.tvDashMotionState));
        fix(141, 21, t + 81_000, 8, 0, 45);     // past it: H, dated back by the halt-fix time
        assertEquals("Halted", text(R.id.tvDashMotionState));
        fix(142, 22, t + 100_000, 8, 10, 45);   // driving again: D; close and same bearing, no point

        // dashboard: provider, internet, capture, upload, version, motion, counts, location status
        assertEquals("Driving", text(R.id.tvDashMotionState));
        assertTrue(text(R.id.tvDashDataCounts), text(R.id.tvDashDataCounts).endsWith("M-3, L-3"));
        assertTrue(text(R.id.tvDashLocnStatus).matches("Location 12\\.97\\d+, 77\\.59\\d+ \\(.8m\\) at .* \\[GPS\\]"));
        assertEquals(app.appLocalVerDesc + "-" + app.appLocalVerNo, text(R.id.tvDashVersionStr));
        assertEquals(R.drawable.ic_gps_on, icon(R.id.ivGpsState));
        assertEquals(R.drawable.ic_network_on, icon(R.id.ivConectionState));
        assertEquals(R.drawable.ic_capture_on, icon(R.id.ivCaptureState));
        View rows = activity.findViewById(R.id.combinedLabelsIconsRows);
        assertEquals(View.GONE, rows.getVisibility());
        activity.findViewById(R.id.tvDashVersionStr).performClick();
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.OtherInfoRow).getVisibility());
        activity.findViewById(R.id.tvDashMotionState).performClick();
        assertEquals(View.GONE, rows.getVisibility());

        drain();   // the stand-in got the rows, the app deleted the echoed ones
        List<JsonElement> mtns = serverRows("mtns"), locs = serverRows("locs");
        int s = (int) (t / 1000);
        String[] states = {"D", "H", "D"};
        int[] at = {s, s + 81 - 60, s + 100};
        assertEquals(3, mtns.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(states[i], str(mtns.get(i), "state"));
            assertEquals(at[i], mtns.get(i).getAsJsonObject().get("capAt").getAsInt());
            assertEquals(5001, mtns.get(i).getAsJsonObject().get("cmntId").getAsInt());
        }
        assertEquals(3, locs.size());
        assertEquals(List.of(s, s + 10, s + 12), List.of(capAt(locs.get(0)), capAt(locs.get(1)), capAt(locs.get(2))));
        assertEquals(R.drawable.ic_upload_off, icon(R.id.ivUploadState));
        assertTrue(text(R.id.tvDashDataCounts).endsWith("M-0, L-0"));
    }

    /** Fused hands several fixes at once; the service gives such a batch to one capture helper. */
    @Test
    public void batchOfFixesEntersDrivingOnceAtItsFixAndKeepsTheLastAcceptedFix() throws Exception {
        start(null, 5);
        long t = (System.currentTimeMillis() / 1000) * 1000;
        fix(0, 0, t, 8, 0, 0);   // U -> H
        new LocationCaptureHelper(app).processLocations(List.of(location(100, 0, t + 10_000, 8, 10, 0),
                location(150, 0, t + 12_000, 8, 10, 0), location(200, 0, t + 14_000, 8, 10, 0),
                location(210, 0, t + 16_000, 80, 10, 0)), "Fused");   // the last one too inaccurate to take
        Thread.sleep(500);   // the helper's thread works the batch through before the main thread runs its posts
        drain();
        List<JsonElement> mtns = serverRows("mtns");
        assertEquals(2, mtns.size());
        JsonObject driving = mtns.get(1).getAsJsonObject();
        assertEquals("D", driving.get("state").getAsString());
        assertEquals((int) (t / 1000) + 10, driving.get("capAt").getAsInt());
        assertEquals(LAT + 100 * M, driving.get("lat").getAsDouble(), 1e-6);
        assertEquals(LAT + 200 * M, app.curLocn.getLat(), 1e-7);
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int capAt(JsonElement e) { return e.getAsJsonObject().get("capAt").getAsInt(); }

    @Test
    public void uploadAppliesRepliedBalancesSettingsAndVersionAndReportsErrorStatuses() throws Exception {
        start(Host.seed(s -> {
            s.addProperty("devAppVerServer", 26080120);   // last two digits over 9: mandatory
            s.getAsJsonObject("deviceSettings").addProperty("haltFixSecs", 90);
        }), 2);
        long t = System.currentTimeMillis();
        fix(0, 0, t, 8, 0, 0);   // a T action to send
        for (String[] b : new String[][]{{"clear", "2"}, {"shadow", "8"}}) {   // the backend's balances moved on
            Field f = truck().getClass().getDeclaredField(b[0]);
            f.setAccessible(true);
            f.setInt(truck(), Integer.parseInt(b[1]));
        }
        drain();
        assertEquals(1, serverRows("actns").size());
        assertEquals(2, app.getClearBalance());
        assertEquals(8, app.getShadowBalance());
        assertEquals(90, app.getHaltFixSec());
        assertEquals(26080120, app.getAppSrvrVerNo());
        assertTrue(snackbarOrDialog("Mandatory Update Available"));
        // the settings are acknowledged: the next upload's CRC is the one the backend sent
        Field crc = BackendServer.class.getDeclaredField("settingsCrc");
        crc.setAccessible(true);
        assertEquals(crc.get(server), app.getDeviceSettings().computeDeviceSettingsCrc());

        // error statuses: the row stays and the app says why ("Upload Data Now" sends it again)
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int[] status = {400};   // what it answers
        failing.createContext("/", ex -> {
            byte[] body = (status[0] == 200 ? "{\"releaseType\":\"\",\"locs\":[],\"mtns\":[],\"actns\":[{\"actnAt\":1,\"actn\":\"T\",\"actnJson\":\"?\"}]}"
                    : "{\"status\":" + status[0] + ",\"error\":\"e\",\"message\":\"m\",\"path\":\"/\"}").getBytes();
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(status[0], body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        failing.start();
        try {
            RestServiceGenerator.getInstance("http://127.0.0.1:" + failing.getAddress().getPort());
            fix(300, 0, t + 60_000, 8, 0, 0);   // its upload is answered 400
            assertTrue(shown.toString(), snackbarOrDialog("Bad Request, May be URL not found. Contact Support."));
            Object[][] cases = {{403, "Invalid User ID or Password or Already Registered. Contact Support for Assistance."},
                    {500, "Internal server Error. Contact Support."}};
            for (Object[] c : cases) {
                status[0] = (Integer) c[0];
                assertTrue(shadowOf(activity).clickMenuItem(R.id.action_force_upload));
                assertTrue(shown.toString(), snackbarOrDialog("Starting upload worker - Loc: 0, Motion: 0, Actions: 1"));
                assertTrue(shown.toString(), snackbarOrDialog((String) c[1]));
            }
            // a reply with an action row the app cannot read: the row stays, and the database is free again
            status[0] = 200;
            assertTrue(shadowOf(activity).clickMenuItem(R.id.action_force_upload));
            assertTrue(shown.toString(), snackbarOrDialog("Starting upload worker - Loc: 0, Motion: 0, Actions: 1"));
            assertTrue(Host.await(() -> { Host.run(Duration.ofMillis(500)); return uploadsEnded(); }, Duration.ofSeconds(15)));
            FutureTask<Integer> rows = new FutureTask<>(() -> db().getActionRows(100).length);   // on another thread, within a limit
            new Thread(rows).start();
            assertEquals(1, (int) rows.get(10, TimeUnit.SECONDS));
        } finally { failing.stop(0); }
    }

    private boolean uploadsEnded() {
        try {
            return WorkManager.getInstance(app).getWorkInfosByTag("JOB_UPLOAD_DATA").get().stream().allMatch(w -> w.getState().isFinished());
        } catch (Exception e) { throw new AssertionError(e); }
    }

    /** The location service as the app's helper, a mode-change command and the device's settings drive it (no Fused here). */
    @Test
    public void captureFollowsModeChangesStopRequestsAndProviders() throws Exception {
        start(null, 2);   // HIGH_ACCURACY, on GPS
        LocationServiceHelper helper = app.locationServiceHelper;
        shadowOf(lm()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        helper.startCapture(LocationTrackingMode.BATTERY_SAVER);   // another mode replaces the running one
        assertEquals(List.of(0, 1), listeners());
        app.startService(new Intent(app, LocationCaptureService.class).setAction(LocationCaptureService.ACTION_CHANGE_MODE)
                .putExtra(LocationCaptureService.EXTRA_TRACKING_MODE, "HIGH_ACCURACY"));
        Host.idle();
        assertEquals(List.of(1, 0), listeners());
        // stopped on request, capture stays stopped when a provider is switched
        helper.stopCapture();
        provider(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(app.capturingLocations);
        helper.startServiceAndCapture(LocationTrackingMode.HIGH_ACCURACY);   // the service is bound already
        assertTrue(app.capturingLocations);
        // with GPS off nothing can capture: not shown as capturing, and GPS coming on starts it
        helper.stopCapture();
        provider(LocationManager.GPS_PROVIDER, false);
        helper.startCapture();
        assertFalse(app.capturingLocations);
        provider(LocationManager.GPS_PROVIDER, true);
        assertTrue(app.capturingLocations);
        assertEquals(List.of(1, 0), listeners());
    }

    /** GPS and network listeners at the location manager. */
    private static List<Integer> listeners() {
        return List.of(shadowOf(lm()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size(),
                shadowOf(lm()).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
    }

    /** The device's settings switch a provider, and the system says so. */
    private static void provider(String name, boolean on) {
        shadowOf(lm()).setProviderEnabled(name, on);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        Host.idle();
    }

    @Test
    public void menuDeveloperModeAndConnectivity() throws Exception {
        start(null, 2);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_location_settings));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_force_upload));
        assertTrue(snackbarOrDialog("No data to upload or user not registered"));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_device_diagnostics));
        assertTrue(snackbarOrDialog("Device Diagnostics"));
        assertTrue(snackbarOrDialog(app.deviceDiagnostics));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_about));
        assertTrue(snackbarOrDialog("About Application"));
        assertTrue(dialogMessage().contains("Version: " + app.appLocalVerDesc + "-" + app.appLocalVerNo + "\nDevice Type: L"));

        // seven taps on the user id: developer mode and its three items
        assertEquals(List.of(false, false, false), devItems());
        for (int i = 0; i < 7; i++) activity.findViewById(R.id.tvUserId).performClick();
        Host.idle();
        assertTrue(ShadowToast.showedToast("1 more taps to enable Developer Mode"));
        assertTrue(app.isDeveloperModeEnabled());
        assertEquals(List.of(true, true, true), devItems());
        // Restart Location Service: capture stops, and starts again 3 s later
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_force_restart_location));
        Host.idle();
        assertEquals("Force Restart Location Service", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(app.capturingLocations);
        Host.run(Duration.ofSeconds(3));
        assertTrue(app.capturingLocations);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_quit_dev_mode));
        Host.idle();
        assertFalse(app.isDeveloperModeEnabled());
        assertEquals(List.of(false, false, false), devItems());

        // connectivity: the dashboard follows it, and FCM (which never started here) is tried again
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Network net = cm.getActiveNetwork();
        NetworkCapabilities online = cm.getNetworkCapabilities(net);
        shadowOf(cm).setNetworkCapabilities(net, ShadowNetworkCapabilities.newInstance());
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onLost(net);
        Host.idle();
        assertEquals(R.drawable.ic_network_off, icon(R.id.ivConectionState));
        int retries = fcmRetries();
        shadowOf(cm).setNetworkCapabilities(net, online);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(net);
        Host.idle();
        assertEquals(R.drawable.ic_network_on, icon(R.id.ivConectionState));
        assertFalse(activity.hasStartedFcmService);
        assertEquals(retries + 1, fcmRetries());
    }

    /** The upload and its repeater, each asked for again while one waits out its delay, stay pending once each. */
    @Test
    public void uploadAndRepeaterArePendingOnceEach() throws Exception {
        start(null, 2);
        app.startUploadWorker(1, 0);   // as the capture, then a driver's action, ask for it
        app.startUploadWorker(1, 0);
        app.startUploadRepeater(5, -1);   // as uploads that left rows behind ask for it
        app.startUploadRepeater(5, -1);
        assertEquals(1, pending("JOB_UPLOAD_DATA"));
        assertEquals(1, pending("JOB_UPLOAD_REPTR"));
    }

    private static long pending(String tag) throws Exception {
        return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(tag).get()
                .stream().filter(w -> !w.getState().isFinished()).count();
    }

    private List<Boolean> devItems() {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        return List.of(menu.findItem(R.id.dev_mode_header).isVisible(), menu.findItem(R.id.action_force_restart_location).isVisible(),
                menu.findItem(R.id.action_quit_dev_mode).isVisible());
    }

    private static int fcmRetries() {
        return (int) ShadowLog.getLogsForTag("MainActivity").stream().filter(l -> l.msg.equals("Retrying FCM token generation")).count();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** ACRA handles the error as its uncaught-exception handler would: its toast, then the e-mail with the report attached. */
    @Test
    public void uncaughtErrorReachesAcrasToastAndMailReport() throws Exception {
        start(null, 2);
        Thread crash = new Thread(() -> ACRA.getErrorReporter().handleException(new IllegalStateException("boom")));
        crash.start();
        assertTrue(Host.await(() -> "Sorry, TransDriver stopped. A crash report will be e-mailed to support."
                .equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10)));
        // the toast's own looper waits out the toast's length before ACRA sends the report
        assertTrue(Host.await(() -> {
            for (Looper looper : ShadowLooper.getAllLoopers())
                try {
                    if (looper != Looper.getMainLooper()) shadowOf(looper).idleFor(Duration.ofSeconds(4));
                } catch (IllegalStateException quit) { /* a looper that has ended */ }
            return !crash.isAlive();
        }, Duration.ofSeconds(10)));
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("mailto:", mail.getSelector().getDataString());
        assertEquals(List.of("crash.reports@mail.example"), List.of(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("ACRA Crash Report For Trans-Driver", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("CrashReport.txt"));
    }

    private Object truck() throws Exception {
        Field trucks = BackendServer.class.getDeclaredField("trucks");
        trucks.setAccessible(true);
        return ((Map<?, ?>) trucks.get(server)).get("TRK-01");
    }

    private final List<String> shown = new ArrayList<>();

    /** Whether the screen shows (or showed) this text in a snackbar or dialog, running app time while it waits. */
    private boolean snackbarOrDialog(String expected) {
        return Host.await(() -> {
            collect(activity.getWindow().getDecorView());
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) collect(d.getWindow().getDecorView());
            if (shown.remove(expected)) return true;
            Host.run(Duration.ofMillis(500));
            return false;
        }, Duration.ofSeconds(15));
    }

    private void collect(View v) {
        if (v instanceof TextView && !shown.contains(((TextView) v).getText().toString()))
            shown.add(((TextView) v).getText().toString());
        if (v.getId() == R.id.snackbar_action && v.getVisibility() == View.VISIBLE) v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i));
    }

    /** Lets the upload worker (and its repeater) send everything pending. */
    private void drain() {
        assertTrue(Host.await(() -> {
            Host.run(Duration.ofSeconds(2));
            return db().getActionRows(100).length + db().getMotionRows(100).length + db().getLocationRows(100).length == 0
                    && !app.uploadingData;
        }, Duration.ofSeconds(20)));
    }

    /** What the backend stand-in stored for TRK-01 (kind: locs, mtns, actns). */
    @SuppressWarnings("unchecked")
    private List<JsonElement> serverRows(String kind) throws Exception {
        Field rows = truck().getClass().getDeclaredField(kind);
        rows.setAccessible(true);
        return (List<JsonElement>) rows.get(truck());
    }

    private static String str(JsonElement e, String name) { return e.getAsJsonObject().get(name).getAsString(); }

    @After
    public void end() {
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop();
        Host.processEnd();
    }
}
