package com.onesignal;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the OneSignal push SDK. The push service commands other machines and is not rebuilt:
 * this keeps the app id, handlers, tags and external user id it is given, accepts every external
 * id as the service does, and delivers a payload that the host (a test or the start) hands to
 * {@link #receive} the way the SDK does: first the class named by the manifest meta-data
 * com.onesignal.NotificationServiceExtension, then the foreground handler while an activity is in
 * front, then the system notification. {@link #open} plays a tap on it.
 */
public final class OneSignal {
    private static final String CHANNEL = "onesignal";
    private static Context appContext;
    private static String appId;
    private static int resumedActivities;
    private static int lastNotificationId;
    private static OSNotificationOpenedHandler openedHandler;
    private static OSNotificationWillShowInForegroundHandler foregroundHandler;
    private static final JSONObject tags = new JSONObject();
    private static String externalUserId;

    private OneSignal() {
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface OSNotificationWillShowInForegroundHandler {
        void notificationWillShowInForeground(OSNotificationReceivedEvent event);
    }

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event);
    }

    public interface OSExternalUserIdUpdateCompletionHandler {
        void onSuccess(JSONObject results);

        void onFailure(ExternalIdError error);
    }

    public static class ExternalIdError {
        public String getMessage() {
            return "external user id not accepted";
        }
    }

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
        resumedActivities = 0;
        ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) { resumedActivities++; }
            @Override public void onActivityPaused(Activity activity) { resumedActivities--; }
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static void setNotificationWillShowInForegroundHandler(OSNotificationWillShowInForegroundHandler handler) {
        foregroundHandler = handler;
    }

    public static synchronized void sendTags(JSONObject values) {
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sendTag(key, values.optString(key));
        }
    }

    public static synchronized void sendTag(String key, String value) {
        try {
            tags.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void setExternalUserId(String id, OSExternalUserIdUpdateCompletionHandler handler) {
        externalUserId = id;
        try {
            handler.onSuccess(new JSONObject().put("push", new JSONObject().put("success", true)));
        } catch (JSONException e) {
            handler.onFailure(new ExternalIdError());
        }
    }

    public static void removeExternalUserId() {
        externalUserId = null;
    }

    /** The tags sent so far, for the host. */
    public static synchronized JSONObject getTags() {
        try {
            return new JSONObject(tags.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The external user id now set, for the host. */
    public static String getExternalUserId() {
        return externalUserId;
    }

    /**
     * The push server's side: delivers a payload (title, body, launchURL, additionalData,
     * largeIcon, priority) as the SDK does. Returns the notification as received.
     */
    public static OSNotification receive(JSONObject payload) throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        OSNotification received = new OSNotification(payload, ++lastNotificationId);
        OSRemoteNotificationReceivedHandler extension = serviceExtension();
        if (extension == null) {
            afterExtension(received);
        } else {
            extension.remoteNotificationReceived(appContext, new OSNotificationReceivedEvent(received, OneSignal::afterExtension));
        }
        return received;
    }

    /** Plays a tap on a notification: on its body with a null actionId, else on that button. */
    public static void open(OSNotification notification, String actionId) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenedResult(notification, new OSNotificationAction(actionId)));
        }
    }

    private static OSRemoteNotificationReceivedHandler serviceExtension() throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
        String name = info.metaData == null ? null : info.metaData.getString("com.onesignal.NotificationServiceExtension");
        if (name == null) return null;
        return (OSRemoteNotificationReceivedHandler) Class.forName(name).getDeclaredConstructor().newInstance();
    }

    private static void afterExtension(OSNotification notification) {
        if (notification == null) return;
        if (foregroundHandler != null && resumedActivities > 0) {
            foregroundHandler.notificationWillShowInForeground(new OSNotificationReceivedEvent(notification, OneSignal::display));
        } else {
            display(notification);
        }
    }

    private static void display(OSNotification notification) {
        if (notification == null) return;
        NotificationManagerCompat manager = NotificationManagerCompat.from(appContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL)
                .setSmallIcon(appContext.getApplicationInfo().icon)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody());
        if (notification instanceof OSMutableNotification && ((OSMutableNotification) notification).extender != null) {
            builder.extend(((OSMutableNotification) notification).extender);
        }
        manager.notify(notification.androidNotificationId, builder.build());
    }
}
