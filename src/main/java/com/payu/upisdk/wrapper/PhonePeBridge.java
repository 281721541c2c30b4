package com.payu.upisdk.wrapper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.payu.payuanalytics.analytics.model.PayUAnalytics;
import com.payu.upisdk.Upi;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 The PhonePeBridge class provides a bridge to interact with the PhonePe wrapper for processing payments and handling transaction statuses.
 It also includes analytics logging for transaction details.
*/
public final class PhonePeBridge extends BaseWrapper {
    public PayUAnalytics analytics;
    public com.payu.upisdk.util.e utils;

    public Object phonePeWrapper;
    public UpiConfig upiConfig;
    public WeakReference activityRef;

    /**
     * logTransaction
     * @param bridge : bridge whose activity and config are used for logging
     * @param status : status of the transaction to be logged
     */
    public static void logTransaction(PhonePeBridge bridge, String status) {
        try {
            // Logs only while the activity is neither finishing nor destroyed. Any exception in
            // the check or the call is caught below and not rethrown.
            if (bridge.activityRef != null && !((Activity) bridge.activityRef.get()).isFinishing() && !((Activity) bridge.activityRef.get()).isDestroyed()) {
                // Use the PayUAnalytics instance to log the message using the activity's application context
                // Pass the message along with trxn_status_upi_sdk, status, key, and txnId
                bridge.analytics.log(bridge.utils.a(
                        ((Activity) bridge.activityRef.get()).getApplicationContext(),
                        "trxn_status_upi_sdk",
                        status,
                        bridge.utils.a(bridge.upiConfig.getPayuPostData(), "key"),
                        bridge.utils.a(bridge.upiConfig.getPayuPostData(), "txnId")
                ));
            }
        } catch (Exception e) {
            com.payu.upisdk.util.b.a("Class analyticsLogging: trxn_status_upi_sdk " + status + " " + e.getMessage());
        }

    }

    /**
     * handleStatus
     * @param activity : instance of the current activity
     * @param paymentId : value passed by the caller, not used here
     */
    @Override
    public final void handleStatus(Activity activity, String paymentId) {

    }

    /**
    Invocation handler passed to the PhonePe wrapper when it is created.
    */
    public final ProxyHandler handler = new ProxyHandler(this);

    /**
     * start
     * @param activity : instance of the current activity
     * @param upiConfig : config containing post data
     * @throws Exception : when failed to start PhonePe flow
     */
    public final void start(Activity activity, UpiConfig upiConfig) throws Exception {
        try {

            PayUUPICallback upiCallback = com.payu.upisdk.b.SINGLETON.f;
            // Keeps the current callback when none is registered.
            if (upiCallback != null) {
                callback = upiCallback;
            }
            if (phonePeWrapper == null) {
                createWrapper();
            }

            // logTransaction reads activityRef, utils, upiConfig and analytics, so all four are
            // set before makePayment is invoked below.
            activityRef = new WeakReference<>(activity);
            utils = new com.payu.upisdk.util.e();
            this.upiConfig = upiConfig;
            analytics = com.payu.upisdk.util.a.a(activity.getApplicationContext());
            com.payu.upisdk.util.b.a("Class Name: " + PhonePeBridge.class.getCanonicalName() + " Postdata " + upiConfig.getPayuPostData());
            String cb_version = Upi.cbVersion;


                if (cb_version != null ) {
                    try{
                    // A blank version is not written and the static field keeps its value. Any
                    // reflection failure here is ignored and the payment still proceeds.
                    if (!cb_version.trim().equals(""))
                    {
                        Class<?> phonePeClass = Class.forName("com.payu.phonepe.PhonePe");

                        Field versionField = phonePeClass.getDeclaredField("cb_version_name");
                        versionField.setAccessible(true);
                        // The null target writes a static field, and accessibility is switched
                        // back off right after.
                        versionField.set(null, cb_version);
                        versionField.setAccessible(false);
                    }
                    }catch (Exception e){
                    }
                }

                // set phonepe UPI version

            try {
                Class<?> phonePeClass = Class.forName("com.payu.phonepe.PhonePe");

                Field versionField = phonePeClass.getDeclaredField("upi_sdk_version");
                versionField.setAccessible(true);
                versionField.set(null, "1.8.16");
                versionField.setAccessible(false);
            } catch (Exception e) {
                // Catch exception silently
            }




            Method method = phonePeWrapper.getClass().getMethod(
                    "makePayment",
                    Activity.class, String.class,Boolean.class, View.class);
            method.invoke(phonePeWrapper, activity, upiConfig.getPayuPostData(),upiConfig.isPhonePeUserCacheEnabled(), upiConfig.getProgressDialogCustomView());
        } catch (Exception e) {
            com.payu.upisdk.util.b.a("Class name " + PhonePeBridge.class.getCanonicalName() + " Exception " + e.getMessage());
            // Reflective call failures arrive as InvocationTargetException, so the real cause sits
            // two levels below the exception thrown here.
            throw new Exception(e);
        }
    }

    /**
     * createWrapper
     * @throws Exception : when failed to createWrapper
     */
    public final void createWrapper() throws Exception {
        try {
            ClassLoader cl = PhonePeBridge.class.getClassLoader();
            Class<?> clazz = cl.loadClass("com.payu.phonepe.PhonePeWrapper");
            java.lang.reflect.Constructor<?> cons = clazz.getDeclaredConstructor(InvocationHandler.class);
            cons.setAccessible(true);
            // handler is set by an instance field initializer, so it is already non-null whenever
            // this runs.
            phonePeWrapper = cons.newInstance(handler);
        } catch (Exception e) {
            com.payu.upisdk.util.b.a("Class name " + PhonePeBridge.class.getCanonicalName() + " Exception " + e.getMessage());
            throw new Exception(e);
        }
    }

    /**
     * checkPaymentAvailability
     * @param context : instance of current context
     * @param paymentOptionHash : paymentOption post data for sdk
     * @param merchantKey : merchantKey for sdk
     * @param userCredentials : userCredentials/userCache
     * Throws Exception, undeclared, when failed to check PaymentAvailability
     */
    @Override
    public final void checkPaymentAvailability(final Context context, final String paymentOptionHash, final String merchantKey, final String userCredentials) {
        PayUUPICallback upiCallback = com.payu.upisdk.b.SINGLETON.f;
        if(upiCallback!=null){
            callback=upiCallback;
        }
        try{
            // A new wrapper is built on every availability check and replaces any earlier one,
            // whereas start keeps an existing wrapper.
            createWrapper();
            com.payu.upisdk.util.b.a("Class Name: "+PhonePeBridge.class.getCanonicalName() + " PaymentOptionHash "+ paymentOptionHash + "\n Merchant key "+ merchantKey+ "\nUser credentials "+ userCredentials );
            Method method = phonePeWrapper.getClass().getMethod("checkForPaymentAvailability",Context.class,String.class,String.class,String.class);
            method.invoke(phonePeWrapper,context,paymentOptionHash,merchantKey,userCredentials);
        }catch (Exception e){
            com.payu.upisdk.util.b.a("Class Name: "+PhonePeBridge.class.getCanonicalName()+"checkForPaymentOptionAvailability exception "+ e.getCause());
            // T is inferred as RuntimeException here, so a checked Exception escapes a method that
            // declares none, and callers must catch Exception to handle it.
            throw sneakyThrow(new Exception(e));
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception passes through
        // unchanged. The RuntimeException return type only lets callers write throw in front of
        // the call; no value is ever returned.
        throw (T) thrown;
    }

}
