/*
 * Holds the fields of one device action, sent as the body of DeviceActionAPI.processDeviceAction
 * and available again through DeviceActionResponse.getRequest. Callers fill it through setters
 * before making the call. The class does no validation, so any field left unset keeps its Java
 * default.
 */
package com.renvedor.hailo.driver.deviceAction;

public class DeviceActionRequest {
    private String action;
    private String truckCode;
    /**
     * cmntNo, actionAT and curAT are primitive longs, so an unset value holds 0 rather than null.
     */
    private long cmntNo;
    private long actionAT;
    /**
     * successState and failureState are plain ints with no range check here, and both start at 0.
     */
    private int successState;
    private int failureState;
    private String curState;
    /**
     * curLat and curLon are doubles that default to 0.0, so a request built without a location
     * holds the point 0.0, 0.0, and this class alone cannot tell that apart from a real reading.
     */
    private double curLat;
    private double curLon;
    private long curAT;
    private String imeiNo;
    private String fcmToken;
    private String userPass;
    private String serverBaseUrl;
    /** The OTP the consignee gave, sent with a finish for the server to check. */
    private String cmntOtp;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTruckCode() {
        return truckCode;
    }

    public void setTruckCode(String truckCode) {
        this.truckCode = truckCode;
    }

    public long getCmntNo() {
        return cmntNo;
    }

    public void setCmntNo(long cmntNo) {
        this.cmntNo = cmntNo;
    }

    public long getActionAT() {
        return actionAT;
    }

    public void setActionAT(long actionAT) {
        this.actionAT = actionAT;
    }

    public int getSuccessState() {
        return successState;
    }

    public void setSuccessState(int successState) {
        this.successState = successState;
    }

    public int getFailureState() {
        return failureState;
    }

    public void setFailureState(int failureState) {
        this.failureState = failureState;
    }

    public double getCurLat() {
        return curLat;
    }

    public void setCurLat(double curLat) {
        this.curLat = curLat;
    }

    public double getCurLon() {
        return curLon;
    }

    public void setCurLon(double curLon) {
        this.curLon = curLon;
    }

    public String getImeiNo() {
        return imeiNo;
    }

    public void setImeiNo(String imeiNo) {
        this.imeiNo = imeiNo;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public String getUserPass() {
        return userPass;
    }

    public void setUserPass(String userPass) {
        this.userPass = userPass;
    }

    public String getCurState() {
        return curState;
    }

    public void setCurState(String curState) {
        this.curState = curState;
    }

    public long getCurAT() {
        return curAT;
    }

    public void setCurAT(long curAT) {
        this.curAT = curAT;
    }

    public String getServerBaseUrl() {
        return serverBaseUrl;
    }

    public void setServerBaseUrl(String serverBaseUrl) {
        this.serverBaseUrl = serverBaseUrl;
    }

    /**
     * This class has no getter for the OTP, and toString leaves it out, so logging a request does
     * not print it.
     */
    public void setCmntOtp(String cmntOtp) {
        this.cmntOtp = cmntOtp;
    }

    @Override
    public String toString() {
        // Builds a one-line dump for logs, with fields in declaration order. String fields are
        // quoted, and null ones appear as the word null.
        return "DeviceActionRequest{" +
                "action='" + action + '\'' +
                ", truckCode='" + truckCode + '\'' +
                ", cmntNo=" + cmntNo +
                ", actionAT=" + actionAT +
                ", successState=" + successState +
                ", failureState=" + failureState +
                ", curState='" + curState + '\'' +
                ", curLat=" + curLat +
                ", curLon=" + curLon +
                ", curAT=" + curAT +
                ", imeiNo='" + imeiNo + '\'' +
                ", fcmToken='" + fcmToken + '\'' +
                ", userPass='" + userPass + '\'' +
                ", serverBaseUrl='" + serverBaseUrl + '\'' +
                '}';
    }
}
