package com.renvedor.hailo.driver.common;

import java.io.Serializable;

/**
 * One plan on offer, as listed by getAvailablePlans. planId is sent back to ask for the payment
 * params of this plan.
 */
public class PlanMastRec implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long planId;
    private String planName;
    private int tripsCount;
    /**
     * Text made by the server, e.g. "₹ 499", and shown as it is. It must stay a String: an int
     * passed to TextView.setText would be read as a resource id.
     */
    private String displayPrice;

    public Long getPlanId() { return planId; }

    public String getPlanName() { return planName; }

    public int getTripsCount() { return tripsCount; }

    public String getDisplayPrice() { return displayPrice; }
}
