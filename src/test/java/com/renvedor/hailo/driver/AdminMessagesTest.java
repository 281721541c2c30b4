/*
 * Robolectric tests of how the driver app handles admin FCM messages and backend answers: settings
 * pushes, broadcasts and personal messages, device commands, update popups and a 401. Each test
 * starts a process through Host, directly or through device(), and seeds the app as already
 * registered. Most tests also start a local BackendServer. Messages go in through Host.fcm or
 * tapped launcher intents. The checks read stored values, posted notifications flattened by
 * notified(), snackbars, toasts and the fragment in fragmentsPane. Every server is stopped in a
 * finally block, and processEnd runs after each test so the next one starts with fresh singletons.
 */
package com.renvedor.hailo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.RemoteMessage;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.fragments.AvailableState;
import com.renvedor.hailo.driver.fragments.MaintenanceState;
import com.renvedor.hailo.driver.fragments.UnregisteredState;
import com.renvedor.hailo.driver.services.FcmService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AdminMessagesTest {
    /**
     * Wall-clock limit for Host.await, which idles and sleeps 50 ms per pass, so a condition gets
     * about 200 polls before the assertion fails.
     */
    private static final Duration LIMIT = Duration.ofSeconds(10);

    @After
    public void processEnd() {
        // Clears DbHelper, NotificationHelper, EventBus, WorkManager and Retrofit statics and
        // resets the notification id counter; without it the next test's Application would reuse
        // this test's instances.
        Host.processEnd();
    }

    /** Settings pushed on the device type's topic are stored and notified; others are ignored. */
    @Test
    public void settingsPushAppliesOnlyOnTheDeviceTypesTopic() {
        Host.processStart();
        // No BackendServer is started: the settings asserted here are applied on the device from
        // the message body alone.
        TransDriver app = Host.registered("http://127.0.0.1:1", "TRK-01", "pass01", 1);
        // With type L only the _LOCAL settings topic applies; the NATIONAL push below is ignored
        // until the type becomes N.
        app.setDeviceType("L");

        Host.fcm(Map.of("action_id", "DRIVER_APP_TOPIC_SETTINGS_LOCAL", "body",
                "{\"minDrivingSpeed\":3.5,\"savePointDirection\":45.0,\"lowBatteryPctg\":20,\"bkngHrsLocal\":\"06:00,22:00\"}"));
        assertEquals(3.5f, app.getMinDrivingSpeed(), 0f);
        assertEquals(20, app.getLowBatteryPctg());
        // bkngHrsLocal from the body is echoed in the notification text.
        assertTrue(notified().contains("adminmesg|New settings Updated|Local Booking Hrs 06:00,22:00"));

        // Snapshot of the count, so the ignored NATIONAL push can be shown to post nothing at all.
        int shown = notified().size();
        Host.fcm(Map.of("action_id", "DRIVER_APP_TOPIC_SETTINGS_NATIONAL", "body", "{\"minDrivingSpeed\":4.5,\"savePointDirection\":45.0}"));
        assertEquals(3.5f, app.getMinDrivingSpeed(), 0f);
        assertEquals(shown, notified().size());

        Host.fcm(Map.of("action_id", "DRIVER_APP_TOPIC_SETTINGS_LOCAL", "body", ""));
        Host.fcm(Map.of("action_id", "DRIVER_APP_TOPIC_SETTINGS_LOCAL", "body", "not json"));
        // The empty body and the non-JSON body each post the same notification, hence a count of
        // 2.
        assertEquals(2, notified().stream().filter("adminmesg|New settings Received|Json Can not be Converted"::equals).count());

        app.setDeviceType("N");
        Host.fcm(Map.of("action_id", "DRIVER_APP_TOPIC_SETTINGS_NATIONAL", "body", "{\"minDrivingSpeed\":4.5,\"savePointDirection\":45.0}"));
        assertEquals(4.5f, app.getMinDrivingSpeed(), 0f);
    }

    /** Broadcasts, personal messages, notification-only messages and tapped notifications' extras. */
    @Test
    public void messagesReachTheDriver() throws Exception {
        // Port 0 lets the server pick a free port, which device() reads back through
        // server.port().
        BackendServer server = BackendServer.start(0, null);
        try {
            TransDriver app = device(server, "TRK-01", "pass01", 1);
            ActivityController<MainActivity> controller = Host.launch();
            MainActivity activity = controller.get();
            Host.idle();
            // Each notification's tap keeps its own data, and none takes the location notification's id.
            app.notifctnHelper.showLocationNotification("Capture", "Capturing locations", null);
            // showGeneralNotification returns the id it posted under, used to look up this
            // notification after a newer one is posted.
            int older = app.notifctnHelper.showGeneralNotification("Load", "Ready", null, Map.of("n", "1"));
            app.notifctnHelper.showGeneralNotification("Load", "Moved", null, Map.of("n", "2"));
            NotificationManager nm = app.getSystemService(NotificationManager.class);
            // The older notification's content intent still carries n=1, so the second post
            // neither reused its id nor replaced its extras.
            assertEquals("1", shadowOf(shadowOf(nm).getNotification(older).contentIntent).getSavedIntent().getStringExtra("n"));
            assertTrue(notified().contains("location|Capture|Capturing locations"));

            Host.fcm(Map.of("action_id", "DRIVER_APP_TOPIC_BROADCAST_LOCAL", "title", "Diesel", "body", "Price revised"));
            assertTrue(notified().contains("adminmesg|Diesel|New Broadcast Message"));
            // A broadcast with an empty title and body posts no notification and shows a snackbar
            // instead.
            Host.fcm(Map.of("action_id", "DRIVER_APP_TOPIC_BROADCAST_LOCAL", "title", "", "body", ""));
            assertTrue(snackbars(activity).contains("Invalid Message Received. Contact Support."));

            // The body splits on "~|~" into title and text, so "Fuel" becomes the title.
            Host.fcm(Map.of("action_id", "DRIVER_APP_ACTION_PERSONAL_MESG", "body", "Fuel~|~Refuel before noon"));
            assertTrue(notified().contains("adminmesg|Fuel|New personal Message"));
            // A single "~" is not the separator, so the message is rejected.
            Host.fcm(Map.of("action_id", "DRIVER_APP_ACTION_PERSONAL_MESG", "body", "Fuel~Refuel before noon"));
            assertTrue(snackbars(activity).contains("Invalid Personal Message Received. Contact Support."));

            Bundle shown = new Bundle();
            // gcm.n.e=1 makes this a notification message, with title and body taken from the
            // gcm.n.* keys; it lands on the general channel.
            shown.putString("gcm.n.e", "1");
            shown.putString("gcm.n.title", "Holiday");
            shown.putString("gcm.n.body", "Office closed on Friday");
            Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage(shown));
            assertTrue(notified().contains("general|Holiday|Office closed on Friday"));

            // A tapped notification's data arrives as extras: to the running activity, then at a fresh start.
            controller.newIntent(tapped(Map.of("action_id", "DRIVER_APP_ACTION_PERSONAL_MESG", "body", "Tyres~|~Check pressure")));
            Host.idle();
            assertTrue(notified().contains("adminmesg|Tyres|New personal Message"));
            // The running activity is destroyed, so the next intent reaches a fresh MainActivity
            // instead of onNewIntent.
            controller.pause().stop().destroy();
            // Locked again because buildActivity is called directly here, not through Host.launch,
            // which is what locks the keyguard.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
            Robolectric.buildActivity(MainActivity.class, tapped(Map.of("action_id", "DRIVER_APP_ACTION_PERSONAL_MESG",
                    "body", "Permit~|~Renew by Monday"))).setup();
            Host.idle();
            assertTrue(notified().contains("adminmesg|Permit|New personal Message"));
        } finally {
            server.stop();
        }
    }

    /** Maintenance switch, balance update, reset and unregister commands. */
    @Test
    public void adminCommandsSteerTheDevice() throws Exception {
        BackendServer server = BackendServer.start(0, null);
        try {
            TransDriver app = device(server, "TRK-01", "pass01", 1);
            // device() seeded 3, so setting 1 first means that reading 3 later proves the balance
            // was fetched from the server.
            app.setClearBalance(1);
            MainActivity activity = Host.launch().get();
            assertTrue(Host.await(() -> app.getClearBalance() == 3, LIMIT));   // the stand-in's balance, fetched at resume

            // The device is still in state 1, so the switch changes nothing and posts no
            // notification.
            Host.fcm(Map.of("action_id", "DRIVER_APP_ACTION_SWITCH_MAINTENANCE", "body", "Break~Admin~Take rest"));
            assertFalse(notified().contains("adminmesg|Break|Admin"));

            // The first two fields become the notification title and text, and the last two become
            // the clear and shadow balances; the device goes to state 2 and MainActivity is
            // started again.
            Host.fcm(Map.of("action_id", "DRIVER_APP_ACTION_RESET_DEVICE", "body", "Reset~By admin~Resumed~Y~100~50"));
            assertEquals(2, app.getDeviceState());
            assertEquals(100, app.getClearBalance());
            assertEquals(50, app.getShadowBalance());
            assertTrue(notified().contains("adminmesg|Reset|By admin"));
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(Host.screen(activity) instanceof AvailableState);

            // From state 2 the same command now takes effect: state 1, a notification and the
            // maintenance screen.
            Host.fcm(Map.of("action_id", "DRIVER_APP_ACTION_SWITCH_MAINTENANCE", "body", "Break~Admin~Take rest"));
            assertEquals(1, app.getDeviceState());
            assertTrue(notified().contains("adminmesg|Break|Admin"));
            assertTrue(Host.screen(activity) instanceof MaintenanceState);

            // Balance updates use their own data keys rather than a "~" body, and the message is
            // shown as a toast.
            Host.fcm(Map.of("action_id", "DRIVER_APP_ACTION_BALANCE_UPDATE", "clearBalance", "7", "shadowBalance", "20", "message", "Recharged"));
            assertEquals(7, app.getClearBalance());
            assertEquals(20, app.getShadowBalance());
            assertEquals("Recharged", ShadowToast.getTextOfLatestToast());
            // A bad number ends the parsing: the clear balance before it is kept, the rest is dropped.
            Host.fcm(Map.of("action_id", "DRIVER_APP_ACTION_BALANCE_UPDATE", "clearBalance", "8", "shadowBalance", "x", "message", "Oops"));
            assertEquals(8, app.getClearBalance());
            assertEquals(20, app.getShadowBalance());
            assertFalse(ShadowToast.showedToast("Oops"));

            // Unregistering resets state and clear balance to 0 and flags the stored credentials
            // as invalid.
            Host.fcm(Map.of("action_id", "DRIVER_APP_ACTION_UNREGISTER_DEVICE", "body", "Removed~By admin~Contact office"));
            assertEquals(0, app.getDeviceState());
            assertTrue(app.invalidUserPass());
            assertEquals(0, app.getClearBalance());
            assertTrue(notified().contains("adminmesg|Removed|By admin"));
            assertTrue(Host.screen(activity) instanceof UnregisteredState);
        } finally {
            server.stop();
        }
    }

    /** An optional update: Proceed opens the store and the app goes on. */
    @Test
    public void newerServerVersionOffersOptionalUpdate() throws Exception {
        // Only this seeded server version differs from the mandatory test; with this value the
        // popup is optional.
        BackendServer server = BackendServer.start(0, Host.seed(seed -> seed.addProperty("devAppVerServer", 26080201)));
        try {
            MainActivity activity = goOffline(server);
            AlertDialog popup = updatePopup(activity);
            assertEquals("Optional Update Available", title(popup));
            // The positive button opens appUpdtUrl with ACTION_VIEW and leaves the activity
            // running.
            popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(TransDriver.getInstance().appUpdtUrl, store.getDataString());
            assertFalse(activity.isFinishing());
        } finally {
            server.stop();
        }
    }

    /** A mandatory update: either button ends the task; the popup comes back at the next start. */
    @Test
    public void mandatoryUpdateEndsTheTask() throws Exception {
        BackendServer server = BackendServer.start(0, Host.seed(seed -> seed.addProperty("devAppVerServer", 26080111)));
        try {
            MainActivity activity = goOffline(server);
            AlertDialog popup = updatePopup(activity);
            assertEquals("Mandatory Update Available", title(popup));
            // The negative button alone is enough to finish the task.
            popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Host.idle();
            assertTrue(activity.isFinishing());

            // A new launch shows the popup again; here the positive button opens the store and
            // also finishes.
            activity = Host.launch().get();
            popup = updatePopup(activity);
            popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle();
            assertEquals(TransDriver.getInstance().appUpdtUrl, shadowOf(activity).getNextStartedActivity().getDataString());
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }

    /** A 401 unregisters the device; X-Reject-Reason: DEVICE_BINDING only changes the message. */
    @Test
    public void unauthorizedAnswerUnregistersTheDevice() throws Exception {
        // Gives the seed's second truck a boundDevice other than this one, which the second half
        // relies on when it switches to TRK-02.
        BackendServer server = BackendServer.start(0, Host.seed(seed -> seed.getAsJsonArray("trucks").get(1).getAsJsonObject()
                .addProperty("boundDevice", "OTHER-DEVICE")));
        try {
            // The wrong password makes the server answer 401 on the first request after launch.
            TransDriver app = device(server, "TRK-01", "wrong", 1);
            ActivityController<MainActivity> controller = Host.launch();
            MainActivity activity = controller.get();
            String password = "Authentication failed. Password may have changed. Contact admin and re-register.";
            assertTrue(Host.await(() -> app.getDeviceState() == 0, LIMIT));
            assertTrue(app.invalidUserPass());
            assertTrue(Host.screen(activity) instanceof UnregisteredState);
            assertTrue(notified().contains("adminmesg|Device Unregistered|" + password));

            // The same TransDriver singleton is rewritten with other credentials, and pause/resume
            // sends a new request.
            Host.registered("http://127.0.0.1:" + server.port(), "TRK-02", "pass02", 1).setDeviceType("N");
            controller.pause().resume();
            String binding = "This device is not authorized for this account. Contact admin to unregister old device and re-register.";
            assertTrue(Host.await(() -> app.getDeviceState() == 0, LIMIT));
            assertTrue(notified().contains("adminmesg|Device Unregistered|" + binding));
        } finally {
            server.stop();
        }
    }

    /** A registered TRK-01 at the server, Available, taken offline with its button: the M action is uploaded. */
    private static MainActivity goOffline(BackendServer server) {
        // State 2 opens on the Available screen, whose maintenance button is the one pressed
        // below.
        device(server, "TRK-01", "pass01", 2);
        MainActivity activity = Host.launch().get();
        Host.idle();
        assertTrue(Host.screen(activity) instanceof AvailableState);
        activity.findViewById(R.id.btnFragAvlblMaintn).performClick();
        return activity;
    }

    private static AlertDialog updatePopup(MainActivity activity) {
        assertTrue(Host.await(() -> {
            // Each poll advances 500 ms of app time so the worker's delayed start can elapse; a
            // poll that only idled would never reach it.
            Host.run(Duration.ofMillis(500));   // the upload worker starts after its initial delay
            return activity.getSupportFragmentManager().findFragmentByTag("dialog_app_update_popup") != null;
        }, LIMIT));
        // The popup is a DialogFragment under this tag, and its AlertDialog holds the buttons and
        // title.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dialog_app_update_popup")).getDialog();
    }

    /** A device that registered earlier with this truck at the stand-in, of device type L. */
    private static TransDriver device(BackendServer server, String truck, String password, int state) {
        Host.processStart();
        Host.grantDevice();
        TransDriver app = Host.registered("http://127.0.0.1:" + server.port(), truck, password, state);
        // Type L, so _LOCAL topics apply to every device this helper builds.
        app.setDeviceType("L");
        return app;
    }


    /** The launcher intent a tapped notification sends, with the message's data as extras. */
    private static Intent tapped(Map<String, String> data) {
        // Built like Host.launch's launcher intent, but with the message data added as string
        // extras.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        data.forEach(intent::putExtra);
        // "from" is set as it is on a tapped FCM notification's intent.
        return intent.putExtra("from", "server@fcm");
    }

    /** "channel|title|text" of every posted notification. */
    private static List<String> notified() {
        // Reads every notification Robolectric recorded, not only the ones still showing.
        List<String> all = new ArrayList<>();
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The package prefix is cut from the channel id, so strings read like "adminmesg|Fuel|New
        // personal Message".
        for (Notification n : shadowOf(nm).getAllNotifications())
            all.add(n.getChannelId().replace("com.renvedor.hailo.driver.", "") + "|"
                    + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        return all;
    }

    private static String title(AlertDialog popup) {
        // alertTitle is the AlertDialog's title view, so the title is read as it is shown.
        return ((TextView) popup.findViewById(R.id.alertTitle)).getText().toString();
    }

    /** The snackbars shown within three seconds of app time (a new one waits for the last one's exit). */
    private static List<String> snackbars(MainActivity activity) {
        List<String> all = new ArrayList<>();
        // Ten passes of 300 ms cover three seconds; a snackbar seen on several passes is added
        // each time, which contains() tolerates.
        for (int i = 0; i < 10; i++) {
            collect(activity.getWindow().getDecorView(), all);
            Host.run(Duration.ofMillis(300));
        }
        return all;
    }

    private static void collect(View view, List<String> into) {
        // Matches on the snackbar's text view id, found by walking the whole decor view tree.
        if (view.getId() == R.id.snackbar_text)
            into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), into);
    }
}
