/*
 * Holds the driver app's shared constants: server URL parts, device action codes, intent extras
 * and service actions, notification channels and IDs, event codes, device state numbers,
 * preference keys, and database file, table and column names. Nothing here computes a value except
 * the server base URL, which is read from BuildConfig when the class is initialized. Within each
 * group the values are distinct, and code that compares them to choose actions, states or
 * notifications relies on that staying true.
 */
package com.renvedor.hailo.driver.common;

import com.renvedor.hailo.driver.BuildConfig;

public class Constants {
    // Server base URL taken from BuildConfig
    public static final String APP_SRVR_BASE_URL = BuildConfig.BASE_URL;
    /**
     * Ends with a slash, so a path appended after it needs no separator of its own; whether the
     * joined URL is well formed also depends on how BASE_URL ends.
     */
    public static final String APP_SRVR_URL_SUFFIX_API = "api/";

    public static final String APP_MESG_HASH_KEY = "YOUR_APP_MESG_HASH_KEY";
    public static final String APP_MESG_SIGNATURE = "TRNTRD";
    public static final String APP_MESG_SIGNATURE_NEW = "-=TransDriver=-";

    public static final String PREF_APP_DATA_NAME = "TransTradeData";
    public static final String PREF_APP_SRVR_VER_NO = "appSrvrVerNo";
    public static final String PREF_NEW_VER_AVLBL = "newVerAvlbl"; // new version update available
    public static final String PREF_NEW_VER_MUST = "newVerMust"; // new version update must


    /**
     * Each device action is one distinct letter (R, A, M, C, L, U, F, T, S), so a new action needs
     * a letter not yet taken or it cannot be told apart from an existing one.
     */
    public static final String DEV_ACTION_REGI_DEVICE = "R";
    public static final String DEV_ACTION_AVAILABLE = "A";
    public static final String DEV_ACTION_MAINTENANCE = "M";
    public static final String DEV_ACTION_CONFIRM_BKNG = "C";
    public static final String DEV_ACTION_LOADING_FINISH = "L";
    public static final String DEV_ACTION_UNLOADING_FINISH = "U";
    public static final String DEV_ACTION_FINISH_CMNT = "F";
    public static final String DEV_ACTION_UPDATE_STATE = "T";
    public static final String DEV_ACTION_GET_SETTINGS = "S";

    /**
     * Extra keys carry the application package name as a prefix, the same text as PACKAGE_NAME,
     * which keeps them apart from extras that other components put in the same intent.
     */
    public static final String EXTRA_DEVICE_ACTION_JSON = "com.renvedor.hailo.driver.EXTRA_DEVICE_ACTION_JSON";
    public static final String EXTRA_DEVICE_ACTION_BASE_URL = "com.renvedor.hailo.driver.EXTRA_DEVICE_ACTION_BASE_URL";

    public static final String LOCATION_SERVICE_REPEAT = "LOCATION_SERVICE_REPEAT";

    public static final String CHANNEL_ID_LOCATION = "com.renvedor.hailo.driver.location";
    public static final String CHANNEL_ID_LOCATION_TITLE = "Location Service";
    public static final String CHANNEL_ID_LOCATION_DESC = "Location Service Notifications";
    public static final String CHANNEL_ID_GENERAL = "com.renvedor.hailo.driver.general";
    public static final String CHANNEL_ID_GENERAL_TITLE = "General";
    public static final String CHANNEL_ID_GENERAL_DESC = "General Notifications";
    public static final String NOTIFICATION_GROUP_GENERAL = "Messages";
    public static final String NOTIFICATION_GROUP_LOCATIONS = "Locations";
    /**
     * The notification IDs in this class are 1, 2, 3, 4 and 1001, all different; on Android,
     * posting with an ID that is already showing replaces that notification, so reusing one of
     * these numbers for a new kind would overwrite the other.
     */
    public static final int NOTIFICATION_ID_LOCATION = 2;
    public static final int NOTIFICATION_ID_LOCATIONS = 1001;


    public static final String CHANNEL_ID_ADMINMESG = "com.renvedor.hailo.driver.adminmesg";
    public static final String CHANNEL_ID_ADMINMESG_TITLE = "Admin Message";
    public static final String CHANNEL_ID_ADMINMESG_DESC = "Admin Message Notifications";
    public static final String NOTIFICATION_GROUP_ADMINMESGS = "Admin Messages";


    public static final int NOTIFICATION_ID_GENERAL = 1;
    public static final int NOTIFICATION_ID_SRVRMESG = 4;

