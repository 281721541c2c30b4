package com.renvedor.hailo.driver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.renvedor.hailo.driver.R;
import com.renvedor.hailo.driver.common.Constants;
import com.renvedor.hailo.driver.common.DeviceEnqRec;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.deviceAction.DeviceActionRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Class centralizes the data operation for TransDriver onto
 * SQLite database file named TransDriver.db
 */
public class DbHelper extends SQLiteOpenHelper {

    private static DbHelper mInstance = null;
    private static String LOGTAG = "DbHelper";

    public SQLiteDatabase db;
    /**
     * This one instance is reused by every writer. Each write must clear it before filling it, or
     * values left over from the previous write end up in the row.
     */
    public ContentValues contentValues;

    private TransDriver app;

    /**
     * Static method returns an instance of data access class to
     *  perform insert/update/delete operations into SQLite DB.
     * It's advised to cache the instance of DbHelper in
     * local variable of calling program and try to
     * re-use the local instance if it's called repetitively.
     *
     * @param activityContext  Pass application/activity context.
     * @param appContext Application context/object.
     * @return Instance of DB class of DbHelper
     */
    public static synchronized DbHelper getInstance (Context activityContext, TransDriver appContext) {
        if (mInstance == null) {
            synchronized (DbHelper.class) {
                if (mInstance == null) {
                    // Only the application context is kept, so the singleton never holds an
                    // activity. Arguments passed on later calls are ignored once the instance
                    // exists.
                    mInstance = new DbHelper(activityContext.getApplicationContext(), appContext);
                }
            }
        }
        return mInstance;
    }

    private DbHelper(Context context, TransDriver appContext) {
        // Use application context to invoke
        super(context, "TransDriver.db", null, Constants.DB_VERSION);
        // Opening the writable database here runs onCreate or onUpgrade straight away. The handle
        // is then kept open and shared for the life of the singleton.
        db = this.getWritableDatabase();
        contentValues = new ContentValues();
        app = appContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // register motion updates.
        db.execSQL("drop table if exists 'motion_data';");
        String newTransCreateSql =  String.format("create table %s " +
                        "(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s INTEGER, %s TEXT, %s REAL, %s REAL" +
                        ");",
                "motion_data",
                "captured_at",
                "device_id", // string
                "cmnt_id", // long
                "motion_state",
                "state_lat",
                "state_lon");
        db.execSQL(newTransCreateSql);

        db.execSQL("drop table if exists 'location_data';");
        newTransCreateSql =  String.format("create table %s " +
                        "(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT," +
                        " %s TEXT, %s INTEGER, %s REAL, %s REAL, %s REAL, " +
                        "%s REAL, %s REAL, %s TEXT" +
                        ");",
                "location_data",
                "captured_at", //long
                "captured_at_str", // string
                "device_id",  // string
                "cmnt_id", //long
                "latitude", //double
                "longitude",//double
                "accuracy", //double
                "speed", // double
                "direction", // double
                "provider"); //string
        Log.d(LOGTAG,"onCreate with SQL : " + newTransCreateSql);
        db.execSQL(newTransCreateSql);

        // register action updates.
        db.execSQL("drop table if exists 'actions_data';");
        newTransCreateSql =  String.format("create table %s " +
                        "(%s INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " %s TEXT, %s TEXT);",
                "actions_data",
                "action_at", // long
                "action_code",  // string
                "action_json" //String
        );
        db.execSQL(newTransCreateSql);

