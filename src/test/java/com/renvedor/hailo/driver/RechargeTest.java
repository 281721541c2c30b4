/*
 * Drives MainActivity under Robolectric against a local BackendServer to check the balance
 * dashboard, the Recharge History screen and its two PDF reports, plan selection with the
 * PayUCheckoutPro payment, and balance refresh on resume. Each test first calls serve to start the
 * server, optionally with an edited seed, then start to store a registration pointing at that
 * server's port and launch the activity. The helpers click views, run posted main-thread work
 * through Host.idle, and poll with await, because screens and toasts change only after network
 * replies. tearDown resets the static paid flag, destroys the activity, stops the server and ends
 * the simulated process, so no test leaks state into the next.
 */
package com.renvedor.hailo.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.payu.checkoutpro.PayUCheckoutPro;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.fragments.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    /**
     * ARGB ints compared against getCurrentTextColor; the resume test expects red for balances
     * 0/0, orange for 1/1 and 2/3, and green for 4/4.
     */
    private static final int RED = 0xffcc0000, ORANGE = 0xffff8800, GREEN = 0xff669900;   // android holo_*_dark

    /**
     * Set by serve; a test may stop it and null it early, which is why tearDown checks for null.
     */
    private BackendServer server;
    /**
     * Null when a test fails before start reaches Host.launch.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The object Host.registered returns, read for device state and both balances and written to
     * seed balances before a payment.
     */
    private TransDriver app;

    /** The activity and the stand-in go with the test; PayU stays unpaid. */
    @After
    public void tearDown() throws Exception {
        // paid is static, so without this reset a later test in the same JVM would start with a
        // paid checkout.
        setPaid(false);
        // Runs the lifecycle in order, pause then stop then destroy.
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop();
        // Comes last, after the activity is destroyed and the server stopped.
        Host.processEnd();
    }

    /** The stand-in with the shipped seed, or with a copy changed by edit. */
    private void serve(Consumer<JsonObject> edit) throws Exception {
        // Port 0 is passed, so every URL is built from server.port() rather than a fixed number; a
        // null edit passes a null seed.
        server = BackendServer.start(0, edit == null ? null : Host.seed(edit));
    }

    /**
     * The registration is stored before Host.launch, so the activity is created only after it
     * exists; tests pass state 1, which the assertions pair with MaintenanceState.
     */
    private void start(String truck, String pass, int state) {
        Host.processStart();
        Host.grantDevice();
        app = Host.registered("http://127.0.0.1:" + server.port(), truck, pass, state);
        controller = Host.launch();
        activity = controller.get();
        Host.idle();
    }

    /**
     * Fails with the message what if cond has not become true within ten seconds.
     */
    private void await(String what, BooleanSupplier cond) {
        assertTrue(what, Host.await(cond, Duration.ofSeconds(10)));
    }

    /**
     * performClick returns true only when a click listener ran, so a view without a handler fails
     * here; idle then runs the work the click posted.
     */
    private void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
        Host.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the adapter holds exactly rows items, then measures and lays out the list at
     * 1080 by 4000 so its children are bound; without a layout pass getChildCount stays 0, and
     * 4000 pixels is tall enough for every row to be a child.
     */
    private RecyclerView list(int id, int rows) {
        RecyclerView rv = activity.findViewById(id);
        await(rows + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        assertEquals(rows, rv.getChildCount());
        return rv;
    }

    /**
     * Device state 7 goes with Recharge History; the seed gives two history rows.
     */
    private void openHistory(int balanceId) {
        click(balanceId);
        await("Recharge History", () -> Host.screen(activity) instanceof RechargeHistoryFragment);
        assertEquals(7, app.getDeviceState());
        list(R.id.rvRechargeHistory, 2);
    }

    /**
     * Polls because the toast can follow a reply that arrives on another thread after idle
     * returns.
     */
    private void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks the range in the report's dialog and presses Proceed. */
    private void report(int button, LocalDate from, LocalDate to) {
        click(button);
        // The dialog the click just opened; its pickers and Proceed button are reached through it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.dpFrom)).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        ((DatePicker) dialog.findViewById(R.id.dpTo)).updateDate(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        Host.idle();
    }

    /**
     * Writes the private static boolean paid on PayUCheckoutPro by reflection; the null receiver
     * works because the field is static.
     */
    private static void setPaid(boolean paid) throws Exception {
        Field f = PayUCheckoutPro.class.getDeclaredField("paid");
        f.setAccessible(true);
        f.setBoolean(null, paid);
    }

    @Test
    public void balanceTapShowsHistoryAndBackReturnsToMaintenance() throws Exception {
        serve(null);
        start("TRK-01", "pass01", 1);
        assertTrue(Host.screen(activity) instanceof MaintenanceState);

        openHistory(R.id.tvClearBalance);
        // The seed's balances for TRK-01: 3 clear and 13 shadow.
        assertEquals("3", text(R.id.tvRhClearBalance));
        assertEquals("13", text(R.id.tvRhShadowBalance));
        RecyclerView rv = list(R.id.rvRechargeHistory, 2);
        // Child 0 is the WAITING row and child 1 the ACTIVE one.
        View waiting = rv.getChildAt(0), active = rv.getChildAt(1);   // newest first
        assertEquals("WAITING", text(waiting, R.id.tvItemStatus));
        assertEquals(0xFF2E7D32, ((TextView) waiting.findViewById(R.id.tvItemStatus)).getCurrentTextColor());
        // Only the zero-amount WAITING row shows the free tag.
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.tvItemFreeTag).getVisibility());
        assertEquals("Rs.0.00", text(waiting, R.id.tvItemAmountPaid));
        assertEquals("ACTIVE", text(active, R.id.tvItemStatus));
        assertEquals(0xFFE65100, ((TextView) active.findViewById(R.id.tvItemStatus)).getCurrentTextColor());
        assertEquals(View.GONE, active.findViewById(R.id.tvItemFreeTag).getVisibility());
        assertEquals("10 Trips", text(active, R.id.tvItemPlanName));
        assertEquals("2026-07-30", text(active, R.id.tvItemPurchasedAt));
        assertEquals("Trips 10", text(active, R.id.tvItemTotalTrips));
        assertEquals("Rs.499.00", text(active, R.id.tvItemAmountPaid));

        // The screen's own back button restores device state 1.
        click(R.id.btnRhBack);
        await("Maintenance", () -> Host.screen(activity) instanceof MaintenanceState);
        assertEquals(1, app.getDeviceState());

        // The second way in, through the shadow balance, is left by the system back dispatcher
        // instead of the button.
        openHistory(R.id.tvShadowBalance);
        activity.getOnBackPressedDispatcher().onBackPressed();
        await("Maintenance after system back", () -> Host.screen(activity) instanceof MaintenanceState);
        assertEquals(1, app.getDeviceState());
    }

    @Test
    public void reportsCheckTheRangeAndDownloadTheStandInsPdf() throws Exception {
        serve(null);
        start("TRK-01", "pass01", 1);
        openHistory(R.id.tvClearBalance);
        ShadowDownloadManager dm = shadowOf(activity.getSystemService(DownloadManager.class));
        LocalDate today = LocalDate.now();
        String reports = "http://127.0.0.1:" + server.port() + "/reports/";

        // 32 days back to today is one day over the limit, so no download is queued.
        report(R.id.btnRhRechargeReport, today.minusDays(32), today);
        awaitToast("Period cannot exceed 31 days");
        // A To date one day before From is refused for the business report too.
        report(R.id.btnRhBizReport, today, today.minusDays(1));
        awaitToast("To Date must be after From Date");
        // Neither refused range reached the download manager.
        assertEquals(0, dm.getRequestCount());

        // Exactly 31 days is the longest range accepted.
        report(R.id.btnRhRechargeReport, today.minusDays(31), today);
        awaitToast("Recharge History downloading to Downloads/TransTrade/");
        // A single day, with From equal to To, is accepted.
        report(R.id.btnRhBizReport, today.minusDays(7), today.minusDays(7));
        awaitToast("Business Statement downloading to Downloads/TransTrade/");
        assertEquals(2, dm.getRequestCount());
        // Requests keep queue order: the recharge report is index 0, the business statement index
        // 1.
        assertDownload(dm.getRequest(0), reports + "RechargeHistory-TRK-01-", today.minusDays(31), today);
        assertDownload(dm.getRequest(1), reports + "BusinessStatement-TRK-01-", today.minusDays(7), today.minusDays(7));

        // Nulling server stops tearDown from stopping it again.
        server.stop();   // a refused report: the connection is refused
        server = null;
        // The report is requested from the stopped server and fails with the network toast; the
        // request count stays at 2.
        report(R.id.btnRhRechargeReport, today.minusDays(1), today);
        awaitToast("Recharge Report: network error");
        assertEquals(2, dm.getRequestCount());

        click(R.id.btnRhBack);   // the screen is left before the downloads end; the first one is opened
        // Only request 0 is marked successful, yet both ids are broadcast; exactly one PDF viewer
        // start is expected, and afterwards no completion receiver may remain registered on the
        // application.
        shadowOf(dm.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        for (long id : new long[] {0, 1})
            activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Host.idle();
        assertEquals("application/pdf", shadowOf(activity).getNextStartedActivity().getType());
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    /** The request is for the URL the stand-in returned, saved under the picked days. */
    private static void assertDownload(DownloadManager.Request request, String urlStart, LocalDate from, LocalDate to) {
        String url = shadowOf(request).getUri().toString(), file = shadowOf(request).getDestination().getLastPathSegment();
        assertTrue(url, url.startsWith(urlStart) && url.endsWith(".pdf"));
        DateTimeFormatter label = DateTimeFormatter.ofPattern("ddMMMyy", Locale.US);
        assertTrue(file, file.endsWith("-" + label.format(from) + "-" + label.format(to) + ".pdf"));
    }

    @Test
    public void planSelectionListsPlansAndRunsThePayment() throws Exception {
        serve(null);
        start("TRK-01", "pass01", 1);
        openHistory(R.id.tvClearBalance);
        click(R.id.btnRhRecharge);
        await("Plan Selection", () -> Host.screen(activity) instanceof PlanSelectionFragment);
        // Device state 8 goes with Plan Selection; the seed offers three plans.
        assertEquals(8, app.getDeviceState());
        RecyclerView rv = list(R.id.rvPlanSelection, 3);
        assertEquals("25 Trips", text(rv.getChildAt(1), R.id.tvPsPlanName));
        assertEquals("25 trips", text(rv.getChildAt(1), R.id.tvPsTripsCount));
        // The price label uses the rupee sign and no decimals, unlike the history's Rs. amounts.
        assertEquals("₹ 999", text(rv.getChildAt(1), R.id.tvPsPrice));
        assertEquals(View.GONE, activity.findViewById(R.id.tvPsEmpty).getVisibility());

        // unpaid: the failure message, still on Plan Selection
        assertTrue(rv.getChildAt(0).performClick());
        // With paid false the first plan's checkout fails and the device state stays 8.
        awaitToast("Payment failed. Please try again.");
        assertTrue(Host.screen(activity) instanceof PlanSelectionFragment);
        assertEquals(8, app.getDeviceState());

        // paid: balances re-read from checkActivatePlans, back to Maintenance
        setPaid(true);
        // Both balances are lowered to 1 so the wait for 3 and 13 proves they were read back from
        // the server rather than left from before.
        app.setClearBalance(1);
        app.setShadowBalance(1);
        // The list is fetched again because the rows may have been rebound after the failed
        // payment.
        assertTrue(list(R.id.rvPlanSelection, 3).getChildAt(1).performClick());
        awaitToast("Payment successful! Your plan is now active.");
        await("Maintenance", () -> Host.screen(activity) instanceof MaintenanceState);
        assertEquals(1, app.getDeviceState());
        await("balances re-read", () -> app.getClearBalance() == 3 && app.getShadowBalance() == 13);
        assertEquals("Total 13", text(R.id.tvShadowBalance));
    }

    @Test
    public void emptyPlanListShowsTheEmptyText() throws Exception {
        // JsonObject.add replaces the seed's plansOnSale with an empty array.
        serve(seed -> seed.add("plansOnSale", new JsonArray()));
        start("TRK-01", "pass01", 1);
        openHistory(R.id.tvClearBalance);
        click(R.id.btnRhRecharge);
        await("empty text", () -> Host.screen(activity) instanceof PlanSelectionFragment
                && activity.findViewById(R.id.tvPsEmpty).getVisibility() == View.VISIBLE);
        // With no plans the list is hidden and only the empty text shows.
        assertEquals(View.GONE, activity.findViewById(R.id.rvPlanSelection).getVisibility());
        click(R.id.btnPsBack);
        await("Maintenance", () -> Host.screen(activity) instanceof MaintenanceState);
    }

    @Test
    public void resumeRefreshesBalancesAndDashboardColours() throws Exception {
        // Adds three deep copies of the second truck, so the original is left unchanged: codes
        // TRK-S1, TRK-S3 and TRK-S4 with clear/shadow balances 1/1, 2/3 and 4/4.
        serve(seed -> {
            JsonArray trucks = seed.getAsJsonArray("trucks");
            for (int[] b : new int[][] {{1, 1}, {2, 3}, {4, 4}}) {
                JsonObject t = trucks.get(1).getAsJsonObject().deepCopy();
                t.addProperty("code", "TRK-S" + b[1]);
                t.addProperty("clearBalance", b[0]);
                t.addProperty("shadowBalance", b[1]);
                trucks.add(t);
            }
        });
        start("TRK-02", "pass02", 1);   // stored 3/13, the stand-in has 0/0
        // The stored 3/13 is replaced by the server's 0/0 once the first refresh lands, which
        // shows red.
        await("0/0", () -> app.getShadowBalance() == 0 && "Total 0".equals(text(R.id.tvShadowBalance)));
        assertEquals("Active 0", text(R.id.tvClearBalance));
        assertColour(RED);
        // Each round stores a new truck code, then pause and resume make the activity read
        // balances again; e.g. TRK-S3 must show Active 2 and Total 3 in orange.
        for (int[] b : new int[][] {{1, 1, ORANGE}, {2, 3, ORANGE}, {4, 4, GREEN}}) {
            Host.registered("http://127.0.0.1:" + server.port(), "TRK-S" + b[1], "pass02", 1);
            controller.pause().resume();
            await("Total " + b[1], () -> ("Total " + b[1]).equals(text(R.id.tvShadowBalance)));
            assertEquals("Active " + b[0], text(R.id.tvClearBalance));
            assertColour(b[2]);
        }
    }

    /**
     * Both balance views must carry the same colour.
     */
    private void assertColour(int colour) {
        assertEquals(colour, ((TextView) activity.findViewById(R.id.tvClearBalance)).getCurrentTextColor());
        assertEquals(colour, ((TextView) activity.findViewById(R.id.tvShadowBalance)).getCurrentTextColor());
    }
}
