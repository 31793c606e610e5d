/*
 * Opens the file named by the intent's "filePath" extra, which is stored encrypted with Blowfish
 * in CBC mode, and shows or hands on the plain content. A background AsyncTask runs
 * startPreprocess, which sets the title and, for non-PDF files, decrypts into a temporary file in
 * the external cache. onPostExecute then calls startPostprocess on the main thread, which plays
 * mp4 files in the VideoView or sends other files to an outside app through FileProvider. PDFs are
 * decrypted in memory during that main-thread step and loaded into PDFView. theFilePath and
 * outputFile are written by the background step and read afterwards, so startPostprocess must only
 * run after startPreprocess.
 */
package com.velvono.app;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.velvono.app.others.Utils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FilesOpenerActivity extends AppCompatActivity{

    VideoView simpleVideoView;
    MediaController mediaControls;
    private LinearLayout videoContainer;
    private TextView videoTitle;
    private PDFView pdfView;
    private TextView  msg;
    private RelativeLayout content;
    private ProgressDialog progressDialog;
    private String theFilePath;
    private File outputFile;
    /**
     * Kept so onDestroy can cancel it. After cancel, AsyncTask does not call onPostExecute, so
     * views are not touched after the activity is gone.
     */
    AsyncTask<String, Integer, String> decryptionTask;



    @Override
    protected void onDestroy() {
        if(decryptionTask != null){
            decryptionTask.cancel(true);
        }
        // The decrypted copy lives only as long as the screen that shows or hands it on.
        if (outputFile != null) outputFile.delete();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files_opener);
        Utils.setupToolbar(this, false);

        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.background_color));

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Decrypting file..");
        // This listener also runs when startPostprocess calls progressDialog.cancel() on failure,
        // so the error path also leaves the screen and shows the "canceled" toast.
        progressDialog.setOnCancelListener(dialogInterface -> {
            onBackPressed();
            Toasty.info(getApplicationContext(),"canceled", Toast.LENGTH_SHORT).show();
        });
        progressDialog.show();

        simpleVideoView = findViewById(R.id.simpleVideoView);

        videoContainer = findViewById(R.id.videoContainer);

        videoTitle = findViewById(R.id.videoTitle);
        pdfView = findViewById(R.id.pdfView);
        msg = findViewById(R.id.msg);
        content = findViewById(R.id.content);

        // Started only after every view is looked up, because onPostExecute uses them.
        decryptionTask = new DecryptionTask();
        decryptionTask.execute();


    }
    private final class DecryptionTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return startPreprocess();
        }

        @Override
        protected void onPostExecute(String res) {
            //UI postprocessing
            startPostprocess(res);

        }
    }

    /**
     * The intent must carry extras with "filePath", or the first access throws. Returns "pdf",
     * "nonPdf", or null when decryption fails.
     */
    private String startPreprocess() {
        Intent intent = getIntent();
        String title;
        Bundle extras = intent.getExtras();
        theFilePath = extras.getString("filePath");

        String fileName = theFilePath.substring(theFilePath.lastIndexOf('/') + 1);
        // Example: "/dir/My_Notes.v1.mp4" gives file name "My_Notes.v1.mp4". Cutting at the last
        // dot gives "My_Notes.v1", and replacing underscores gives "My Notes.v1". A name with no
        // dot is kept whole.
        title = (fileName.lastIndexOf('.') < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf('.'))).replace("_", " ");
        // This runs on the background task's thread, and views may only change on the main one.
        runOnUiThread(() -> {
            setTitle(title);
            videoTitle.setText(title);
        });

        // For PDFs nothing is decrypted here. The "pdf" result only tells startPostprocess to
        // decrypt into memory.
        if (!isPdf(theFilePath)) {
            File encryptedFile = new File(theFilePath);
            File cacheDir = this.getExternalCacheDir();
            try {
                // With an empty suffix the temp name has no extension, which is why MIME types are
                // always worked out from theFilePath. If creation fails, the error is only printed
                // and decryption is still attempted.
                outputFile = File.createTempFile("file-", "", cacheDir);
                outputFile.deleteOnExit();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The same key literal is used here and in the PDF path.
            if (doCryptoInBlowFish(Cipher.DECRYPT_MODE, "FILE_KEY_PLACEHOLDER", encryptedFile, outputFile)) {
                return "nonPdf";
            }
        } else {
            return "pdf";
        }

        return null;

    }

    private void startPostprocess(String filetype) {
        if ("nonPdf".equals(filetype)) {
            if (isVideoFile(theFilePath)) {
                openVideo(outputFile);
            } else {

                msg.setVisibility(View.VISIBLE);
                try{
                    // The MIME type comes from the original path because the temp file has no
                    // extension. The FileProvider authority must equal a provider declared with
                    // the package name plus ".provider".
                    String mimeType = Utils.getPerfectMime(null, theFilePath);
                    Uri target = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", outputFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(target, mimeType);
                    // Lets the receiving app read the content URI without any storage permission
                    // of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
                catch(ActivityNotFoundException e){
                    msg.setText("No app found to open this file.");
                }

            }

            progressDialog.dismiss();
        } else if ("pdf".equals(filetype)) {

            // decryptPDF returns null on failure. Because this runs inside onPostExecute, the
            // whole PDF is decrypted on the main thread.
            pdfView.fromBytes(decryptPDF("FILE_KEY_PLACEHOLDER", new File(theFilePath)))
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            Toasty.error(FilesOpenerActivity.this,"Error occured with document", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .load();
            pdfView.setVisibility(View.VISIBLE);
            Log.d("pdf", "shown");
            progressDialog.dismiss();
        } else{
            Toasty.error(getApplicationContext(),"Oops.. Error occurred.", Toast.LENGTH_LONG).show();
            progressDialog.cancel();
        }

    }

    /**
     * Hides the action bar for playback. The MediaController is created only once and anchored to
     * the content layout, then the decrypted temp file's path is played.
     */
    private void openVideo(File toPlayFile) {
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).hide();

        if (mediaControls == null) {
            mediaControls = new MediaController(this);
            mediaControls.setAnchorView(content);
        }
        simpleVideoView.setMediaController(mediaControls);
        simpleVideoView.requestFocus();

            //set the uri of the video to be played
        simpleVideoView.setVideoURI(Uri.parse(toPlayFile.getPath()));
        simpleVideoView.start();
        videoContainer.setVisibility(View.VISIBLE);
        simpleVideoView.setOnErrorListener((mp, what, extra) -> {
            Toasty.error(getApplicationContext(), "Oops An Error Occur While Playing Video!", Toast.LENGTH_LONG).show();
            // Returning false leaves VideoView's default error handling in place after the toast.
            return false;
        });

    }


    /**
     * Reads the whole input into one array sized by the file length cast to int, with a single
     * read call. It transforms the array in one doFinal and writes the output file. The IV is a
     * fixed 8-byte string, which matches Blowfish's 8-byte block. A wrong key or damaged data
     * makes the padding check fail, so false is returned instead of writing partial output.
     */
    private static Boolean doCryptoInBlowFish(int cipherMode, String key, File inputFile, File outputFile)
            throws MediaCodec.CryptoException {
        try {
            Key secretKey = new SecretKeySpec(key.getBytes(), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
            cipher.init(cipherMode, secretKey, new IvParameterSpec("!a3edr45".getBytes()));

            FileInputStream inputStream = new FileInputStream(inputFile);
            byte[] inputBytes = new byte[(int) inputFile.length()];
            inputStream.read(inputBytes);
            inputStream.close();

            byte[] outputBytes = cipher.doFinal(inputBytes);

            FileOutputStream outputStream = new FileOutputStream(outputFile);
            outputStream.write(outputBytes);

            outputStream.close();

            return true;

        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException | IOException ex) {
            // fillInStackTrace does not print anything, so the log line is the only record of
            // these failures.
            ex.fillInStackTrace();
            Log.d("download decrypt error", ex.toString());
        }catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            Log.d("download decrypt error", e.toString());
        }

        return false;
    }

    /**
     * Uses the same key, mode, padding and IV as doCryptoInBlowFish, but returns the plain bytes
     * instead of writing a file. Returns null on any caught failure.
     */
    private static byte[] decryptPDF(String key, File inputFile) throws MediaCodec.CryptoException {
        try {
            Key secretKey = new SecretKeySpec(key.getBytes(), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec("!a3edr45".getBytes()));


            FileInputStream inputStream = new FileInputStream(inputFile);
            byte[] inputBytes = new byte[(int) inputFile.length()];
            inputStream.read(inputBytes);
            inputStream.close();

            byte[] outputBytes = cipher.doFinal(inputBytes);

            Log.d("pdf decrypt success", inputFile.toString());
            return outputBytes;
        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException | IOException ex) {
            ex.fillInStackTrace();
            Log.d("pdf decrypt error", ex.toString());
        }catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            Log.d("pdf decrypt error", e.toString());
        }

        return null;
    }

    public static boolean isPdf(String filePath){
        String perfectMime = Utils.getPerfectMime(null, filePath);

        // Substring match on the MIME type, so "application/pdf" counts. A path with no known type
        // returns false.
        return perfectMime != null && perfectMime.contains("pdf");

    }

    public static boolean isVideoFile(String filePath){
        String perfectMime = Utils.getPerfectMime(null, filePath);

        // Only MIME types containing "mp4", such as "video/mp4", play in the built-in player.
        // Other video types go to an outside app.
        return perfectMime != null && perfectMime.contains("mp4");

    }

}
