/*
 * Detects which of six motion and orientation sensors the device has, and turns that into a
 * capability score and a set of text reports. The constructor queries the sensor service once and
 * stores the result as boolean flags; no later call queries it again. getSensorQualityScore
 * weights those flags into a 0–10 score. The recommendation, tuning and report methods recompute
 * that score on each call and sort it into four tiers at thresholds 7, 5 and 3. The reports also
 * read the Build fields directly, so their text depends on the device as well as the flags.
 */
package com.renvedor.hailo.driver.services;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

/**
 * Utility class to check sensor availability for MadLocationManager
 * Helps determine if a device can run the Mad Location Manager effectively
 */
public class SensorAvailabilityChecker {

    private static final String LOGTAG = "SensorAvailabilityChecker";

    /**
     * Can be null if the context returns no sensor service. In that case every flag stays false,
     * so the score is 0 and every method falls into its lowest tier.
     */
    private final SensorManager sensorManager;

    // Sensor availability flags
    private boolean hasAccelerometer = false;
    /**
     * The flags are written only while the constructor runs. After that they never change, so
     * every getter and every derived value reflects the device as it was at construction.
     */
    private boolean hasGyroscope = false;
    private boolean hasMagnetometer = false;
    private boolean hasLinearAccelerometer = false;
    private boolean hasGravitySensor = false;
    private boolean hasRotationVector = false;

    public SensorAvailabilityChecker(Context context) {
        // The flags must be filled here, before any public method runs, because the score and all
        // the reports read them and never query the sensor manager again.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        checkSensorAvailability();
    }

    private void checkSensorAvailability() {
        // With no sensor manager this returns early. All six flags keep their false defaults and
        // nothing is logged, including the device info.
        if (sensorManager == null) {
            return;
        }

        // getDefaultSensor returns null when the device has no sensor of that type, so each flag
        // simply records whether that type exists.
        hasAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        hasGyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
        hasMagnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
        hasLinearAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null;
        hasGravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null;
        hasRotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;

        Log.d(LOGTAG, "Sensor Availability Check:");
        Log.d(LOGTAG, "  Accelerometer: " + hasAccelerometer);
        Log.d(LOGTAG, "  Gyroscope: " + hasGyroscope);
        Log.d(LOGTAG, "  Magnetometer: " + hasMagnetometer);
        Log.d(LOGTAG, "  Linear Accelerometer: " + hasLinearAccelerometer);
        Log.d(LOGTAG, "  Gravity Sensor: " + hasGravitySensor);
        Log.d(LOGTAG, "  Rotation Vector: " + hasRotationVector);

        // Must run after all six flags are set, because logDeviceInfo computes the score from
        // them.
        logDeviceInfo();
    }


    /**
     * Writes to debug logging only. It reads the Build fields and the current score but changes no
     * state.
     */
    private void logDeviceInfo() {
        // String.format uses the default locale.
        final String deviceInfo = String.format("Device: %s %s (API %d)",
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT);

        Log.d(LOGTAG, "Device Info: " + deviceInfo);
        // Calls the public score method, so the logged value is the same one the reports use.
        Log.d(LOGTAG, "Sensor Quality Score: " + getSensorQualityScore() + "/10");
    }

    // Getters for sensor availability
    public boolean hasAccelerometer() {
        return hasAccelerometer;
    }

    public boolean hasGyroscope() {
        return hasGyroscope;
    }

    public boolean hasMagnetometer() {
        return hasMagnetometer;
    }

    public boolean hasLinearAccelerometer() {
        return hasLinearAccelerometer;
    }

    public boolean hasGravitySensor() {
        return hasGravitySensor;
    }

    public boolean hasRotationVector() {
        return hasRotationVector;
    }

    /**
     * Check if device has minimum sensors for basic filtering
     */
    public boolean hasMinimalSensorsForFiltering() {
        // Only the accelerometer is required. With it, the score is already at least 3.
        return hasAccelerometer;
    }

