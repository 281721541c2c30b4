/*
 * Sends the device's queued location, motion and action rows to the server in one blocking request
 * and then deletes the rows the server sends back. doWork reads a batch inside a transaction, or
 * only the pending registration, which goes with the credentials stored in the request itself. On
 * success, a second transaction runs processLocations, processMotions and processActions to delete
 * the acknowledged rows and refresh counts. Balances, release type, device settings and version
 * come back through the TransDriver singleton. The app.uploadingData flag is then cleared, or
 * another upload is scheduled while rows remain.
 */
package com.renvedor.hailo.driver.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.FirebaseMessaging;
import com.renvedor.hailo.driver.common.Constants;
import com.renvedor.hailo.driver.common.RestService;
import com.renvedor.hailo.driver.common.RestServiceGenerator;
import com.renvedor.hailo.driver.common.TransDriver;
import com.renvedor.hailo.driver.database.ActionDataRec;
import com.renvedor.hailo.driver.database.CombinedData;
import com.renvedor.hailo.driver.database.DbHelper;
import com.renvedor.hailo.driver.database.DeviceSettingsRec;
import com.renvedor.hailo.driver.database.LocationDataRec;
import com.renvedor.hailo.driver.database.MotionDataRec;
import com.renvedor.hailo.driver.deviceAction.DeviceActionRequest;
import com.renvedor.hailo.driver.eventbusEvents.EventBusTransDriver;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A WorkManager job that runs doWork on a background thread, so the synchronous network call and
 * database work here do not block the UI.
 */
public class WorkerDataUpload extends Worker {

    private static final String LOGTAG = WorkerDataUpload.class.getSimpleName();
    private Context context;
    /**
     * Bound to the main looper so showToast can display a toast even though doWork runs off the
     * main thread.
     */
    private Handler handler;
    private TransDriver app;
    private DbHelper dbHelper;
    /**
     * Fetches the app singleton and the DbHelper once per job instance, so doWork and the process
     * methods share the same database handle and app state.
     */
    public WorkerDataUpload(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        Log.d(LOGTAG, "WorkerDataUpload: Constructor called ");
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        app = TransDriver.getInstance();
        dbHelper = DbHelper.getInstance(getApplicationContext(),app);
    }

