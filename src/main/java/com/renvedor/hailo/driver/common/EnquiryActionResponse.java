/*
 * Carries the outcome of an enquiry action: a Status, two Integer balances, an error message and a
 * DeviceCmntRec, each set and read through plain accessors.
 */
package com.renvedor.hailo.driver.common;

import com.renvedor.hailo.driver.deviceAction.DeviceCmntRec;

public class EnquiryActionResponse {
    /**
     * Four fixed outcomes; status itself can still be null when the no-arg constructor is used.
     */
    public enum Status { WON, LOST, REJECTED, ERROR }

    private Status status;
    /**
     * Boxed Integers, so an unset balance is null and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer clearBalance;
    private Integer shadowBalance;
    private String errorMessage;
    private DeviceCmntRec devCmntRec;

    public EnquiryActionResponse() {

    }

    /**
     * Sets only status; the balances, the message and the record stay null.
     */
    public EnquiryActionResponse(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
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

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public DeviceCmntRec getDevCmntRec() {
        return devCmntRec;
    }

    public void setDevCmntRec(DeviceCmntRec devCmntRec) {
        this.devCmntRec = devCmntRec;
    }
}
