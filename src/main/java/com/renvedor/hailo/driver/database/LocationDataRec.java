/*
 * Holds one captured position sample and compares it with another: directionChangeFromPoint gives
 * the signed turn between the two dirtn values and distanceFromPoint the haversine distance in
 * meters, both rounded half-up through roundDouble. A null other sample yields 0 from both.
 */
package com.renvedor.hailo.driver.database;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class LocationDataRec {

    private int capAt;
    private String devId;
    private long cmntId;
    private double lng;
    private double lat;
    private double accu;
    private double speed;
    private double dirtn;
    private String prvdr;


    public LocationDataRec() {
    }

    /**
     * Takes lat before lng, the reverse of the field and toString order, so arguments must follow
     * the parameter list.
     */
    public LocationDataRec(int capAt, String devId, long cmntId, double lat, double lng, double accu, double speed, double dirtn, String prvdr) {
        this.capAt = capAt;
        this.devId = devId;
        this.cmntId = cmntId;
        this.lng = lng;
        this.lat = lat;
        this.accu = accu;
        this.speed = speed;
        this.dirtn = dirtn;
        this.prvdr = prvdr;
    }

    @Override
    public String toString() {
        return "LocationDataRec{" +
                "capAt=" + capAt +
                ", devId='" + devId + '\'' +
                ", cmntId=" + cmntId +
                ", lng=" + lng +
                ", lat=" + lat +
                ", accu=" + accu +
                ", speed=" + speed +
                ", dirtn=" + dirtn +
                ", prvdr=" + prvdr +
                '}';
    }

    /**
     * Rounds half-up through new BigDecimal(double), which uses the exact binary value, so 2.675,
     * stored just below 2.675, rounds to 2.67 at two decimals. A negative decimalsToKeep returns
     * the value untouched, and NaN or infinity makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    private double roundDouble(double value, int decimalsToKeep) {
        double valueToReturn = value;

        if (decimalsToKeep >= 0) {
            BigDecimal bigDecimal = new BigDecimal(value);
            bigDecimal = bigDecimal.setScale(decimalsToKeep, RoundingMode.HALF_UP);
            valueToReturn = bigDecimal.doubleValue();
        }

        return valueToReturn;
    }

    public double directionChangeFromPoint(LocationDataRec ldr) {
        double changeDirn;

        // With this dirtn 10 and the other 350: -340 % 360 is -340, plus 540 is 200, % 360 stays
        // 200, minus 180 gives +20; swapping them gives -20, and a difference of exactly 180 gives
        // -180.
        if (ldr != null) {
            // Signed smallest angle between the two directions, in [-180, 180)
            changeDirn = (((getDirtn() - ldr.getDirtn()) % 360.0 + 540.0) % 360.0) - 180.0;
        } else {
            changeDirn = 0;
        }

        // Kept to one decimal, so a turn of 12.34 degrees reports 12.3.
        changeDirn = roundDouble(changeDirn, 1);
        return changeDirn;
    }

    public double distanceFromPoint(LocationDataRec ldr) {
        double myDistance;
        if (ldr != null) {
            // Measures from ldr to this sample; haversine is symmetric, so swapping the points
            // gives the same value.
            myDistance = distanceByLatLon(ldr.getLat(), ldr.getLng(), getLat(), getLng());
        } else {
            myDistance = 0;
        }

        myDistance = roundDouble(myDistance, 3);
        return myDistance;
    }

    /**
     * Haversine on a sphere of radius 6372790 m, rounded to three decimals; two points one degree
     * of latitude apart on one meridian give c = pi/180 and about 111226 m.
     */
    public double distanceByLatLon(double fromLat, double fromLng, double toLat, double toLng) {

        // Has to be in sync with MotionDataRec distanceByLatLon

        // Haversine distance
        double earthRadius = 6372790; //meters
        double latd = Math.toRadians(toLat - fromLat);
        double lond = Math.toRadians(toLng - fromLng);
        double a = Math.sin(latd / 2) * Math.sin(latd / 2)
                + Math.cos(Math.toRadians(fromLat)) * Math.cos(Math.toRadians(toLat))
                * Math.sin(lond / 2) * Math.sin(lond / 2);
        double c = 2 * Math.asin(Math.sqrt(a));

        return roundDouble((earthRadius * c), 3);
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

    public double getAccu() {
        return accu;
    }

    public void setAccu(double accu) {
        this.accu = accu;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getDirtn() {
        return dirtn;
    }

    public void setDirtn(double dirtn) {
        this.dirtn = dirtn;
    }

    public String getPrvdr() {
        return prvdr;
    }

    public void setPrvdr(String prvdr) {
        this.prvdr = prvdr;
    }

}