    @NonNull
    @Override
    public Result doWork() {
        RestService restService = null;
        String authString = null;
        // Starts each array empty rather than null, so the length sum below still works when the
        // registration branch fills only actions.
        ActionDataRec [] actions = new ActionDataRec[0];
        LocationDataRec [] locations = new LocationDataRec[0];
        MotionDataRec [] motions = new MotionDataRec[0];
        DeviceActionRequest dar;

        // The same limit is applied to each table separately, so one request can carry up to three
        // times this many rows.
        int uploadRecordsLimit = app.getUploadRecsLimit();
        // The count refresh and the row reads share one transaction, so they see one consistent
        // database state.
        dbHelper.db.beginTransaction();
        dbHelper.getRegiActionCounts();
        // A pending registration takes priority, and no location or motion rows are sent with it.
        if(app.intRegiCount > 0){
            // pending registration is uploaded alone, using the credentials from the request
            Log.d(LOGTAG, "Processing Registration Task .......");
            actions = dbHelper.getRegistrationRows();
            // Only the first registration row is decoded; the count above being positive is what
            // guarantees a row exists.
            dar = app.getRestCompatibleGson().fromJson(actions[0].getActnJson(),DeviceActionRequest.class);
            restService = RestServiceGenerator.getInstance(dar.getServerBaseUrl());
            authString = app.getEncodedBasicAuthStr(dar.getTruckCode(),dar.getUserPass());
        }else{
            actions = dbHelper.getActionRows(uploadRecordsLimit);
            locations = dbHelper.getLocationRows(uploadRecordsLimit);
            motions   = dbHelper.getMotionRows(uploadRecordsLimit);
            restService = RestServiceGenerator.getInstance(null);
            // no cached service yet, create one for the stored upload url
            if(restService == null) {
                showToast("RestService is null, Creating Fresh Service",true);
                restService = RestServiceGenerator.getInstance(app.getUploadUrl());
            }
            // These are the credentials that processActions stores once a registration is
            // approved.
            authString = app.getEncodedBasicAuthStr(app.getUserID(),app.getUserPasswrd());
        }
        dbHelper.db.setTransactionSuccessful();
        dbHelper.db.endTransaction();

        // With nothing queued, no request is made; the flag is cleared and the dashboard refreshed
        // before reporting success.
        if( locations.length + motions.length + actions.length == 0){
            app.uploadingData = false;
            app.updateDashboard();
            return Result.success();
        }else {
            Log.d(LOGTAG,"Uploading Locations, motions and actions .......");
        }
        try {
            DeviceSettingsRec deviceSettingsRec = app.getDeviceSettings();
            CombinedData sbData = new CombinedData(app.appLocalVerNo,0, app.getImeiNo(),
                    deviceSettingsRec.computeDeviceSettingsCrc(),motions,locations,actions);
            long now = System.currentTimeMillis();
            // Balances are sent at most once per check interval: with a 60 second interval, a last
            // check 90 s ago gives 90000 ms > 60000 ms, so both balances are sent and the
            // timestamp is reset.
            if(now - app.getLastBalanceCheckedAt()> app.getBalanceCheckSecs() * 1000L ){
                sbData.setClearBalance(app.getClearBalance());
                sbData.setShadowBalance(app.getShadowBalance());
                app.setLastBalanceCheckedAt(System.currentTimeMillis());
            }else{
                // Null balances tell the server nothing is being reported this round.
                sbData.setClearBalance(null);
                sbData.setShadowBalance(null);
            }
            Call<CombinedData> call = restService.updateLocnsMotnsActns( authString, sbData);

// ------ Synchronous Upload -----------------------
//--- Using blocking i/o is ok as worker is running in background thread
            Response<CombinedData> response = call.execute();

// ---------------------------------------------------------------------------------------
// ------------------- Process Received Response -----------------------------------------
// ---------------------------------------------------------------------------------------
            if(response.isSuccessful()){
                Log.d(LOGTAG,"Data Upload Success. Processing Returned Values");
                CombinedData newSbData = response.body();
                // The release type is adopted only when the server sends a non-empty value that
                // differs from the stored one.
                if( !newSbData.getReleaseType().isEmpty()
                        && ! newSbData.getReleaseType().contentEquals(app.getReleaseType()) )
                    app.setReleaseType(newSbData.getReleaseType());
                Log.d(LOGTAG,"doWork: Device Current State After returning from server successfully "+app.getDeviceStateDesc(app.getDeviceState()));
                // A null balance in the response leaves the local value unchanged.
                if(newSbData.getClearBalance() != null) {
                    app.setClearBalance(newSbData.getClearBalance());
                    Log.d(LOGTAG,"Balance updated: clearBalance="+newSbData.getClearBalance());
                }
                if(newSbData.getShadowBalance() != null) {
                    app.setShadowBalance(newSbData.getShadowBalance());
                    Log.d(LOGTAG,"Balance updated: shadowBalance="+newSbData.getShadowBalance());
                }
                // Location, motion and action deletions commit together, so the counts refreshed
                // inside them match the committed state.
                // A row that fails here rolls the transaction back; it is ended in every case.
                dbHelper.db.beginTransaction(); //-------------------Begin Database Update
                try {
                    processLocations(newSbData.getLocs(), newSbData);
                    processMotions(newSbData.getMtns(), newSbData);
                    processActions(newSbData.getActns(), newSbData);

                    dbHelper.db.setTransactionSuccessful(); //-------------------commit
                } finally {
                    dbHelper.db.endTransaction();
                }
                Log.d(LOGTAG,"All Actions Are Completed ...");
                // Settings are applied only when the server includes them.
                if(newSbData.getDeviceSettings() != null) {
                    Log.d(LOGTAG,"Updating Device settings ... app.doDeviceSettings");
                    app.doDeviceSettings(newSbData.getDeviceSettings());
                    Log.d(LOGTAG,"doWork: Device Current State After Updating Device Settings"+app.getDeviceStateDesc(app.getDeviceState()));
                }
                Log.d(LOGTAG, "App Versions Server Ver -> "+newSbData.getDevAppVerServer()+" apk version ->"+app.getAppSrvrVerNo());
                // A higher server version number, for example 12 against a stored 10, is stored
                // first; the update popup is shown only if the app then reports a new version
                // available.
                if(newSbData.getDevAppVerServer() > app.getAppSrvrVerNo()){
                    app.setAppSrvrVerNo(newSbData.getDevAppVerServer());
                    if(app.getNewVerAvlbl()){
                        Log.d(LOGTAG, "New Version Available ");
                        app.showFragment(false);
                        EventBusTransDriver.getBus().post(new EventBusTransDriver.EbEvent2Main(Constants.EB_ACTION_SHOW_UPDATE_POPUP,null,false));
                    }
                }
                Log.d(LOGTAG,"Upload worker finished .......");
                // Another upload is scheduled only while location, motion or action rows remain
                // and the credentials are not flagged invalid; otherwise the upload flag is
                // cleared.
                if( app.invalidUserPass() || app.intLocationCount + app.intMotionCount + app.intActionCount <= 0)
                    app.uploadingData = false;
                else
                    app.startUploadRepeater(5,-1);

                Log.d(LOGTAG,"doWork: Final Device Current State After returning from server successfully  "+app.getDeviceStateDesc(app.getDeviceState()));
                app.updateDashboard();
                return Result.success();

            }else{
                Log.d(LOGTAG,"doWork: Device Current State After server request failed"+app.getDeviceStateDesc(app.getDeviceState()));
                Result r;
                // Each listed status shows its own message, and every status, listed or not,
                // returns failure, which WorkManager does not retry.
                switch (RestServiceGenerator.parseError(response).getStatus()){
                   case 400:
                        app.showSnackBar("Bad Request, May be URL not found. Contact Support.",true);
                        r = Result.failure();
                        break;
                    case 401:
                        app.showSnackBar("Invalid User ID or Password or Already Registered. Contact Support for Assistance.",true);
                        r = Result.failure();
                        break;
                    case 403:
                        app.showSnackBar("Invalid User ID or Password or Already Registered. Contact Support for Assistance.",true);
                        r = Result.failure();
                        break;
                    case 405:
                        app.showSnackBar("Bad Request, May be URL not found. Contact Support.",true);
                        r = Result.failure();
                        break;
                    case 500:
                        app.showSnackBar("Internal server Error. Contact Support.",true);
                        r = Result.failure();
                        break;
                    default:
                        r = Result.failure();
                        break;
                }
                // Failure paths clear the upload flag so a later upload can start.
                app.uploadingData = false;
                Log.d(LOGTAG,"doWork: Final Device Current State After server request failed"+app.getDeviceStateDesc(app.getDeviceState()));
                app.updateDashboard();
                return r;
            }

        }catch (IOException | RuntimeException ioex){
            Log.d(LOGTAG,"onFailure: " + ioex.getMessage());
            Log.e(LOGTAG,"Upload worker Exception .......",ioex);
            app.uploadingData = false;
            app.updateDashboard();
            return Result.failure();
        }
    }

