package com.renvedor.hailo.driver.common;

import java.io.Serializable;

/**
 * PayU payment params for one plan purchase plus the payment hash, as returned by
 * getPayuParamsHash. Field names are PayU's own form-field names, so txnid, productinfo and
 * firstname keep PayU's spelling.
 */
public class PayUHashRec implements Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private String txnid;
    /**
     * A String, as PayU takes it, e.g. "499.00". The same text is part of the hashed string, so it
     * is not reformatted here.
     */
    private String amount;
    private String productinfo;
    private String firstname;
    private String email;
    private String phone;
    private String surl;
    private String furl;

    /**
     * The payment hash computed by the server with the salt, which never reaches the device.
     */
    private String hash;
    /**
     * Only "production", in any letter case, selects the live environment.
     */
    private String environment;

    /**
     * udf1 also makes the user credential "key:udf1".
     */
    private String udf1;
    private String udf2;
    private String udf3;
    private String udf4;
    private String udf5;

    public String getKey() { return key; }

    public String getTxnid() { return txnid; }

    public String getAmount() { return amount; }

    public String getProductinfo() { return productinfo; }

    public String getFirstname() { return firstname; }

    public String getEmail() { return email; }

    public String getPhone() { return phone; }

    public String getSurl() { return surl; }

    public String getFurl() { return furl; }

    public String getHash() { return hash; }

    public String getEnvironment() { return environment; }

    public String getUdf1() { return udf1; }

    public String getUdf2() { return udf2; }

    public String getUdf3() { return udf3; }

    public String getUdf4() { return udf4; }

    public String getUdf5() { return udf5; }
}
