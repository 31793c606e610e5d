package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Stand-in for the Fetch download manager (not served by any registry): it downloads each request
 * over HttpURLConnection on worker threads into the file the request names, keeps its downloads
 * in memory and tells its listeners on the main thread.
 */
public class Fetch {
    private static final long PROGRESS_INTERVAL_MS = 500;
    private static FetchConfiguration defaultConfiguration;
    private static Fetch defaultInstance;

    private final ExecutorService workers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Unlike Fetch, which keeps its downloads in a database across restarts, this map starts empty
     * in each new process.
     */
    private final Map<Integer, Download> downloads = new LinkedHashMap<>();
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();

    private Fetch(FetchConfiguration configuration) {
        workers = Executors.newFixedThreadPool(Math.max(1, configuration.concurrentLimit));
    }

    public static final class Impl {
        private Impl() {
        }

        public static synchronized void setDefaultInstanceConfiguration(FetchConfiguration configuration) {
            defaultConfiguration = configuration;
        }

        public static synchronized Fetch getDefaultInstance() {
            if (defaultInstance == null) {
                if (defaultConfiguration == null) {
                    throw new IllegalStateException("Global Fetch Configuration not set");
                }
                defaultInstance = new Fetch(defaultConfiguration);
            }
            return defaultInstance;
        }
    }

    /** A request for a download this instance already has replaces it. */
    public Fetch enqueue(Request request, Func<Request> onQueued, Func<Error> onError) {
        Download download = new Download(request);
        synchronized (this) {
            Download old = downloads.remove(download.getId());
            if (old != null) old.status = Status.REMOVED;
            downloads.put(download.getId(), download);
        }
        notifyListeners(listener -> listener.onAdded(download));
        start(download);
        if (onQueued != null) mainHandler.post(() -> onQueued.call(request));
        return this;
    }

    public Fetch getDownloads(Func<List<Download>> func) {
        List<Download> list;
        synchronized (this) {
            list = new ArrayList<>(downloads.values());
        }
        mainHandler.post(() -> func.call(list));
        return this;
    }

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    public Fetch pause(int id) {
        Download download = find(id);
        if (download != null && (download.status == Status.QUEUED || download.status == Status.DOWNLOADING)) {
            download.status = Status.PAUSED;
            notifyListeners(listener -> listener.onPaused(download));
        }
        return this;
    }

    public Fetch resume(int id) {
        Download download = find(id);
        if (download != null && download.status == Status.PAUSED) {
            notifyListeners(listener -> listener.onResumed(download));
            start(download);
        }
        return this;
    }

    public Fetch retry(int id) {
        Download download = find(id);
        if (download != null && download.status == Status.FAILED) {
            download.error = Error.NONE;
            start(download);
        }
        return this;
    }

    /** Forgets the download and stops it; the file stays where it is. */
    public Fetch remove(int id) {
        Download download;
        synchronized (this) {
            download = downloads.remove(id);
        }
        if (download != null) {
            download.status = Status.REMOVED;
            notifyListeners(listener -> listener.onRemoved(download));
        }
        return this;
    }

    private synchronized Download find(int id) {
        return downloads.get(id);
    }

    private void start(Download download) {
        download.status = Status.QUEUED;
        // waitingOnNetwork is always false because this stub never checks the network, whereas
        // Fetch can hold a queued download until the network allows it.
        notifyListeners(listener -> listener.onQueued(download, false));
        workers.execute(() -> run(download));
    }

    private void run(Download download) {
        if (download.status != Status.QUEUED) return;
        download.status = Status.DOWNLOADING;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(download.getUrl()).openConnection();
            int code = connection.getResponseCode();
            if (code >= 300) {
                fail(download, code == HttpURLConnection.HTTP_NOT_FOUND ? Error.HTTP_NOT_FOUND : Error.REQUEST_NOT_SUCCESSFUL, null);
                return;
            }
            download.total = connection.getContentLengthLong();
            // Each run starts from byte zero and rewrites the file, so a resume or retry downloads
            // everything again; Fetch instead continues a paused download from the bytes already
            // saved.
            download.downloaded = 0;
            File file = new File(download.getFile());
            File folder = file.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                fail(download, Error.WRITE_PERMISSION_DENIED, null);
                return;
            }
            long started = System.currentTimeMillis();
            long reported = started;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // A pause or a removal stops the transfer where it is.
                    if (download.status != Status.DOWNLOADING) return;
                    out.write(buffer, 0, read);
                    download.downloaded += read;
                    long now = System.currentTimeMillis();
                    if (now - reported >= PROGRESS_INTERVAL_MS) {
                        reported = now;
                        long perSecond = download.downloaded * 1000 / Math.max(1, now - started);
                        long eta = download.total > 0 && perSecond > 0 ? (download.total - download.downloaded) * 1000 / perSecond : -1;
                        notifyListeners(listener -> listener.onProgress(download, eta, perSecond));
                    }
                }
            }
            if (download.status != Status.DOWNLOADING) return;
            download.total = download.downloaded;
            download.status = Status.COMPLETED;
            notifyListeners(listener -> listener.onCompleted(download));
        } catch (IOException e) {
            fail(download, Error.CONNECTION_ERROR, e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void fail(Download download, Error error, Throwable throwable) {
        if (download.status != Status.DOWNLOADING) return;
        download.error = error;
        download.status = Status.FAILED;
        notifyListeners(listener -> listener.onError(download, error, throwable));
    }

    private void notifyListeners(Consumer<FetchListener> call) {
        mainHandler.post(() -> {
            for (FetchListener listener : listeners) {
                call.accept(listener);
            }
        });
    }
}
