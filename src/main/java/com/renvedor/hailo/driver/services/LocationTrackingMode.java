/*
 * Holds three location-tracking presets, each bundling a Play services priority, three timing
 * values, a minimum displacement and a primary and fallback provider name. getName() is the value
 * the helper puts in the tracking_mode extra, and fromString turns such a name back into a
 * constant.
 */
package com.renvedor.hailo.driver.services;

import com.google.android.gms.location.Priority;

public enum LocationTrackingMode {
    /**
     * Arguments follow the constructor order: name, priority, interval, fastest interval, smallest
     * displacement, max wait. In each preset, fastest interval < interval < max wait, for example
     * 1000 < 2000 < 10000 here.
     */
    HIGH_ACCURACY("HIGH_ACCURACY", Priority.PRIORITY_HIGH_ACCURACY, 2000, 1000, 5.0f, 10000),
    BALANCED("BALANCED", Priority.PRIORITY_BALANCED_POWER_ACCURACY, 45000, 30000, 25.0f, 90000),
    BATTERY_SAVER("BATTERY_SAVER", Priority.PRIORITY_LOW_POWER, 600000, 300000, 100.0f, 1200000);

    private final String name;
    private final int priority;
    private final long interval;
    private final long fastestInterval;
    private final float smallestDisplacement;
    private final long maxWaitTime;

    LocationTrackingMode(String name, int priority, long interval, long fastestInterval,
                         float smallestDisplacement, long maxWaitTime) {
        this.name = name;
        this.priority = priority;
        this.interval = interval;
        this.fastestInterval = fastestInterval;
        this.smallestDisplacement = smallestDisplacement;
        this.maxWaitTime = maxWaitTime;
    }

    public String getName() { return name; }
    public int getPriority() { return priority; }
    public long getInterval() { return interval; }
    public long getFastestInterval() { return fastestInterval; }
    public float getSmallestDisplacement() { return smallestDisplacement; }
    public long getMaxWaitTime() { return maxWaitTime; }

    // Provider selection method for this enum
    public String getPrimaryProvider() {
        switch (this) {
            case HIGH_ACCURACY: return "GPS";
            case BALANCED: return "Fused";
            case BATTERY_SAVER: return "Network";
            default: return "Fused";
        }
    }

    public String getFallbackProvider() {
        switch (this) {
            case HIGH_ACCURACY: return "Fused";
            case BALANCED: return "Network";
            // Callers must handle null, since this preset has no provider to fall back to.
            case BATTERY_SAVER: return null;         // No fallback
            default: return null;
        }
    }

    /**
     * Matching ignores case, so "high_accuracy" gives HIGH_ACCURACY; null or unknown text gives
     * BALANCED, because equalsIgnoreCase(null) is false.
     */
    public static LocationTrackingMode fromString(String mode) {
        for (LocationTrackingMode trackingMode : values()) {
            if (trackingMode.getName().equalsIgnoreCase(mode)) {
                return trackingMode;
            }
        }
        return BALANCED; // Default to balanced
    }
}
