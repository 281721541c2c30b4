/*
 * Holds one set of device settings as nullable boxed values, filled either through the 23-argument
 * constructor or through setters after the no-argument constructor, and renders them three ways.
 * toString lists every field, formattedString gives a multi-line summary of a subset, and
 * computeDeviceSettingsCrc reduces 21 of the fields to an eight-digit hexadecimal CRC-32, so equal
 * settings give equal strings. No method here changes state, so each output reflects whatever the
 * fields hold at call time, and a setter call between two computeDeviceSettingsCrc calls can
 * change the result.
 */
package com.renvedor.hailo.driver.database;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.zip.CRC32;

/**
 * Every field is a wrapper type, so null marks a value that was never set, and each output method
 * has its own way of handling it.
 */
public class DeviceSettingsRec {

    /**
     * The two version fields appear in toString and formattedString but are left out of the CRC
     * payload, so changing only them leaves computeDeviceSettingsCrc unchanged.
     */
    private Integer devAppVerDevice;
    private Integer devAppVerServer;

    /**
     * These three fields open the CRC payload in this order; the two capture fields are Long while
     * the rest are Integer, and both print as plain digits in every output.
     */
    private Long gpsCaptureMillis;
    private Long networkCaptureMillis;
    private Integer idleCaptureMinutes;

    private Integer processLocnsSecs;
    private Integer gpsAcceptLocnAccu;
    private Integer networkAcceptLocnAccu;
    /**
     * minDrivingSpeed and savePointDirection are the only Double fields; formattedString passes
     * them through DecimalFormat while toString and the CRC use Double.toString, so 5.0 reads as 5
     * in the summary but as 5.0 elsewhere.
     */
    private Double minDrivingSpeed;
    private Integer haltFixSecs;
    private Integer savePointNetwork;
    private Integer savePointStraight;
    private Integer savePointCorner;
    private Double savePointDirection;

    private Integer uploadRecsBatch;
    private Integer lowBatteryPctg;
    private Integer balanceCheckSecs;

    /**
     * The two String fields go into the CRC payload as they are; a null and an empty string both
     * add nothing between the commas, so they give the same CRC.
     */
    private String bkngHrsLocal;
    private String bkngHrsNational;

    /**
     * These four fields are shown by toString and counted in the CRC but left out of
     * formattedString.
     */
    private Integer enqProcessTimeoutSecs;
    private Integer enqProcessUpdatesSecs;
    private Integer enqMinDriverResponseSecs;
    private Integer updateThrottleMillis;


    /**
     * Leaves all 23 fields null; values then come only through the setters.
     */
    public DeviceSettingsRec() {
    }

    /**
     * Parameters follow the field order one for one, so swapping two arguments of the same type,
     * such as two Integer values, still compiles and puts each value in the wrong field.
     */
    public DeviceSettingsRec(Integer devAppVerDevice, Integer devAppVerServer, Long gpsCaptureMillis, Long networkCaptureMillis,
                             Integer idleCaptureMinutes, Integer processLocnsSecs, Integer gpsAcceptLocnAccu, Integer networkAcceptLocnAccu,
                             Double minDrivingSpeed, Integer haltFixSecs, Integer savePointNetwork, Integer savePointStraight,
                             Integer savePointCorner, Double savePointDirection, Integer uploadRecsBatch, Integer lowBatteryPctg,
                             Integer balanceCheckSecs, String bkngHrsLocal, String bkngHrsNational, Integer enqProcessTimeoutSecs,
                             Integer enqProcessUpdatesSecs, Integer enqMinDriverResponseSecs, Integer updateThrottleMillis) {

        this.devAppVerDevice = devAppVerDevice;
        this.devAppVerServer = devAppVerServer;

        this.gpsCaptureMillis = gpsCaptureMillis;
        this.networkCaptureMillis = networkCaptureMillis;
        this.idleCaptureMinutes = idleCaptureMinutes;

        this.processLocnsSecs = processLocnsSecs;
        this.gpsAcceptLocnAccu = gpsAcceptLocnAccu;
        this.networkAcceptLocnAccu = networkAcceptLocnAccu;
        this.minDrivingSpeed = minDrivingSpeed;
        this.haltFixSecs = haltFixSecs;
        this.savePointNetwork = savePointNetwork;
        this.savePointStraight = savePointStraight;
        this.savePointCorner = savePointCorner;
        this.savePointDirection = savePointDirection;

        this.uploadRecsBatch = uploadRecsBatch;
        this.lowBatteryPctg = lowBatteryPctg;
        this.balanceCheckSecs = balanceCheckSecs;

        this.bkngHrsLocal = bkngHrsLocal;
        this.bkngHrsNational = bkngHrsNational;

        this.enqProcessTimeoutSecs = enqProcessTimeoutSecs;
        this.enqProcessUpdatesSecs = enqProcessUpdatesSecs;
        this.enqMinDriverResponseSecs = enqMinDriverResponseSecs;

        this.updateThrottleMillis = updateThrottleMillis;

    }


