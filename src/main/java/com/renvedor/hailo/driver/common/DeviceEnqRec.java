/*
 * A mutable bean holding one record's details: enqId and enqCategory, the consr contact details, a
 * loading point and an unloading point, load details, trip and truck values, and totFreight. Each
 * point has coordinates, an address and two contacts. There is only the implicit no-arg
 * constructor, so every field starts null and is filled through its setter. Getters return the
 * stored reference unchanged. toString renders every field in declaration order.
 */
package com.renvedor.hailo.driver.common;

import java.math.BigDecimal;

public class DeviceEnqRec {
    /**
     * A boxed Long, so it can be null; unboxing a null enqId into a long throws
     * NullPointerException.
     */
    private Long enqId;

    private String enqCategory;

    /**
     * No format is checked on these strings; any value, including null or empty, is stored as
     * given.
     */
    private String consrName;
    private String consrAddress;
    private String consrCell;

    // Loading details
    private BigDecimal loadingLat;
    /**
     * Both coordinates are BigDecimal, which keeps the decimal digits exactly as set rather than
     * rounding them to a binary double. BigDecimal is immutable, so sharing one instance with the
     * caller cannot let either side change the other's value.
     */
    private BigDecimal loadingLon;
    private String loadingAddress;
    private String loadingContact1Name;
    private String loadingContact1Cell;
    /**
     * The second contact pair is independent of the first; either pair, or one half of a pair, may
     * be null on its own.
     */
    private String loadingContact2Name;
    private String loadingContact2Cell;

    // Unloading details
    private BigDecimal unloadingLat;
    /**
     * Mirrors the loading group field for field, with the same null defaults and the same
     * unchecked setters.
     */
    private BigDecimal unloadingLon;
    private String unloadingAddress;
    private String unloadingContact1Name;
    private String unloadingContact1Cell;
    private String unloadingContact2Name;
    private String unloadingContact2Cell;

    // Other details
    private String loadType;
    private String loadDesc;

    // Trip details
    private BigDecimal tripDistance;
    /**
     * Time is kept only as text next to the numeric distance; nothing in this class parses it or
     * computes with it.
     */
    private String tripTimeText;

    // Financial details
    private BigDecimal totFreight;

