package com.renvedor.hailo.driver;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvedor.hailo.driver.services.FcmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start here (README): Robolectric is its host, so this does the host's part only —
 * process start (Host.processStart), the launcher intent to MainActivity, the main looper run for
 * a few seconds of app time — then prints what the screen shows and writes a screenshot.
 * Run it with: mvn -q test -Dtest=AppStart
 * Given -Durl=http://127.0.0.1:8080 -Dpid=TRK-01 -Dpass=pass01 it also does the device's part (permissions,
 * location, internet, a GPS fix, Firebase's token), registers through the form like a driver and runs app time
 * until the screen changes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.processStart();
        String url = System.getProperty("url"), pid = System.getProperty("pid"), pass = System.getProperty("pass");
        if (url != null) {   // the device's part, done before the launch
            Host.grantDevice();
            RegistrationTest.online();
        }
        MainActivity activity = Host.launch().get();
        Host.run(Duration.ofSeconds(5));
        if (url != null) {   // a GPS fix, Firebase's token, then the driver fills the form and presses Register
            RegistrationTest.gpsFix();
            Robolectric.setupService(FcmService.class).onNewToken("app-start-token");
            View form = Host.screen(activity).getView();
            ((TextView) form.findViewById(R.id.edtUnregPid)).setText(pid);
            ((TextView) form.findViewById(R.id.edtUnregPass)).setText(pass);
            ((TextView) form.findViewById(R.id.edtUnregBaseUrl)).setText(url);
            form.findViewById(R.id.btnUnregRegister).performClick();
            Fragment before = Host.screen(activity);
            RegistrationTest.runUntil(() -> Host.screen(activity) != before, 20);
            Host.run(Duration.ofSeconds(1));
        }

        System.out.println("SCREEN  " + Host.screen(activity).getClass().getSimpleName());
        System.out.println("TEXTS   " + texts(activity.findViewById(R.id.content_main), new StringBuilder()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("DIALOG  " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));

        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/app-start.png");
        try (FileOutputStream f = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("SHOT    " + out.getAbsolutePath());
    }

    static StringBuilder texts(View view, StringBuilder into) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            into.append('[').append(((TextView) view).getText()).append("] ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), into);
        return into;
    }
}
