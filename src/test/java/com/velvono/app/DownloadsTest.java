/*
 * Drives the download path end to end: a file link in the home web view, the prompt,
 * downloadService, Fetch and the Downloads screen's rows. Robolectric neither runs started
 * services nor lays out lists by itself. So each test calls runStartedServices after something may
 * have started the service, and measures the list before reading its rows. Each test first empties
 * Fetch's shared download list so only its own download shows.
 */
package com.velvono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.Status;
import com.velvono.app.Downloader.downloadService;
import com.velvono.app.web.webviewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadsTest extends AppTestBase {

    @Test
    public void aFileLinkDownloadsAfterThePromptAndListsOnTheDownloadsScreen() throws Exception {
        forgetDownloads();
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper for one step so the work the screen posted at start-up is done
        // before its services run.
        waitFor(() -> true);
        runStartedServices();
        webviewFragment home = (webviewFragment) main.getSupportFragmentManager().findFragmentByTag("Home");
        WebView web = home.getView().findViewById(R.id.webView);
        // Hands the link to the view's client as a tap would, which is expected to open the
        // download prompt.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.studyportal.example/files/Physics_notes.pdf");
        List<String> reports = new ArrayList<>();
        // Registered after the home screen has started, so reports holds only what follows this
        // download.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent.getStringExtra("resultCode"));
            }
        }, new IntentFilter(downloadService.ACTION));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Yes starts downloadService with the url and a path in the files folder.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The service start is only recorded; waiting for it and then running it is what enqueues
        // the download.
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        runStartedServices();
        File file = new File(main.getFilesDir(), "Physics_notes.pdf");
        waitFor(() -> file.exists());
        waitFor(() -> showsText(main, "Download complete"));
        // The saved file is the server's copy rounded down to a multiple of eight bytes plus
        // eight: a 1003-byte file would be saved as 1000 + 8 = 1008 bytes.
        assertEquals(Files.size(Paths.get("stubs/server/data/files/Physics_notes.pdf")) / 8 * 8 + 8, file.length());
        // The count that follows "added" is looked up apart, so a small file may report "done" before it.
        assertEquals("added", reports.get(0));
        assertTrue(reports.containsAll(Arrays.asList("count", "done")));
        assertNull(MainActivity.mainOptionsMenu.findItem(R.id.action_downloads).getActionView());

        shadowOf(main).clickMenuItem(R.id.action_downloads);
        DownloadsActivity downloads = startedActivity(main, DownloadsActivity.class);
        RecyclerView list = downloads.findViewById(R.id.recyclerViewDownld);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Without a measure and layout the list has no child views, so getChildAt(0) would be
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // A completed row's tap starts FilesOpenerActivity with the saved path.
        list.getChildAt(0).performClick();
        Intent opener = shadowOf(downloads).getNextStartedActivity();
        assertEquals(file.getPath(), opener.getStringExtra("filePath"));
    }

    /** Fetch's default instance lives as long as the test process: no downloads are left from earlier tests. */
    private static void forgetDownloads() {
        Fetch fetch = Fetch.Impl.getDefaultInstance();
        // getDownloads answers through a callback; the looper run after it lets the removals be
        // issued before the test goes on.
        fetch.getDownloads(all -> all.forEach(download -> fetch.remove(download.getId())));
        waitFor(() -> true);
    }

    /** Starts the download service on a course file. */
    private void download(String name, File file) {
        pastIntro();
        com.orhanobut.hawk.Hawk.put("remoteConfig", new org.json.JSONObject());
        forgetDownloads();
        // Only the start is recorded here; the caller runs it with runStartedServices.
        app().startService(new Intent(app(), downloadService.class)
                .putExtra(downloadService.EXTRA_URL, "https://www.studyportal.example/files/" + name)
                .putExtra(downloadService.EXTRA_FILE, file.getPath()));
    }

    private static String action(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Returns an empty string unless exactly one row is shown, so a wait on a button text also
        // waits for the row.
        return list.getChildCount() == 1 ? ((TextView) list.getChildAt(0).findViewById(R.id.downloadAction)).getText().toString() : "";
    }

    @Test
    public void theDownloadsScreenRetriesAFailedDownloadAndRemovesIt() throws Exception {
        File file = new File(app().getFilesDir(), "Missing.pdf");
        // The server has no such file, so Fetch fails the download with HTTP_NOT_FOUND.
        download("Missing.pdf", file);
        runStartedServices();
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        RecyclerView list = downloads.findViewById(R.id.recyclerViewDownld);
        waitFor(() -> "Retry".equals(action(list)));
        assertEquals("Failed: HTTP_NOT_FOUND", ((TextView) list.getChildAt(0).findViewById(R.id.downloadStatus)).getText().toString());
        list.getChildAt(0).findViewById(R.id.downloadAction).performClick();
        // After Retry the download may fail again before the wait looks, so either button text is
        // accepted.
        waitFor(() -> Arrays.asList("Pause", "Retry").contains(action(list)));
        list.getChildAt(0).findViewById(R.id.downloadRemove).performClick();
        // Remove leads to a REMOVED update, which drops the row, after which the screen must show
        // its empty view.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        waitFor(() -> downloads.findViewById(R.id.noContent).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void aRunningDownloadPausesAndResumesToTheEndAndShowsItOnReturn() throws Exception {
        // The server delays the file by 500 ms so the download stays running long enough to pause
        // and resume it.
        server.fileDelayMillis = 500;
        File file = new File(app().getFilesDir(), "Physics_notes.pdf");
        download("Physics_notes.pdf", file);
        ActivityController<DownloadsActivity> screen = Robolectric.buildActivity(DownloadsActivity.class).setup();
        DownloadsActivity downloads = screen.get();
        runStartedServices();
        RecyclerView list = downloads.findViewById(R.id.recyclerViewDownld);
        waitFor(() -> "Pause".equals(action(list)));
        list.getChildAt(0).findViewById(R.id.downloadAction).performClick();
        waitFor(() -> "Resume".equals(action(list)));
        assertEquals("Paused", ((TextView) list.getChildAt(0).findViewById(R.id.downloadStatus)).getText().toString());
        list.getChildAt(0).findViewById(R.id.downloadAction).performClick();
        waitFor(() -> "Pause".equals(action(list)));
        // With the screen stopped and the delay lifted, the download finishes unseen; Fetch is
        // polled directly until it reports COMPLETED.
        screen.pause().stop();
        server.fileDelayMillis = 0;
        List<Download> now = new ArrayList<>();
        waitFor(() -> {
            Fetch.Impl.getDefaultInstance().getDownloads(all -> now.addAll(all));
            return now.stream().anyMatch(download -> download.getStatus() == Status.COMPLETED);
        });
        // On return the screen has to show the completed state it missed while stopped.
        screen.restart().resume();
        waitFor(() -> "Completed".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.downloadStatus)).getText()));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.downloadAction).getVisibility());
        assertEquals(Files.size(Paths.get("stubs/server/data/files/Physics_notes.pdf")) / 8 * 8 + 8, file.length());
    }
}