    /**
     * Check if device has good sensor suite for advanced filtering
     */
    public boolean hasGoodSensorSuite() {
        // The accelerometer plus any one of the three listed sensors qualifies. Gravity or
        // rotation vector alone does not: accelerometer plus gravity gives false.
        return hasAccelerometer && (hasGyroscope || hasMagnetometer || hasLinearAccelerometer);
    }

    /**
     * Check if device has excellent sensor suite for best performance
     */
    public boolean hasExcellentSensorSuite() {
        // This is not the same test as score >= 7. Accelerometer, gyroscope, linear acceleration
        // and gravity add up to 7 but return false here, because the magnetometer is absent.
        return hasAccelerometer && hasGyroscope && hasMagnetometer;
    }

    /**
     * Get sensor quality score (0-10)
     */
    public int getSensorQualityScore() {
        // Each sensor adds a fixed weight. For example, accelerometer and gyroscope alone give 3 +
        // 2 = 5, which is the "good" tier.
        int score = 0;

        if (hasAccelerometer) score += 3;      // Essential
        if (hasGyroscope) score += 2;          // Very important
        if (hasMagnetometer) score += 2;       // Very important for orientation
        if (hasLinearAccelerometer) score += 1; // Good improvement
        if (hasGravitySensor) score += 1;      // Useful
        if (hasRotationVector) score += 1;     // Excellent orientation

        // The six weights add up to exactly 10 (3+2+2+1+1+1), so the cap only takes effect if the
        // weights change. The floor is 0, reached when no sensors are found.
        return Math.min(score, 10);
    }

    /**
     * Get sensor recommendation for Mad Location Manager
     */
    public String getSensorRecommendation() {
        // A device without an accelerometer can still score up to 7 (2+2+1+1+1). It then gets the
        // top message here, even though shouldUseMadLocationManager returns false for it.
        final int score = getSensorQualityScore();

        if (score >= 7) {
            return "Excellent sensor suite - Mad Location Manager will provide optimal filtering";
        } else if (score >= 5) {
            return "Good sensor suite - Mad Location Manager will provide enhanced filtering";
        } else if (score >= 3) {
            return "Basic sensor suite - Mad Location Manager will provide basic filtering";
        } else {
            return "Limited sensors - Consider using standard location providers";
        }
    }

    /**
     * Get recommended sensor frequency based on available sensors
     */
    public int getOptimalSensorFrequency(int desiredFrequency) {
        // The input is scaled by tier and then raised to a per-tier floor. For desiredFrequency
        // 50: a score of 5 gives 40, a score of 3 gives 30, and a score below 3 gives 15. For
        // desiredFrequency 10 with a score of 5, 10 * 0.8 = 8 is raised to the floor of 10.
        int score = getSensorQualityScore();

        if (score >= 7) {
            return desiredFrequency; // Use full frequency
        } else if (score >= 5) {
            // The int cast truncates toward zero. A floor can make the result larger than
            // desiredFrequency, as in the example above where 8 becomes 10.
            return Math.max(10, (int)(desiredFrequency * 0.8)); // Slightly reduced
        } else if (score >= 3) {
            return Math.max(5, (int)(desiredFrequency * 0.6)); // Reduced frequency
        } else {
            return Math.max(1, (int)(desiredFrequency * 0.3)); // Significantly reduced
        }
    }

    /**
     * Get recommended acceleration deviation based on sensor quality
     */
    public double getRecommendedAccelerationDeviation(double baseDeviation) {
        // The base value is multiplied by a tier factor. With baseDeviation 1.0, the scores 8, 6,
        // 4 and 1 give 0.8, 1.0, 1.3 and 2.0. Lower scores therefore produce a larger deviation.
        int score = getSensorQualityScore();

        if (score >= 7) {
            return baseDeviation * 0.8; // Tighter filtering
        } else if (score >= 5) {
            return baseDeviation; // Standard filtering
        } else if (score >= 3) {
            return baseDeviation * 1.3; // More lenient
        } else {
            return baseDeviation * 2.0; // Very lenient
        }
    }