    /**
     * Posts the toast to the main thread through the handler, because a toast cannot be shown
     * directly from the worker thread.
     */
    private void showToast(final String mesg,final boolean longDelay){
        handler.post(new Runnable(){
            public void run(){
                Toast toast = Toast.makeText(getApplicationContext(), mesg, longDelay ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
// -------------------------------------------------------------------------------
// -------------------------- Process LocationData Records--------------------------
// -------------------------------------------------------------------------------
    /***
     * processLocations gets called after a successful server update.
     * Deletes the locations acknowledged by the server from the local database.
     * @param locations is updated from server
     * @param newSbData is full data returned from server
     */
    public void processLocations(LocationDataRec[] locations, CombinedData newSbData){
        // Each acknowledged record deletes every local row with the same captured_at value, so
        // rows sharing a timestamp are removed together.
        for(LocationDataRec lrec : locations){
            dbHelper.db.delete("location_data",
                    "captured_at" +"="+lrec.getCapAt(),null);
        }
        // Runs after the deletions, so the refreshed count reflects what is left for the next
        // upload decision in doWork.
        dbHelper.getLocationCounts();
    }
// -------------------------------------------------------------------------------
// -------------------------- Process MotionData Records--------------------------
// -------------------------------------------------------------------------------
            /***
             * processMotions gets called after a successful server update.
             * Deletes the motions acknowledged by the server from the local database.
             * @param motions is updated from server
             * @param newSbData is full data returned from server
             */
    public void processMotions(MotionDataRec[] motions, CombinedData newSbData){
        // Matching is by captured_at only, as for locations, so duplicate timestamps are deleted
        // as a group.
        for(MotionDataRec mtrec : motions){
            dbHelper.db.delete("motion_data",
                    "captured_at" +"="+mtrec.getCapAt(),null);
        }
        dbHelper.getMotionCounts();
    }
// -------------------------------------------------------------------------------
// -------------------------- Process ActionData Records--------------------------
// -------------------------------------------------------------------------------
    public void processActions(ActionDataRec[] actions, CombinedData newSbData){
        DeviceActionRequest dar;

        for(ActionDataRec actRec : actions){
            // Every action's JSON is decoded here, though only the registration branch reads the
            // result.
            dar = app.getRestCompatibleGson().fromJson(actRec.getActnJson(),DeviceActionRequest.class);
            if(actRec.getActn().contentEquals("R")){
                //------- process registration results-----------------------
                if(newSbData.isProcessError()){
                    Log.e(LOGTAG, "Registration action Failed on server " + newSbData.getErrorMessage());
                    app.showSnackBar("Registration Failed on Server - " + newSbData.getErrorMessage(),true);
                    app.setDeviceState(dar.getFailureState());
                    app.showFragment(false);
                }else {
                    app.setUserID(dar.getTruckCode());
                    app.setUserPasswrd(dar.getUserPass());
                    app.setUploadUrl(dar.getServerBaseUrl());
                    app.setDeviceType(newSbData.getDeviceType());
                    RestServiceGenerator.getInstance(app.getUploadUrl());
                    // Device type "N" selects the national topics, and any other value selects the
                    // local ones.
                    FirebaseMessaging.getInstance().subscribeToTopic(app.getDeviceType().contentEquals("N") ? "DRIVER_APP_TOPIC_SETTINGS_NATIONAL" : "DRIVER_APP_TOPIC_SETTINGS_LOCAL");
                    FirebaseMessaging.getInstance().subscribeToTopic(app.getDeviceType().contentEquals("N") ? "DRIVER_APP_TOPIC_BROADCAST_NATIONAL" : "DRIVER_APP_TOPIC_BROADCAST_LOCAL");
                    app.showSnackBar("Registration Request Has been approved. Device is now in Offline State.",true);
                    app.setDeviceState(dar.getSuccessState());
                    app.showFragment(false);
                }
            }
            // The row is deleted whether the registration succeeded or failed, so a failed
            // registration is not sent again automatically.
            dbHelper.db.delete("actions_data",
                    "action_at" +"="+actRec.getActnAt(),null);

        }
        dbHelper.getRegiActionCounts();  // refresh registration action count

        if(app.intRegiCount > 0){   // remove any registration actions still left
            dbHelper.db.delete("actions_data",
                    "action_code" +"=\'R\'",null);
            dbHelper.getRegiActionCounts();  // refresh registration action count
        }

        // Refreshed last, after any leftover registration rows are removed, so the action count
        // doWork checks includes those deletions.
        dbHelper.getActionCounts();
    }


}
