/*
 * Mutable record of one action: an int time value, an action name and a JSON payload kept as text;
 * CombinedData carries an array of these.
 */
package com.renvedor.hailo.driver.database;

public class ActionDataRec {

    private int actnAt;
    private String actn;
    /**
     * Held as a plain string; nothing here parses or validates the JSON.
     */
    private String actnJson;

    public ActionDataRec() {}
    public ActionDataRec(int actnAt, String actn, String actnJson) {
        this.actnAt = actnAt;
        this.actn = actn;
        this.actnJson = actnJson;
    }

    public int getActnAt() {
        return actnAt;
    }

    public void setActnAt(int actnAt) {
        this.actnAt = actnAt;
    }

    public String getActn() {
        return actn;
    }

    public void setActn(String actn) {
        this.actn = actn;
    }

    public String getActnJson() {
        return actnJson;
    }

    public void setActnJson(String actnJson) {
        this.actnJson = actnJson;
    }
}
