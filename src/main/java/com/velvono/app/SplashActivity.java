/*
 * Runs the launch sequence as a chain of stages that pick up where they left off, using keys
 * stored in Hawk. The first stage gets an install code from the Play install referrer and
 * refreshes the server's remote configuration once the cached copy is more than six days old. It
 * then plays an intro animation or shows a static logo. Once the intro is done, a one-shot
 * listener starts the second stage: fetch institute details, register the device with a POST, and
 * check a version manifest that is cached for about a day. The update result shows an update sheet
 * or moves on to a login check. That check opens MainActivity, syncs settings for a fresh login,
 * or animates in login/register options. Network steps store their results and re-enter the stage
 * that called them, and their failures show an indefinite snackbar whose RETRY repeats only that
 * step.
 */
package com.velvono.app;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.onesignal.OneSignal;
import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.Picasso;
import com.velvono.app.others.Utils;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Request code passed to the immediate Play update flow and matched in onActivityResult to
     * pick out that flow's result.
     */
    private static final int IMMEDIATE_APP_UPDATE_REQ_CODE=124;
    /**
     * A new instance is created on each startUpdater call and kept in this field so the success
     * listener can start the update flow with it.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Assigned in onCreate just before startPrimaryProcess, so both startShow and loadLogo see it
     * set; it stays null when the intro redirect branch runs.
     */
    private IntroListener introListener=null;
    private ConstraintLayout mainLayout;
    private RelativeLayout logoCont;
    private LottieAnimationView splashLogo,loadingAnim;
    /**
     * loading wraps the loader animation, LoginOptions holds the login/register buttons revealed
     * after the logo slides, and power is the label bound to R.id.tdesk.
     */
    private LinearLayout loading,LoginOptions,power;
    /**
     * Today's date in yyyy.MM.dd form, stored beside cached responses and compared with
     * Utils.daysGap to decide when those caches are refetched.
     */
    private String todayDate;
    private TextView loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While the Hawk key "firstStart" is missing, the splash layout is never inflated: the
        // activity hands over to IntroActivity and nothing else in this class runs.
        if(!Hawk.contains("firstStart")){
            Intent introIntent = new Intent(getApplicationContext(), IntroActivity.class);
            introIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // finish() is called before startActivity so the splash drops off the back stack; the
            // flags start IntroActivity in a new task and clear anything above it.
            finish();
            startActivity(introIntent);
        }
        else {
            Log.d("splashUi","started");
            setContentView(R.layout.activity_splash);
            initialiseViews();
            // The remote config only exists after a first successful fetch, so on a first run the
            // status bar keeps its theme color until a later launch. The cached config must carry
            // a parsable color_primary_variant, because optString returns an empty string for a
            // missing key and Color.parseColor rejects it.
            if(Hawk.contains("remoteConfig")) {
                JSONObject updatedData = Hawk.get("remoteConfig");
                int primaryColor = Color.parseColor(updatedData.optString("color_primary_variant"));
                // Window.setStatusBarColor exists only from API 21, which is why this block is
                // guarded by the SDK check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(primaryColor);
                }
                // showLabel defaults to true, so the label fades in unless the config explicitly
                // turns it off.
                if (updatedData.optBoolean("showLabel", true))
                    Utils.viewFader(power,true);
            }
            // Default navigation bar color for the splash; startShow replaces it with the config's
            // color_splash once the show starts.
            getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.background_color));
             todayDate = new SimpleDateFormat("yyyy.MM.dd").format(Calendar.getInstance().getTime());
            // A one-element array so the anonymous listener can change the flag. The animator end
            // callback and loadLogo both call onComplete, and so can a replay after a config
            // refresh, but the secondary stage starts only on the first call.
            final boolean[] doneOnce = {false};
             introListener = new IntroListener() {
                @Override
                 public void onComplete() {
                     if(!doneOnce[0]) {
                         doneOnce[0] = true;
                         // Utils.syncCookies runs right before the first secondary-stage request,
                         // and only once because of the doneOnce guard.
                         Utils.syncCookies(SplashActivity.this);
                         startSecProcess();
                     }
                 }
             };
             startPrimaryProcess();
        }
    }
    /**
     * Callback from the splash presentation (intro animation or static logo) into the secondary
     * stage.
     */
    private interface IntroListener{
        void onComplete();
    }

    /**
     * The lookups need the activity_splash layout, so this must run after setContentView; calling
     * it earlier would leave every view field null.
     */
    private void initialiseViews(){
        mainLayout=findViewById(R.id.contentMain);
        LoginOptions=findViewById(R.id.LoginOptions);
        logoCont=findViewById(R.id.logoCont);
        splashLogo=findViewById(R.id.splashLogo);
        loading=findViewById(R.id.loading);
        loadingAnim=findViewById(R.id.loadingAnim);
        loadingDialog=findViewById(R.id.loadingDialog);
        power=findViewById(R.id.tdesk);
    }

    /**
     * Without "inst-code", fetchparam gets it from the install referrer and calls back here. With
     * it, the config age decides the next step. A missing config counts as 7 days, which forces a
     * fetch. A config dated 5 days ago gives a gap of 5 and goes straight to startShow, while 7
     * days triggers a refetch. initRemoteConfig re-enters here after saving today's date, so the
     * gap becomes 0 and the show starts.
     */
    private void startPrimaryProcess() {
        if(!Hawk.contains("inst-code")){
            fetchparam();
        }
        else{
            long days;
            if(Hawk.contains("remoteConfig")) {
                days = Utils.daysGap(Hawk.get("remoteConfig-date"), todayDate);
            }
            else days=7;

            if (days > 6) {
                // The loader stays visible during the config fetch; initRemoteConfig hides it
                // again before re-entering this method.
                toggleLoader(true);
                initRemoteConfig();
            }
            else
                startShow();
        }
    }

    /**
     * Each call advances one step, and each step re-enters on success. Missing institute details
     * are fetched first, then the device is registered, then the update manifest is checked. A
     * manifest stored today or one day ago (gap 0 or 1) is reused. A gap of 2 or more refetches
     * it, and a missing manifest counts as 3, which forces a fetch.
     */
    private void startSecProcess(){
        if(!Hawk.contains("instDetailes")) fetchInst();
        else if(!Hawk.contains("registeredDevice"))sendToServer();
        else {
            long days;
            if(Hawk.contains("appUpdate")) {
                days = Utils.daysGap(Hawk.get("appUpdate-date"), todayDate);
            }
            else days=3;

            if (days>1) appUpdate();
            else processAppUpdate(Hawk.get("appUpdate"));
        }
    }

    /**
     * Sets the preferences XML defaults without overwriting existing values, snapshots every
     * shared preference into Hawk "settings", and converts the snapshot to JSON. The date, install
     * code and username are added before the JSON is sent as OneSignal tags and stored back as
     * "settings". It needs "userDetailes" to be in Hawk already, which checkLogin stores before
     * nextActivity calls this method.
     */
    private void setDefaultSettings() throws JSONException {
        PreferenceManager.setDefaultValues(this,R.xml.preferences,false);
        // The map is stored and then read back so it comes out typed as Map<String,?> for the
        // JSONObject constructor.
        Hawk.put("settings", PreferenceManager.getDefaultSharedPreferences(this).getAll());
        Map<String,?> config = Hawk.get("settings");
        JSONObject jsonData = new JSONObject(config);
        jsonData.put("date",todayDate);
        jsonData.put("inst-code",MainApplication.getCode(this));
        JSONObject userDetailes = Hawk.get("userDetailes");
        jsonData.put("username", userDetailes.optString("username", "false"));
        OneSignal.sendTags(jsonData);
        // From here on "settings" holds a JSONObject, and nextActivity reads its "date" field in
        // that form.
        Hawk.put("settings",jsonData);
    }

    /**
     * Requires "remoteConfig" in Hawk. When "intro" is set, a random animation from its list is
     * played and its end hands off to the secondary stage. Without it, the static logo is loaded
     * and hands off at once.
     */
    private void startShow() {
        JSONObject jsonData = Hawk.get("remoteConfig");
        // The splash background and navigation bar share color_splash, which defaults to white, so
        // the bottom bar matches the screen.
        mainLayout.setBackgroundColor(Color.parseColor(jsonData.optString("color_splash", "#ffffff")));
        getWindow().setNavigationBarColor(Color.parseColor(jsonData.optString("color_splash", "#ffffff")));
        // "null" works as the "not set" sentinel: a missing intro key falls back to it, and the
        // static logo branch runs instead.
        String intro="null";
        if(!jsonData.optString("intro","null").equals("null")){
            try {
                // The intro entry is read as a Gson map holding a "values" array of animation
                // URLs, and one is chosen uniformly at random. For example, three URLs give
                // nextInt(3), which picks index 0, 1 or 2. nextInt needs the array to be
                // non-empty.
                LinkedTreeMap<String, Object> remoteConfig = (LinkedTreeMap) jsonData.get("intro");
                JsonObject apiObj = new Gson().toJsonTree(remoteConfig).getAsJsonObject();
                JsonArray values = apiObj.getAsJsonArray("values");
                intro = values.get(new Random().nextInt(values.size())).getAsString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the end of the animation matters here: it shows the loader for the next network
            // stage and fires the intro listener, whose doneOnce flag ignores any later ends.
            splashLogo.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) { }
                @Override
                public void onAnimationEnd(Animator animation) {
                    toggleLoader(true);
                    if(introListener != null){
                        introListener.onComplete();
                    }
                }
                @Override
                public void onAnimationCancel(Animator animation) { }
                @Override
                public void onAnimationRepeat(Animator animation) { }
            });
            splashLogo.setAnimationFromUrl(intro);
            // A fixed 1000 ms delay separates starting the URL load from hiding the loader and
            // starting playback.
            new Handler().postDelayed(() -> {
                toggleLoader(false);
                splashLogo.playAnimation();
            },1000);
        }
        else
            loadLogo();

    }

    /**
     * The loader plays remote config's splash_loader when it is set, and the bundled loading_dots
     * otherwise. The source is assigned only while the view has zero height, which is before it
     * has been laid out. When showing, playback starts before the fade-in; when hiding, the view
     * fades out before the animation is cancelled.
     */
    private void toggleLoader(boolean doAction){
        String loaderUrl="null";
        if(Hawk.contains("remoteConfig")) {
            JSONObject jsonData = Hawk.get("remoteConfig");
            loaderUrl = jsonData.optString("splash_loader", "null");
        }
        if(loadingAnim.getHeight()==0){
            if(!loaderUrl.equals("null")) loadingAnim.setAnimationFromUrl(loaderUrl);
            else loadingAnim.setAnimation(R.raw.loading_dots);
        }
        if(doAction){
            loadingAnim.playAnimation();
            Utils.viewFader(loading, true);
        }
        else {
            Utils.viewFader(loading, false);
            loadingAnim.cancelAnimation();
        }
    }

    private void loadLogo() {
        JSONObject jsonData = Hawk.get("remoteConfig");
        // The logo width is a percentage of the layout's measured height. A height of 2000 px with
        // the default splash_logo_size of 30 gives 600 px. If the layout has not been measured
        // yet, the result is 0.
        splashLogo.getLayoutParams().width = (mainLayout.getMeasuredHeight() * jsonData.optInt("splash_logo_size", 30)) / 100;
        splashLogo.requestLayout();
        // Picasso loads the logo asynchronously and falls back to inst_avatar on error; the
        // hand-off below does not wait for the image.
        Picasso.get()
                .load(jsonData.optString("logo"))
                .error(R.drawable.inst_avatar)
                .into(splashLogo);
        toggleLoader(true);
        // The static-logo path hands off at once instead of waiting for an animation end.
        introListener.onComplete();
    }

    /**
     * Gets the current user from the server. Any username other than the literal "false" is stored
     * and sent on to the logged-in path. Otherwise stored user details and the OneSignal external
     * id are cleared before the login options are shown.
     */
    private void checkLogin(){
        loadingDialog.setText("Logging in..");
        Utils.GetServerObject(this,"https://www.studyportal.example/android/?app=userDetailes",null,new Utils.ServerObjectListener() {
            @Override
            public void onResponse(JSONObject data) {
                if(!data.optString("username").equals("false")){
                    Hawk.put("userDetailes",data);
                    nextActivity(true);
                }else {
                    if(Hawk.contains("userDetailes")){
                        Hawk.delete("userDetailes");
                        OneSignal.removeExternalUserId();
                    }
                    nextActivity(false);
                }
            }
            public void onError(String error) {
                Snackbar.make(mainLayout,"Error logging in..",Snackbar.LENGTH_INDEFINITE).setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                        .setBackgroundTint(PaletteUtils.getSolidColor("F44336"))
                        .setAction("RETRY", v -> checkLogin()).show();
            }
        });
    }

    /**
     * When logged in and "freshLogin" is absent, MainActivity opens and finishAffinity clears this
     * task. When "freshLogin" is present, server settings are synced and the chain continues
     * through registerNotificationsForUser and sendToServer. sendToServer deletes "freshLogin" and
     * re-enters startSecProcess, which leads through the update check back to checkLogin and this
     * method. That second pass opens MainActivity.
     */
    private void nextActivity(boolean status){
        loadingDialog.setText("Improving your app experience");
        if(status) {
            String url = "https://www.studyportal.example/android/?app=userSettings&action=get";
            if(!Hawk.contains("freshLogin")) {
                finishAffinity();
                startActivity(new Intent(this,MainActivity.class));
            }
            else {
                Utils.GetServerObject(this, url, null, new Utils.ServerObjectListener() {
                    @Override
                    public void onResponse(JSONObject data) {
                        // An "error" key in the response means the server has no settings; local
                        // defaults are built only if none are stored yet.
                        if (data.has("error")) {
                            if (!Hawk.contains("settings")) {
                                try {
                                    setDefaultSettings();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            registerNotificationsForUser();
                        } else {
                            if (!Hawk.contains("settings")){
                                Hawk.put("settings", data);
                                OneSignal.sendTags(data);
                                registerNotificationsForUser();
                            }
                            else {
                                long days=0;
                                String currentDate=data.optString("date");
                                String savedDate=((JSONObject) Hawk.get("settings")).optString("date");
                                // The server copy replaces the local one only when Utils.daysGap
                                // from the saved date to the server's date is positive; equal
                                // dates keep the local copy and its tags.
                                days = Utils.daysGap(savedDate, currentDate);
                                if(days>0){
                                    Hawk.put("settings", data);
                                    OneSignal.sendTags(data);
                                }
                                registerNotificationsForUser();
                            }
                        }
                    }
                    public void onError(String error) {
                        Snackbar.make(mainLayout, "Error connecting to server", Snackbar.LENGTH_INDEFINITE).setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                                .setBackgroundTint(PaletteUtils.getSolidColor("F44336"))
                                .setAction("RETRY", v -> nextActivity(true)).show();
                    }
                });
            }
            }
        else {
            // Marks the device as a fresh login, so after the user signs in the next pass through
            // nextActivity(true) syncs settings instead of opening MainActivity directly.
            Hawk.put("freshLogin", true);
            toggleLoader(false);
            JSONObject jsonData = Hawk.get("remoteConfig");
            //animate bg color transition
            int start_c = Color.parseColor(jsonData.optString("color_splash", "#ffffff"));
            // The end color equals the start color unless color_splash_after is set to something
            // other than "#ffffff". For example, "#000000" fades the screen from color_splash to
            // black over 700 ms, while an absent key gives no visible change.
            int end_c = start_c;
            if (!jsonData.optString("color_splash_after", "#ffffff").equals("#ffffff"))
                end_c = Color.parseColor(jsonData.optString("color_splash_after", "#ffffff"));
            ObjectAnimator anim = ObjectAnimator.ofObject(mainLayout, "backgroundColor", new ArgbEvaluator(), start_c, end_c);
            anim.setDuration(700);
            anim.start();
            //nav bottom anim
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), start_c, end_c);
            colorAnimation.setDuration(700);
            // The window's navigation bar color is not an animatable view property, so a
            // ValueAnimator pushes each interpolated value to it by hand.
            colorAnimation.addUpdateListener(animator -> getWindow().setNavigationBarColor((int) animator.getAnimatedValue()));
            colorAnimation.start();
            //start options init
            SlideToAbove();
            // One Intent is shared by both buttons. putExtra overwrites "mode" on every click, so
            // mode 1 (login) and mode 2 (register) never mix.
            final Intent registerIntent = new Intent(this, LoginActivity.class);
            LoginOptions.findViewById(R.id.login).setOnClickListener(v -> {
                registerIntent.putExtra("mode", 1);
                startActivity(registerIntent);
            });
            LoginOptions.findViewById(R.id.register).setOnClickListener(v -> {
                registerIntent.putExtra("mode", 2);
                startActivity(registerIntent);
            });
        }
    }

    /**
     * Moves the logo container up until its top sits at 10% of the layout height. With getY() at
     * 800 and a height of 2000, the target translation is -800 + 200 = -600. At the same time the
     * container shrinks to 70%. afterSlide starts with the animation, and the login options fade
     * in only when it ends.
     */
    public void SlideToAbove() {
        ObjectAnimator slide = ObjectAnimator.ofFloat(logoCont, "translationY", 0f,
                -(logoCont.getY()) + ((((mainLayout.getMeasuredHeight()) * 10) / 100)));
        ObjectAnimator scalex = ObjectAnimator.ofFloat(logoCont, "scaleX", 1f, 0.7f);
        ObjectAnimator scaley = ObjectAnimator.ofFloat(logoCont, "scaleY", 1f, 0.7f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(slide, scalex, scaley);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setDuration(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {afterSlide();}
            @Override
            public void onAnimationEnd(Animator animation) { Utils.viewFader(LoginOptions,true);}
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animatorSet.start();
    }

    /**
     * Runs when the logo slide starts. When splash_bg_anim is set, one of its URLs is chosen at
     * random and played in the splashBg view, recolored if configured. logo_splash_after, when
     * set, replaces the logo image.
     */
    private void afterSlide(){
        JSONObject jsonData = Hawk.get("remoteConfig");
        //start bgAnim
        if(!jsonData.optString("splash_bg_anim","null").equals("null")){
            String wallpaperUrl="null";
            try {
                LinkedTreeMap<String, Object> remoteConfig = (LinkedTreeMap) jsonData.get("splash_bg_anim");
                JsonObject apiObj = new Gson().toJsonTree(remoteConfig).getAsJsonObject();
                JsonArray values = apiObj.getAsJsonArray("values");
                wallpaperUrl = values.get(new Random().nextInt(values.size())).getAsString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LottieAnimationView lottie = mainLayout.findViewById(R.id.splashBg);
            lottie.setAnimationFromUrl(wallpaperUrl);
            if(!jsonData.optString("splash_bg_anim_colors","null").equals("null")){
                LinkedTreeMap<String, Object> remoteConfig = (LinkedTreeMap) jsonData.opt("splash_bg_anim_colors");
                Log.d("dh-splash1", String.valueOf(remoteConfig));
                JsonObject apiObj = new Gson().toJsonTree(remoteConfig).getAsJsonObject();
                // The colors are read from a "nameValuePairs" object. Each key is the color to
                // apply, and each value's "values" array gives the layer path it recolors.
                JsonObject values = apiObj.getAsJsonObject("nameValuePairs");
                for(Map.Entry<String, JsonElement> entry : values.entrySet()) {
                    String newColor = entry.getKey();
                    JsonArray oldValues = entry.getValue().getAsJsonObject().getAsJsonArray("values");
                    // One extra slot holds the "**" wildcard so the path also covers every child
                    // of the named layer. For example, key "#FF0000" with values ["Bg","Shape"]
                    // builds KeyPath("Bg","Shape","**") and tints all of it red with SRC_ATOP.
                    String[] oldValues2 = new String[oldValues.size()+1];
                    int k=0;
                    for (JsonElement obj : oldValues) {
                        String oldColor = obj.getAsString();
                        oldValues2[k]=oldColor;
                        k++;
                    }
                    oldValues2[k]="**";
                    lottie.addValueCallback(
                            new KeyPath(oldValues2),
                            LottieProperty.COLOR_FILTER,
                            frameInfo -> new PorterDuffColorFilter(Color.parseColor(newColor), PorterDuff.Mode.SRC_ATOP)
                    );
                }
            }
            // The view fades in before playback starts, so the background appears while the logo
            // is still sliding.
            Utils.viewFader(lottie,true);
            lottie.playAnimation();
        }
        if(!jsonData.optString("logo_splash_after","null").equals("null"))
            Picasso.get()
                    .load(jsonData.optString("logo_splash_after"))
                    .into(splashLogo);
    }
    /**
     * Needs "userDetailes" in Hawk. An empty or "false" username offers a retry that reads the
     * same stored value again. A valid username is linked to this OneSignal device, and only a
     * successful link goes on to sendToServer.
     */
    private void registerNotificationsForUser() {
        JSONObject userDetailes = Hawk.get("userDetailes");
        String username = userDetailes.optString("username","false");
        if(username.equals("")||username.equals("false")){
            Snackbar.make(mainLayout, "Error fetching user detailes", Snackbar.LENGTH_INDEFINITE).setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                    .setBackgroundTint(PaletteUtils.getSolidColor("F44336"))
                    .setAction("RETRY", v -> registerNotificationsForUser()).show();
        }
        else {
            OneSignal.setExternalUserId(username, new OneSignal.OSExternalUserIdUpdateCompletionHandler() {
                @Override
                public void onSuccess(JSONObject results) {
                    sendToServer();
                }

                @Override
                public void onFailure(OneSignal.ExternalIdError error) {
                    Snackbar.make(mainLayout, "Network issue occurred", Snackbar.LENGTH_INDEFINITE).setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                            .setBackgroundTint(PaletteUtils.getSolidColor("F44336"))
                            .setAction("RETRY", v -> registerNotificationsForUser()).show();
                }
            });
        }
    }

    /**
     * Fetches the version manifest on every call and stores both the data and today's date, so
     * startSecProcess can reuse the stored copy for the next day.
     */
    private void appUpdate() {
        loadingDialog.setText("Fetching updates..");
        String url = "https://www.studyportal.example/wp-content/plugins/dh-plugin/mobile/updater/version.json";
        Utils.GetServerObject(this, url, null, new Utils.ServerObjectListener() {
            @Override
            public void onResponse(JSONObject data) {
                Hawk.put("appUpdate",data);
                Hawk.put("appUpdate-date",todayDate);
                processAppUpdate(data);
            }
            public void onError(String error) {
                Snackbar.make(mainLayout, "Error checking updates", Snackbar.LENGTH_INDEFINITE).setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                        .setBackgroundTint(PaletteUtils.getSolidColor("F44336"))
                        .setAction("RETRY", v -> appUpdate()).show();
            }
        });
    }

    /**
     * A server code above this build's version code shows the update sheet. Otherwise, one-time
     * actions run if "lastUpdatedVir" is absent or below it, and then login follows.
     */
    private void processAppUpdate(JSONObject data){
        int code = data.optInt("code");
        if (code>BuildConfig.VERSION_CODE) {
            // The current build is recorded even while an update is offered. If this same build
            // later sees no newer code, its one-time clearOldData and refreshConfig actions are
            // skipped.
            Hawk.put("lastUpdatedVir",BuildConfig.VERSION_CODE);
            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
            mBottomSheetDialog.setContentView(R.layout.update_app_sheet);
            LottieAnimationView lottie = mBottomSheetDialog.findViewById(R.id.lottie);
            TextView title = mBottomSheetDialog.findViewById(R.id.title);
            TextView msg = mBottomSheetDialog.findViewById(R.id.description);
            MaterialButton closeBtn = mBottomSheetDialog.findViewById(R.id.cancel);
            MaterialButton updateBtn = mBottomSheetDialog.findViewById(R.id.update);
            msg.setText(data.optString("msg"));
            lottie.playAnimation();

            mBottomSheetDialog.setCancelable(false);
            mBottomSheetDialog.setCanceledOnTouchOutside(false);

            // For an "imp" value of "high", the close button fades out and gets no listener.
            // Together with the non-cancelable sheet, this leaves updating as the only way on. Any
            // other value lets close dismiss the sheet and continue to login.
            if(data.optString("imp").equals("high")){
                title.setText("Critical update required");
                Utils.viewFader(closeBtn,false);
            }
            else
                closeBtn.setOnClickListener(v -> {
                    mBottomSheetDialog.dismiss();
                    checkLogin();
                });

            updateBtn.setOnClickListener(v -> startUpdater(data));
            mBottomSheetDialog.show();
        }else {
            // A stored marker of 40 with build 41 fails the 40 >= 41 test, so the one-time block
            // runs and stores 41. A missing marker also runs it.
            if(!(Hawk.contains("lastUpdatedVir") && ((int)Hawk.get("lastUpdatedVir")>=BuildConfig.VERSION_CODE))){
                Hawk.put("lastUpdatedVir", BuildConfig.VERSION_CODE);
                // Once the stored marker reaches the version code these actions never repeat.
                // clearOldData wipes all app data and restarts this screen.
                if(data.optBoolean("clearOldData",false)){
                    ((ActivityManager)getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                    // All activities in the task are finished, and the splash is started again
                    // after the app data has been cleared.
                    finishAffinity();
                    startActivity(new Intent(SplashActivity.this,SplashActivity.class));
                    return;
                }
                else if(data.optBoolean("refreshConfig",false))
                    initRemoteConfig();
            }
            // When refreshConfig starts initRemoteConfig, login still runs immediately. The
            // refetch later re-enters startPrimaryProcess and replays the show, but doneOnce stops
            // the secondary stage from starting again.
            checkLogin();
        }
    }

    /**
     * Asks Play for update info. It starts the immediate flow when an update is available and
     * immediate updates are allowed, or resumes a developer-triggered update already in progress.
     * Otherwise a high-importance manifest sends the user to the Play Store, and any other
     * manifest, including the null passed from onActivityResult, only shows a notice.
     */
    private void startUpdater(JSONObject data) {
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, SplashActivity.this, IMMEDIATE_APP_UPDATE_REQ_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                    Toasty.error(SplashActivity.this, "Error occurred while fetching updates", Toast.LENGTH_LONG).show();
                }
            } else {
                if(data!=null&&data.optString("imp").equals("high")) {
                    Toasty.info(this, "Redirecting to manual update", Toast.LENGTH_LONG).show();
                    Utils.enterPlaystore(SplashActivity.this);
                }
                else
                    Toasty.info(this, "The update is under process. Check back soon.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the immediate update flow are handled. A cancel or success just shows
        // a toast. Any other code calls startUpdater again with null, which can no longer take the
        // Play Store branch.
        if (requestCode == IMMEDIATE_APP_UPDATE_REQ_CODE) {
            if (resultCode == RESULT_CANCELED) {
                Toasty.error(getApplicationContext(),"Update canceled by user! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
            } else if(resultCode == RESULT_OK){
                Toasty.success(getApplicationContext(),"Updated the app successfully!", Toast.LENGTH_LONG).show();
            } else{
                Toasty.error(getApplicationContext(),"Update Failed! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
                startUpdater(null);
            }
        }
    }

    /**
     * Only a response whose "remoteConfig" flag is true is stored with today's date. It then hides
     * the loader and re-enters startPrimaryProcess, which sees a fresh config and starts the show.
     */
    private void initRemoteConfig(){
        loadingDialog.setText("Fetching remote configs");
        String url = "https://www.studyportal.example/android/?app=remoteConfig";
        Utils.GetServerObject(this, url, null, new Utils.ServerObjectListener() {
            @Override
            public void onResponse(JSONObject data) {
                if(data.optBoolean("remoteConfig", false)) {
                    Hawk.put("remoteConfig",data);
                    Hawk.put("remoteConfig-date",todayDate);
                    toggleLoader(false);
                    startPrimaryProcess();
                }
            }
            public void onError(String error) {
                Snackbar.make(mainLayout, "Error fetching data", Snackbar.LENGTH_INDEFINITE).setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                        .setBackgroundTint(PaletteUtils.getSolidColor("F44336"))
                        .setAction("RETRY", v -> initRemoteConfig()).show();
            }
        });
    }

    /**
     * Institute details are stored only when the "fetchInstitute" flag is true and "inst-name" is
     * non-empty; storing them and re-entering startSecProcess moves the chain on to device
     * registration.
     */
    private void fetchInst() {
        loadingDialog.setText("Fetching data..");
        Utils.GetServerObject(this, "https://www.studyportal.example/android/?app=fetchInstitute", null, new Utils.ServerObjectListener() {
            @Override
            public void onResponse(JSONObject data) {
                if(data.optBoolean("fetchInstitute", false)) {
                    if(!data.optString("inst-name").equals("")) {
                        Hawk.put("instDetailes", data);
                        startSecProcess();
                    }
                }
            }
            public void onError(String error) {
                Snackbar.make(mainLayout, "Error fetching data", Snackbar.LENGTH_INDEFINITE).setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                        .setBackgroundTint(PaletteUtils.getSolidColor("F44336"))
                        .setAction("RETRY", v -> fetchInst()).show();
            }
        });
    }

    /**
     * Connects to the Play install referrer service. On OK the parameters are parsed in
     * saveParams. An unsupported device stores install code "0" and goes on without referrer data.
     * An unavailable service only shows a toast and ends the connection. A later disconnect offers
     * a retry that opens a new client.
     */
    public void fetchparam() {
        Log.d("dh-params","entered");
        InstallReferrerClient mReferrerClient = InstallReferrerClient.newBuilder(this).build();
        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                Log.d("dh-params", String.valueOf(responseCode));
                switch (responseCode) {
                    case InstallReferrerResponse.OK:
                        saveParams(mReferrerClient);
                        break;
                    case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Toasty.error(getApplicationContext(), "Institute specific features are not supported in device", Toast.LENGTH_LONG).show();
                        // Storing "0" ensures startPrimaryProcess finds "inst-code" this time and
                        // does not loop back into fetchparam.
                        Hawk.put("inst-code", "0");
                        mReferrerClient.endConnection();
                        startPrimaryProcess();
                        break;
                    case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Toasty.error(getApplicationContext(), "Playstore services unavailable", Toast.LENGTH_SHORT).show();
                        mReferrerClient.endConnection();
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Snackbar.make(mainLayout, "Error connecting with playstore services", Snackbar.LENGTH_INDEFINITE).setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                        .setBackgroundTint(PaletteUtils.getSolidColor("F44336"))
                        .setAction("RETRY", v -> fetchparam()).show();
            }
        });
    }

    private void saveParams(InstallReferrerClient referrerClient){
        try {
            String referrerUrl = referrerClient.getInstallReferrer().getInstallReferrer();
            // The referrer is a bare query string, so a placeholder URL is prepended for Uri to
            // parse it. For example, "inst_code=12&ref_code=ab" yields inst-code "12" and ref-code
            // "ab".
            Uri uri = Uri.parse("http://google.com?" + referrerUrl);
            Log.d("dh-params", referrerUrl);
            if (uri.getQueryParameter("ref_code") != null)
                Hawk.put("ref-code", uri.getQueryParameter("ref_code"));
            if (uri.getQueryParameter("inst_code") != null)
                Hawk.put("inst-code", uri.getQueryParameter("inst_code"));
            else
                Hawk.put("inst-code", "0");
            // Institute details are built only when icon, short name and full name are all
            // present; otherwise the secondary stage fetches them with fetchInst.
            if (uri.getQueryParameter("inst_icon") != null &&
                    uri.getQueryParameter("inst_short") != null &&
                    uri.getQueryParameter("inst_full") != null) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("inst-icon", uri.getQueryParameter("inst_icon"));
                jsonData.put("inst-short", uri.getQueryParameter("inst_short"));
                jsonData.put("inst-name", uri.getQueryParameter("inst_full"));
                Hawk.put("instDetailes", jsonData);
            }
            // The connection is closed before re-entering startPrimaryProcess, which now finds
            // "inst-code" stored.
            referrerClient.endConnection();
            startPrimaryProcess();
        } catch (RemoteException | JSONException e) {
            e.printStackTrace();
            Log.d("dh-params", "error");
            referrerClient.endConnection();
            Toasty.error(getApplicationContext(), "Error in client response. Reinstall app & try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the registration body from build identifiers, the secure Android ID, and the referral
     * code saved by saveParams, or null when none was received.
     */
    private Map<String, Object> postParam() {
        Map<String, Object> map = new HashMap<>();
        map.put("device", Build.DEVICE);
        map.put("model", Build.MODEL);
        map.put("deviceid", Build.ID);
        map.put("fingerprint", Build.FINGERPRINT);
        map.put("brand", Build.BRAND);
        map.put("device_id", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
        map.put("ref", Hawk.get("ref-code", null));
        return map;
    }

    private void sendToServer() {
        loadingDialog.setText("Connecting..");
        final String url = "https://www.studyportal.example/android/?app=starterServer";
        // Any cached entry for this URL is removed from the Volley cache before posting.
        MainApplication.getRequestQueue(this).getCache().remove(url);
        JSONObject jsonParam = new JSONObject(postParam());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, jsonParam,
                response -> {
                    // Only a true "response" flag counts as registered. It clears "freshLogin",
                    // marks the device as registered, and re-enters startSecProcess, which moves
                    // on to the update check.
                    if(response.optBoolean("response",false)){
                        if(Hawk.contains("freshLogin"))Hawk.delete("freshLogin");
                        Hawk.put("registeredDevice", true);
                        startSecProcess();
                    }
                    else {
                        Snackbar.make(mainLayout, "Error at server side", Snackbar.LENGTH_INDEFINITE).setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                                .setBackgroundTint(PaletteUtils.getSolidColor("F44336"))
                                .setAction("RETRY", v -> sendToServer()).show();
                    }
                    Log.d("dh-volley", url + "\n" + response.toString());
                },
                error-> {
                    Snackbar.make(mainLayout, "Error connecting to server", Snackbar.LENGTH_INDEFINITE).setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                            .setBackgroundTint(PaletteUtils.getSolidColor("F44336"))
                            .setAction("RETRY", v -> sendToServer()).show();
                    Log.d("dh-volley", url +"\n"+error.toString());
                }){
            // Every registration request carries a User-agent of "tdesk-" followed by the install
            // code, plus a JSON content type.
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("User-agent", "tdesk-"+MainApplication.getCode(SplashActivity.this));
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // The tag groups this request, so RequestQueue.cancelAll with "deviceOnServer" can cancel
        // it.
        jsonObjectRequest.setTag("deviceOnServer");
        MainApplication.getRequestQueue(this).add(jsonObjectRequest);
    }
}
