package com.renvedor.hailo.driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.renvedor.hailo.driver.common.ConnectivityMonitor;
import com.renvedor.hailo.driver.common.NotificationHelper;
import com.renvedor.hailo.driver.common.RestServiceGenerator;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.database.DbHelper;
import com.renvedor.hailo.driver.eventbusEvents.EventBusTransDriver;
import com.renvedor.hailo.driver.services.FcmService;
import com.renvedor.hailo.driver.services.LocationCaptureService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The host's part, as a device does it at process start (Robolectric creates the Application
 * from the manifest but runs no content provider), then the launcher intent to MainActivity.
 */
public final class Host {
    private Host() {}

    private static ServiceController<LocationCaptureService> locationService;
    private static int startId;
    /** NotificationHelper's id counter, and its value before any notification, which each process starts from. */
    private static final AtomicInteger notificationIds;
    private static final int firstNotificationId;
    static {
        try {
            Field counter = NotificationHelper.class.getDeclaredField("notificationIdCounter");
            counter.setAccessible(true);
            notificationIds = (AtomicInteger) counter.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        firstNotificationId = notificationIds.get();
    }

    /**
     * The end of the test's process (each test class calls it @After, last): Robolectric keeps class
     * statics from test to test, and the next Application would find the last one's singletons.
     */
    public static void processEnd() {
        for (String[] singleton : new String[][] {{DbHelper.class.getName(), "mInstance"},
                {NotificationHelper.class.getName(), "instance"}, {ConnectivityMonitor.class.getName(), "instance"},
                {RestServiceGenerator.class.getName(), "restApiService"}, {RestServiceGenerator.class.getName(), "retrofit"},
                {EventBusTransDriver.class.getName(), "sBus"}, {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
                {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"}, {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"}})
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        FirebaseApp.clearInstancesForTest();
        notificationIds.set(firstNotificationId);
    }

    /** What a device's content providers do at process start: Firebase and WorkManager. */
    public static Application processStart() {
        retrofitOnAndroid();
        Application app = RuntimeEnvironment.getApplication();
        // The device is online: Robolectric's default network is not validated, and the app's
        // internet dialog would end it after 10 seconds.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // and takes its time from the network, as devices do by default.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        WorkManager.initialize(app, new Configuration.Builder()
                .setDefaultProcessName(app.getPackageName()).build());
        locationService = null;
        serveLocationService();
        return app;
    }

    /**
     * Retrofit picks its platform from the VM's name once per process: on a device ("Dalvik") it
     * hands every callback to the main thread, elsewhere it calls back on OkHttp's threads.
     */
    private static void retrofitOnAndroid() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Host.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * The system's part for the app's location service, which Robolectric only records: the
     * service is created for binding, started for each start request and destroyed when stopped.
     */
    static void serveLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; )
            if (locationService != null && stop.getComponent().getClassName().equals(LocationCaptureService.class.getName())) {
                locationService.destroy();
                locationService = null;
            }
        if (locationService == null) {
            locationService = Robolectric.buildService(LocationCaptureService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, LocationCaptureService.class), locationService.get().onBind(null));
        }
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; )
            if (start.getComponent().getClassName().equals(LocationCaptureService.class.getName()))
                locationService.withIntent(start).startCommand(0, ++startId);
    }

    /** Runs the main looper, the location service's system part and the app's threads until done. */
    public static boolean await(BooleanSupplier done, Duration limit) {
        long end = System.currentTimeMillis() + limit.toMillis();
        do {
            idle();
            if (done.getAsBoolean()) return true;
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /**
     * The launcher's intent, as the home screen sends it. The screen starts locked: Robolectric's
     * keyguard answers a dismiss request on an unlocked screen through the callback, which the
     * app leaves null (a device accepts null).
     */
    public static ActivityController<MainActivity> launch() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Runs the main looper for the given app time. */
    public static void run(Duration appTime) {
        shadowOf(Looper.getMainLooper()).idleFor(appTime);
        idle();
    }

    /** The device's answers: every permission granted, battery optimisation off, overlays allowed. */
    public static void grantDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * A device that registered earlier with this truck at this backend, in the given state, with
     * the stand-in's all-day local booking hours (the app's default hours depend on the clock).
     */
    public static TransDriver registered(String url, String truck, String password, int state) {
        TransDriver app = TransDriver.getInstance();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_booking_hours_local), "00:00,23:59").commit();
        app.setUserID(truck);
        app.setUserPasswrd(password);
        app.setUploadUrl(url);
        app.setClearBalance(3);
        app.setShadowBalance(13);
        app.setDeviceState(state);
        return app;
    }

    /** An FCM data message, handed to the app as Firebase hands it. */
    public static void fcm(Map<String, String> data) {
        Robolectric.setupService(FcmService.class)
                .onMessageReceived(new RemoteMessage.Builder("server@fcm").setData(data).build());
        idle();
    }

    /** The backend stand-in's seed, changed: a copy in a temporary file, for BackendServer.start. */
    public static String seed(Consumer<JsonObject> change) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(Path.of("stubs/backend/seed.json"))).getAsJsonObject();
        change.accept(seed);
        Path file = Files.createTempFile("seed", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, seed.toString());
        return file.toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        serveLocationService();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentsPane);
    }
}
