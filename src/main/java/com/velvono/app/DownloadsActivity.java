/*
 * Lists downloads known to the default Fetch instance, newest first, and keeps each row current
 * while the screen is visible. The list is loaded and fetchListener is attached in onResume, and
 * the listener is detached in onPause, so updates reach the adapter only between those calls. Row
 * buttons call back through ActionListener, and the matching Fetch call later produces a listener
 * event that updates the row. A "no content" panel with a Lottie animation is shown whenever Fetch
 * reports no downloads.
 */
package com.velvono.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;
import com.velvono.app.Downloader.ActionListener;
import com.velvono.app.Downloader.FileAdapter;
import com.velvono.app.Downloader.downloadService;
import com.velvono.app.others.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class DownloadsActivity extends AppCompatActivity implements ActionListener {

    private static final int GROUP_ID = -1246295935;
    private static final int STORAGE_PERMISSION_CODE = 200;
    /**
     * Passed to the adapter for events that carry no progress data. Only onProgress supplies a
     * real ETA and speed.
     */
    private static final long UNKNOWN_REMAINING_TIME = -1;
    private static final long UNKNOWN_DOWNLOADED_BYTES_PER_SECOND = 0;

    private FileAdapter fileAdapter;
    private Fetch fetch;
    private RelativeLayout alert;
    private LottieAnimationView lav;
    private View mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        Utils.setupToolbar(this, false);
        Utils.setStatusBarColor(this);
        setUpViews();

        // fetch is set after the views, but it is first used in onResume, which runs after
        // onCreate.
        fetch = Fetch.Impl.getDefaultInstance();
    }

    private void setUpViews() {
        alert = findViewById(R.id.noContent);
        lav = alert.findViewById(R.id.ncLottie);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewDownld);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fileAdapter = new FileAdapter(this);
        recyclerView.setAdapter(fileAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForNoContent();
        // Both queries are asynchronous, so the empty-state check and the list load finish in any
        // order.
        fetch.getDownloads(downloads -> {
            final ArrayList<Download> list = new ArrayList<>(downloads);
            // Sorts newest first by creation time. With created values 100 and 200, compare(200,
            // 100) is positive, so 200 comes first.
            Collections.sort(list, (first, second) -> Long.compare(second.getCreated(), first.getCreated()));
            for (Download download : list) {
                fileAdapter.addDownload(download);
            }
        }).addListener(fetchListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the addListener in onResume. Events that arrive while paused are not
        // applied, and the next onResume reloads the list.
        fetch.removeListener(fetchListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private final FetchListener fetchListener = new AbstractFetchListener() {

        @Override
        public void onAdded(Download download) {
            // A first download can end the empty state, so the panel is rechecked before the row
            // is added.
            checkForNoContent();
            fileAdapter.addDownload(download);
        }

        @Override
        public void onQueued(Download download, boolean waitingOnNetwork) {
            fileAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onCompleted(Download download) {
            fileAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onError(Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
            super.onError(download, error, throwable);
            fileAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
            fileAdapter.update(download, etaInMilliSeconds, downloadedBytesPerSecond);
        }

        @Override
        public void onPaused(Download download) {
            // Pausing or resuming a download also starts downloadService, so the service is
            // running whenever a download changes between these states.
            Intent intent = new Intent(DownloadsActivity.this, downloadService.class);
            startService(intent);
            fileAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onResumed(Download download) {
            Intent intent = new Intent(DownloadsActivity.this, downloadService.class);
            startService(intent);
            fileAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);

        }

        @Override
        public void onCancelled(Download download) {
            fileAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onRemoved(Download download) {
            // Removing or deleting can empty the list, so the panel is rechecked. The row itself
            // only receives an update, not a removal.
            checkForNoContent();
            fileAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);

        }

        @Override
        public void onDeleted(Download download) {
            checkForNoContent();
            fileAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }
    };

    /**
     * Asks Fetch for all downloads and, in the callback, plays the animation and shows the panel
     * only when the list is empty. Otherwise it stops the animation and hides the panel.
     */
    private void checkForNoContent() {
        fetch.getDownloads(downloads -> {
            if(downloads.isEmpty()){
                lav.playAnimation();
                alert.setVisibility(View.VISIBLE);
            }else{
                lav.cancelAnimation();
                alert.setVisibility(View.GONE);
            }
        });

    }

    /**
     * These ActionListener callbacks receive a download id from the adapter rows and forward it to
     * the matching Fetch operation.
     */
    @Override
    public void onPauseDownload(int id) {
        fetch.pause(id);
    }

    @Override
    public void onResumeDownload(int id) {
        fetch.resume(id);
    }

    @Override
    public void onRemoveDownload(int id) {
        fetch.remove(id);
    }

    @Override
    public void onRetryDownload(int id) {
        fetch.retry(id);
    }
}
