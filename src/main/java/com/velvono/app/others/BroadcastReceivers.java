/*
 * Groups three broadcast receivers. One passes notification intents to notifUtils. One maps
 * download progress messages keyed by a resultCode extra onto the Utils download helpers, with a
 * snackbar parent and bottom navigation view. One shows or hides a single "No internet connection"
 * snackbar as the connectivity broadcast reports the network state.
 */
package com.velvono.app.others;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.velvono.app.notificationsList.notifUtils;

public class BroadcastReceivers {
    public static class NotificationWatcher extends BroadcastReceiver
    {


        /**
         * The context given at construction, not the one passed to onReceive, is used to update
         * the notification views.
         */
        Context ctx=null;

        public NotificationWatcher(Context ctx) {
            this.ctx=ctx;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

                notifUtils.updateNotifViews(ctx,intent);

        }
    }

    public static class downloadWatcher extends BroadcastReceiver {

        private final View snackParent;
        private final Context ctx;
        private final BottomNavigationView bnv;

        public downloadWatcher(Context context, View snackParent, BottomNavigationView bnv) {
            this.bnv= bnv;
            this.ctx=context;
            this.snackParent=snackParent;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // The intent must carry a resultCode string extra. Codes other than count, done, added
            // and error are ignored.
            String resultCode = intent.getStringExtra("resultCode");
            if( resultCode.equals("count")){
                // A count broadcast without resultValue updates the count to 0.
                Utils.updateDownloadCount(ctx, intent.getIntExtra("resultValue",0));
            }
            else if (resultCode.equals("done")){
                Utils.downloadComplete(ctx, snackParent, bnv);
                // After a completed download the count is queried again through
                // Utils.getDownloadCount.
                Utils.getDownloadCount(ctx);
            }
            else if (resultCode.equals("added")){
                Utils.downloadAdded(ctx,snackParent, bnv);
            }
            else if (resultCode.equals("error")){
                Utils.downloadError(intent.getStringExtra("resultValue"), snackParent, bnv);
            }
        }
    }

    public static class mConnReceiver extends BroadcastReceiver{
        /**
         * The lint suppression applies to the snackbar field, which is built without being shown.
         */
        @SuppressLint("ShowToast")
        Snackbar snackbar;
        public mConnReceiver(View snackParent) {

            // One snackbar is built per receiver and reused for every later show and hide.
            snackbar = Snackbar.make(snackParent, "No internet connection", Snackbar.LENGTH_INDEFINITE)
                    .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE).setBackgroundTint(PaletteUtils.getSolidColor("F44336"));
        }

        /**
         * True until the first disconnection, so showNoInternet gets true once and false from then
         * on.
         */
        boolean firstTime=true;
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reads the network info extra from the connectivity broadcast; an intent without it
            // leaves the snackbar unchanged.
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if(networkInfo!=null){
                if(networkInfo.isConnected()) {
                    Utils.hideNoInternet(snackbar);
                }
                else{
                    Utils.showNoInternet(snackbar, firstTime);
                    if (firstTime) firstTime=false;
                }
            }

        }
    }
}
