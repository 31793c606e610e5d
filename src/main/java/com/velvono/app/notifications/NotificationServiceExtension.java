/*
 * Runs for each received OneSignal push before it is shown. Pushes that carry a launch URL and are
 * neither of type chat nor imp are saved through MyDatabaseHelper.addnotif. The notification is
 * then handed back to OneSignal, tinted when a remote config is stored.
 */
package com.velvono.app.notifications;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.onesignal.OSMutableNotification;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;
import com.orhanobut.hawk.Hawk;
import com.velvono.app.R;
import com.velvono.app.notificationsList.MyDatabaseHelper;

import org.json.JSONObject;

/**
 * Stores received notifications and tints them with the remotely configured primary colour.
 **/
public class NotificationServiceExtension implements OneSignal.OSRemoteNotificationReceivedHandler {
    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        Log.d("dhnotif", "enterd");
        // Hawk is initialised here so the Hawk.contains and Hawk.get calls below can run inside
        // this callback.
        Hawk.init(context).build();
        OSNotification notification = notificationReceivedEvent.getNotification();

        JSONObject data = notification.getAdditionalData();
        // A push without additional data has no type.
        if (data == null) data = new JSONObject();
        String type = data.optString("type", "");
        String actionUrl = notification.getLaunchURL();

        if (!type.equals("chat") && !type.equals("imp")) {
            if (actionUrl != null) {
                MyDatabaseHelper db = new MyDatabaseHelper(context);
                // type is read again with "normal" as the default, so a push with no type is
                // stored as normal.
                db.addnotif(1, notification.getPriority(), notification.getLargeIcon(), data.optString("type", "normal"), notification.getTitle(), notification.getBody(), actionUrl);
                Log.d("dhnotif", "saved");
            }
        }

        Log.d("dhnotif", "rcvd");
        if (Hawk.contains("remoteConfig")) {
            JSONObject all = Hawk.get("remoteConfig");
            // The fallback is the colorPrimary resource written as hex: the int 0xFF6200EE becomes
            // "#ff6200ee", which parseColor reads as alpha, red, green and blue.
            @ColorInt int primaryColor = Color.parseColor(all.optString("color_primary", "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorPrimary))));
            OSMutableNotification mutableNotification = notification.mutableCopy();
            mutableNotification.setExtender(builder -> builder.setColor(primaryColor));
            // complete is called on both branches, and passing the mutable copy shows the
            // notification with the extender's colour applied.
            notificationReceivedEvent.complete(mutableNotification);
        } else {
            notificationReceivedEvent.complete(notification);
        }
    }
}
