/*
 * Carries one cmnt record as it comes back inside DeviceActionResponse. It holds the record's id,
 * type, truck, load type, OTP and pgSelected, the distances and freight, the consr name, address
 * and cell, and a location, address and two contacts for both loading and unloading. It is a plain
 * bean: private fields, a getter and setter for each, and a toString for logging. Nothing is
 * computed or checked.
 */
package com.renvedor.hailo.driver.deviceAction;

import java.math.BigDecimal;

public class DeviceCmntRec {
    /**
     * cmntId is a boxed Long, so unlike the primitive cmntNo of DeviceActionRequest it can be null
     * when no id has been set.
     */
    private Long cmntId;
    private String cmntType;
    private String truckCode;
    private String loadType;
    /**
     * Kept as a String, which preserves leading zeros that a numeric type would drop; for example
     * "0042" stays four characters.
     */
    private String cmntOtp;
    private String pgSelected;
    /**
     * reachDist, tripDist and freight use BigDecimal so decimal values keep their exact digits.
     * Here 0.1 plus 0.2 gives 0.3, where doubles give 0.30000000000000004.
     */
    private BigDecimal reachDist;
    private BigDecimal tripDist;
    private BigDecimal freight;
    private String consrName;
    private String consrAddress;
    private String consrCell;
    /**
     * Loading coordinates are BigDecimal, while DeviceActionRequest holds its position as double.
     * Comparing the two needs a conversion such as doubleValue(), which fails with
     * NullPointerException if the coordinate was never set.
     */
    private BigDecimal loadingLat;
    private BigDecimal loadingLon;
    private String loadingAddress;
    /**
     * Each end has two name and cell pairs, numbered 1 and 2. No setter checks its input, so any
     * of them may be null.
     */
    private String loadingName1;
    private String loadingCell1;
    private String loadingName2;
    private String loadingCell2;
    /**
     * The unloading fields mirror the loading ones, field for field, with the same types.
     */
    private BigDecimal unloadingLat;
    private BigDecimal unloadingLon;
    private String unloadingAddress;
    private String unloadingName1;
    private String unloadingCell1;
    private String unloadingName2;
    private String unloadingCell2;

    /**
     * Returns the stored Long directly. Unboxing a null result into a primitive long throws
     * NullPointerException, so callers that need a long must check it first.
     */
    public Long getCmntId() {
        return cmntId;
    }

    public void setCmntId(Long cmntId) {
        this.cmntId = cmntId;
    }

    public String getCmntType() {
        return cmntType;
    }

    public void setCmntType(String cmntType) {
        this.cmntType = cmntType;
    }

    public String getTruckCode() {
        return truckCode;
    }

    public void setTruckCode(String truckCode) {
        this.truckCode = truckCode;
    }

