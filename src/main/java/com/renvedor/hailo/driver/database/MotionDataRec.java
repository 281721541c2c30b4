/*
 * Holds one motion sample with a state string and a position, and measures the unrounded haversine
 * distance in meters from another sample to this one.
 */
package com.renvedor.hailo.driver.database;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MotionDataRec {

    /**
     * The five-argument constructor does not set cmntId, so it stays 0 until setCmntId is called;
     * toString still prints it.
     */
    private long cmntId;
    private int capAt;
    private String devId;
    private String state;
    private double lat;
    private double lng;


    public MotionDataRec() {
    }

    /**
     * Takes lat before lng, the same order as the LocationDataRec constructor.
     */
    public MotionDataRec(int capAt, String devId, String state, double lat, double lng) {
        this.capAt = capAt;
        this.devId = devId;
        this.state = state;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String toString() {
        return "MotionDataRec{" +
                "capAt=" + capAt +
                ", devId='" + devId + '\'' +
                ", cmntId=" + cmntId +
                ", state='" + state + '\'' +
                ", lng=" + lng +
                ", lat=" + lat +
                '}';
    }

    private double roundDouble(double value, int decimalsToKeep) {
        double valueToReturn = value;

        if (decimalsToKeep >= 0) {
            BigDecimal bigDecimal = new BigDecimal(value);
            bigDecimal = bigDecimal.setScale(decimalsToKeep, RoundingMode.HALF_UP);
            valueToReturn = bigDecimal.doubleValue();
        }

        return valueToReturn;
    }

    /**
     * mdr must not be null: with no null branch here, null throws NullPointerException, and the
     * distance comes back without any rounding.
     */
    public double distanceFromPoint(MotionDataRec mdr) {
        double myDistance;

        myDistance = distanceByLatLon(mdr.getLat(), mdr.getLng(), getLat(), getLng());

        return myDistance;
    }

    /**
     * Same formula and radius as LocationDataRec.distanceByLatLon but without the three-decimal
     * rounding, so the two can differ by up to 0.0005 m for the same points.
     */
    public double distanceByLatLon(double fromLat, double fromLng, double toLat, double toLng) {

        // Has to be in sync with LocationDataRec distanceByLatLon

        // Haversine distance
        double earthRadius = 6372790; //meters
        double latd = Math.toRadians(toLat - fromLat);
        double lond = Math.toRadians(toLng - fromLng);
        double a = Math.sin(latd / 2) * Math.sin(latd / 2)
                + Math.cos(Math.toRadians(fromLat)) * Math.cos(Math.toRadians(toLat))
                * Math.sin(lond / 2) * Math.sin(lond / 2);
        double c = 2 * Math.asin(Math.sqrt(a));

        return (earthRadius * c);
    }


    public int getCapAt() {
        return capAt;
    }

    public void setCapAt(int capAt) {
        this.capAt = capAt;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public long getCmntId() {
        return cmntId;
    }

    public void setCmntId(long cmntId) {
        this.cmntId = cmntId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

}
