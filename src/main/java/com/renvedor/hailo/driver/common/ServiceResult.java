/*
 * Carries a server reply: a list of results with its count and a list of tagged messages, filled
 * from JSON by Gson through RestService. The add and clear methods keep resultCount equal to the
 * list size; the setters do not.
 */
package com.renvedor.hailo.driver.common;

import java.util.ArrayList;

public class ServiceResult {
    private ArrayList<String> refMesgs = new ArrayList<>();
    private ArrayList<Object> resultSet = new ArrayList<>();
    private Integer resultCount = 0;

    public ServiceResult() {
    }

    public void clearResult(Object result) {
        resultSet.clear();
        resultCount = resultSet.size();
    }

    public void addResult(Object result) {
        resultSet.add(result);
        resultCount = resultSet.size();
    }

    /**
     * Messages are stored as level|key|text, so addError("plan", "Expired") adds
     * "error|plan|Expired".
     */
    public void addInfo(String bundleKey, String infoMessage) {
        refMesgs.add("info" + "|" + bundleKey + "|" + infoMessage);
    }
    public void addSuccess(String bundleKey, String sucessMessage) {
        refMesgs.add("success" + "|" + bundleKey + "|" + sucessMessage);
    }
    public void addWarning(String bundleKey, String warningMessage) {
        refMesgs.add("warning" + "|" + bundleKey + "|" + warningMessage);
    }
    public void addError(String bundleKey, String errorMessage)  {
        refMesgs.add("error" + "|" + bundleKey + "|" + errorMessage);
    }

    public Integer getResultCount() {
        return resultCount;
    }

    public void setResultCount(Integer resultCount) {
        this.resultCount = resultCount;
    }

    /**
     * Returns the live list, so changes the caller makes show up in this object.
     */
    public ArrayList<String> getRefMesgs() {
        return refMesgs;
    }

    public void setRefMesgs(ArrayList<String> refMesgs) {
        this.refMesgs = refMesgs;
    }

    public ArrayList<Object> getResultSet() {
        return resultSet;
    }

    public void setResultSet(ArrayList<Object> resultSet) {
        this.resultSet = resultSet;
    }
}
