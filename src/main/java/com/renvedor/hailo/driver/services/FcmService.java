/*
 * Handles Firebase Cloud Messaging events. A message that has only a notification part is shown as
 * a general notification, and every other message goes to app.processDeviceActions. A new
 * registration token is passed to the main activity when one is attached. onCreate takes the app
 * singleton and its NotificationHelper.
 */
package com.renvedor.hailo.driver.services;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvedor.hailo.driver.common.NotificationHelper;
import com.renvedor.hailo.driver.common.TransDriver;

import java.util.Map;

public class FcmService extends FirebaseMessagingService {
    private final static String LOGTAG = "FcmService";
    TransDriver app;
    private NotificationHelper notifctnHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOGTAG, "FcmService onCreate() Entered");
        app = TransDriver.getInstance();
        notifctnHelper = app != null ? app.notifctnHelper : null;
        if (app == null || notifctnHelper == null) {
            Log.e(LOGTAG, "App instance or NotificationHelper is null");
            // Failing here stops the service at creation rather than hitting a null field later in
            // onMessageReceived.
            throw new RuntimeException("FcmService on Create App or NotificationHelper instance is null");
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d(LOGTAG, "onMessageReceived: FCM Message received from: " + remoteMessage.getFrom());
        super.onMessageReceived(remoteMessage);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> notifyPayload = remoteMessage.getData();

        // A message with both a notification and data takes the data path, so its notification
        // part is not shown here. A message with neither reaches processDeviceActions with an
        // empty map.
        if (notification != null && remoteMessage.getData().isEmpty()) {
            notifctnHelper.showGeneralNotification(notification.getTitle(), notification.getBody(), notification.getBody(), null);
        } else {
            Log.d(LOGTAG, "processDeviceActions: OnMessageReceived calling processDeviceActions");
            app.processDeviceActions(notifyPayload);
        }
    }

    @Override
    public void onNewToken(@NonNull String newToken) {
        super.onNewToken(newToken);
        Log.d(LOGTAG, "onNewToken : " + newToken);
        TransDriver app = TransDriver.getInstance();
        // With no activity attached, the token is only logged.
        if (app.mainActivity != null) {
            Log.d(LOGTAG, "Calling mainActivity.handleFCMSuccess");
            app.mainActivity.handleFCMSuccess(newToken);
        }
    }
}
