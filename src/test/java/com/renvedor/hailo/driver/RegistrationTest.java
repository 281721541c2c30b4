/*
 * Runs the Unregistered screen's registration form under Robolectric against a local
 * BackendServer, covering approval, a wrong password, refused input, unreachable and silent
 * servers, the shown device id, and form filling from an SMS Retriever broadcast. device() starts
 * the server, turns location on, launches the activity, feeds a GPS fix and an FCM token, and
 * subscribes Snackbars to the app's event bus, so all of these are in place before any test
 * submits the form. Because registration runs on real worker and HTTP threads, tests poll with
 * runUntil, which alternates advancing the looper with short real sleeps.
 */
package com.renvedor.hailo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import backend.BackendServer;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.eventbusEvents.EventBusTransDriver;
import com.renvedor.hailo.driver.fragments.MaintenanceState;
import com.renvedor.hailo.driver.fragments.UnregisteredState;
import com.renvedor.hailo.driver.services.FcmService;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Registration on the Unregistered screen against the backend stand-in (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private BackendServer server;
    /**
     * Base URL of the local server, typed into the form's base URL field.
     */
    private String url;
    private TransDriver app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** The app's snackbars as it posts them to its screen (a later snackbar replaces a shown one). */
    public static class Snackbars {
        /**
         * Appended from whatever thread posts the event while the test thread reads it, hence a
         * copy-on-write list.
         */
        final List<String> posted = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(EventBusTransDriver.EbEvent2Main event) {
            // Action 103 marks a snackbar; only the text before the first tilde is kept, or the
            // whole string when it has none.
            if (event.getAction() == 103) posted.add(event.getStrData().split("~")[0]);
        }
    }

    private final Snackbars snackbars = new Snackbars();

    @Before
    public void device() throws Exception {
        // Port 0 with a null seed gives the unchanged seed on a port read back through
        // server.port().
        server = BackendServer.start(0, null);
        url = "http://127.0.0.1:" + server.port();
        Host.processStart();
        Host.grantDevice();
        online();
        controller = Host.launch();
        activity = controller.get();
        // Advances a second of looper time after launch, ahead of the GPS fix.
        Host.run(Duration.ofSeconds(1));
        gpsFix();
        // Firebase hands the app its token (getToken() cannot work here: no Play services)
        Robolectric.setupService(FcmService.class).onNewToken("fcm-token-1");
        Host.idle();
        // Read after the FCM service has run, so the tests see the instance holding the token.
        app = TransDriver.getInstance();
        EventBusTransDriver.getBus().register(snackbars);
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        server.stop();
        Host.processEnd();
    }

    /** The device's part: location on. */
    static void online() {
        // Both location in general and the GPS provider must be on; the fix below is simulated for
        // that provider.
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A GPS fix, as the location manager delivers it to the app's location service. */
    static void gpsFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        fix.setAccuracy(5f);
        // Wall time and elapsed realtime are both set to now, so the fix reads as current on
        // either clock.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        Host.idle();
    }

    /** Runs app time alongside the app's real threads (WorkManager, OkHttp) until done or the limit. */
    static boolean runUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        // Each round advances 100 ms of looper time and sleeps 50 ms of real time so background
        // threads progress; done is checked first, so a condition already true returns at once,
        // and a 15-second limit allows at most about 300 rounds.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Host.run(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return true;
    }

    private View form() {
        // Fields are looked up under the fragment's view; the cast fails if another screen is
        // showing.
        return ((UnregisteredState) Host.screen(activity)).getView();
    }

    private String field(int id) {
        return ((EditText) form().findViewById(id)).getText().toString();
    }

    private void register(String pid, String pass, String baseUrl) {
        ((EditText) form().findViewById(R.id.edtUnregPid)).setText(pid);
        ((EditText) form().findViewById(R.id.edtUnregPass)).setText(pass);
        ((EditText) form().findViewById(R.id.edtUnregBaseUrl)).setText(baseUrl);
        // The click result is not asserted, because the empty-field case clicks a disabled button.
        form().findViewById(R.id.btnUnregRegister).performClick();
        Host.idle();
    }

    private String shown() {
        // AppStart.texts gathers the text under content_main into the builder; the approval test
        // matches its bracketed form.
        return AppStart.texts(activity.findViewById(R.id.content_main), new StringBuilder()).toString();
    }

    @Test
    public void registrationApprovedShowsMaintenanceWithSettings() throws Exception {
        register("TRK-01", "pass01", url);

        // the upload worker has ended: it applies the settings after posting the screen change
        assertTrue(runUntil(() -> Host.screen(activity) instanceof MaintenanceState && !app.uploadingData, 15));
        Host.idle();
        assertEquals(1, app.getDeviceState());
        assertEquals("TRK-01", app.getUserID());
        assertEquals("pass01", app.getUserPasswrd());
        // The upload URL is derived from the typed base URL, so only its prefix is checked.
        assertTrue(app.getUploadUrl(), app.getUploadUrl().startsWith(url));
        assertEquals("L", app.getDeviceType());
        // the stand-in's settings (seed.json) are applied; the app's defaults are 08:00,20:00
        assertEquals("00:00,23:59", app.getBookingHoursLocal());
        // The message is checked among all posted snackbars, since a later one replaces it on
        // screen.
        assertTrue(snackbars.posted.contains("Registration Request Has been approved. Device is now in Offline State."));
        // The dashboard shows the truck code with the seed's balances 3 and 13.
        assertTrue(shown(), shown().contains("[TRK-01] [Active 3] [Total 13]"));
    }

    @Test
    public void wrongPasswordStaysUnregistered() throws Exception {
        register("TRK-01", "wrong", url);

        // The server's reason is appended to the app's failure prefix.
        assertTrue(runUntil(() -> snackbars.posted.contains("Registration Failed on Server - Invalid truck code or password"), 15));
        Host.idle();
        assertEquals(0, app.getDeviceState());
        assertTrue(Host.screen(activity) instanceof UnregisteredState);
        // The rejection leaves the invalid-password flag set along with state 0.
        assertTrue(app.invalidUserPass());
    }

    @Test
    public void emptyFieldBadPidAndUnreachableServerAreRefused() throws Exception {
        // an empty field disables Register; the click handler checks the fields again
        register("TRK-01", "", url);
        assertFalse(form().findViewById(R.id.btnUnregRegister).isEnabled());
        // The toast shows even though the button is disabled.
        assertEquals("Please fill in all required fields.", ShadowToast.getTextOfLatestToast());

        // A space makes the PID fail the letters, digits and hyphens check before any request.
        register("TRK 01", "pass01", url);
        assertEquals("Invalid PID format. Use only letters, numbers, and hyphens.", ShadowToast.getTextOfLatestToast());

        int closedPort;
        // Binding port 0 and closing the socket leaves a port with no listener, so the connection
        // is refused; the snackbar's exception text varies, so only its suffix is matched.
        try (ServerSocket socket = new ServerSocket(0)) { closedPort = socket.getLocalPort(); }
        register("TRK-01", "pass01", "http://127.0.0.1:" + closedPort);
        assertTrue(runUntil(() -> snackbars.posted.stream().anyMatch(m -> m.endsWith(" Contact Support for further help.")), 10));
        // a server that takes the connection and never answers
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            register("TRK-01", "pass01", "http://127.0.0.1:" + silent.getLocalPort());
            assertTrue(runUntil(() -> snackbars.posted.contains("Read timed out Contact Support for further help."), 10));
        }
        // None of the refused attempts counted as a registration, and the device stays
        // unregistered.
        assertEquals(0, app.intRegiCount);
        assertEquals(0, app.getDeviceState());
    }

    @Test
    public void deviceIdIsShown() {
        String shownId = ((TextView) form().findViewById(R.id.tvUnregImeiNo)).getText().toString();
        // contains rather than equals, as the label may carry more than the id itself.
        assertTrue(shownId, shownId.contains(app.getImeiNo()));
    }

    @Test
    public void smsRetrieverTextFillsTheForm() {
        // Play services' SmsRetriever client is the device's and is missing here: the app says so, the receiver stays
        assertEquals("Auto-fill SMS detection failed. Please enter details manually.", ShadowToast.getTextOfLatestToast());
        // the receiver is registered as the SMS Retriever requires: exported, senders need its permission
        ShadowApplication.Wrapper receiver = null;
        // Keeps the last receiver whose filter has SMS_RETRIEVED_ACTION.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (w.intentFilter.hasAction(SmsRetriever.SMS_RETRIEVED_ACTION)) receiver = w;
        assertTrue("no SMS receiver registered", receiver != null);
        assertEquals(SmsRetriever.SEND_PERMISSION, receiver.broadcastPermission);
        assertTrue((receiver.flags & ContextCompat.RECEIVER_EXPORTED) != 0);

        // Play services holds SEND_PERMISSION; Robolectric checks it on the sending context
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        // Tilde-separated fields; the PID is sent in lower case and must appear upper-cased in the
        // form.
        String text = "x~trk-02~pass02~" + url;
        Bundle extras = new Bundle();
        // NO_WRAP keeps the Base64 on one line, after the marker and before the newline and
        // trailing token.
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> -=TransDriver=-"
                + Base64.encodeToString(text.getBytes(), Base64.NO_WRAP) + "\nq2GQdMgYfwE");
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        Host.idle();

        assertEquals("TRK-02", field(R.id.edtUnregPid));
        assertEquals("pass02", field(R.id.edtUnregPass));
        assertEquals(url, field(R.id.edtUnregBaseUrl));
        // With all three fields filled the Register button is enabled again.
        assertTrue(form().findViewById(R.id.btnUnregRegister).isEnabled());
        assertEquals("Registration details received and filled automatically. Please verify and register.",
                ShadowToast.getTextOfLatestToast());
    }
}