    /**
     * Check if device supports Mad Location Manager approach
     */
    public boolean shouldUseMadLocationManager() {
        // If the accelerometer is present, the score is at least 3. If it is absent, the first
        // operand is false. The result therefore always equals hasAccelerometer.
        return hasMinimalSensorsForFiltering() && getSensorQualityScore() >= 3;
    }

    /**
     * Get detailed sensor report
     */
    public String getDetailedSensorReport() {
        // Builds a plain-text report that states each flag directly. The assessment lines call the
        // score, decision and recommendation methods, so they always agree with those methods.
        StringBuilder report = new StringBuilder();
        report.append("=== Sensor Availability Report ===\n");
        report.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
        report.append("Android API: ").append(Build.VERSION.SDK_INT).append("\n\n");

        report.append("Core Sensors:\n");
        report.append("  ✓ Accelerometer: ").append(hasAccelerometer ? "Available" : "Missing").append("\n");
        report.append("  ✓ Gyroscope: ").append(hasGyroscope ? "Available" : "Missing").append("\n");
        report.append("  ✓ Magnetometer: ").append(hasMagnetometer ? "Available" : "Missing").append("\n\n");

        report.append("Enhanced Sensors:\n");
        report.append("  ✓ Linear Acceleration: ").append(hasLinearAccelerometer ? "Available" : "Missing").append("\n");
        report.append("  ✓ Gravity: ").append(hasGravitySensor ? "Available" : "Missing").append("\n");
        report.append("  ✓ Rotation Vector: ").append(hasRotationVector ? "Available" : "Missing").append("\n\n");

        report.append("Assessment:\n");
        report.append("  Quality Score: ").append(getSensorQualityScore()).append("/10\n");
        // This line uses shouldUseMadLocationManager, not the score tier. A device without an
        // accelerometer can show a high score here and still be marked "Not recommended".
        report.append("  Mad Location Manager: ").append(shouldUseMadLocationManager() ? "Recommended" : "Not recommended").append("\n");
        report.append("  Recommendation: ").append(getSensorRecommendation()).append("\n");

        return report.toString();
    }

    /**
     * Get formatted device diagnostic summary
     */
    public String getDeviceInfo() {
        final StringBuilder info = new StringBuilder();
        // The score is read once so that the number printed and the remark tier chosen below come
        // from the same value.
        final int score = getSensorQualityScore();

        info.append("=== Device Diagnostics ===\n");
        info.append("\n");

        // Device information
        info.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL);
                // The odd indentation does not matter to the compiler. This is a separate
                // statement on the same builder, and it continues the "Device:" line with a
                // newline.
                info.append("\nAndroid: ").append(Build.VERSION.RELEASE)
                   .append(" (API ").append(Build.VERSION.SDK_INT).append(")");
        info.append("\n\n");

        // Core Sensors
        info.append("Core Sensors:");
        // The fractions repeat the score weights (3, 2, 2, 1, 1, 1). The numerators of the
        // available sensors add up to the Quality Score printed below.
        info.append("\n    Accelerometer ").append(hasAccelerometer ? "Available 3/3" : "Missing 0/3");
        info.append("\n    Gyroscope ").append(hasGyroscope ? "Available 2/2" : "Missing 0/2");
        info.append("\n    Magnetometer ").append(hasMagnetometer ? "Available 2/2" : "Missing 0/2");
        info.append("\n\n");

        // Enhanced Sensors
        info.append("Enhanced Sensors:");
        info.append("\n    Linear Acceleration ").append(hasLinearAccelerometer ? "Available 1/1" : "Missing 0/1");
        info.append("\n    Gravity ").append(hasGravitySensor ? "Available 1/1" : "Missing 0/1");
        info.append("\n    Rotation Vector ").append(hasRotationVector ? "Available 1/1" : "Missing 0/1");
        info.append("\n\n");

