package com.renvedor.hailo.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The host's part, as a device does it at process start (Robolectric creates the Application
 * from the manifest but runs no content provider), then the launcher intent to MainActivity.
 */
public final class Host {
    private Host() {}

    /** What a device's content providers do at process start: Firebase and WorkManager. */
    public static Application processStart() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        WorkManager.initialize(app, new Configuration.Builder()
                .setDefaultProcessName(app.getPackageName()).build());
        return app;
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
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentsPane);
    }
}
