/*
 * Holds the server's reply to processDeviceAction: a success flag with remarks, the request, two
 * app version numbers, and optionally a DeviceCmntRec and a DeviceSettingsRec. Retrofit's
 * converter fills it, and the class only stores and returns those values.
 */
package com.renvedor.hailo.driver.deviceAction;

import com.renvedor.hailo.driver.database.DeviceSettingsRec;

public class DeviceActionResponse {
    /**
     * Two int version numbers, one tagged Device and one tagged Server. This class never compares
     * them, so callers decide what a difference means.
     */
    private int devAppVerDevice;
    private int devAppVerServer;
    private DeviceActionRequest request;
    /**
     * Starts false, so it reads as failure unless something sets it.
     */
    private boolean success;
    private String remarks;
    /**
     * cmntRec and deviceSettings stay null until set, so callers must null-check them before
     * reading their fields.
     */
    private DeviceCmntRec cmntRec;
    private DeviceSettingsRec deviceSettings;

    public int getDevAppVerDevice() {
        return devAppVerDevice;
    }

    public void setDevAppVerDevice(int devAppVerDevice) {
        this.devAppVerDevice = devAppVerDevice;
    }

    public int getDevAppVerServer() {
        return devAppVerServer;
    }

    public void setDevAppVerServer(int devAppVerServer) {
        this.devAppVerServer = devAppVerServer;
    }

    public DeviceActionRequest getRequest() {
        return request;
    }

    public void setRequest(DeviceActionRequest request) {
        this.request = request;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public DeviceCmntRec getCmntRec() {
        return cmntRec;
    }

    public void setCmntRec(DeviceCmntRec cmntRec) {
        this.cmntRec = cmntRec;
    }

    public DeviceSettingsRec getDeviceSettings() {
        return deviceSettings;
    }

    public void setDeviceSettings(DeviceSettingsRec deviceSettings) {
        this.deviceSettings = deviceSettings;
    }
}
