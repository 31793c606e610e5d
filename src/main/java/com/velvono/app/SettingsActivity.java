/*
 * Shows the settings screen. When the save item is tapped, it posts the settings JSON kept in Hawk
 * to the server with Volley and copies the same object into OneSignal tags on any server reply.
 * One progress dialog with a looping Lottie animation is created on first use, shown while the
 * request runs, hidden afterwards and dismissed in onDestroy.
 */
package com.velvono.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.onesignal.OneSignal;
import com.orhanobut.hawk.Hawk;
import com.velvono.app.fragments.SettingsFragment;
import com.velvono.app.others.Utils;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Created lazily by showProgressDialog and reused for each save.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Utils.setupToolbar(this, false);
        Utils.setStatusBarColor(this);
        Utils.syncCookies(this);

        // replace puts a new SettingsFragment in the container on every create, including after
        // recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new SettingsFragment())
                .commit();
    }

    @Override
    protected void onDestroy() {
        // The dialog is only ever hidden while the screen lives; its window goes with the screen.
        if (pd != null) pd.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts as back.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            case R.id.save:
                saveSettings();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void saveSettings() {
        showProgressDialog(true);
        // The stored settings object is sent as the request body as it is; if nothing is stored,
        // Hawk returns null.
        JSONObject settingsJsonObject = Hawk.get("settings");

        RequestQueue queue = MainApplication.getRequestQueue(this);
        String url = "https://www.studyportal.example/android/?app=userSettings";
        // Drops any cached response for this URL before posting.
        queue.getCache().remove(url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, settingsJsonObject, response -> {
            // connected to server
            OneSignal.sendTags(settingsJsonObject);
            showProgressDialog(false);
            // Success needs a boolean "response" field set to true; a missing field counts as
            // failure.
            if (response.optBoolean("response", false)) {
                Toasty.success(getApplicationContext(), "Settings successfully saved", Toast.LENGTH_LONG).show();
            } else {
                //Error at server end
                Toasty.error(getApplicationContext(), "Error at server end", Toast.LENGTH_LONG).show();
            }
            Log.d("dhvolley", url + "\n" + response.toString());
        }, error -> {
            // cant connect to server
            showProgressDialog(false);
            Toasty.error(getApplicationContext(), "Error while reaching to the server", Toast.LENGTH_LONG).show();
            Log.d("dhvolley", url + "\n" + error.toString());
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The user agent carries the install code cached by MainApplication, which is "0"
                // when none is stored.
                params.put("User-agent", "tdesk-" + MainApplication.getCode(SettingsActivity.this));
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // The "settings" tag lets Volley's cancelAll select this request.
        jsonObjectRequest.setTag("settings");
        MainApplication.getRequestQueue(this).add(jsonObjectRequest);
    }

    /**
     * ProgressDialog.show already displays the dialog when it is created. Its content is then
     * replaced by the animation on a transparent window, and the user cannot cancel it. Later
     * calls only show or hide it, and hiding keeps the window so it can be reused.
     */
    private void showProgressDialog(Boolean show) {
        if (pd == null) {
            pd = ProgressDialog.show(this, null, null);
            LottieAnimationView anim = new LottieAnimationView(this);
            anim.setAnimation(R.raw.paperplane);
            anim.setScale(0.3F);
            anim.setRepeatCount(LottieDrawable.INFINITE);
            anim.playAnimation();
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pd.setContentView(anim);
            pd.setCancelable(false);
        }
        if (show) pd.show();
        else if (pd.isShowing()) pd.hide();
    }
}
