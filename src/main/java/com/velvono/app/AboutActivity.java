/*
 * Shows one web page in a fragment, picked by the launching intent's "mode" and "url" extras, and
 * also receives barcode scan results. onCreate prepares the toolbar, status bar and cookies, then
 * commonIntentLoader creates the fragment and puts it into the container. The wf field holds that
 * fragment. Back presses, forwarded activity results and refresh all act on it, so they depend on
 * which type commonIntentLoader chose.
 */
package com.velvono.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.velvono.app.others.Utils;
import com.velvono.app.web.posterWebviewFragment;
import com.velvono.app.web.sliderWebviewFragment;

import es.dmoral.toasty.Toasty;

public class AboutActivity extends AppCompatActivity {

    /**
     * Each base mode has a "no refresh" variant equal to the base times 10 (10, 20, 30). Both
     * variants select the same fragment type, and the exact mode is passed on to newInstance.
     */
    public static final int MODE_POSTER = 1;
    public static final int MODE_FULLSCREEN = 2;
    public static final int MODE_SLIDER = 3;

    //cases when no refresh should be allowed
    public static final int MODE_POSTER_NO_REFRESH = MODE_POSTER * 10;
    public static final int MODE_FULLSCREEN_NO_REFRESH = MODE_FULLSCREEN * 10;
    public static final int MODE_SLIDER_NO_REFRESH = MODE_SLIDER * 10 ;


    /**
     * wf starts as a plain empty Fragment. If no branch of commonIntentLoader replaces it, the
     * container still receives a fragment, and refresh falls through to its error toast.
     */
    private Fragment wf = new Fragment();
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Utils.setupToolbar(this, false);
        Utils.setStatusBarColor(this);
        Utils.syncCookies(AboutActivity.this);
        commonIntentLoader();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null when the result is not from a scan, and then the result
        // is passed to the fragment instead.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Toasty.error(getBaseContext(), "Cancelled scan", Toast.LENGTH_LONG).show();

            } else {
                Toasty.success(this, "Scanned Successfully.", Toast.LENGTH_SHORT).show();
                // The scanned text is URI-encoded before it is appended as a query value, so
                // characters such as '&' or spaces cannot break the query string.
                Utils.openNewTab(this, "https://www.studyportal.example/android/?app=scannerResults&content="+ Uri.encode(result.getContents()), "Scan results", -1);
            }
        } else {
            wf.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);

        }

    }

    @Override
    public void onBackPressed() {
        // A goBack() of true means the fragment handled the press and the activity stays. False
        // means the activity's default back handling runs.
        if (! (wf instanceof sliderWebviewFragment) || ((sliderWebviewFragment) wf).goBack()) {
            if (! (wf instanceof posterWebviewFragment) || ((posterWebviewFragment) wf).goBack()) {
                return;
            }
        }
        super.onBackPressed();
    }

    public void commonIntentLoader() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        // A missing "mode" extra becomes -1, which no case matches, so it reaches the default
        // branch.
        mode = intent.getIntExtra("mode", -1);
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        Log.d("openedtab mode", String.valueOf(mode));
        Log.d("openedtab url", url + " ");
        if (title != null) {
            Utils.changeTitle(this, title);
        }


        switch (mode){
            case MODE_SLIDER_NO_REFRESH:
            case MODE_SLIDER: {
                if (url != null) {
                    wf = sliderWebviewFragment.newInstance(url, mode);
                }
                break;
            }
            case MODE_POSTER_NO_REFRESH:
                case MODE_POSTER: {
                if (url != null) {
                    wf = posterWebviewFragment.newInstance(url, mode);
                }
                break;
            }
            case MODE_FULLSCREEN_NO_REFRESH:
            case MODE_FULLSCREEN: {
                // Fullscreen hides the action bar and then uses the slider fragment, passing it
                // the fullscreen mode value.
                getSupportActionBar().hide();

                if (url != null) {
                    wf = sliderWebviewFragment.newInstance(url, mode);
                }
                break;
            }
            // Covers -1 and any unknown mode. If there is no "url" extra, the intent's data URI is
            // used, so the activity can also be opened with a plain VIEW intent.
            default: {
                if (url != null) {
                    wf = posterWebviewFragment.newInstance(url, mode);
                } else if (intent.getData() != null) {
                    wf = posterWebviewFragment.newInstance(intent.getData().toString(), mode);
                }
                break;
            }
        }
        // The replace runs even when wf is still the empty Fragment.
        fr.replace(R.id.container, wf).commit();
    }

    public void refresh(){
        if (wf instanceof sliderWebviewFragment){
            ((sliderWebviewFragment) wf).refresh();
        } else if(wf instanceof posterWebviewFragment){
            ((posterWebviewFragment) wf).refresh();
        }else {
            Toasty.error(this, "Errors occurred", Toast.LENGTH_LONG).show();
        }
    }


}