    /**
     * Lists all 23 fields, printing unset ones as the word null and quoting only the two String
     * fields.
     */
    @Override
    public String toString() {
        return "DeviceSettingsRec{" +
                "devAppVerDevice=" + devAppVerDevice +
                ", devAppVerServer=" + devAppVerServer +
                ", gpsCaptureMillis=" + gpsCaptureMillis +
                ", networkCaptureMillis=" + networkCaptureMillis +
                ", idleCaptureMinutes=" + idleCaptureMinutes +
                ", processLocnsSecs=" + processLocnsSecs +
                ", gpsAcceptLocnAccu=" + gpsAcceptLocnAccu +
                ", networkAcceptLocnAccu=" + networkAcceptLocnAccu +
                ", minDrivingSpeed=" + minDrivingSpeed +
                ", haltFixSecs=" + haltFixSecs +
                ", savePointNetwork=" + savePointNetwork +
                ", savePointStraight=" + savePointStraight +
                ", savePointCorner=" + savePointCorner +
                ", savePointDirection=" + savePointDirection +
                ", uploadRecsBatch=" + uploadRecsBatch +
                ", lowBatteryPctg=" + lowBatteryPctg +
                ", balanceCheckSecs=" + balanceCheckSecs +
                ", bkngHrsLocal='" + bkngHrsLocal + '\'' +
                ", bkngHrsNational='" + bkngHrsNational + '\'' +
                ", enqProcessTimeoutSecs=" + enqProcessTimeoutSecs +
                ", enqProcessUpdatesSecs=" + enqProcessUpdatesSecs +
                ", enqMinDriverResponseSecs=" + enqMinDriverResponseSecs +
                ", updateThrottleMillis=" + updateThrottleMillis +
                '}';
    }

    /**
     * Builds an eight-line summary of 19 fields; the three enq fields and updateThrottleMillis are
     * not shown, and null Integer, Long or String fields print as null.
     */
    public String formattedString() {
        // The pattern keeps at most two fraction digits and drops trailing zeros, so 3.14159
        // prints as 3.14, 2.5 as 2.5 and 7.0 as 7. A null minDrivingSpeed or savePointDirection
        // reaches DecimalFormat.format(Object), which throws IllegalArgumentException, so both
        // must be set before this method is called.
        DecimalFormat myFormatter = new DecimalFormat("#####" + "." + "##");
        return "GPS, Network, Idle Capture : " + gpsCaptureMillis + ", " + networkCaptureMillis + ", " + idleCaptureMinutes +
                "\nProcess Secs, GPS, Network Accuracy : " + processLocnsSecs + ", " + gpsAcceptLocnAccu + ", " + networkAcceptLocnAccu +
                "\nMin Speed, HaltFix, Save Point Network : " + myFormatter.format(minDrivingSpeed) + ", " + haltFixSecs + ", " + savePointNetwork +
                "\nSave Point & Direction GPS : " + savePointStraight + ", " + savePointCorner + ", " + myFormatter.format(savePointDirection) +
                "\nUpload Batch, Low Battery, Balance Check : " + uploadRecsBatch + ", " + lowBatteryPctg + ", " + balanceCheckSecs +
                "\nBooking Hrs Local : " + bkngHrsLocal +
                "\nBooking Hrs National : " + bkngHrsNational +
                "\nDevice App Ver. : " + "Device " + devAppVerDevice + ", Server " + devAppVerServer;
    }

