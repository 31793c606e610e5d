package com.onesignal;

import org.json.JSONObject;

/**
 * Stand-in for OneSignal's received notification (the push service is not rebuilt here): the
 * fields of the payload the push server handed over.
 */
public class OSNotification {
    final JSONObject payload;
    final int androidNotificationId;

    OSNotification(JSONObject payload, int androidNotificationId) {
        this.payload = payload;
        this.androidNotificationId = androidNotificationId;
    }

    public String getTitle() {
        return text("title");
    }

    public String getBody() {
        return text("body");
    }

    public String getLaunchURL() {
        return text("launchURL");
    }

    /** Null when the payload carries no additional data, as in the SDK. */
    public JSONObject getAdditionalData() {
        return payload.optJSONObject("additionalData");
    }

    public String getLargeIcon() {
        return text("largeIcon");
    }

    public int getPriority() {
        return payload.optInt("priority", 5);
    }

    private String text(String key) {
        return payload.isNull(key) ? null : payload.optString(key);
    }

    public OSMutableNotification mutableCopy() {
        return new OSMutableNotification(payload, androidNotificationId);
    }
}
