package com.velvono.app.notificationsList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.velvono.app.MainActivity;
import com.velvono.app.MainApplication;
import com.velvono.app.R;
import com.velvono.app.others.Utils;

import org.json.JSONObject;

public final class notifUtils {
    private static int onlineCount;
    private final Context context;

    public notifUtils(Context mContext) {
        context = mContext;
    }

    public static void updateNotifViews(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        if(type.equals("imp")){
            newOnlineCount(context, onlinecount -> updateBottomNTab(context, onlinecount, 1));
        } else if(type.equals("chat")){
            Log.d("menu", " "+MainActivity.mainOptionsMenu);
            if(MainActivity.mainOptionsMenu != null){
                MenuItem actionChat = MainActivity.mainOptionsMenu.findItem(R.id.action_chat);
                if(actionChat.getActionView() != null){
                    actionChat.getActionView()
                            .findViewById(R.id.view_alert_red_circle).setVisibility(View.VISIBLE);
                }
            }
        } else {
            updateBottomNTab(context, onlineCount, 0);
        }
    }

    private static void updateBottomNTab(Context context, int onlineCount, int updatedTab) {
        int offCount = getOfflineCount(context);
        int totalCount = onlineCount + offCount;

        updateBottomNotifCount(context, totalCount);
        updateTabCount(context, onlineCount, offCount, updatedTab);
    }

    public static int getOfflineCount(Context context) {
        MyDatabaseHelper db = new MyDatabaseHelper(context);
        int count = db.getunreadcount();
        db.close();
        return count;
    }

    public static void newOnlineCount(Context context, CountListener listener){
        Utils.GetServerObject(context, "https://www.studyportal.example/android/?app=notifsApi&action=count", null, new Utils.ServerObjectListener() {
            @Override
            public void onResponse(JSONObject data) {
                int count = data.optInt("count", -1);
                onlineCount = count;
                listener.onResponse(count);
            }

            @Override
            public void onError(String error) {
                // Tries again after a pause while the screen that asked is still there.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!((Activity) context).isDestroyed()) newOnlineCount(context, listener);
                }, 5000);
            }
        });
    }

    private static void updateBottomNotifCount(Context context, int count) {
        BottomNavigationView bottomNavigationView = ((Activity)context).findViewById(R.id.bottom_navigation);

        Log.d("menu", " "+bottomNavigationView);
        if(bottomNavigationView != null && !MainApplication.actionUrl.equals("notifications")){
            if (count > 0) {
                BadgeDrawable badgeDrawable = bottomNavigationView.getOrCreateBadge(R.id.notifs);
                badgeDrawable.setNumber(count);
                badgeDrawable.setVisible(true);
            } else {
                bottomNavigationView.removeBadge(R.id.notifs);
            }
        }
    }

    private static void updateTabCount(Context context, int onlineCount, int offCount, int updatedTab) {
        NotifsParentFragment fragment = (NotifsParentFragment) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("Notifications");

        if(fragment != null){
            if (MainApplication.activeTab != -1) {
                int count = offCount;
                int pos = 0;
                if(MainApplication.activeTab == 0){
                    count = onlineCount;
                    pos = 1;
                }

                TabLayout.Tab tab = fragment.tabLayout.getTabAt(pos);
                if (count > 0) {
                    BadgeDrawable badgeDrawable;
                    badgeDrawable = tab.getOrCreateBadge();
                    badgeDrawable.setNumber(count);
                    badgeDrawable.setVisible(true);
                } else {
                    tab.removeBadge();
                }

                if(MainApplication.actionUrl.equals("notifications")) {
                    if (MainApplication.activeTab == updatedTab) {
                        fragment.refresh(MainApplication.activeTab);
                    }
                }
            }
        }
    }

    public interface CountListener{
        void onResponse(int count);
    }
}
