/*
 * Opens files saved the way downloads are saved and checks what FilesOpenerActivity does with each
 * kind. PDFs go to the in-app viewer and videos play with the action bar hidden. Other files are
 * decrypted into the external cache and handed to another app through the app's file provider, and
 * a file that fails to decrypt shows an error toast. It also checks Utils.getPerfectMime's
 * fallbacks.
 */
package com.velvono.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velvono.app.others.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class FilesOpenerTest extends AppTestBase {

    /** A course file as the server sends it, saved where downloads go. */
    private File downloaded(String name) throws Exception {
        File file = new File(app().getFilesDir(), name);
        // The server's response bytes are written unchanged into the files folder, the same place
        // downloadAlert sends downloads.
        try (InputStream in = new URL("https://www.studyportal.example/files/" + name).openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        return file;
    }

    /** Opens the file as Android does: the decryption runs on a worker thread once the screen is laid out. */
    private ActivityController<FilesOpenerActivity> open(File file) {
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work is collected instead of run, so it can start on real threads only after
        // the looper has laid out the screen.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<FilesOpenerActivity> controller = Robolectric.buildActivity(FilesOpenerActivity.class,
                new Intent(app(), FilesOpenerActivity.class).putExtra("filePath", file.getPath())).setup();
        // Idling the main looper lets the layout-time code queue its task before the tasks start.
        shadowOf(Looper.getMainLooper()).idle();
        tasks.forEach(task -> new Thread(task).start());
        FilesOpenerActivity opener = controller.get();
        // Returns on the first visible outcome: a toast, the PDF view, the video container or the
        // message view.
        waitFor(() -> (ShadowToast.getLatestToast() != null
                || opener.findViewById(R.id.pdfView).getVisibility() == View.VISIBLE
                || opener.findViewById(R.id.videoContainer).getVisibility() == View.VISIBLE
                || opener.findViewById(R.id.msg).getVisibility() == View.VISIBLE));
        return controller;
    }

    @Test
    public void otherFilesAreDecryptedAndOfferedToAnotherApp() throws Exception {
        pastIntro();
        ActivityController<FilesOpenerActivity> controller = open(downloaded("Chapter_summary.txt"));
        FilesOpenerActivity opener = controller.get();
        Intent view = shadowOf(opener).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("com.velvono.app.provider", view.getData().getAuthority());
        // The decrypted copy is named by the last segment of the content URI handed to the other
        // app.
        File decrypted = new File(opener.getExternalCacheDir(), view.getData().getLastPathSegment());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/Chapter_summary.txt")), Files.readAllBytes(decrypted.toPath()));
        // Chapter_summary.txt is expected to show as Chapter summary in the title.
        assertEquals("Chapter summary", opener.getTitle().toString());
        controller.destroy();
        // Destroying the screen must delete the decrypted copy.
        assertFalse(decrypted.exists());
    }

    @Test
    public void videosPlayWithoutTheActionBarAndPdfsGoToTheViewer() throws Exception {
        pastIntro();
        FilesOpenerActivity video = open(downloaded("Lecture_1.mp4")).get();
        assertEquals(View.VISIBLE, video.findViewById(R.id.videoContainer).getVisibility());
        assertFalse(video.getSupportActionBar().isShowing());
        FilesOpenerActivity pdf = open(downloaded("Physics_notes.pdf")).get();
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.pdfView).getVisibility());
    }

    @Test
    public void aFileThatDoesNotDecryptIsReported() throws Exception {
        pastIntro();
        File plain = new File(app().getFilesDir(), "Broken_file.txt");
        // Plain bytes that were never encrypted must end in the error toast.
        Files.write(plain.toPath(), "not encrypted".getBytes());
        open(plain);
        assertTrue(ShadowToast.showedToast("Oops.. Error occurred."));
    }

    @Test
    public void mimeTypesFallBackToTheFileEnding() {
        // No name and an empty url give null; otherwise the url's or the name's ending decides,
        // and an ending with no known type gives application/octet-stream.
        assertNull(Utils.getPerfectMime(null, ""));
        assertEquals("application/pdf", Utils.getPerfectMime(null, "https://www.studyportal.example/files/Physics_notes.pdf"));
        assertEquals("video/mp4", Utils.getPerfectMime("Lecture_1.mp4", null));
        assertEquals("application/octet-stream", Utils.getPerfectMime(null, "https://www.studyportal.example/files/notes.qqq"));
        assertTrue(FilesOpenerActivity.isPdf("a/b.pdf") && FilesOpenerActivity.isVideoFile("a/b.mp4") && !FilesOpenerActivity.isVideoFile("a/b.txt"));
    }
}
