package com.onesignal;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

/** Stand-in for OneSignal's editable notification: it keeps the extender applied when it is shown. */
public class OSMutableNotification extends OSNotification {
    NotificationCompat.Extender extender;

    OSMutableNotification(JSONObject payload, int androidNotificationId) {
        super(payload, androidNotificationId);
    }

    public void setExtender(NotificationCompat.Extender extender) {
        this.extender = extender;
    }
}
