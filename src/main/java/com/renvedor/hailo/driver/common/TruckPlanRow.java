/*
 * Serializable row for one purchased plan: an id, trip counts, a status, timestamps kept as
 * strings and the amount paid, with one derived value, the trips remaining.
 */
package com.renvedor.hailo.driver.common;

import java.io.Serializable;
import java.math.BigDecimal;

public class TruckPlanRow implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so it is null until set.
     */
    private Long tpId;
    private String planName;
    private int tripsTotal;
    private int tripsUsed;
    private String status;

    /**
     * Both times are kept as raw strings; nothing here parses or checks their format.
     */
    private String purchasedAt;
    private String activatedAt;

    /**
     * Null until set; freePlan is a separate flag and is not derived from this amount.
     */
    private BigDecimal amountPaid;
    private boolean freePlan;

    public Long getTpId() { return tpId; }
    public void setTpId(Long tpId) { this.tpId = tpId; }

    public String getPlanName() { return planName; }
    public void setPlanName(String planName) { this.planName = planName; }

    public int getTripsTotal() { return tripsTotal; }
    public void setTripsTotal(int tripsTotal) { this.tripsTotal = tripsTotal; }

    public int getTripsUsed() { return tripsUsed; }
    public void setTripsUsed(int tripsUsed) { this.tripsUsed = tripsUsed; }

    /**
     * Computed on each call and never negative: total 10 and used 3 give 7, while total 10 and
     * used 12 give max(0, -2) = 0.
     */
    public int getTripsRemaining() { return Math.max(0, tripsTotal - tripsUsed); }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getPurchasedAt() { return purchasedAt; }
    public void setPurchasedAt(String purchasedAt) { this.purchasedAt = purchasedAt; }

    public String getActivatedAt() { return activatedAt; }
    public void setActivatedAt(String activatedAt) { this.activatedAt = activatedAt; }

    public BigDecimal getAmountPaid() { return amountPaid; }
    public void setAmountPaid(BigDecimal amountPaid) { this.amountPaid = amountPaid; }

    public boolean isFreePlan() { return freePlan; }
    public void setFreePlan(boolean freePlan) { this.freePlan = freePlan; }
}
