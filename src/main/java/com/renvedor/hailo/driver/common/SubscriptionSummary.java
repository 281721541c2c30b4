/*
 * Serializable snapshot of one truck's subscription: a truck code, two int balances that default
 * to 0, and a list of plan rows, with plain accessors and no validation.
 */
package com.renvedor.hailo.driver.common;

import java.io.Serializable;
import java.util.List;

public class SubscriptionSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    private String truckCode;
    private int clearBalance;
    private int shadowBalance;
    /**
     * The setter stores the list reference without copying it, and the field stays null if never
     * set; the list implementation must itself be Serializable for this object to serialize.
     */
    private List<TruckPlanRow> recentPlans;

    public String getTruckCode() { return truckCode; }
    public void setTruckCode(String truckCode) { this.truckCode = truckCode; }

    public int getClearBalance() { return clearBalance; }
    public void setClearBalance(int clearBalance) { this.clearBalance = clearBalance; }

    public int getShadowBalance() { return shadowBalance; }
    public void setShadowBalance(int shadowBalance) { this.shadowBalance = shadowBalance; }

    public List<TruckPlanRow> getRecentPlans() { return recentPlans; }
    public void setRecentPlans(List<TruckPlanRow> recentPlans) { this.recentPlans = recentPlans; }
}
