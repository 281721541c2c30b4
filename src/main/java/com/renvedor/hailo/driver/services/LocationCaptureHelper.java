/*
 * Turns batches of Android location fixes into stored location rows, motion-state rows and idle
 * status actions for the driver app. processLocations reads the app's current location and
 * commitment record on the calling thread and queues the batch on a single-thread executor, so
 * batches run one at a time and the instance fields serve as scratch state shared by the helper
 * methods for the running batch. Without a commitment, only the batch's last fix is used: the app
 * is marked idle and a state action is saved, gated by distance and time. With a commitment, each
 * fix passes an accuracy filter, a motion state machine and a save rule chosen by provider;
 * accepted rows are written in one transaction and an upload worker may be started. Dashboard
 * fields are changed through posts to the main looper.
 */
package com.renvedor.hailo.driver.services;

import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvedor.hailo.driver.R;
import com.renvedor.hailo.driver.common.Constants;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.database.DbHelper;
import com.renvedor.hailo.driver.database.LocationDataRec;
import com.renvedor.hailo.driver.deviceAction.DeviceActionRequest;
import com.renvedor.hailo.driver.deviceAction.DeviceCmntRec;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationCaptureHelper {
    private static final String LOGTAG = "LocationCaptureHelper";

    /**
     * A single thread keeps batches in submission order, which the per-batch fields below rely on.
     */
    private ExecutorService backgroundExecutor;
    private Handler mainHandler;
    private TransDriver app;
    private DbHelper dbHelper;
    /**
     * Motion state derived from the fix being processed: "D", "H" or "U"; processMotionState and
     * saveMotionState read it.
     */
    private String newState;
    private List<Location> locations;
    private Location location;
    private Date locnAt;
    private LocationDataRec locnDataRec;
    private int locnAtUnixTime;
    /**
     * Save thresholds are read from the app once, in the constructor, so later setting changes
     * reach only a new helper.
     */
    private int straightDist;
    private int cornerDist;
    private float saveAngleDeg;
    private float multi;
    /**
     * Rows accepted in the current committed batch; rebuilt empty at the start of each such batch
     * and written by saveLocnDataRecs.
     */
    private List<LocationDataRec> saveLocnRecs;
    private boolean updtState;
    private SimpleDateFormat sdfDtTim;
    private SimpleDateFormat sdfTim;
    private DecimalFormat df = new DecimalFormat("###.######");
    private DecimalFormat df2 = new DecimalFormat("###.##");
    private String currentProvider; // Store current provider for processing
    private DeviceCmntRec cmntRec;
    private LocationDataRec curLocn;

    public LocationCaptureHelper(TransDriver app) {
        this.app = app;
        this.sdfDtTim = new SimpleDateFormat(app.getString(R.string.datetime_format));
        this.sdfTim = new SimpleDateFormat(app.getString(R.string.time_format));
        this.backgroundExecutor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.locnAt = new Date();
        // Seconds since the epoch, narrowed to int like every capture time in this class.
        this.locnAtUnixTime = (int) (locnAt.getTime() / 1000);
        this.straightDist = app.getStraightSaveDist();
        this.cornerDist = app.getCornerSaveDist();
        this.saveAngleDeg = app.getForceSaveAngleDeg();
        // Distance the save threshold shrinks per degree of turn; for example straightDist 100,
        // cornerDist 20 and saveAngleDeg 40 give (100 - 20) / 40 = 2 metres per degree.
        this.multi = (straightDist - cornerDist) / this.saveAngleDeg;
        this.dbHelper = DbHelper.getInstance(app.getApplicationContext(), app);
    }

    /**
     * Entry point for a batch; the list is kept by reference until its task runs, and the call
     * returns at once.
     */
    public void processLocations(List<Location> locations, String provider) {
        //Capture Fields
        LocationDataRec curLocn = app.curLocn;
        // A null commitment record later selects the idle path for this batch.
        DeviceCmntRec cmntRec = app.getCmntRec();

        // Submit to background thread. The batch's values are stored in the fields only when its
        // turn comes, so a batch submitted meanwhile cannot overwrite them.
        backgroundExecutor.execute(() -> {
            // Store the current provider for use in processing
            this.currentProvider = provider;
            this.locations = locations;
            this.curLocn = curLocn;
            this.cmntRec = cmntRec;
            // Runs on the executor thread, after every earlier batch has finished.
            processLocationMotionCapture();
        });
    }

    // Without a commitment only the idle state is reported; otherwise locations and motion are captured
    private void processLocationMotionCapture() {
        // Any exception is logged and the rest of the batch is dropped, leaving the executor free
        // for the next batch.
        try {
            if (cmntRec == null) {
                // An empty idle batch changes nothing.
                if (this.locations.isEmpty()) return;
                // Only the newest fix matters when idle; earlier fixes in the batch are not
                // stored.
                this.location = this.locations.get(this.locations.size() - 1);
                double currentLat = this.location.getLatitude();
                double currentLng = this.location.getLongitude();
                // The record and the current time are those of the fix.
                this.locnAt = new Date(this.location.getTime());
                this.locnAtUnixTime = (int) (this.location.getTime() / 1000);
                this.locnDataRec = new LocationDataRec(locnAtUnixTime, app.getUserID(), 0,
                        this.location.getLatitude(), this.location.getLongitude(),
                        this.location.getAccuracy(), this.location.getSpeed(),
                        this.location.getBearing(), this.currentProvider);
                // Set here, not in the post below, as the idle update sent below reads them.
                app.curLocn = locnDataRec;
                app.curAt = locnAt.getTime();
                // Marking the app "U" means the first fix of a later committed batch is adopted as
                // the motion state at once and recorded by processMotionState.
                app.curState = "U";
                mainHandler.post(() -> {
                    // Update dashboard on main thread
                    app.dashMotionState = app.getMotionStateDesc(app.curState);
                    app.updateDashboard();
                });
                long now = System.currentTimeMillis();
                long throttleMs = app.getUpdateThrottleMillis();
                boolean shouldUpdate = true;
                // Both coordinates at 0 mean no idle position is known yet, so the update fires
                // unconditionally.
                if (app.lastIdleLat != 0 || app.lastIdleLon != 0) {
                    float[] distRes = new float[1];
                    Location.distanceBetween(app.lastIdleLat, app.lastIdleLon, currentLat, currentLng, distRes);
                    float distM = distRes[0];
                    float thresholdM = 200.0f; // minimum movement in metres before an idle update
                    shouldUpdate = distM > thresholdM;
                    Log.d(LOGTAG, "processIdleStateUpdate: distance=" + distM + "m threshold=" + thresholdM + "m shouldUpdate=" + shouldUpdate);
                    // Within 200 m, an update still fires once the throttle has passed; for
                    // example with a 60000 ms throttle and the last timed update 70 s ago, a 150 m
                    // move fires one. Updates fired by distance do not reset this timer.
                    if (!shouldUpdate && now - app.lastIdleStateUpdatedAt >= throttleMs) {
                        app.lastIdleStateUpdatedAt = now;
                        shouldUpdate = true;
                        Log.d(LOGTAG, "LocationCaptureHelper.processLocationMotionCapture: updateStateToServer() called when idle");
                    }
                }
                if (shouldUpdate) {
                    // The position is remembered so the next idle distance is measured from where
                    // this update was sent.
                    app.lastIdleLat = currentLat;
                    app.lastIdleLon = currentLng;
                    // updateStateToServer reads app.curLocn and app.curState, both set earlier in
                    // this branch.
                    updateStateToServer();
                    Log.d(LOGTAG, "processIdleStateUpdate: UPDATE_STATE fired");
                }
            } else {
                updtState = false;
                location = null;
                saveLocnRecs = new ArrayList<>();

                // The loop variable shadows the field, so the field is assigned too for the
                // provider methods to read.
                for (Location location : locations) {
                    this.location = location;
                    this.locnAt = new Date(location.getTime());
                    this.locnAtUnixTime = (int) (location.getTime() / 1000);
                    this.locnDataRec = new LocationDataRec(locnAtUnixTime, app.getUserID(), (cmntRec == null ? 0 : cmntRec.getCmntId()),
                            this.location.getLatitude(), this.location.getLongitude(),
                            this.location.getAccuracy(), this.location.getSpeed(),
                            this.location.getBearing(), this.currentProvider);
                    // The chosen method may add locnDataRec to saveLocnRecs and may change the
                    // motion state.
                    processLocationByProvider();
                }
                //Save the locations into local Db
                if (!saveLocnRecs.isEmpty()) {
                    // Cap lastIdleLat and lastIdleLon to last saved location
                    app.lastIdleLat = saveLocnRecs.get(saveLocnRecs.size() - 1).getLat();
                    app.lastIdleLon = saveLocnRecs.get(saveLocnRecs.size() - 1).getLng();

                    // Rows are written only after the idle position has been moved to the last
                    // accepted fix.
                    saveLocnDataRecs();
                }
                // The counts are read when the post runs, after this thread has finished the
                // inserts above.
                mainHandler.post(() -> {
                    app.dashLocationCount = dbHelper.getLocationCounts();
                    app.dashMotionCount = dbHelper.getMotionCounts();
                    app.dashActionCount = dbHelper.getActionCounts();
                    app.updateDashboard();
                });
                // An upload is considered only when credentials are valid and some location,
                // motion or action count is above zero.
                if (!app.invalidUserPass() && (app.intLocationCount + app.intMotionCount + app.intActionCount) > 0) {
                    long now = System.currentTimeMillis();
                    long throttleMs = app.getUpdateThrottleMillis();

                    // Throttled start, for example a 30000 ms throttle and a worker started 20 s
                    // ago skips this batch; the timestamp is set here, before the post runs.
                    if (now - app.lastUploadWorkerStartedAt >= throttleMs) {
                        app.lastUploadWorkerStartedAt = now;
                        mainHandler.post(() -> {
                            app.startUploadWorker(1, 0);
                        });
                        Log.d(LOGTAG, "LocationCaptureHelper.processLocationMotionCapture: app.startUploadWorker(1, 0) and returning");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "Error in background processing: " + e.getMessage(), e);
        }
    }

    // Update state to server (used when idle)
    private void updateStateToServer() {
        DeviceActionRequest action = new DeviceActionRequest();
        action.setAction("T");
        action.setCurLat(app.curLocn.getLat());  // Capture curLat
        action.setCurLon(app.curLocn.getLng());  // Capture curLon
        action.setCurState(app.curState);
        action.setSuccessState(Constants.CURRENT_STATE);
        action.setFailureState(Constants.CURRENT_STATE);
        DeviceActionHelper deviceActionHelper = new DeviceActionHelper(app, action);
        deviceActionHelper.saveDeviceAction();
    }

    /**
     * The provider is per batch, so every fix in a batch takes the same route.
     */
    private void processLocationByProvider() {
        // Route to provider-specific processing
        switch (currentProvider) {
            case "GPS":
                processGpsLocation();
                break;
            case "Fused":
                processFusedLocation();
                break;
            case "Network":
                processNetworkLocation();
                break;
            default:
                // Any unrecognised provider name is handled with the GPS rules.
                Log.w(LOGTAG, "Unknown provider: " + this.currentProvider + ", defaulting to GPS processing");
                processGpsLocation();
                break;
        }
    }

    // Provider-specific processing methods
    private void processGpsLocation() {
        // Accuracy of zero or less, or above the accepted limit, rejects the fix entirely: no
        // state change, no dashboard update, no save.
        if (this.location.getAccuracy() <= 0 || (this.location.getAccuracy() > app.getGpsAcceptLocnAccu())) {
            // Skip processing if accuracy is not acceptable
            return;
        }
        // Process GPS location
        newState = (this.location.getSpeed() >= app.getMinDrivingSpeed() ? "D" : "H");
        // The motion state is updated before the save decision, so a fix that is not saved can
        // still change state.
        processMotionState();

        // Update UI on main thread
        postCurrentFix();

        // With no earlier saved location the fix is always saved.
        if (app.savedLocn != null) {
            float angleDiffDeg = (float) Math.abs(this.locnDataRec.directionChangeFromPoint(app.savedLocn));

            // Check if significant direction change is used as criteria for save
            if (angleDiffDeg >= saveAngleDeg) {
                // save this location;
            } else {
                // Sharper turns need less distance; with multi 2 and a 10 degree turn,
                // expectedDist is 100 - 20 = 80, so an 85 m fix at driving speed is saved and a 70
                // m one is not.
                float expectedDist = straightDist - (angleDiffDeg * multi);
                double distance = this.locnDataRec.distanceFromPoint(app.savedLocn);
                // The speed test applies only here; a turn at or above saveAngleDeg is saved
                // whatever the speed.
                if (distance >= expectedDist && (this.location.getSpeed() >= app.getMinDrivingSpeed())) {
                    // save this location;
                } else {
                    // Do not save this location
                    return;
                }
            }
        }
        // Add location to list for batch processing
        saveLocnRecs.add(this.locnDataRec);
        // Later fixes measure distance and turn from this row.
        this.app.savedLocn = this.locnDataRec;
    }

    /**
     * Applies the same rules as processGpsLocation, including the GPS accuracy limit.
     */
    private void processFusedLocation() {
        if (this.location.getAccuracy() <= 0 || (this.location.getAccuracy() > app.getGpsAcceptLocnAccu())) {
            // Skip processing if accuracy is not acceptable
            return;
        }
        newState = (this.location.getSpeed() >= app.getMinDrivingSpeed() ? "D" : "H");
        processMotionState();

        postCurrentFix();

        if (app.savedLocn != null) {
            float angleDiffDeg = (float) Math.abs(this.locnDataRec.directionChangeFromPoint(app.savedLocn));

            // Check if significant direction change is used as criteria for save
            if (angleDiffDeg >= saveAngleDeg) {
                // save this location;
            } else {
                float expectedDist = straightDist - (angleDiffDeg * multi);
                double distance = this.locnDataRec.distanceFromPoint(app.savedLocn);
                if (distance >= expectedDist && (this.location.getSpeed() >= app.getMinDrivingSpeed())) {
                    // save this location;
                } else {
                    // Do not save this location
                    return;
                }
            }
        }
        saveLocnRecs.add(this.locnDataRec);
        this.app.savedLocn = this.locnDataRec;
    }

    private void processNetworkLocation() {
        // Network fixes use their own accuracy limit.
        if (this.location.getAccuracy() <= 0 || (this.location.getAccuracy() > app.getNetworkAcceptLocnAccu())) {
            // Skip processing if accuracy is not acceptable
            return;
        }
        // Network fixes never enter processMotionState, so no motion row is saved for them.
        newState = "U";
        // app.curState is set when this post runs, and it reads newState at that moment, not at
        // posting.
        mainHandler.post(() -> {
            app.curState = newState;
            app.dashMotionState = app.getMotionStateDesc(app.curState);
        });

        // Saved on the first fix or once it is at least the network save distance from the last
        // saved row; no turn or speed test applies.
        if (app.savedLocn == null || this.locnDataRec.distanceFromPoint(app.savedLocn) >= app.getNetworkSaveDist()) {
            saveLocnRecs.add(this.locnDataRec);
            this.app.savedLocn = this.locnDataRec;

            // Unlike GPS and fused fixes, the dashboard's current fix changes only for network
            // fixes that are saved.
            postCurrentFix();
        }
    }

    // Posts this fix's values, not the fields': they move on to the batch's next fix before the
    // post runs.
    private void postCurrentFix() {
        LocationDataRec fixRec = this.locnDataRec;
        long fixAt = this.locnAt.getTime();
        mainHandler.post(() -> {
            app.curLocn = fixRec;
            app.curAt = fixAt;
        });
    }

    /**
     * Motion state machine: from "U" any new state is adopted and saved at once; "H" to "D" is
     * saved at once; "D" to "H" needs halting fixes for longer than the halt fix time before it is
     * committed.
     */
    private void processMotionState() {
        // app.curState is set here, not in the posts, so the next fix of the same batch is judged
        // against the state just entered.
        if ("U".contentEquals(app.curState)) {
            app.curState = newState;
            mainHandler.post(() -> {
                app.dashMotionState = app.getMotionStateDesc(app.curState);
            });
            saveMotionState(this.locnAtUnixTime);
            return;
        }

        if ("D".contentEquals(app.curState)) {
            if ("H".contentEquals(newState)) {
                // May be a halt while driving
                // Add Halt fix sec
                if (app.haltFixAt == 0) {
                    // First halting fix sets a deadline; with a 30 s halt fix time and a fix at
                    // 1000 s, haltFixAt becomes 1030000 ms.
                    app.haltFixAt = this.locnAt.getTime() + (app.getHaltFixSec() * 1000L);
                    mainHandler.post(() -> {
                        app.dashMotionState = "Halting " + app.getHaltFixSec() + " S";
                    });
                    return;
                }
                // Fixes up to the deadline only show a countdown; a fix at 1020 s shows "Halting
                // 10 S".
                if (this.locnAt.getTime() <= app.haltFixAt) {
                    long remSec = ((app.haltFixAt - this.locnAt.getTime()) / 1000);
                    mainHandler.post(() -> {
                        app.dashMotionState = "Halting " + remSec + " S";
                    });
                    return;
                }
                app.haltFixAt = 0;
                app.curState = newState;
                mainHandler.post(() -> {
                    app.dashMotionState = app.getMotionStateDesc(app.curState);
                });
                // The halt is backdated by the halt fix time; a first fix past the deadline at
                // 1031 s is saved as a halt at 1001 s.
                saveMotionState(this.locnAtUnixTime - app.getHaltFixSec());
                return;
            }
            // A driving fix clears any pending halt, so the countdown restarts at the next halting
            // fix.
            app.haltFixAt = 0;
            mainHandler.post(() -> {
                app.dashMotionState = app.getMotionStateDesc(app.curState);
            });
            return;
        }

        if ("H".contentEquals(app.curState)) {
            // Any fix while halted clears the halt deadline.
            app.haltFixAt = 0;
            if ("D".contentEquals(newState)) {
                // May be a Start Driving
                saveMotionState(this.locnAtUnixTime);
                app.curState = newState;
                mainHandler.post(() -> {
                    app.dashMotionState = app.getMotionStateDesc(app.curState);
                });
            }
        }
    }

    /**
     * All accepted rows of the batch go in one transaction; if an insert throws, the transaction
     * ends without being marked successful, so none of the batch's rows are kept.
     */
    private void saveLocnDataRecs() {
        // Runs on the background thread
        try {
            dbHelper.db.beginTransaction();

            for (LocationDataRec locn : saveLocnRecs) {
                // The shared ContentValues must be cleared so no column carries over from the
                // previous row.
                dbHelper.contentValues.clear();
                dbHelper.contentValues.put("captured_at", locn.getCapAt());
                dbHelper.contentValues.put("captured_at_str", sdfDtTim.format(new Date(locn.getCapAt() * 1000L)));
                dbHelper.contentValues.put("device_id", app.getUserID());
                dbHelper.contentValues.put("cmnt_id", locn.getCmntId());
                dbHelper.contentValues.put("latitude", locn.getLat());
                dbHelper.contentValues.put("longitude", locn.getLng());
                dbHelper.contentValues.put("accuracy", locn.getAccu());
                dbHelper.contentValues.put("direction", locn.getDirtn());
                dbHelper.contentValues.put("speed", locn.getSpeed());
                dbHelper.contentValues.put("provider", locn.getPrvdr());

                // CONFLICT_IGNORE skips a row that breaks a table constraint without failing the
                // batch.
                dbHelper.db.insertWithOnConflict("location_data", null, dbHelper.contentValues,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }

            dbHelper.db.setTransactionSuccessful();
            dbHelper.db.endTransaction();

        } catch (Exception e) {
            // Ensure transaction is ended even on error
            if (dbHelper.db.inTransaction()) {
                dbHelper.db.endTransaction();
            }
            Log.e(LOGTAG, "Error saving location records: " + e.getMessage(), e);
        }
    }

    /**
     * The capture time is a parameter so a halt can be stored backdated; the state recorded is
     * newState.
     */
    private void saveMotionState(int captureAt) {
        // Runs on the background thread
        try {
            dbHelper.contentValues.clear();
            dbHelper.contentValues.put("captured_at", captureAt);
            dbHelper.contentValues.put("device_id", app.getUserID());
            dbHelper.contentValues.put("cmnt_id", (cmntRec == null ? 0 : cmntRec.getCmntId()));
            dbHelper.contentValues.put("motion_state", newState);
            // The position is that of the fix on which the state changed.
            dbHelper.contentValues.put("state_lat", locnDataRec.getLat());
            dbHelper.contentValues.put("state_lon", locnDataRec.getLng());
            // Single insert outside a transaction; a failure only logs, and the in-memory state
            // change still stands.
            dbHelper.db.insertWithOnConflict("motion_data", null, dbHelper.contentValues, SQLiteDatabase.CONFLICT_IGNORE);

            // Update UI on main thread
            mainHandler.post(() -> {
                app.dashMotionState = app.getMotionStateDesc(app.curState);
            });

        } catch (Exception e) {
            Log.e(LOGTAG, "Error saving motion state: " + e.getMessage(), e);
        }
    }

    // Cleanup method
    public void cleanup() {
        // Shutdown lets queued batches finish; a later processLocations call is rejected by the
        // executor.
        if (backgroundExecutor != null && !backgroundExecutor.isShutdown()) {
            backgroundExecutor.shutdown();
        }
    }

}
