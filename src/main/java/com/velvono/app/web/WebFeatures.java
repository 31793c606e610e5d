/*
 * Holds the per-activity helpers that the web-view screens share: common settings, link handling,
 * the download prompt that starts downloadService, and three broadcast receivers. Each receiver
 * has a start and a stop method. Every start first runs its stop, so calling it twice leaves one
 * registration. Every stop clears the field, so stopping twice or before any start does nothing.
 * The download and notification watchers go through LocalBroadcastManager, the connectivity
 * receiver through the activity itself, and each is unregistered by the route it was registered
 * by.
 */
package com.velvono.app.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebSettings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.velvono.app.Downloader.downloadService;
import com.velvono.app.MainApplication;
import com.velvono.app.R;
import com.velvono.app.others.BroadcastReceivers;
import com.velvono.app.others.Utils;

import es.dmoral.toasty.Toasty;

import im.delight.android.webview.AdvancedWebView;

/**
 * What the screens with web views share: their settings, link loading, the download prompt and the
 * download, connectivity and notification watchers, which each start registers and each stop
 * unregisters.
 */
public class WebFeatures {
    private final Activity activity;
    private BroadcastReceivers.downloadWatcher downloadWatcher;
    private BroadcastReceivers.mConnReceiver connReceiver;
    private BroadcastReceivers.NotificationWatcher notificationWatcher;

    public WebFeatures(Activity activity) {
        this.activity = activity;
    }

    /**
     * JavaScript and DOM storage are switched on for each view passed in.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setCommonWebviewSettings(AdvancedWebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * "-n-" links open a new tab, "#" and javascript:void(0) links are ignored, and others load
     * in the view behind the progress bar.
     */
    public void loadUrl(String url, AdvancedWebView webView) {
        // With no connection nothing loads; a short error toast is shown instead.
        if (Utils.haveNetworkConnection(activity)) {
            // Checked first, so a link with -n- anywhere opens a new tab even if it also holds
            // javascript:void(0).
            if (url.contains("-n-")) {
                Utils.openNewTab(activity, url);
            } else if (!url.equals("#") && !url.contains("javascript:void(0)")) {
                ((LinearProgressIndicator) activity.findViewById(R.id.preloaderAnimation)).show();
                // The progress indicator is shown just before loading; this method never hides it.
                webView.loadUrl(url);
            }
        } else {
            Toasty.error(activity, "Please check your connection.", 1000).show();
        }
    }

    /**
     * On yes, downloadService downloads the file into the app's own files folder.
     */
    public void downloadAlert(String url, String name, String mime) {
        new MaterialAlertDialogBuilder(activity)
                .setTitle("Download file")
                .setMessage("Do you want to download " + name + "?")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    // The service enqueues the url to the files folder plus the name as given, so
                    // Physics_notes.pdf is saved as Physics_notes.pdf inside getFilesDir().
                    Intent intent = new Intent(activity, downloadService.class);
                    intent.putExtra(downloadService.EXTRA_URL, url);
                    intent.putExtra(downloadService.EXTRA_FILE, activity.getFilesDir() + "/" + name);
                    activity.startService(intent);
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    public void startDownloadWatcher(View snackParent, BottomNavigationView bottomNavigationView) {
        stopDownloadWatcher();
        downloadWatcher = new BroadcastReceivers.downloadWatcher(activity, snackParent, bottomNavigationView);
        // Only downloadService.ACTION broadcasts reach this receiver, which is how it hears the
        // added, done, error and count reports.
        LocalBroadcastManager.getInstance(activity).registerReceiver(downloadWatcher, new IntentFilter(downloadService.ACTION));
    }

    public void stopDownloadWatcher() {
        if (downloadWatcher != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadWatcher);
            downloadWatcher = null;
        }
    }

    public void doInternetCheck(View snackParent) {
        stopInternetCheck();
        connReceiver = new BroadcastReceivers.mConnReceiver(snackParent);
        // Connectivity changes are a system broadcast, so this receiver uses the activity's own
        // registerReceiver rather than the local manager.
        activity.registerReceiver(connReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopInternetCheck() {
        if (connReceiver != null) {
            activity.unregisterReceiver(connReceiver);
            connReceiver = null;
        }
    }

    public void startNotifWatcher() {
        stopNotifWatcher();
        notificationWatcher = new BroadcastReceivers.NotificationWatcher(activity);
        // Listens only for MainApplication.ACTION broadcasts sent within the app.
        LocalBroadcastManager.getInstance(activity).registerReceiver(notificationWatcher, new IntentFilter(MainApplication.ACTION));
    }

    public void stopNotifWatcher() {
        if (notificationWatcher != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(notificationWatcher);
            notificationWatcher = null;
        }
    }
}