    // NOTIFICATION CONSTANTS
    public static final String PACKAGE_NAME = "com.renvedor.hailo.driver";
    /**
     * Each action string equals its constant's own name, so text seen in an intent or a log maps
     * straight back to the constant.
     */
    public static final String DRIVER_APP_ACTION_NEW_BOOKING = "DRIVER_APP_ACTION_NEW_BOOKING";
    public static final String DRIVER_APP_ACTION_NEW_ENQUIRY = "DRIVER_APP_ACTION_NEW_ENQUIRY";
    public static final String DRIVER_APP_ACTION_ENQ_TIMEOUT = "DRIVER_APP_ACTION_ENQ_TIMEOUT";
    public static final String DRIVER_APP_ACTION_ENQ_CLOSED = "DRIVER_APP_ACTION_ENQ_CLOSED";
    public static final String DRIVER_APP_ACTION_PERSONAL_MESG = "DRIVER_APP_ACTION_PERSONAL_MESG";
    public static final String DRIVER_APP_ACTION_BALANCE_UPDATE = "DRIVER_APP_ACTION_BALANCE_UPDATE";
    public static final String DRIVER_APP_ACTION_RESET_DEVICE = "DRIVER_APP_ACTION_RESET_DEVICE";
    public static final String DRIVER_APP_ACTION_UNREGISTER_DEVICE = "DRIVER_APP_ACTION_UNREGISTER_DEVICE";
    public static final String DRIVER_APP_ACTION_SWITCH_MAINTENANCE = "DRIVER_APP_ACTION_SWITCH_MAINTENANCE";

    public static final String DRIVER_APP_TOPIC_SETTINGS_LOCAL = "DRIVER_APP_TOPIC_SETTINGS_LOCAL";
    public static final String DRIVER_APP_TOPIC_BROADCAST_LOCAL = "DRIVER_APP_TOPIC_BROADCAST_LOCAL";
    public static final String DRIVER_APP_TOPIC_SETTINGS_NATIONAL = "DRIVER_APP_TOPIC_SETTINGS_NATIONAL";
    public static final String DRIVER_APP_TOPIC_BROADCAST_NATIONAL = "DRIVER_APP_TOPIC_BROADCAST_NATIONAL";


    /**
     * Event codes run consecutively from 101 to 109; a new code should take 110 or another unused
     * value so that each event keeps its own branch wherever these are compared.
     */
    public static final int EB_ACTION_UPDATE_DASHBOARD = 101;
    public static final int EB_ACTION_SHOW_TOAST = 102;
    public static final int EB_ACTION_SHOW_SNACK_BAR = 103;
    public static final int EB_ACTION_SHOW_FRAGMENT = 104;
    public static final int EB_ACTION_GET_SETTINGS= 105;
    public static final int EB_ACTION_UNHEALTHY_CONDITION = 106;
    public static final int EB_ACTION_CHECK_AUTO_TIME = 107;
    public static final int EB_ACTION_SHOW_UPDATE_POPUP = 108;
    public static final int EB_ACTION_API_UNAUTHORIZED = 109;

    // Work Manager job tags
    public static final String WORK_MANAGER_JOB_UPLOAD_DATA = "JOB_UPLOAD_DATA";
    public static final String WORK_MANAGER_JOB_UPLOAD_REPTR = "JOB_UPLOAD_REPTR";

    public static final int NOTIFICATION_ID_UPLOAD = 3;





    /**
     * Device states are numbered 0 through 8 with no gaps, starting at UNREGISTERED_STATE.
     */
    public static final int UNREGISTERED_STATE = 0;
    public static final int MAINTENANCE_STATE = 1;
    public static final int AVAILABLE_STATE = 2;
    public static final int NEW_BOOKING_STATE = 3;
    public static final int TO_LOADING_POINT_STATE = 4;
    public static final int TO_UNLOADING_POINT_STATE = 5;
    public static final int CMNT_CLOSING_STATE = 6;
    public static final int RECHARGE_HISTORY_STATE = 7;
    public static final int PLAN_SELECTION_STATE = 8;

    /**
     * Minus one lies outside the 0 to 8 range of the states above, so it can be passed where a
     * state is expected without being mistaken for any of them.
     */
    public static final int CURRENT_STATE = -1;

    // Prefs for saving device state in prefs in device
    public static final String PREF_DEV_STATE = "devState";
    public static final String PREF_OPERATIONAL_DEV_STATE = "operationalDevState";
    public static final String PREF_CMNTREC_JSON = "cmntRecJson";
    public static final String PREF_SETNG_UPDT_AT_MILLIS = "setngUpdtAtMillis";
    public static final String PREF_ENQREC_JSON = "enqRecJson";