    public String getLoadType() {
        return loadType;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public String getCmntOtp() {
        return cmntOtp;
    }

    public void setCmntOtp(String cmntOtp) {
        this.cmntOtp = cmntOtp;
    }

    public String getPgSelected() {
        return pgSelected;
    }

    public void setPgSelected(String pgSelected) {
        this.pgSelected = pgSelected;
    }

    /**
     * BigDecimal is immutable, so handing out the stored reference lets no caller change this
     * record's value through it. The same holds for every BigDecimal getter here.
     */
    public BigDecimal getReachDist() {
        return reachDist;
    }

    public void setReachDist(BigDecimal reachDist) {
        this.reachDist = reachDist;
    }

    public BigDecimal getTripDist() {
        return tripDist;
    }

    public void setTripDist(BigDecimal tripDist) {
        this.tripDist = tripDist;
    }

    public BigDecimal getFreight() {
        return freight;
    }

    public void setFreight(BigDecimal freight) {
        this.freight = freight;
    }

    public String getConsrName() {
        return consrName;
    }

    public void setConsrName(String consrName) {
        this.consrName = consrName;
    }

    public String getConsrAddress() {
        return consrAddress;
    }

    public void setConsrAddress(String consrAddress) {
        this.consrAddress = consrAddress;
    }

    public String getConsrCell() {
        return consrCell;
    }

    public void setConsrCell(String consrCell) {
        this.consrCell = consrCell;
    }

    public BigDecimal getLoadingLat() {
        return loadingLat;
    }

    public void setLoadingLat(BigDecimal loadingLat) {
        this.loadingLat = loadingLat;
    }

    public BigDecimal getLoadingLon() {
        return loadingLon;
    }

    public void setLoadingLon(BigDecimal loadingLon) {
        this.loadingLon = loadingLon;
    }

    public String getLoadingAddress() {
        return loadingAddress;
    }

    public void setLoadingAddress(String loadingAddress) {
        this.loadingAddress = loadingAddress;
    }

    public String getLoadingName1() {
        return loadingName1;
    }

    public void setLoadingName1(String loadingName1) {
        this.loadingName1 = loadingName1;
    }

    public String getLoadingCell1() {
        return loadingCell1;
    }

    public void setLoadingCell1(String loadingCell1) {
        this.loadingCell1 = loadingCell1;
    }

    public String getLoadingName2() {
        return loadingName2;
    }

    public void setLoadingName2(String loadingName2) {
        this.loadingName2 = loadingName2;
    }

    public String getLoadingCell2() {
        return loadingCell2;
    }

    public void setLoadingCell2(String loadingCell2) {
        this.loadingCell2 = loadingCell2;
    }

    public BigDecimal getUnloadingLat() {
        return unloadingLat;
    }

    public void setUnloadingLat(BigDecimal unloadingLat) {
        this.unloadingLat = unloadingLat;
    }

    public BigDecimal getUnloadingLon() {
        return unloadingLon;
    }

    public void setUnloadingLon(BigDecimal unloadingLon) {
        this.unloadingLon = unloadingLon;
    }

    public String getUnloadingAddress() {
        return unloadingAddress;
    }

    public void setUnloadingAddress(String unloadingAddress) {
        this.unloadingAddress = unloadingAddress;
    }

    public String getUnloadingName1() {
        return unloadingName1;
    }

    public void setUnloadingName1(String unloadingName1) {
        this.unloadingName1 = unloadingName1;
    }

    public String getUnloadingCell1() {
        return unloadingCell1;
    }

    public void setUnloadingCell1(String unloadingCell1) {
        this.unloadingCell1 = unloadingCell1;
    }

    public String getUnloadingName2() {
        return unloadingName2;
    }

    public void setUnloadingName2(String unloadingName2) {
        this.unloadingName2 = unloadingName2;
    }

    public String getUnloadingCell2() {
        return unloadingCell2;
    }

    public void setUnloadingCell2(String unloadingCell2) {
        this.unloadingCell2 = unloadingCell2;
    }

    @Override
    public String toString() {
        // Dumps every field on one line for logging, printing unset ones as null. BigDecimal
        // values print through their own toString, which can use exponent form; for example, a
        // value with negative scale prints as 1E+3.
        return "DeviceEnqRec{" +
                "cmntId=" + cmntId +
                ", cmntType='" + cmntType + '\'' +
                ", truckCode='" + truckCode + '\'' +
                ", loadType='" + loadType + '\'' +
                ", cmntOtp='" + cmntOtp + '\'' +
                ", pgSelected='" + pgSelected + '\'' +
                ", reachDist=" + reachDist +
                ", tripDist=" + tripDist +
                ", freight=" + freight +
                ", consrName='" + consrName + '\'' +
                ", consrAddress='" + consrAddress + '\'' +
                ", consrCell='" + consrCell + '\'' +
                ", loadingLat=" + loadingLat +
                ", loadingLon=" + loadingLon +
                ", loadingAddress='" + loadingAddress + '\'' +
                ", loadingName1='" + loadingName1 + '\'' +
                ", loadingCell1='" + loadingCell1 + '\'' +
                ", loadingName2='" + loadingName2 + '\'' +
                ", loadingCell2='" + loadingCell2 + '\'' +
                ", unloadingLat=" + unloadingLat +
                ", unloadingLon=" + unloadingLon +
                ", unloadingAddress='" + unloadingAddress + '\'' +
                ", unloadingName1='" + unloadingName1 + '\'' +
                ", unloadingCell1='" + unloadingCell1 + '\'' +
                ", unloadingName2='" + unloadingName2 + '\'' +
                ", unloadingCell2='" + unloadingCell2 + '\'' +
                '}';
    }
}
