/*
 * Stand-in of PayU's SDK for this build (billing: PayU's SDK is not rebuilt here). Only what the
 * app uses: the payment params, made with a Builder holding exactly the setters the app calls.
 * Getters exist only for the values the checkout stand-in reads to build its hash strings.
 */
package com.payu.base.models;

import java.util.HashMap;

/**
 * Holds the payment values set on the nested Builder, which build() copies into a new instance as
 * given, with no checks; the additionalParams map is kept by reference, so later changes to it
 * show through the getter.
 */
public class PayUPaymentParams {
    private final String key;
    private final String transactionId;
    private final String amount;
    private final String productInfo;
    private final String firstName;
    private final String email;
    private final String phone;
    private final String surl;
    private final String furl;
    private final boolean isProduction;
    private final String userCredential;
    private final HashMap<String, Object> additionalParams;

    private PayUPaymentParams(Builder b) {
        key = b.key;
        transactionId = b.transactionId;
        amount = b.amount;
        productInfo = b.productInfo;
        firstName = b.firstName;
        email = b.email;
        phone = b.phone;
        surl = b.surl;
        furl = b.furl;
        isProduction = b.isProduction;
        userCredential = b.userCredential;
        additionalParams = b.additionalParams;
    }

    public String getKey() { return key; }

    public String getTransactionId() { return transactionId; }

    public String getAmount() { return amount; }

    public String getProductInfo() { return productInfo; }

    public String getFirstName() { return firstName; }

    public String getEmail() { return email; }

    public String getUserCredential() { return userCredential; }

    /** udf1..udf5 and any other extra params; may be null. */
    public HashMap<String, Object> getAdditionalParams() { return additionalParams; }

    public static class Builder {
        private String key;
        private String transactionId;
        private String amount;
        private String productInfo;
        private String firstName;
        private String email;
        private String phone;
        private String surl;
        private String furl;
        private boolean isProduction;
        private String userCredential;
        private HashMap<String, Object> additionalParams;

        public Builder setKey(String key) { this.key = key; return this; }

        public Builder setTransactionId(String transactionId) { this.transactionId = transactionId; return this; }

        public Builder setAmount(String amount) { this.amount = amount; return this; }

        public Builder setProductInfo(String productInfo) { this.productInfo = productInfo; return this; }

        public Builder setFirstName(String firstName) { this.firstName = firstName; return this; }

        public Builder setEmail(String email) { this.email = email; return this; }

        public Builder setPhone(String phone) { this.phone = phone; return this; }

        public Builder setSurl(String surl) { this.surl = surl; return this; }

        public Builder setFurl(String furl) { this.furl = furl; return this; }

        public Builder setIsProduction(boolean isProduction) { this.isProduction = isProduction; return this; }

        public Builder setUserCredential(String userCredential) { this.userCredential = userCredential; return this; }

        public Builder setAdditionalParams(HashMap<String, Object> additionalParams) { this.additionalParams = additionalParams; return this; }

        public PayUPaymentParams build() {
            return new PayUPaymentParams(this);
        }
    }
}