    /**
     * Maps null to an empty string so the CRC payload never contains the word null; any other
     * value goes through its own toString.
     */
    private String nvl(Object value) {
        return (value == null) ? "" : value.toString();
    }

    /**
     * Joins 21 fields in a fixed order with commas, hashes the UTF-8 bytes with CRC-32 and returns
     * eight uppercase hex digits. Because the comma positions are fixed, an all-null record still
     * hashes a payload of 20 commas. Reordering, adding or removing a field changes the payload
     * text, so CRCs computed before and after such a change do not match for the same settings.
     */
    public String computeDeviceSettingsCrc() {
        String payload =
                nvl(gpsCaptureMillis) + "," +
                        nvl(networkCaptureMillis) + "," +
                        nvl(idleCaptureMinutes) + "," +
                        nvl(processLocnsSecs) + "," +
                        nvl(gpsAcceptLocnAccu) + "," +
                        nvl(networkAcceptLocnAccu) + "," +
                        nvl(minDrivingSpeed) + "," +
                        nvl(haltFixSecs) + "," +
                        nvl(savePointNetwork) + "," +
                        nvl(savePointStraight) + "," +
                        nvl(savePointCorner) + "," +
                        nvl(savePointDirection) + "," +
                        nvl(uploadRecsBatch) + "," +
                        nvl(lowBatteryPctg) + "," +
                        nvl(balanceCheckSecs) + "," +
                        nvl(bkngHrsLocal) + "," +
                        nvl(bkngHrsNational) + "," +
                        nvl(enqProcessTimeoutSecs) + "," +
                        nvl(enqProcessUpdatesSecs) + "," +
                        nvl(enqMinDriverResponseSecs) + "," +
                        nvl(updateThrottleMillis);

        // A new CRC32 is made on each call, so successive calls never accumulate into one
        // checksum.
        CRC32 crc = new CRC32();
        crc.update(payload.getBytes(StandardCharsets.UTF_8));
        // getValue returns the unsigned 32-bit checksum as a long and %08X left-pads it with
        // zeros, so a value of 0x1F becomes 0000001F and every result is exactly eight characters.
        return String.format("%08X", crc.getValue());
    }


    /**
     * The accessors below read and write single fields with no checks; any of them may store null,
     * which toString and the CRC accept but formattedString does not for the two Double fields.
     */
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

    public Long getGpsCaptureMillis() {
        return gpsCaptureMillis;
    }

    public void setGpsCaptureMillis(Long gpsCaptureMillis) {
        this.gpsCaptureMillis = gpsCaptureMillis;
    }

    public Long getNetworkCaptureMillis() {
        return networkCaptureMillis;
    }

    public void setNetworkCaptureMillis(Long networkCaptureMillis) {
        this.networkCaptureMillis = networkCaptureMillis;
    }

    public Integer getIdleCaptureMinutes() {
        return idleCaptureMinutes;
    }

    public void setIdleCaptureMinutes(Integer idleCaptureMinutes) {
        this.idleCaptureMinutes = idleCaptureMinutes;
    }

    public Integer getProcessLocnsSecs() {
        return processLocnsSecs;
    }

    public void setProcessLocnsSecs(Integer processLocnsSecs) {
        this.processLocnsSecs = processLocnsSecs;
    }

    public Integer getGpsAcceptLocnAccu() {
        return gpsAcceptLocnAccu;
    }