        // Assessment
        info.append("Assessment:");
        info.append("\n    Quality Score ").append(score).append("/10");
        info.append("\n    Remarks");
        // The remark tiers use the same 7, 5 and 3 thresholds as getSensorRecommendation, so the
        // remark always matches the recommendation text for the same score.
        info.append("\n");
        // Remarks based on score
        if (score >= 7) {
            info.append("        Excellent device for GPS tracking");
            info.append("\n        All tracking features available");
            info.append("\n        Stationary accuracy ±3-8 -> ±5-12 M");
            info.append("\n        Moving accuracy ±5-15 -> ±8-20 M");
            info.append("\n        Location smoothening Active");
            info.append("\n        Route smoothness Excellent");
            info.append("\n        Sensor fusion helps in low power usage");
            info.append("\n");
        } else if (score >= 5) {
            info.append("        Good device for GPS tracking");
            info.append("\n        Some advanced features may be limited");
            info.append("\n        Stationary accuracy ±5-15 -> ±10-20 M");
            info.append("\n        Moving accuracy ±8-25 -> ±15-30 M");
            info.append("\n        Location smoothening Limited");
            info.append("\n        Route smoothness Good");
            info.append("\n        Limited Sensors results in medium power usage");
            info.append("\n");
        } else if (score >= 3) {
            info.append("        Basic GPS capability");
            info.append("\n        Expect moderate location accuracy");
            info.append("\n        Consider device upgrade for better tracking");
            info.append("\n        Stationary accuracy ±10-25 -> ±15-35 M");
            info.append("\n        Moving accuracy ±15-40 -> ±20-50 M");
            info.append("\n        Location smoothening None");
            info.append("\n        Route smoothness Fair");
            info.append("\n        GPS only, higher power usage");
            // The two lower tiers end with a blank line, and the two upper tiers end with a single
            // newline. Callers that split this text on blank lines will see a difference.
            info.append("\n\n");
        } else {
            info.append("        Limited GPS capability");
            info.append("\n        Location accuracy may be inconsistent");
            info.append("\n        May show GPS 'jumping'");
            info.append("\n        upgrade to device with accelerometer + gyroscope");
            info.append("\n        Stationary accuracy ±20-100 meters");
            info.append("\n        Moving accuracy ±25-80 meters");
            info.append("\n        Location smoothening  Not available");
            info.append("\n        Route smoothness Basic");
            info.append("\n        Highest power usage");
            info.append("\n\n");
        }

