/*
 * Posts and cancels the app's status-bar notifications through one shared helper, on three
 * channels: general, location service and admin messages. createDefaultNotificationChannels should
 * run before any show method, because each builder names a channel by ID and the channels are
 * created only there. The show methods share createNotificationIntent and createPendingIntent, so
 * a tap opens MainActivity with the caller's custom data as string extras. Each show method then
 * hands the notification to the system manager under an ID it returns, or returns -1 when nothing
 * was posted. Posting again under an ID replaces the earlier notification, which is how the
 * location notification is updated in place.
 */
package com.renvedor.hailo.driver.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.renvedor.hailo.driver.MainActivity;
import com.renvedor.hailo.driver.R;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHelper {
    private static final String LOGTAG = NotificationHelper.class.getSimpleName();
    /**
     * Source of automatic notification IDs. They start at 1002, above the location notification's
     * fixed 1001, and rise by one for each call that has no caller ID. The counter restarts with
     * the process.
     */
    private static final AtomicInteger notificationIdCounter = new AtomicInteger(1002);
    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static NotificationHelper instance;

    private final NotificationManager nm;
    private final Context ctx;

    /**
     * Keeps the application context rather than the caller's, so the shared helper does not hold
     * on to an activity. Construction fails with a RuntimeException when the system returns no
     * NotificationManager.
     */
    private NotificationHelper(Context context) {
        this.ctx = context.getApplicationContext();
        this.nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            throw new RuntimeException("NotificationManager is not available");
        }
    }

    /**
     * Synchronized so two threads calling at the same time cannot build two helpers. Only the
     * first caller's context is used; later contexts are ignored.
     */
    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * Repeat calls create nothing new, because each create method skips a channel that already
     * exists.
     */
    public void createDefaultNotificationChannels() {
        createGeneralChannel();
        createLocationChannel();
        createAdminMessageChannel();
    }

    /**
     * A channel is built only when it is absent, so changing the settings below has no effect on a
     * device where the channel already exists. Sound, vibration and lights are all off for general
     * messages.
     */
    private void createGeneralChannel() {
        String channelId = "com.renvedor.hailo.driver.general";
        if (nm.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "General",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setDescription("General Notifications");
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setSound(null, null);
            channel.setVibrationPattern(null);
            channel.enableVibration(false);
            channel.enableLights(false);
            nm.createNotificationChannel(channel);
            Log.d(LOGTAG, "General notification channel created");
        }
    }

    /**
     * Low importance, hidden on the lock screen and shown without a badge, for the location
     * notification.
     */
    private void createLocationChannel() {
        String channelId = "com.renvedor.hailo.driver.location";
        if (nm.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Location Service",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("Location Service Notifications");
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setSound(null, null);
            channel.setVibrationPattern(null);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setShowBadge(false);
            nm.createNotificationChannel(channel);
            Log.d(LOGTAG, "Location notification channel created");
        }
    }

    /**
     * High importance with lights, vibration and a request to bypass Do Not Disturb, for admin
     * messages.
     */
    private void createAdminMessageChannel() {
        String channelId = "com.renvedor.hailo.driver.adminmesg";
        if (nm.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Admin Message",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription("Admin Message Notifications");
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableLights(true);
            channel.setLightColor(ContextCompat.getColor(ctx, R.color.colorAccent));
            channel.enableVibration(true);
            // Values alternate wait and vibrate times in milliseconds: start at once, vibrate 250,
            // pause 250, vibrate 250.
            channel.setVibrationPattern(new long[]{0, 250, 250, 250});
            channel.setBypassDnd(true);
            nm.createNotificationChannel(channel);
            Log.d(LOGTAG, "Admin message notification channel created");
        }
    }

    /**
     * Builds the tap target shared by every shown notification: MainActivity, marked with
     * notification_source true, plus each custom entry whose key and value are both non-null. A
     * null or empty map gives only the marker extra. A custom key named notification_source is put
     * after the marker and replaces it with a string.
     */
    private Intent createNotificationIntent(Map<String, String> customData) {
        Intent notificationIntent = new Intent(ctx, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a running MainActivity has the activities above it
        // cleared and receives this intent through onNewIntent instead of being created again.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("notification_source", true);

        // Add all custom data to intent
        if (customData != null && !customData.isEmpty()) {
            for (Map.Entry<String, String> entry : customData.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    notificationIntent.putExtra(entry.getKey(), entry.getValue());
                }
            }
        }

        return notificationIntent;
    }

    /**
     * Every notification has this same target, so the request code, its notification ID, keeps
     * one pending intent per notification. Under FLAG_UPDATE_CURRENT, a call with the same ID
     * replaces the extras held by that ID's pending intent. FLAG_IMMUTABLE prevents the receiver
     * from changing them.
     */
    private PendingIntent createPendingIntent(Intent intent, int requestCode) {
        return PendingIntent.getActivity(
                ctx,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * Shared body of the general and admin show methods, which differ only in channel, priority,
     * group and color resource. Returns the ID used, or -1 when the title or body is empty or when
     * building or posting throws.
     */
    private int showGeneralAdminNotification(String channelId, @NonNull String title,
                                      @NonNull String body,
                                      String summary,
                                      Map<String, String> customData,
                                      @Nullable Integer notificationId,
                                      int priority, String gName, String category, int color) {

        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(body)) {
            Log.w(LOGTAG, "Title or body is empty, GeneralAdmin notification not shown");
            return -1;
        }

        try {
            Intent intent = createNotificationIntent(customData);

            // A positive caller ID is used as given, so it replaces any notification already
            // posted under it; null, zero or a negative value takes the next counter ID. For
            // example, 5 gives 5, while null gives 1002 on the first such call and 1003 on the
            // next.
            int finalNotificationId = (notificationId != null && notificationId > 0)
                    ? notificationId
                    : notificationIdCounter.getAndIncrement();
            PendingIntent pendingIntent = createPendingIntent(intent, finalNotificationId);

            // When summary is null, the body doubles as the collapsed text and the ticker; the
            // expanded view always shows the full body. The color argument is a resource ID,
            // turned into a color value here.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx,
                    channelId)
                    .setContentTitle(title)
                    .setContentText(summary != null ? summary : body)
                    .setTicker(summary != null ? summary : body)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .setBigContentTitle(title)
                            .bigText(body)
                            .setSummaryText(summary))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setGroup(gName)
                    .setCategory(category)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setColor(ContextCompat.getColor(ctx, color))
                    .setPriority(priority)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true);

            nm.notify(finalNotificationId, builder.build());
            Log.d(LOGTAG, "General/Admin Notification shown for channel " + channelId + " with ID: " + finalNotificationId);

            return finalNotificationId;

        } catch (Exception e) {
            Log.e(LOGTAG, "Failed to show General/Admin notification for channel " + channelId, e);
            return -1;
        }
    }

    /**
     * Posts at default priority in the Messages group. With no ID argument each call gets a fresh
     * counter ID, so messages stack instead of replacing each other.
     */
    public int showGeneralNotification(
            @NonNull String title,
            @NonNull String body,
            String summary,
            Map<String, String> customData) {

        return showGeneralAdminNotification("com.renvedor.hailo.driver.general", title, body, summary, customData,
                             null, NotificationCompat.PRIORITY_DEFAULT, "Messages", "msg", R.color.colorPrimary);
    }

    /**
     * Like the four-argument form, but a positive notificationId replaces the notification already
     * shown under that ID.
     */
    public int showGeneralNotification(
            @NonNull String title,
            @NonNull String body,
            String summary,
            Map<String, String> customData,
            @Nullable Integer notificationId) {

        return showGeneralAdminNotification("com.renvedor.hailo.driver.general", title, body, summary, customData,
                             notificationId, NotificationCompat.PRIORITY_DEFAULT, "Messages", "msg", R.color.colorPrimary);
    }

    /**
     * Posts on the high-importance channel with high priority, the accent color and the Admin
     * Messages group; each call gets a fresh counter ID.
     */
    public int showAdminNotification(@NonNull String title,
                                     @NonNull String body,
                                     String summary,
                                     Map<String, String> customData) {
        return showGeneralAdminNotification("com.renvedor.hailo.driver.adminmesg", title, body, summary, customData,
                             null, NotificationCompat.PRIORITY_HIGH, "Admin Messages", "msg", R.color.colorAccent);
    }

    /**
     * A positive ID updates the notification shown under it; any other value falls back to the
     * counter.
     */
    public int showAdminNotification(@NonNull String title,
                                     @NonNull String body,
                                     String summary,
                                     Map<String, String> customData,
                                     @Nullable Integer notificationId) {
        return showGeneralAdminNotification("com.renvedor.hailo.driver.adminmesg", title, body, summary, customData,
                             notificationId, NotificationCompat.PRIORITY_HIGH, "Admin Messages", "msg", R.color.colorAccent);
    }

    /**
     * Always posts under Constants.NOTIFICATION_ID_LOCATIONS, so each call rewrites the one
     * location notification instead of adding another. It is marked ongoing and not
     * auto-cancelled, so a tap leaves it in place. Returns that ID, or -1 on empty text or an
     * exception.
     */
    public int showLocationNotification(@NonNull String title,
                                        @NonNull String text,
                                        Map<String, String> customData) {
        try {
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
                Log.w(LOGTAG, "Title or body is empty, location notification not shown");
                return -1;
            }
            Intent intent = createNotificationIntent(customData);
            int notificationId = Constants.NOTIFICATION_ID_LOCATIONS;
            PendingIntent pendingIntent = createPendingIntent(intent, notificationId);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx,
                    "com.renvedor.hailo.driver.location")
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setGroup("Locations")
                    .setCategory("service")
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setColor(ContextCompat.getColor(ctx, R.color.colorPrimary))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(false)
                    .setVisibility(NotificationCompat.VISIBILITY_SECRET);

            nm.notify(notificationId, builder.build());
            Log.d(LOGTAG, "Location notification shown with ID: " + notificationId);
            return notificationId;

        } catch (Exception e) {
            Log.e(LOGTAG, "Failed to show location notification", e);
            return -1;
        }
    }

    /**
     * Builds a notification on the location channel but does not post it; it has no tap intent and
     * is not marked ongoing.
     */
    public Notification getLocationServiceNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx,
                "com.renvedor.hailo.driver.location")
                .setContentTitle("Location Capture")
                .setContentText("Your location is being tracked in the background.")
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        return builder.build();
    }

    /**
     * Cancelling an ID that is not shown, including the -1 from a failed show, does nothing.
     */
    public void cancelNotification(int notificationId) {
        nm.cancel(notificationId);
        Log.d(LOGTAG, "Notification cancelled with ID: " + notificationId);
    }

    public void cancelAllNotifications() {
        nm.cancelAll();
        Log.d(LOGTAG, "All notifications cancelled");
    }

    public boolean areNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return nm.areNotificationsEnabled();
        }
        return true;  // Assume enabled for older versions
    }

    /**
     * False when the channel was never created or its importance was set to none; any other
     * importance counts as enabled.
     */
    public boolean isChannelEnabled(String channelId) {
        NotificationChannel channel = nm.getNotificationChannel(channelId);
        return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }
}
