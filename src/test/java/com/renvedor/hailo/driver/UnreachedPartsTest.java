/*
 * Robolectric tests for parts the trip tests do not reach, each set up on its own. They cover the
 * ConfirmationFailed screen, a queue that shows alert dialogs one after another, the app's
 * Retrofit upload and action interfaces called directly against a BackendServer, a PhonePe bridge
 * over PayU's UPI SDK, and the dialog shown when location is off. Tests that launch MainActivity
 * first start the Host process and grant device access, and the @After method ends the process.
 * Each BackendServer is stopped in a finally block. Checks read widget texts, dialogs found by
 * fragment tag, started intents and log lines.
 */
package com.renvedor.hailo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.payu.phonepe.PhonePe;
import com.payu.upisdk.Upi;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.wrapper.PhonePeBridge;
import com.renvedor.hailo.driver.common.CustomAlertFragment;
import com.renvedor.hailo.driver.common.DialogQueueManager;
import com.renvedor.hailo.driver.common.RestServiceGenerator;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.database.CombinedData;
import com.renvedor.hailo.driver.database.DataUploadAPI;
import com.renvedor.hailo.driver.deviceAction.DeviceActionAPI;
import com.renvedor.hailo.driver.deviceAction.DeviceActionRequest;
import com.renvedor.hailo.driver.deviceAction.DeviceActionResponse;
import com.renvedor.hailo.driver.fragments.ConfirmationFailed;
import com.renvedor.hailo.driver.fragments.ToLoadingPointState;
import com.renvedor.hailo.driver.fragments.ToUnloadingPointState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import retrofit2.Response;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class UnreachedPartsTest {

    @After
    public void processEnd() {
        // Runs after every test.
        Host.processEnd();
    }

    /** A consignment as the backend sends it (DeviceCmntRec), of the given type. */
    private static String cmnt(String type) {
        // A fixed consignment whose only varying field is cmntType, which decides where
        // ConfirmationFailed proceeds.
        return "{\"cmntId\":7001,\"cmntType\":\"" + type + "\",\"truckCode\":\"TRK-01\",\"loadType\":\"Cement 10 t\","
                + "\"cmntOtp\":\"0472\",\"reachDist\":12.5,\"tripDist\":240.0,\"freight\":18000.00,\"consrName\":\"Shree Cements\","
                + "\"consrCell\":\"+919876543210\",\"loadingAddress\":\"Gate 2, Bengaluru\",\"loadingName1\":\"Ravi\","
                + "\"loadingCell1\":\"+919812345601\",\"unloadingAddress\":\"Site 7, Chennai\",\"unloadingName1\":\"Kumar\","
                + "\"unloadingCell1\":\"+919812345602\",\"unloadingName2\":\"Selvi\",\"unloadingCell2\":\"+919812345603\"}";
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Puts a fragment in the fragments pane as showFragmentByID does. */
    private static void showInPane(MainActivity activity, Fragment fragment) {
        // The commit runs asynchronously; idling executes it so the fragment's views exist before
        // the test reads them.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentsPane, fragment).commit();
        Host.idle();
    }

    @Test
    public void confirmationFailedShowsConsignmentAndProceedsByType() throws Exception {
        BackendServer server = BackendServer.start(0, null);
        try {
            Host.processStart();
            Host.grantDevice();
            // The device is registered in state 4 with a stored type "L" consignment before
            // launch.
            TransDriver app = Host.registered("http://127.0.0.1:" + server.port(), "TRK-01", "pass01", 4);
            app.setCmntRecJson(cmnt("L"));
            MainActivity activity = Host.launch().get();
            Host.idle();

            showInPane(activity, ConfirmationFailed.newInstance(cmnt("L")));
            assertEquals("Consignment No. 7001", text(activity, R.id.tvConfrmsnFailedCmntNo));
            assertEquals("Order From Shree Cements", text(activity, R.id.tvConfrmsnFailedConsrDesc));
            // The "+91" prefix is dropped for display: "+919876543210" shows as "9876543210".
            assertEquals("9876543210", text(activity, R.id.tvConfrmsnFailedConsrCell));
            assertEquals("9812345601", text(activity, R.id.tvConfrmsnFailedLoadingContactCell));
            // Both unloading cells are shown joined by a comma.
            assertEquals("9812345602,9812345603", text(activity, R.id.tvConfrmsnFailedUnloadingContactCell));
            assertEquals("12.5", text(activity, R.id.tvConfrmsnFailedLoadingDistValue));
            // A freight of 18000.00 is shown with two decimals after "Rs.".
            assertEquals("Rs.18000.00", text(activity, R.id.tvConfrmsnFailedFreightValue));

            activity.findViewById(R.id.btnConfrmsnFailedProceed).performClick();
            Host.idle();
            // Type "L" proceeds to the unloading point, state 5; type "N" below goes to the
            // loading point, state 4.
            assertEquals(5, app.getDeviceState());
            assertTrue(Host.screen(activity) instanceof ToUnloadingPointState);

            // Any other consignment type goes to the loading point.
            showInPane(activity, ConfirmationFailed.newInstance(cmnt("N")));
            activity.findViewById(R.id.btnConfrmsnFailedProceed).performClick();
            Host.idle();
            assertEquals(4, app.getDeviceState());
            assertTrue(Host.screen(activity) instanceof ToLoadingPointState);

            // Without a record there is nothing to proceed with.
            showInPane(activity, ConfirmationFailed.newInstance(null));
            // Without a record the screen shows "---" and disables Proceed.
            assertEquals("Consignment No. ---", text(activity, R.id.tvConfrmsnFailedCmntNo));
            assertFalse(activity.findViewById(R.id.btnConfrmsnFailedProceed).isEnabled());
        } finally {
            server.stop();
        }
    }

    @Test
    public void queuedDialogsShowOneAfterAnotherAndReportTheirButtons() {
        Host.processStart();
        Host.grantDevice();
        MainActivity activity = Host.launch().get();
        Host.idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        List<String> heard = new ArrayList<>();
        // The listener records each callback in order, so the test can check both the sequence and
        // the extra data each callback received.
        DialogQueueManager queue = new DialogQueueManager(fm, new CustomAlertFragment.AlertDialogListener() {
            @Override public void onPositiveButtonClicked(String alertType, Bundle extraData) {
                heard.add("positive " + alertType + (extraData == null ? "" : " " + extraData.getString("n")));
            }
            @Override public void onNegativeButtonClicked(String alertType, Bundle extraData) { heard.add("negative " + alertType); }
            @Override public void onDialogDismissed(String alertType) { heard.add("dismissed " + alertType); }
        });
        // All three requests are queued before any idle, so they are pending together. Each
        // carries its tag as extra "n".
        for (String type : new String[]{"first", "second", "third"}) {
            DialogQueueManager.DialogRequest request = new DialogQueueManager.DialogRequest(
                    "Title " + type, "Message " + type, "OK", "Cancel", type, false);
            Bundle extra = new Bundle();
            extra.putString("n", type);
            request.setExtraData(extra);
            queue.queueDialog(request);
        }
        Host.idle();
        // Only the head of the queue is showing.
        assertEquals(List.of("first"), showing(fm));

        button(fm, "first", AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("second"), showing(fm));
        button(fm, "second", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("third"), showing(fm));
        button(fm, "third", AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(), showing(fm));
        assertTrue(queue.isQueueEmpty());
        // Each button press reports the button and then the dismissal, after which the next dialog
        // appears. The extra data shows up only in the positive callbacks, because the negative
        // listener does not read it.
        assertEquals(List.of("positive first first", "dismissed first", "negative second", "dismissed second",
                "positive third third", "dismissed third"), heard);
    }

    /**
     * A tag counts only while its fragment exists and its dialog is showing.
     */
    private static List<String> showing(FragmentManager fm) {
        List<String> tags = new ArrayList<>();
        for (String tag : new String[]{"first", "second", "third"}) {
            DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
            if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) tags.add(tag);
        }
        return tags;
    }

    private static void button(FragmentManager fm, String tag, int which) {
        ((AlertDialog) ((DialogFragment) fm.findFragmentByTag(tag)).getDialog()).getButton(which).performClick();
        // Lets the dismissal and the next dialog's transaction run.
        Host.idle();
    }

    @Test
    public void uploadAndActionApisOnTheAppsRetrofitReachTheBackend() throws Exception {
        BackendServer server = BackendServer.start(0, null);
        try {
            Host.processStart();
            TransDriver app = Host.registered("http://127.0.0.1:" + server.port(), "TRK-01", "pass01", 2);
            // Sets up the shared Retrofit with the upload URL; getRetrofit depends on this call
            // coming first.
            RestServiceGenerator.getInstance(app.getUploadUrl());
            Retrofit retrofit = RestServiceGenerator.getRetrofit();
            // The server accepts "Basic" credentials of the form truck code plus "T", a colon,
            // then the password.
            String auth = app.getEncodedBasicAuthStr(app.getUserID(), app.getUserPasswrd());
            long now = System.currentTimeMillis();

            DeviceActionRequest request = new DeviceActionRequest();
            request.setAction("A");
            request.setTruckCode("TRK-01");
            request.setCurState("2");
            request.setActionAT(now);
            request.setImeiNo(app.getImeiNo());
            Response<DeviceActionResponse> action = retrofit.create(DeviceActionAPI.class)
                    .processDeviceAction(auth, request).execute();
            assertEquals(200, action.code());
            assertTrue(action.body().isSuccess());
            // The server's action "A" sets the truck's state to 2, which its remarks report.
            assertEquals("Action A recorded, truck state 2", action.body().getRemarks());
            // Settings are included because the action succeeded.
            assertNotNull(action.body().getDeviceSettings());

            DataUploadAPI upload = retrofit.create(DataUploadAPI.class);
            Response<DeviceActionResponse> stateLocn = upload.updateTruckStateLocn(auth, app.getImeiNo(), "TRK-01",
                    1, "2", "12.98", "77.60", now).execute();
            assertEquals(200, stateLocn.code());
            assertTrue(stateLocn.body().isSuccess());
            assertEquals("State 2 and location recorded", stateLocn.body().getRemarks());

            CombinedData data = new CombinedData();
            data.setDevAppVerDevice(1);
            data.setDeviceImeiNo(app.getImeiNo());
            // With no "R" action in the body this is an ordinary upload. The server returns
            // settings because the request carries no settings CRC.
            Response<CombinedData> combined = upload.uploadCombinedData(auth, data).execute();
            assertEquals(200, combined.code());
            assertFalse(combined.body().isProcessError());
            assertEquals("L", combined.body().getDeviceType());
            // TRK-01's seeded balances of 3 and 13 are returned unchanged.
            assertEquals(Integer.valueOf(3), combined.body().getClearBalance());
            assertEquals(Integer.valueOf(13), combined.body().getShadowBalance());
            assertNotNull(combined.body().getDeviceSettings());
        } finally {
            server.stop();
        }
    }

    @Test
    public void phonePeBridgeStartsAndChecksThroughPayusWrapper() throws Exception {
        // A plain Activity is enough here; the bridge needs no app launch.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        // Assigned here and set back to null in the finally block, together with Upi.cbVersion, so
        // neither value carries into other tests.
        com.payu.upisdk.b.SINGLETON.f = new PayUUPICallback() {
            @Override public void onPaymentSuccess(String payuResponse, String merchantResponse) { heard.add("paid"); }
            @Override public void onPaymentFailure(String payuResponse, String merchantResponse) { heard.add("unpaid"); }
            @Override public void onPaymentOptionAvailability(boolean available, String message) {
                heard.add(available ? "available" : "not available");
            }
        };
        Upi.cbVersion = "7.1.0";
        try {
            PhonePeBridge bridge = new PhonePeBridge();
            bridge.checkPaymentAvailability(activity, "{\"phonepe\":true}", "abcKey", "abcKey:driver");
            UpiConfig config = new UpiConfig();
            config.setPayuPostData("key=abcKey&txnid=TXN42&amount=1500.00&productinfo=plan");
            bridge.start(activity, config);

            // The availability check is reported before the payment outcome.
            assertEquals(List.of("not available", "unpaid"), heard);
            assertEquals("7.1.0", PhonePe.cb_version_name);
            assertEquals("1.8.16", PhonePe.upi_sdk_version);
            // The unpaid result is logged with the post data's key and txnid.
            assertTrue(ShadowLog.getLogsForTag("PayUAnalytics").stream().anyMatch(l -> l.msg.contains("trxn_status_upi_sdk")
                    && l.msg.contains("failure") && l.msg.contains("abcKey") && l.msg.contains("TXN42")));
        } finally {
            com.payu.upisdk.b.SINGLETON.f = null;
            Upi.cbVersion = null;
        }
    }

    @Test
    public void locationOffShowsDialogWhoseProceedOpensLocationSettings() {
        Host.processStart();
        Host.grantDevice();
        // Location is switched off before any launch, so the dialog has a reason to appear.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLocationEnabled(false);

        // Left unanswered, the dialog closes the app after 10 seconds.
        MainActivity ignored = Host.launch().get();
        Host.idle();
        ignored.checkAndEnableLocation();
        Host.idle();
        assertNotNull(ignored.getSupportFragmentManager().findFragmentByTag("check_enable_location"));
        // Waits up to 15 seconds for the activity to finish itself, which leaves a margin over the
        // dialog's 10 seconds.
        assertTrue(Host.await(ignored::isFinishing, Duration.ofSeconds(15)));
        Host.idle();
        assertNull(ignored.getSupportFragmentManager().findFragmentByTag("check_enable_location"));

        ActivityController<MainActivity> controller = Host.launch();
        MainActivity activity = controller.get();
        Host.idle();
        // Drains the intents recorded during launch so the next read returns the one the dialog's
        // button starts.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        activity.checkAndEnableLocation();
        Host.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("check_enable_location");
        assertTrue(dialog.getDialog().isShowing());
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();

        // Proceed opens the location settings and removes the dialog.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("check_enable_location"));
        // Back from the settings, the app closes so that it restarts with location on.
        controller.pause().resume();
        // Pausing and resuming as if back from settings finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
