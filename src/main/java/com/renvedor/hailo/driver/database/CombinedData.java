/*
 * Payload that DataUploadAPI sends as the body of the combinedData call and also receives back. It
 * holds app version numbers, a device identifier, the device type, release type, settings and
 * their checksum, arrays of motion, location and action records, two balances, and an error flag
 * with its message. The no-args constructor starts the three arrays empty, while the other
 * constructor sets only some fields and stores the arrays as passed. Every accessor reads or
 * writes its field directly, with no validation.
 */
package com.renvedor.hailo.driver.database;

public class CombinedData {

    // Header info
    private Integer devAppVerDevice;
    /**
     * Both version fields are boxed Integers, so they are null until set.
     */
    private Integer devAppVerServer;

    // Auth info
    private String deviceImeiNo;

    // Array of MotionDataRec
    private MotionDataRec[] mtns;

    // Array of LocationDataRec
    private LocationDataRec[] locs;

    // Array of ActionDataRec
    private ActionDataRec[] actns;

    /**
     * Boxed here, so an unset balance is null, unlike the int balances in SubscriptionSummary,
     * which default to 0.
     */
    private Integer clearBalance;
    private Integer shadowBalance;

    // No-args constructor
    public CombinedData() {
        // Empty arrays mean the getters return non-null values after default construction, until a
        // setter replaces them.
        mtns = new MotionDataRec[0];
        locs = new LocationDataRec[0];
        actns = new ActionDataRec[0];
    }

    // Parameterized constructor
    public CombinedData(Integer devAppVerDevice, Integer devAppVerServer, String deviceImeiNo,String deviceSettingsCrc,
                        MotionDataRec[] mtns, LocationDataRec[] locs, ActionDataRec[] actns) {
        // deviceType, releaseType, deviceSettings, both balances and the error fields are left at
        // null or false, and the arrays are stored as given, so they can be null.
        this.devAppVerDevice = devAppVerDevice;
        this.devAppVerServer = devAppVerServer;
        this.deviceImeiNo = deviceImeiNo;
        this.deviceSettingsCrc = deviceSettingsCrc;
        this.mtns = mtns;
        this.locs = locs;
        this.actns = actns;
    }

    public Integer getDevAppVerDevice() {
        return devAppVerDevice;
    }

    public void setDevAppVerDevice(Integer devAppVerDevice) {
        this.devAppVerDevice = devAppVerDevice;
    }

    public Integer getDevAppVerServer() {
        return devAppVerServer;
    }

    public void setDevAppVerServer(Integer devAppVerServer) {
        this.devAppVerServer = devAppVerServer;
    }

    public String getDeviceImeiNo() {
        return deviceImeiNo;
    }

    public void setDeviceImeiNo(String deviceImeiNo) {
        this.deviceImeiNo = deviceImeiNo;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getReleaseType() {
        return releaseType;
    }

    public void setReleaseType(String releaseType) {
        this.releaseType = releaseType;
    }

    public DeviceSettingsRec getDeviceSettings() {
        return deviceSettings;
    }

    public void setDeviceSettings(DeviceSettingsRec deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    public String getDeviceSettingsCrc() {
        return deviceSettingsCrc;
    }

    public void setDeviceSettingsCrc(String deviceSettingsCrc) {
        this.deviceSettingsCrc = deviceSettingsCrc;
    }

    public Integer getClearBalance() {
        return clearBalance;
    }

    public void setClearBalance(Integer clearBalance) {
        this.clearBalance = clearBalance;
    }

    public Integer getShadowBalance() {
        return shadowBalance;
    }

    public void setShadowBalance(Integer shadowBalance) {
        this.shadowBalance = shadowBalance;
    }

    public MotionDataRec[] getMtns() {
        return mtns;
    }

    public void setMtns(MotionDataRec[] mtns) {
        this.mtns = mtns;
    }

    public LocationDataRec[] getLocs() {
        return locs;
    }

    public void setLocs(LocationDataRec[] locs) {
        this.locs = locs;
    }

    public ActionDataRec[] getActns() {
        return actns;
    }

    public void setActns(ActionDataRec[] actns) {
        this.actns = actns;
    }

    /**
     * Declared after the accessors; Java does not depend on member order, so these are ordinary
     * instance fields like the ones above.
     */
    private String deviceType;
    private String releaseType;
    private DeviceSettingsRec deviceSettings;
    private String deviceSettingsCrc;


    // Error handling fields
    private boolean processError;
    /**
     * processError and errorMessage are independent; nothing in this class sets one from the
     * other.
     */
    private String errorMessage;

    public boolean isProcessError() {
        return processError;
    }

    public void setProcessError(boolean processError) {
        this.processError = processError;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
