/*
 * Runs as a started service around the library's shared Fetch instance. onCreate attaches a
 * listener, a start intent carrying EXTRA_URL enqueues a Request that saves to the EXTRA_FILE
 * path, and any other start just reports the current count. Each added, completed or failed
 * download is broadcast locally on ACTION with a resultCode. Those events, along with pauses and
 * removals, trigger a fresh count, which also stops the service once nothing is queued or
 * downloading.
 */
package com.velvono.app.Downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;

/**
 * Runs while downloads do and reports them to the download watcher by broadcast: "count" with the
 * downloads not yet completed, "added", "done" and "error". An intent with a url and a file
 * enqueues that download first.
 */
public class downloadService extends Service {
    public static final String ACTION = "com.velvono.app.DOWNLOADS";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_FILE = "file";
    private Fetch fetch;

    private final FetchListener fetchListener = new AbstractFetchListener() {
        @Override
        public void onAdded(Download download) {
            send("added", 0, null);
            sendCount();
        }

        @Override
        public void onCompleted(Download download) {
            send("done", 0, null);
            sendCount();
        }

        @Override
        public void onError(Download download, Error error, Throwable throwable) {
            send("error", 0, error.name());
            sendCount();
        }

        @Override
        public void onPaused(Download download) {
            sendCount();
        }

        @Override
        public void onRemoved(Download download) {
            sendCount();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The default instance is shared with the rest of the process, so onDestroy only detaches
        // this listener and never closes it.
        fetch = Fetch.Impl.getDefaultInstance();
        fetch.addListener(fetchListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_URL)) {
            fetch.enqueue(new Request(intent.getStringExtra(EXTRA_URL), intent.getStringExtra(EXTRA_FILE)), null, null);
        } else {
            sendCount();
        }
        // Once killed, the service is not restarted by the system; a later start intent creates it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        fetch.removeListener(fetchListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stops the service once no download is queued or running.
     */
    private void sendCount() {
        // getDownloads answers through a callback, so the count broadcast and any stop happen
        // after this method returns.
        fetch.getDownloads(downloads -> {
            // Paused and failed downloads count as unfinished but not as running: one paused and
            // one completed download broadcast a count of 1 and still stop the service.
            int unfinished = 0;
            boolean running = false;
            for (Download download : downloads) {
                if (download.getStatus() != Status.COMPLETED) unfinished++;
                if (download.getStatus() == Status.QUEUED || download.getStatus() == Status.DOWNLOADING) running = true;
            }
            send("count", unfinished, null);
            if (!running) stopSelf();
        });
    }

    private void send(String resultCode, int count, String error) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("resultCode", resultCode);
        // resultValue is a String for errors and an int otherwise, so a receiver reads it by the
        // type its resultCode implies; added and done carry 0.
        if (error != null) intent.putExtra("resultValue", error);
        else intent.putExtra("resultValue", count);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