    // Truck details
    private BigDecimal truckDistance;
    /**
     * The truck pair repeats the trip pair's shape: a numeric truckDistance with its time held as
     * text.
     */
    private String truckTimeText;

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are not, and unset fields print as
        // null, inside the quotes for strings. Example: with only enqId 7 set, the output starts
        // DeviceEnqRec{enqId=7, enqCategory='null', consrName='null', and later shows
        // loadingLat=null.
        return "DeviceEnqRec{" +
                "enqId=" + enqId +
                ", enqCategory='" + enqCategory + '\'' +
                ", consrName='" + consrName + '\'' +
                ", consrAddress='" + consrAddress + '\'' +
                ", consrCell='" + consrCell + '\'' +
                ", loadingLat=" + loadingLat +
                ", loadingLon=" + loadingLon +
                ", loadingAddress='" + loadingAddress + '\'' +
                ", loadingContact1Name='" + loadingContact1Name + '\'' +
                ", loadingContact1Cell='" + loadingContact1Cell + '\'' +
                ", loadingContact2Name='" + loadingContact2Name + '\'' +
                ", loadingContact2Cell='" + loadingContact2Cell + '\'' +
                ", unloadingLat=" + unloadingLat +
                ", unloadingLon=" + unloadingLon +
                ", unloadingAddress='" + unloadingAddress + '\'' +
                ", unloadingContact1Name='" + unloadingContact1Name + '\'' +
                ", unloadingContact1Cell='" + unloadingContact1Cell + '\'' +
                ", unloadingContact2Name='" + unloadingContact2Name + '\'' +
                ", unloadingContact2Cell='" + unloadingContact2Cell + '\'' +
                ", loadType='" + loadType + '\'' +
                ", loadDesc='" + loadDesc + '\'' +
                ", tripDistance=" + tripDistance +
                ", tripTimeText='" + tripTimeText + '\'' +
                ", totFreight=" + totFreight +
                ", truckDistance=" + truckDistance +
                ", truckTimeText='" + truckTimeText + '\'' +
                '}';
    }

    /**
     * Returns null until setEnqId has been called.
     */
    public Long getEnqId() { return enqId; }

    /**
     * Setters neither validate nor reject anything; the last value written wins, null included.
     */
    public void setEnqId(Long enqId) { this.enqId = enqId; }

    public String getEnqCategory() { return enqCategory; }

    public void setEnqCategory(String enqCategory) { this.enqCategory = enqCategory; }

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

    /**
     * Latitude and longitude have separate setters, so a record can hold one of them set and the
     * other still null.
     */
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

    public String getLoadingContact1Name() {
        return loadingContact1Name;
    }

    public void setLoadingContact1Name(String loadingContact1Name) {
        this.loadingContact1Name = loadingContact1Name;
    }

    public String getLoadingContact1Cell() {
        return loadingContact1Cell;
    }

    public void setLoadingContact1Cell(String loadingContact1Cell) {
        this.loadingContact1Cell = loadingContact1Cell;
    }

    public String getLoadingContact2Name() {
        return loadingContact2Name;
    }

    public void setLoadingContact2Name(String loadingContact2Name) {
        this.loadingContact2Name = loadingContact2Name;
    }

    public String getLoadingContact2Cell() {
        return loadingContact2Cell;
    }

    public void setLoadingContact2Cell(String loadingContact2Cell) {
        this.loadingContact2Cell = loadingContact2Cell;
    }

    /**
     * Unloading coordinates follow the same rule: each setter updates one axis only.
     */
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

    public String getUnloadingContact1Name() {
        return unloadingContact1Name;
    }

    public void setUnloadingContact1Name(String unloadingContact1Name) {
        this.unloadingContact1Name = unloadingContact1Name;
    }

    public String getUnloadingContact1Cell() {
        return unloadingContact1Cell;
    }

    public void setUnloadingContact1Cell(String unloadingContact1Cell) {
        this.unloadingContact1Cell = unloadingContact1Cell;
    }

    public String getUnloadingContact2Name() {
        return unloadingContact2Name;
    }

    public void setUnloadingContact2Name(String unloadingContact2Name) {
        this.unloadingContact2Name = unloadingContact2Name;
    }

    public String getUnloadingContact2Cell() {
        return unloadingContact2Cell;
    }

    public void setUnloadingContact2Cell(String unloadingContact2Cell) {
        this.unloadingContact2Cell = unloadingContact2Cell;
    }

    public String getLoadType() {
        return loadType;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public String getLoadDesc() {
        return loadDesc;
    }

    public void setLoadDesc(String loadDesc) {
        this.loadDesc = loadDesc;
    }

    /**
     * Returned as stored; no unit conversion or rounding is applied here.
     */
    public BigDecimal getTripDistance() {
        return tripDistance;
    }

    public void setTripDistance(BigDecimal tripDistance) {
        this.tripDistance = tripDistance;
    }

    public String getTripTimeText() {
        return tripTimeText;
    }

    public void setTripTimeText(String tripTimeText) {
        this.tripTimeText = tripTimeText;
    }

    /**
     * BigDecimal keeps scale, so 1500.00 and 1500 print differently and are not equal under
     * BigDecimal.equals. The value may be null when never set, so arithmetic on it needs a null
     * check first.
     */
    public BigDecimal getTotFreight() {
        return totFreight;
    }

    public void setTotFreight(BigDecimal totFreight) {
        this.totFreight = totFreight;
    }

    public BigDecimal getTruckDistance() {
        return truckDistance;
    }

    public void setTruckDistance(BigDecimal truckDistance) {
        this.truckDistance = truckDistance;
    }

    /**
     * Returns the text exactly as set; nothing here formats or parses it.
     */
    public String getTruckTimeText() {
        return truckTimeText;
    }

    public void setTruckTimeText(String truckTimeText) {
        this.truckTimeText = truckTimeText;
    }
}
