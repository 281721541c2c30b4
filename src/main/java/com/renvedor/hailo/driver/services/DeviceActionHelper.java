/*
 * Stores a device action request as a row in the local SQLite actions_data table on a background
 * thread, then refreshes the dashboard on the main thread and starts an upload worker. For action
 * "R" it first probes the request's server URL. A 200 or 302 reply clears the location, motion and
 * action tables before the row is stored, and any other reply or an IOException stops the run with
 * a snackbar. Other actions are dropped while app.invalidUserPass() is true; otherwise they take
 * the user ID as truck code. Each run keeps its database work in one transaction on dbHelper.db.
 */
package com.renvedor.hailo.driver.services;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.database.DbHelper;
import com.renvedor.hailo.driver.database.LocationDataRec;
import com.renvedor.hailo.driver.deviceAction.DeviceActionRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceActionHelper {
    private static final String LOGTAG = "DeviceActionHelper";

    /**
     * A single worker thread runs queued saves one at a time, in submission order; after cleanup()
     * further execute calls are rejected with RejectedExecutionException.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so that dashboard and snackbar calls made from the worker thread
     * run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TransDriver app;
    private DbHelper dbHelper;
    private DeviceActionRequest actionRequest;

    public DeviceActionHelper(TransDriver app, DeviceActionRequest actionRequest) {
        Log.d(LOGTAG, "DeviceActionHelper: Constructor Called with actionRequest " + actionRequest.toString());
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        Log.d(LOGTAG, "\tStackTrace : ");
        for (StackTraceElement element : stackTrace) {
            Log.d("\t\t", element.toString());
        }
        this.app = app;
        dbHelper = DbHelper.getInstance(app.getApplicationContext(), app);
        this.actionRequest = actionRequest;
    }

    /**
     * shutdown() lets a running or already queued save finish and does not interrupt it.
     */
    public void cleanup() {
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }

    /**
     * Returns at once. Every run uses and overwrites fields of the same actionRequest object, so
     * two calls on one helper share that request.
     */
    public void saveDeviceAction() {
        Log.d(LOGTAG, "DeviceActionHelper: saveDeviceAction() Called actionRequest " + actionRequest.toString());
        executorService.execute(() -> {
            try {
                long startTime = System.currentTimeMillis();
                Log.d(LOGTAG, "DeviceActionHelper.doInBackground: Performing db Operations");
                // Opened before any branch, so each early return below must call endTransaction
                // itself. Leaving without setTransactionSuccessful rolls back everything done in
                // the run.
                dbHelper.db.beginTransaction();

                // Read once so that latitude and longitude below come from the same record even if
                // app.curLocn is replaced meanwhile.
                LocationDataRec curLocn = app.curLocn;
                if (actionRequest.getAction().contentEquals("R")) {
                    try {
                        URL url = new URL(actionRequest.getServerBaseUrl());
                        Log.d(LOGTAG, "saveDeviceAction: actionRequest.getServerBaseUrl() " + actionRequest.getServerBaseUrl());
                        HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                        urlc.setRequestProperty("User-Agent", "Android Application");
                        urlc.setRequestProperty("Connection", "close");
                        // With 3000 ms limits, an unreachable host fails with an IOException
                        // (SocketTimeoutException is one), which the catch below turns into a
                        // snackbar.
                        urlc.setConnectTimeout(3000);
                        // A server that accepts but never answers ends in an IOException too.
                        urlc.setReadTimeout(3000);
                        urlc.connect();
                        Log.d(LOGTAG, "saveDeviceAction: urlc.getResponseCode() " + urlc.getResponseCode());
                        // Any other status, for example 404 or 500, takes the else branch and
                        // nothing is deleted or stored.
                        if (urlc.getResponseCode() == 200 || urlc.getResponseCode() == 302) {
                            app.setCmntRecJson(null);
                            // A null where clause removes every row. These deletes only last if
                            // the insert below reaches setTransactionSuccessful; a later exception
                            // rolls them back.
                            dbHelper.db.delete("location_data", null, null);
                            dbHelper.db.delete("motion_data", null, null);
                            dbHelper.db.delete("actions_data", null, null);

                            dbHelper.getLocationCounts();
                            dbHelper.getMotionCounts();
                            dbHelper.getActionCounts();
                            dbHelper.getRegiActionCounts();

                            Log.d(LOGTAG, "DeviceActionHelper.doInBackground: Processing for DEV_ACTION_REGI_DEVICE Completed.");
                        } else {
                            // Nothing has been written yet, but the transaction still has to be
                            // closed on this thread before returning.
                            dbHelper.db.endTransaction();

                            mainHandler.post(() -> {
                                app.updateDashboard();
                                app.showSnackBar("Server is Not Accessible. Contact Support for Url or Server Status.", true);
                            });
                            Log.d(LOGTAG, "DeviceActionHelper.doInBackground: Server is Not Accessible for DEV_ACTION_REGI_DEVICE.");
                            return;
                        }
                    } catch (IOException ex) {
                        Log.e(LOGTAG, ex.getMessage(), ex);
                        dbHelper.db.endTransaction();

                        mainHandler.post(() -> {
                            app.updateDashboard();
                            app.showSnackBar(ex.getMessage() + " Contact Support for further help.", true);
                        });
                        return;
                    }
                } else {
                    // Only "R" can be stored while credentials are invalid. This path shows no
                    // message and only refreshes the dashboard.
                    if (app.invalidUserPass()) {
                        Log.d(LOGTAG, "DeviceActionHelper.doInBackground: " + "Unregistered Device can Upload only Registration Request");

                        dbHelper.db.endTransaction();

                        mainHandler.post(() -> app.updateDashboard());

                        return;
                    }
                    Log.d(LOGTAG, "DeviceActionHelper.doInBackground: Request other than DEV_ACTION_REGI_DEVICE.");
                    actionRequest.setTruckCode(app.getUserID());
                }

                // Taken after the server probe, in milliseconds since the epoch.
                actionRequest.setActionAT(new Date().getTime());
                actionRequest.setCurState(app.curState);
                // A missing location is stored as 0, 0.
                actionRequest.setCurLat(curLocn == null ? 0 : curLocn.getLat());
                actionRequest.setCurLon(curLocn == null ? 0 : curLocn.getLng());
                actionRequest.setCurAT(app.curAt);
                actionRequest.setImeiNo(app.getImeiNo());

                Gson gson = app.getRestCompatibleGson();
                String actionReqJson = gson.toJson(actionRequest);

                // contentValues is shared on dbHelper and is cleared first so that keys from an
                // earlier use do not end up in this row.
                dbHelper.contentValues.clear();
                dbHelper.contentValues.put("action_at", app.toUnixTime(actionRequest.getActionAT()));
                dbHelper.contentValues.put("action_code", actionRequest.getAction());
                dbHelper.contentValues.put("action_json", actionReqJson);
                // With CONFLICT_IGNORE, a row that breaks a unique or key constraint is skipped
                // without an exception, and the run still commits and starts the upload worker.
                dbHelper.db.insertWithOnConflict("actions_data", null, dbHelper.contentValues, SQLiteDatabase.CONFLICT_IGNORE);

                dbHelper.getActionCounts();
                dbHelper.getRegiActionCounts();

                // This is the only commit point; the earlier deletes for "R" also take effect
                // here.
                dbHelper.db.setTransactionSuccessful();
                dbHelper.db.endTransaction();

                mainHandler.post(() -> app.updateDashboard());
                Log.d(LOGTAG, "\n\nDeviceActionHelper.doInBackground: " + "Device Action Saved to Database " + actionRequest.toString());
                Log.d(LOGTAG, "DeviceActionHelper.doInBackground: Application State " + app.getDeviceStateDesc(app.getDeviceState()));
                // Set only when the save succeeds, using the time at which the task started.
                app.lastUploadWorkerStartedAt = startTime;
                app.startUploadWorker(1, 0);
                Log.d(LOGTAG, "DeviceActionHelper.doInBackground: app.startUploadWorker(1, 0) and returning");
            } catch (Exception e) {
                Log.e(LOGTAG, "Error in saveDeviceAction", e);
                // The check avoids a second endTransaction when the failure comes after the commit
                // at the end of the try block.
                if (dbHelper.db.inTransaction()) {
                    dbHelper.db.endTransaction();
                }
            }
        });
    }
}
