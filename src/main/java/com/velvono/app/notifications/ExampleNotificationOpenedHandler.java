/*
 * Handles a tap on a OneSignal notification that carries a launch URL; taps on notifications
 * without one do nothing. Tapping the action button with id "done" only calls updatenotif for the
 * last stored notification. Tapping the notification itself opens AboutActivity with its title and
 * URL.
 */
package com.velvono.app.notifications;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.velvono.app.AboutActivity;
import com.velvono.app.MainApplication;
import com.velvono.app.notificationsList.MyDatabaseHelper;

import org.json.JSONObject;

public class ExampleNotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {
    Context context;

    public ExampleNotificationOpenedHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        OSNotification notification = result.getNotification();
        JSONObject data = notification.getAdditionalData();
        // A push without additional data has no type.
        if (data == null) data = new JSONObject();

        String actionURL = notification.getLaunchURL();
        if (actionURL != null) {
            MyDatabaseHelper db = new MyDatabaseHelper(context);

            if (result.getAction().getType() == OSNotificationAction.ActionType.ActionTaken) {
                if (result.getAction().getActionId().equals("done")) {
                    db.updatenotif(db.getlastnotif_id(), 0);
                }
            } else {
                Intent openURL = new Intent(context, AboutActivity.class);
                openURL.putExtra("title", notification.getTitle());
                openURL.putExtra("url", actionURL);

                // For chat pushes, when MainApplication.actionUrl already contains app=chat, these
                // flags bring the existing instance forward instead of stacking a new one; only
                // non-chat pushes call updatenotif.
                if (data.optString("type").equals("chat")) {
                    if (MainApplication.actionUrl.contains("app=chat")) {
                        openURL.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                } else {
                    db.updatenotif(db.getlastnotif_id(), 0);
                }
                // The context need not be an activity, and starting an activity from any other
                // context requires the new-task flag.
                openURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openURL);
            }
        }
    }
}