        return info.toString();
    }

    /**
     * Get formatted device diagnostic report
     */
    public String getDeviceDiagnosticReport(Context context) {
        // The score is computed once and passed to each helper below, so every section of the
        // report uses the same tier.
        final int score = getSensorQualityScore();
        final StringBuilder report = new StringBuilder();

        report.append("=== DEVICE GPS CAPABILITY REPORT ===\n\n");

        // Device information
        report.append("DEVICE INFORMATION:\n");
        report.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
        report.append("Android: ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        // The "GPS Rating" is just the sensor quality score. Nothing location-related goes into
        // it.
        report.append("GPS Rating: ").append(score).append("/10\n\n");

        // Sensor availability
        report.append("SENSOR AVAILABILITY:\n");
        // The public getters are used here; they return the same cached flags that the other
        // reports read directly.
        report.append("• Accelerometer: ").append(hasAccelerometer() ? "Available" : "Missing").append("\n");
        report.append("• Gyroscope: ").append(hasGyroscope() ? "Available" : "Missing").append("\n");
        report.append("• Magnetometer: ").append(hasMagnetometer() ? "Available" : "Missing").append("\n");
        report.append("• Linear Acceleration: ").append(hasLinearAccelerometer() ? "Available" : "Missing").append("\n");
        report.append("• Gravity Sensor: ").append(hasGravitySensor() ? "Available" : "Missing").append("\n");
        report.append("• Rotation Vector: ").append(hasRotationVector() ? "Available" : "Missing").append("\n\n");

        // Device category & capabilities
        report.append("DEVICE CATEGORY: ").append(getDeviceCategory(score)).append("\n");
        // As in the other reports, this line follows shouldUseMadLocationManager and can disagree
        // with the category label, which follows the score alone.
        report.append("Mad Location Manager: ").append(shouldUseMadLocationManager() ? "Supported" : "Not supported").append("\n\n");

        // Expected performance
        report.append("EXPECTED GPS PERFORMANCE:\n");
        appendPerformanceDetails(report, score);

        // Battery usage predictions
        report.append("BATTERY USAGE ESTIMATES:\n");
        // The battery section uses only three tiers. A score of 3 or 4 gets the same text as a
        // score below 3.
        appendBatteryDetails(report, score);

        // Recommendations
        report.append("RECOMMENDATIONS:\n");
        appendRecommendations(report, score);

        return report.toString();
    }

    /**
     * Uses the same thresholds as the other tiered methods. For example, a rating of 6 is "GOOD"
     * and a rating of 2 is "LIMITED".
     */
    private static String getDeviceCategory(int gpsRating) {
        if (gpsRating >= 7) return "PREMIUM";
        if (gpsRating >= 5) return "GOOD";
        if (gpsRating >= 3) return "BASIC";
        return "LIMITED";
    }

    /**
     * Writes a fixed block of text chosen by score tier. The three upper tiers list HIGH ACCURACY
     * and BALANCED modes separately, while the lowest tier has a single "ALL MODES" block. Each
     * block ends with a blank line so the next section header stands apart.
     */
    private void appendPerformanceDetails(StringBuilder report, int score) {
        if (score >= 7) {
            report.append("HIGH ACCURACY MODE:\n");
            report.append("  • Stationary accuracy: ±3-8 meters\n");
            report.append("  • Moving accuracy: ±5-15 meters\n");
            report.append("  • Kalman filtering: Active\n");
            report.append("  • Route smoothness: Excellent\n\n");

            report.append("BALANCED MODE:\n");
            report.append("  • Stationary accuracy: ±5-12 meters\n");
            report.append("  • Moving accuracy: ±8-20 meters\n");
            report.append("  • Battery optimized: Yes\n\n");
        } else if (score >= 5) {
            report.append("HIGH ACCURACY MODE:\n");
            report.append("  • Stationary accuracy: ±5-15 meters\n");
            report.append("  • Moving accuracy: ±8-25 meters\n");
            report.append("  • Kalman filtering: Limited\n");
            report.append("  • Route smoothness: Good\n\n");

            report.append("BALANCED MODE:\n");
            report.append("  • Stationary accuracy: ±10-20 meters\n");
            report.append("  • Moving accuracy: ±15-30 meters\n");
            report.append("  • Battery optimized: Yes\n\n");
        } else if (score >= 3) {
            report.append("HIGH ACCURACY MODE:\n");
            report.append("  • Stationary accuracy: ±10-25 meters\n");
            report.append("  • Moving accuracy: ±15-40 meters\n");
            report.append("  • Kalman filtering: None\n");
            report.append("  • Route smoothness: Fair\n\n");

            report.append("BALANCED MODE:\n");
            report.append("  • Stationary accuracy: ±15-35 meters\n");
            report.append("  • Moving accuracy: ±20-50 meters\n");
            report.append("  • Standard GPS only\n\n");
        } else {
            report.append("ALL MODES:\n");
            report.append("  • Stationary accuracy: ±20-100 meters\n");
            report.append("  • Moving accuracy: ±25-80 meters\n");
            report.append("  • Kalman filtering: Not available\n");
            report.append("  • Route smoothness: Basic\n");
            report.append("  • May show GPS 'jumping'\n\n");
        }
    }

    /**
     * The header is written before the branch, so every tier shares it. Only the drain figures
     * under HIGH ACCURACY vary. The BALANCED and BATTERY SAVER text is the same for every score.
     */
    private void appendBatteryDetails(StringBuilder report, int score) {
        report.append("HIGH ACCURACY MODE:\n");
        if (score >= 7) {
            report.append("  • Expected drain: 8-12% per hour\n");
            report.append("  • Sensor fusion helps efficiency\n\n");
        } else if (score >= 5) {
            report.append("  • Expected drain: 10-15% per hour\n");
            report.append("  • Limited sensor optimization\n\n");
        } else {
            report.append("  • Expected drain: 12-18% per hour\n");
            report.append("  • GPS only, higher power usage\n\n");
        }

        report.append("BALANCED MODE:\n");
        report.append("  • Expected drain: 3-6% per hour\n");
        report.append("  • Recommended for standby periods\n\n");

        report.append("BATTERY SAVER MODE:\n");
        report.append("  • Expected drain: 1-2% per hour\n");
        report.append("  • Minimal location tracking\n\n");
    }

    /**
     * The three upper tiers produce four lines each, with no blank line at the end. The lowest
     * tier adds two more blocks: a blank line and a list of suggested devices, which ends with a
     * device-independent sensor requirement.
     */
    private void appendRecommendations(StringBuilder report, int score) {
        if (score >= 7) {
            report.append("✓ Excellent device for GPS tracking\n");
            report.append("✓ Use HIGH ACCURACY mode for active trips\n");
            report.append("✓ Switch to BALANCED mode during breaks\n");
            report.append("✓ All tracking features available\n");
        } else if (score >= 5) {
            report.append("✓ Good device for GPS tracking\n");
            report.append("✓ HIGH ACCURACY mode works well\n");
            report.append("✓ Use BALANCED mode to save battery\n");
            report.append("• Some advanced features may be limited\n");
        } else if (score >= 3) {
            report.append("• Basic GPS capability\n");
            report.append("• Use BALANCED mode for best results\n");
            report.append("• Expect moderate location accuracy\n");
            report.append("• Consider device upgrade for better tracking\n");
        } else {
            report.append("⚠ Limited GPS capability\n");
            report.append("⚠ Use BATTERY SAVER mode primarily\n");
            report.append("⚠ Location accuracy may be inconsistent\n");
            report.append("⚠ Strongly consider upgrading device\n\n");

            // This block is written only when the score is below 3, for example a device with just
            // gravity and rotation vector sensors (score 2).
            report.append("SUGGESTED BUDGET UPGRADES:\n");
            report.append("• Samsung Galaxy A-series (A15, A25, A35)\n");
            report.append("• Xiaomi Redmi Note series (Note 12, Note 13)\n");
            report.append("• Realme C-series or Number series\n");
            report.append("• Any device with accelerometer + gyroscope\n");
        }
    }

    /**
     * Writes the same tiered remarks as the last part of appendRecommendations, in a shorter form:
     * no markers, two-space indentation, and no device list in the lowest tier.
     */
    private void appendBriefRecommendations(StringBuilder report, int score) {
        if (score >= 7) {
            report.append("  Excellent device for GPS tracking\n");
            report.append("  All tracking features available\n");
        } else if (score >= 5) {
            report.append("  Good device for GPS tracking\n");
            report.append("  Some advanced features may be limited\n");
        } else if (score >= 3) {
            report.append("  Basic GPS capability\n");
            report.append("  Expect moderate location accuracy\n");
            report.append("  Consider device upgrade for better tracking\n");
        } else {
            report.append("  Limited GPS capability\n");
            report.append("  Location accuracy may be inconsistent\n");
            report.append("  Strongly consider upgrading device with accelerometer + gyroscope\n");
        }
    }
}