    public void setGpsAcceptLocnAccu(Integer gpsAcceptLocnAccu) {
        this.gpsAcceptLocnAccu = gpsAcceptLocnAccu;
    }

    public Integer getNetworkAcceptLocnAccu() {
        return networkAcceptLocnAccu;
    }

    public void setNetworkAcceptLocnAccu(Integer networkAcceptLocnAccu) {
        this.networkAcceptLocnAccu = networkAcceptLocnAccu;
    }

    public Double getMinDrivingSpeed() {
        return minDrivingSpeed;
    }

    public void setMinDrivingSpeed(Double minDrivingSpeed) {
        this.minDrivingSpeed = minDrivingSpeed;
    }

    public Integer getHaltFixSecs() {
        return haltFixSecs;
    }

    public void setHaltFixSecs(Integer haltFixSecs) {
        this.haltFixSecs = haltFixSecs;
    }

    public Integer getSavePointNetwork() {
        return savePointNetwork;
    }

    public void setSavePointNetwork(Integer savePointNetwork) {
        this.savePointNetwork = savePointNetwork;
    }

    public Integer getSavePointStraight() {
        return savePointStraight;
    }

    public void setSavePointStraight(Integer savePointStraight) {
        this.savePointStraight = savePointStraight;
    }

    public Integer getSavePointCorner() {
        return savePointCorner;
    }

    public void setSavePointCorner(Integer savePointCorner) {
        this.savePointCorner = savePointCorner;
    }

    public Double getSavePointDirection() {
        return savePointDirection;
    }

    public void setSavePointDirection(Double savePointDirection) {
        this.savePointDirection = savePointDirection;
    }

    public Integer getUploadRecsBatch() {
        return uploadRecsBatch;
    }

    public void setUploadRecsBatch(Integer uploadRecsBatch) {
        this.uploadRecsBatch = uploadRecsBatch;
    }

    public Integer getLowBatteryPctg() {
        return lowBatteryPctg;
    }

    public void setLowBatteryPctg(Integer lowBatteryPctg) {
        this.lowBatteryPctg = lowBatteryPctg;
    }

    public Integer getBalanceCheckSecs() {
        return balanceCheckSecs;
    }

    public void setBalanceCheckSecs(Integer balanceCheckSecs) {
        this.balanceCheckSecs = balanceCheckSecs;
    }

    public String getBkngHrsLocal() {
        return bkngHrsLocal;
    }

    public void setBkngHrsLocal(String bkngHrsLocal) {
        this.bkngHrsLocal = bkngHrsLocal;
    }

    public String getBkngHrsNational() {
        return bkngHrsNational;
    }

    public void setBkngHrsNational(String bkngHrsNational) {
        this.bkngHrsNational = bkngHrsNational;
    }

    public Integer getEnqProcessTimeoutSecs() {
        return enqProcessTimeoutSecs;
    }

    public void setEnqProcessTimeoutSecs(Integer enqProcessTimeoutSecs) {
        this.enqProcessTimeoutSecs = enqProcessTimeoutSecs;
    }

    public Integer getEnqProcessUpdatesSecs() {
        return enqProcessUpdatesSecs;
    }

    public void setEnqProcessUpdatesSecs(Integer enqProcessUpdatesSecs) {
        this.enqProcessUpdatesSecs = enqProcessUpdatesSecs;
    }

    public Integer getEnqMinDriverResponseSecs() {
        return enqMinDriverResponseSecs;
    }

    public void setEnqMinDriverResponseSecs(Integer enqMinDriverResponseSecs) {
        this.enqMinDriverResponseSecs = enqMinDriverResponseSecs;
    }

    public Integer getUpdateThrottleMillis() {
        return updateThrottleMillis;
    }

    public void setUpdateThrottleMillis(Integer updateThrottleMillis) {
        this.updateThrottleMillis = updateThrottleMillis;
    }
}
