/*
 * Stand-in of PayU's UPI SDK for this build (billing: PayU's SDK is not rebuilt here). Only what
 * PhonePeBridge reads, with plain setters to build one: the URL-encoded PayU post data
 * ("key=..&txnid=..&amount=.."), whether PhonePe may cache the user (false unless set) and an
 * optional progress view (null unless set).
 */
package com.payu.upisdk.bean;

import android.view.View;

public class UpiConfig {
    private String payuPostData;
    private Boolean phonePeUserCacheEnabled = Boolean.FALSE;
    private View progressDialogCustomView;

    public String getPayuPostData() { return payuPostData; }

    public void setPayuPostData(String payuPostData) { this.payuPostData = payuPostData; }

    public Boolean isPhonePeUserCacheEnabled() { return phonePeUserCacheEnabled; }

    public void setPhonePeUserCacheEnabled(Boolean phonePeUserCacheEnabled) { this.phonePeUserCacheEnabled = phonePeUserCacheEnabled; }

    public View getProgressDialogCustomView() { return progressDialogCustomView; }

    public void setProgressDialogCustomView(View progressDialogCustomView) { this.progressDialogCustomView = progressDialogCustomView; }
}