    // Constant Service Actions
    public static final String LOCATION_SERVICE_START = "LOCATION_SERVICE_START";
    public static final String LOCATION_SERVICE_RESTART = "LOCATION_SERVICE_RESTART";
    public static final String LOCATION_SERVICE_STOP = "LOCATION_SERVICE_STOP";
    public static final String LOCATION_SERVICE_KILL = "LOCATION_SERVICE_KILL";



    /**
     * Fields joined with this separator must not contain a tilde themselves, or splitting the
     * record yields more parts than were written; for example, "a~b" as one value turns three
     * fields into four.
     */
    public static final String CSV_FLD_SEP = "~";



    /********************************* DB SIDE CONSTANT **********************************************/

    public static final String DB_NAME = "TransDriver.db";
    public static final int DB_VERSION = 5;
    /**
     * The motion and location tables use identical names for the captured_at, device_id and
     * cmnt_id columns, so code reading either table can use the same keys for those three.
     */
    public static final String TABLE_MOTION = "motion_data";
    public static final String TABLE_ACTIONS = "actions_data";

    public static final String TABLE_LOCATIONS = "location_data";
    public static final String TABLE_ENQ_QUEUE = "enq_queue";

    public static class ColumnsMotion {
        public static final String CAPTURED_AT = "captured_at";
        public static final String DEVICE_ID = "device_id";
        public static final String CMNT_ID = "cmnt_id";
        public static final String MOTION_STATE = "motion_state";
        public static final String STATE_LAT = "state_lat";
        public static final String STATE_LON = "state_lon";

        /**
         * Lists the six motion columns in declaration order; a column constant added above appears
         * in anything built from this array only if it is added here as well.
         */
        public static final String[] ALL_COLUMNS = {
                CAPTURED_AT,
                DEVICE_ID,
                CMNT_ID,
                MOTION_STATE,
                STATE_LAT,
                STATE_LON
        };
    }

    public static class ColumnsLocation {
        public static final String CAPTURED_AT = "captured_at";
        public static final String CAPTURED_AT_STR = "captured_at_str";
        public static final String DEVICE_ID = "device_id";
        public static final String CMNT_ID = "cmnt_id";
        public static final String LONGITUDE = "longitude";
        public static final String LATITUDE = "latitude";
        public static final String ACCURACY = "accuracy";
        public static final String SPEED = "speed";
        public static final String DIRECTION = "direction";
        public static final String PROVIDER = "provider";

        /**
         * Ten entries, in the same order as the constants above; keep both in step when a column
         * is added or renamed.
         */
        public static final String[] ALL_COLUMNS = {
                CAPTURED_AT,
                CAPTURED_AT_STR,
                DEVICE_ID,
                CMNT_ID,
                LONGITUDE,
                LATITUDE,
                ACCURACY,
                SPEED,
                DIRECTION,
                PROVIDER
        };
    }

    public static class ColumnsEnqQueue {
        public static final String ENQ_ID       = "enq_id";
        public static final String PAYLOAD      = "payload";
        public static final String RECEIVED_AT  = "received_at";
        public static final String EXPIRES_AT   = "expires_at";
        public static final String LOCAL_STATUS = "local_status"; // PENDING | PROCESSING

        /**
         * These are the two values named in the LOCAL_STATUS comment, spelled in upper case; a
         * status written in another case is not equal to either as a Java string.
         */
        public static final String STATUS_PENDING    = "PENDING";
        public static final String STATUS_PROCESSING = "PROCESSING";

        public static final String[] ALL_COLUMNS = {
                ENQ_ID, PAYLOAD, RECEIVED_AT, EXPIRES_AT, LOCAL_STATUS
        };
    }

    public static class ColumnsActions {
        public static final String ACTION_AT = "action_at";
        public static final String ACTION_CODE = "action_code";
        public static final String ACTION_JSON = "action_json";

        /**
         * Three entries, action_at, action_code and action_json, in the same order as the
         * constants above.
         */
        public static final String[] ALL_COLUMNS = {
                ACTION_AT,
                ACTION_CODE,
                ACTION_JSON
        };
    }

    /**
     * Ordinals run from CMNT_ID at 0 to DEV_IMEI at 11, twelve fields in all; if fields are
     * written or read by position, moving or inserting a constant shifts the ordinal of every one
     * after it, so new fields belong at the end.
     */
    public enum csvDataFlds {
        CMNT_ID,
        CMNT_TYPE,
        LOAD_TYPE,
        REACH_DIST,
        TRIP_DIST,
        FREIGHT,
        LOAD_CELLS,
        UNLOAD_CELLS,
        CONSR_CELL,
        PG_SELECTED,
        CMNT_OTP,
        DEV_IMEI
    };

}