        // local queue for enquiries
        db.execSQL("drop table if exists 'enq_queue';");
        newTransCreateSql =  String.format("create table %s " +
                        "(%s INTEGER PRIMARY KEY," +
                        " %s TEXT, %s INTEGER," +
                        " %s INTEGER, %s TEXT);",
                "enq_queue",
                "enq_id",
                "payload",
                "received_at",
                "expires_at",
                "local_status");
        Log.d(LOGTAG,"onCreate with SQL : " + newTransCreateSql);
        db.execSQL(newTransCreateSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // Schema steps run one version at a time. For example, an upgrade from 2 to 5 runs cases
        // 3, 4 and 5 in that order. Every case has to stay in place, because a device can arrive
        // here from any older version.
        int vers = oldVer + 1; // start with the version after the old one
        while ( vers <= newVer) { // keep upgrading until current version
            switch (vers) {
                case 2:
                    break;
                case 3:
                    db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT null;",
                            "actions_data", "action_code"));
                    break;
                case 4:
                    db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT null;",
                            "location_data", "provider"));
                    break;
                case 5:
                    // The columns must stay identical to the enq_queue definition in onCreate. "if
                    // not exists" lets this step run without failing when the table is already
                    // present.
                    db.execSQL(String.format("create table if not exists %s " +
                                    "(%s INTEGER PRIMARY KEY, %s TEXT," +
                                    " %s INTEGER, %s INTEGER, %s TEXT);",
                            "enq_queue",
                            "enq_id",
                            "payload",
                            "received_at",
                            "expires_at",
                            "local_status"));
                    break;
                default:
                    break;
            }
            vers++;
        }
    }

    public String getMotionCounts() {
        Cursor returnCursor = null;
        returnCursor = db.query("motion_data",
                Constants.ColumnsMotion.ALL_COLUMNS,null,null,
                null, null, "captured_at desc");
        // Both the numeric and the text form of the count on app are refreshed on every call.
        app.intMotionCount = returnCursor.getCount();
        app.dashMotionCount = "" + returnCursor.getCount();
        returnCursor.close();
        return app.dashMotionCount;
    }

    public String getLocationCounts() {
        Cursor returnCursor = null;
        returnCursor = db.query("location_data", // a. table
                Constants.ColumnsLocation.ALL_COLUMNS, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                "captured_at desc"); // g. order by
        app.intLocationCount = returnCursor.getCount();
        app.dashLocationCount = "" + returnCursor.getCount();
        returnCursor.close();
        return app.dashLocationCount;
    }

    public String getActionCounts() {
        Cursor returnCursor = null;
        returnCursor = db.query("actions_data",
                Constants.ColumnsActions.ALL_COLUMNS,null,null,
                null, null, null);
        app.intActionCount = returnCursor.getCount();
        app.dashActionCount = "" + returnCursor.getCount();
        returnCursor.close();
        return app.dashActionCount;
    }


    public int getRegiActionCounts() {
        Cursor returnCursor = null;
        String whereClause = "action_code = ? ";
        returnCursor = db.query("actions_data",
                Constants.ColumnsActions.ALL_COLUMNS,whereClause,
                new String[]{"R"},
                null, null, null);
        app.intRegiCount = returnCursor.getCount();
        returnCursor.close();
        return app.intRegiCount;
    }

    public MotionDataRec[] getMotionRows(int cnt) {
        Cursor returnCursor = null;
        MotionDataRec nextmtnRec;
        List<MotionDataRec> allMotions = null;

        returnCursor = db.query("motion_data", // a. table
                Constants.ColumnsMotion.ALL_COLUMNS, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                "captured_at", // g. order by
                "" + cnt); // h. limit
        allMotions = new ArrayList<>();

        if (returnCursor.getCount() > 0) {
            while (returnCursor.moveToNext()) {
                // Prepare motions array list
                if (cnt-- > 0 ) { // loop at most cnt (limit count) times
                    nextmtnRec = new MotionDataRec();
                    nextmtnRec.setDevId(returnCursor.getString(returnCursor
                            .getColumnIndex("device_id")));
                    nextmtnRec.setCmntId(returnCursor.getLong(returnCursor
                            .getColumnIndex("cmnt_id")));
                    nextmtnRec.setCapAt(returnCursor.getInt(returnCursor
                            .getColumnIndex("captured_at")));
                    nextmtnRec.setState(returnCursor.getString(returnCursor
                            .getColumnIndex("motion_state")));
                    nextmtnRec.setLat(returnCursor.getDouble(returnCursor
                            .getColumnIndex("state_lat")));
                    nextmtnRec.setLng(returnCursor.getDouble(returnCursor
                            .getColumnIndex("state_lon")));
                    allMotions.add(nextmtnRec);
                } else {
                    break;
                }
            }
        }
        MotionDataRec[] mtnData = allMotions.toArray(new MotionDataRec[allMotions.size()]);
        returnCursor.close();
        return mtnData;
    }


    public LocationDataRec[] getLocationRows(int cnt) {
        Cursor returnCursor = null;
        returnCursor = db.query("location_data", // a. table
                Constants.ColumnsLocation.ALL_COLUMNS, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                "captured_at", // g. order by
                ""+cnt); // h. limit
        LocationDataRec nextlocRec;
        List<LocationDataRec> allLocations = new ArrayList<LocationDataRec>();
        if (returnCursor.getCount() > 0) {
            while (returnCursor.moveToNext()) {
                // Prepare locations array list
                if (cnt-- > 0 ) { // loop at most cnt (limit count) times
                    nextlocRec = new LocationDataRec();
                    nextlocRec.setDevId(returnCursor.getString(returnCursor
                            .getColumnIndex("device_id")));
                    nextlocRec.setCmntId(returnCursor.getLong(returnCursor
                            .getColumnIndex("cmnt_id")));
                    nextlocRec.setCapAt(returnCursor.getInt(returnCursor
                            .getColumnIndex("captured_at")));
                    nextlocRec.setCmntId(returnCursor.getLong(returnCursor
                            .getColumnIndex("cmnt_id")));
                    nextlocRec.setLat(returnCursor.getDouble(returnCursor
                            .getColumnIndex("latitude")));
                    nextlocRec.setLng(returnCursor.getDouble(returnCursor
                            .getColumnIndex("longitude")));
                    nextlocRec.setAccu(returnCursor.getDouble(returnCursor
                            .getColumnIndex("accuracy")));
                    nextlocRec.setSpeed(returnCursor.getDouble(returnCursor
                            .getColumnIndex("speed")));
                    nextlocRec.setDirtn(returnCursor.getDouble(returnCursor
                            .getColumnIndex("direction")));
                    nextlocRec.setPrvdr(returnCursor.getString(returnCursor
                            .getColumnIndex("provider")));
                    allLocations.add(nextlocRec);
                } else {
                    break;
                }
            }
        }
        LocationDataRec[] locData = allLocations.toArray(new LocationDataRec[allLocations.size()]);
        returnCursor.close();
        return locData;
    }

    public ActionDataRec[] getActionRows(int cnt) {
        Cursor returnCursor = null;
        returnCursor = db.query("actions_data", // a. table
                Constants.ColumnsActions.ALL_COLUMNS, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                "action_at", // g. order by
                "" + cnt); // h. limit
        ActionDataRec nextActnRec;
        List<ActionDataRec> allActions = new ArrayList<ActionDataRec>();
        if (returnCursor.getCount() > 0) {
            // Same cap as the motion and location readers, checked in the loop condition instead
            // of with a break.
            while (returnCursor.moveToNext() && cnt > 0 ) {
                nextActnRec = new ActionDataRec();
                nextActnRec.setActnAt(returnCursor.getInt(returnCursor
                        .getColumnIndex("action_at")));
                nextActnRec.setActn(returnCursor.getString(returnCursor
                        .getColumnIndex("action_code")));
                nextActnRec.setActnJson(returnCursor.getString(returnCursor
                        .getColumnIndex("action_json")));
                allActions.add(nextActnRec);
                cnt--;
            }
        }
        ActionDataRec[] actnData = allActions.toArray(new ActionDataRec[allActions.size()]);
        returnCursor.close();
        return actnData;
    }
    public ActionDataRec[] getRegistrationRows() {
        Cursor returnCursor = null;
        returnCursor = db.query("actions_data", // a. table
                Constants.ColumnsActions.ALL_COLUMNS, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                "action_at desc", // g. order by
                "1"); // h. limit rows to 1 i.e. newest
        ActionDataRec nextActnRec;
        List<ActionDataRec> allActions = new ArrayList<ActionDataRec>();
        if (returnCursor.getCount() > 0) {
            while (returnCursor.moveToNext()) {
                nextActnRec = new ActionDataRec();
                nextActnRec.setActnAt(returnCursor.getInt(returnCursor
                        .getColumnIndex("action_at")));
                nextActnRec.setActn(returnCursor.getString(returnCursor
                        .getColumnIndex("action_code")));
                nextActnRec.setActnJson(returnCursor.getString(returnCursor
                        .getColumnIndex("action_json")));
                allActions.add(nextActnRec);
            }
        }
        ActionDataRec[] actnData = allActions.toArray(new ActionDataRec[allActions.size()]);
        returnCursor.close();
        return actnData;
    }

    public String getLatestMotionState() {
        // If motion_data is empty, the state_unknown resource string is returned. app.curState and
        // the dashboard text are set in both cases.
        String latestState=app.getString(R.string.state_unknown);
        Cursor returnCursor = db.query("motion_data", // a. table
                Constants.ColumnsMotion.ALL_COLUMNS, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                "captured_at desc"); // g. order by

        if (returnCursor.getCount() > 0) {
            // Because of the descending order, the first row is the newest.
            returnCursor.moveToNext();
            latestState = returnCursor.getString(returnCursor
                    .getColumnIndex("motion_state"));
        }
        app.curState = latestState;

        // update human readable state description too
        app.dashMotionState = app.getMotionStateDesc(app.curState);

        returnCursor.close();
        return latestState;
    }

    public List<DeviceActionRequest> getPendingDeviceActions() {
        List<DeviceActionRequest>  allActions = new ArrayList<DeviceActionRequest>();
        Cursor returnCursor = db.query("actions_data", // a. table
                Constants.ColumnsActions.ALL_COLUMNS, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                "action_at"); // g. order by

        DeviceActionRequest newDevActn;
        if (returnCursor.getCount() > 0) {
            // use the REST compatible Gson to parse stored actions.
            Gson restCompatibleGson = app.getRestCompatibleGson();

            while (returnCursor.moveToNext()) {
                long actionAT = returnCursor.getLong(returnCursor
                        .getColumnIndex("action_at"));
                String actionJson = returnCursor.getString(returnCursor
                        .getColumnIndex("action_json"));

                newDevActn = restCompatibleGson.fromJson(actionJson, DeviceActionRequest.class);
                // The stored action_at column replaces any time carried inside the JSON.
                newDevActn.setActionAT(actionAT);
                allActions.add(newDevActn);
            }
        }

        returnCursor.close();
        return allActions;
    }

    /**
     *  Insert a pending enquiry into the DB-backed queue.
     *  If the enq_id already exists, the insert fails and the failure is logged.
     *
     * @param enqId     enquiry primary id
     * @param payload   full enquiry JSON for re-parsing
     * @param capAt  receive time
     * @param expiresAt absolute expiry epoch ms
     */
    public void insertEnquiry(long enqId, String payload, long capAt, long expiresAt) {
        try {
            contentValues.clear();
            contentValues.put("enq_id", enqId);
            contentValues.put("payload", payload);
            contentValues.put("received_at", capAt);
            // expiresAt is an absolute epoch time in milliseconds and is compared directly against
            // System.currentTimeMillis().
            contentValues.put("expires_at", expiresAt);
            contentValues.put("local_status",
                    "PENDING");
            db.insertOrThrow("enq_queue", null, contentValues);
        } catch (Exception e) {
            Log.e(LOGTAG, "insertEnquiry: Failed for enqId=" + enqId + " " + e.getMessage());
        }
    }

    /**
     * Return the oldest PENDING enquiry that is still valid for at least the given delay.
     * Also purges any rows whose expiresAt has been reached.
     *
     * @param largestDelaySecMills minimum remaining validity in milliseconds.
     * @return JSON payload string of the next valid enquiry, or null if the queue is empty
     */
    public String getNextValidPendingEnquiry(long largestDelaySecMills) {
        long currentTimeInMills = System.currentTimeMillis();
        // A row is returned only if it stays valid for at least the given delay past now. For
        // example, with now = 1,000,000 and a delay of 30,000, a row needs expires_at > 1,030,000.
        // Rows expiring between those two times are skipped here but not deleted.
        long shorterTimeLimitInMills = currentTimeInMills + largestDelaySecMills;
        // Remove any already-expired rows to keep the table tidy
        db.delete("enq_queue",
                "expires_at <= ?",
                new String[]{String.valueOf(currentTimeInMills)});

        // Fetch the oldest valid PENDING row
        Cursor cursor = db.query(
                "enq_queue",
                Constants.ColumnsEnqQueue.ALL_COLUMNS,
                "local_status = ? AND "
                        + "expires_at > ?",
                new String[]{
                        "PENDING",
                        String.valueOf((shorterTimeLimitInMills))},
                null, null,
                "received_at asc",
                "1");

        String payload = null;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            long enqId = cursor.getLong(cursor.getColumnIndex("enq_id"));
            payload = cursor.getString(cursor.getColumnIndex("payload"));
            // The row stays in the table and still counts in getEnqQueueCount, but the PENDING
            // filter never returns it again. Only deleteEnquiry, clearEnqQueue or the expiry purge
            // removes it.
            markEnquiryProcessing(enqId); // mark as taken so it isn't picked again
        } else {
            Log.d(LOGTAG, "getNextValidEnquiry: No valid enquiry in queue");
        }
        cursor.close();
        return payload;
    }

    /**
     * Check whether the currently running enquiry (identified by its payload) is still a live row
     * in the DB (i.e. not deleted, not expired).
     *
     * @param payload currently running enquiry payload JSON
     * @return true if DB still contains the enquiry and has not expired
     */
    public boolean isCurrentEnqValid(String payload, long maxDelaySecMills) {
        boolean isValid = false;
        Gson gson = new Gson();
        DeviceEnqRec runningEnq;
        try {
            runningEnq = gson.fromJson(payload, DeviceEnqRec.class);
            // A payload that parses to null, or has no enqId, is invalid without any database
            // lookup.
            if (runningEnq == null || runningEnq.getEnqId() == null) return false;
        } catch (Exception e) {
            Log.e(LOGTAG, "isCurrentEnqValid: parse failed " + e.getMessage());
            return false;
        }

        long enqId = runningEnq.getEnqId();
        long currentTimeThresholdInMills = System.currentTimeMillis();

        Cursor cursor = db.query(
                "enq_queue",
                new String[]{"expires_at"},
                "enq_id = ? AND "
                        + "expires_at > ?",
                new String[]{String.valueOf(enqId), String.valueOf(currentTimeThresholdInMills)},
                null, null, null, "1");

        isValid = cursor.getCount() > 0;
        cursor.close();
        Log.d(LOGTAG, "isCurrentEnqValid: enqId=" + enqId
                + " valid=" + isValid + " threshold=" + currentTimeThresholdInMills);
        return isValid;
    }

    /** Marks an enquiry as PROCESSING so it is skipped by the pending query. */
    private void markEnquiryProcessing(long enqId) {
        contentValues.clear();
        contentValues.put("local_status",
                "PROCESSING");
        db.update("enq_queue",
                contentValues,
                "enq_id = ?",
                new String[]{String.valueOf(enqId)});
        Log.d(LOGTAG, "markEnquiryProcessing: enqId=" + enqId);
    }

    /** Delete a single enquiry row. */
    public void deleteEnquiry(long enqId) {
        int rows = db.delete("enq_queue",
                "enq_id = ?",
                new String[]{String.valueOf(enqId)});
        Log.d(LOGTAG, "deleteEnquiry: enqId=" + enqId + " rowsDeleted=" + rows);
    }

    public void clearEnqQueue() {
        int rows = db.delete("enq_queue", null, null);
        Log.d(LOGTAG, "clearEnquiryQueue: rowsDeleted = " + rows);
    }

    /** Returns the total number of enquiry rows in the local queue. */
    public int getEnqQueueCount() {
        // Rows of every status are counted, PROCESSING included.
        Cursor cursor = db.query("enq_queue", Constants.ColumnsEnqQueue.ALL_COLUMNS,
                null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

}
