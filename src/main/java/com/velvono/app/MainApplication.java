/*
 * Sets up the process at start: Hawk storage, OneSignal push handling and Fetch's default of three
 * concurrent downloads. Lazy static getters hand out one shared Volley queue, the cached remote
 * config and the install code. Foreground pushes are compared with actionUrl, which MainActivity
 * keeps set to the visible tab's URL. A push aimed at the screen already open is not displayed,
 * and every push is rebroadcast locally with its type.
 */
package com.velvono.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.orhanobut.hawk.Hawk;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.velvono.app.notifications.ExampleNotificationOpenedHandler;

import org.json.JSONObject;

public class MainApplication extends MultiDexApplication {

    /**
     * Action of the local broadcast sent for each foreground push; receivers match on this string.
     */
    public static final String ACTION = "notification received";
    /**
     * Tab index read by MainActivity.onResume; -1 means no notifications refresh is requested.
     */
    public static int activeTab = -1;
    /**
     * URL of the screen in front, written by MainActivity and set to "" on pause.
     */
    public static String actionUrl = "";
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    private JSONObject remoteData;
    private String code;
    private RequestQueue requestqueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built first so that later Hawk reads, including the getters below, work once the
        // application is running.
        Hawk.init(this).setLogInterceptor(message -> {
            Log.d("dh-Hawk", message);
        }).build();

        //OneSignal
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);
        notificationHandler();

        //Fetch
        Fetch.Impl.setDefaultInstanceConfiguration(new FetchConfiguration.Builder(this).setDownloadConcurrentLimit(3).build());
    }

    private void notificationHandler() {
        OneSignal.setNotificationOpenedHandler(new ExampleNotificationOpenedHandler(this));

        // A chat push is hidden while a chat URL is open, and any other type is hidden while
        // actionUrl is exactly "notifications". Example: a chat push with the home tab open is
        // shown, while a non-chat push with notifications open is completed with null and so is
        // not displayed.
        OneSignal.setNotificationWillShowInForegroundHandler(notificationReceivedEvent -> {
            OSNotification notification = notificationReceivedEvent.getNotification();
            JSONObject data = notification.getAdditionalData();
            // A push without additional data has no type.
            if (data == null) data = new JSONObject();

            if ((data.optString("type").equals("chat") && actionUrl.contains("app=chat")) || (!data.optString("type").equals("chat") && actionUrl.equals("notifications"))) {
                notificationReceivedEvent.complete(null);
            } else
                notificationReceivedEvent.complete(notification);

            // The broadcast is sent whether or not the push was displayed.
            sendSignal(data);
            Log.d("dhnotif", "\nfinal rcvd\n" + actionUrl + "\n" + data.optString("type"));
        });
    }

    private void sendSignal(JSONObject data) {
        Intent i = new Intent(MainApplication.ACTION);
        i.putExtra("type", data.optString("type", ""));
        i.setPackage(getPackageName());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
    }

    public static RequestQueue getRequestQueue(Context context) {
        // Casts the application context, so this requires a MainApplication; the queue is created
        // on the first call and reused afterwards.
        MainApplication application = (MainApplication) context.getApplicationContext();
        if (application.requestqueue == null) {
            application.requestqueue = application.newRequestQueue();
        }
        return application.requestqueue;
    }

    private RequestQueue newRequestQueue() {
        VolleyLog.DEBUG = true;
        return Volley.newRequestQueue(this);
    }


    public static JSONObject getRemoteData(Context context) {
        MainApplication application = (MainApplication) context.getApplicationContext();
        // If no remoteConfig is stored, Hawk returns null, the field stays null and Hawk is read
        // again on the next call.
        if (application.remoteData == null) {
            application.remoteData = application.newRemoteData();
        }
        return application.remoteData;
    }

    private JSONObject newRemoteData() {
        return Hawk.get("remoteConfig");
    }

    public static String getCode(Context context) {
        MainApplication application = (MainApplication) context.getApplicationContext();
        // Defaults to "0" when no inst-code is stored, so a value is always cached after the first
        // call.
        if (application.code == null) {
            application.code = application.newCode();
        }
        return application.code;
    }

    private String newCode() {
        return Hawk.get("inst-code", "0");
    }
}
