/*
 * Static helpers for an Android app that shows web pages. The network helpers send requests
 * through the shared Volley queue from MainApplication, each with a user-agent built from the app
 * code. Other helpers track connectivity and show snackbars for offline and download events, and
 * open pages in AboutActivity, whose display mode and title can be packed into the URL string.
 * There is also a chain of rating dialogs, a fallback cascade for MIME types, and animated header
 * and footer offsets that return the offset for a later call to pass back. Most helpers cast the
 * Context to Activity or AppCompatActivity, so they need an activity context, not the application
 * context.
 */
package com.velvono.app.others;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.onesignal.OneSignal;
import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velvono.app.AboutActivity;
import com.velvono.app.Downloader.downloadService;
import com.velvono.app.DownloadsActivity;
import com.velvono.app.MainActivity;
import com.velvono.app.MainApplication;
import com.velvono.app.R;
import com.velvono.app.SettingsActivity;
import com.velvono.app.SplashActivity;
import com.velvono.app.fragments.CustomDialogFragment;
import com.velvono.app.fragments.MoreOptionsSheetFragment;
import com.velvono.app.optionsList.Option;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Apart from a constructor that stores a context, every member is static and is called without an
 * instance.
 */
public class Utils {
    private final Context context;

    public Utils(Context context) {
        this.context = context;
    }

    /**
     * The cast needs an Activity; any other context throws ClassCastException. The scan result is
     * not returned here: IntentIntegrator delivers it to that activity's onActivityResult.
     */
    public static void openScanner(Context context) {
        IntentIntegrator integrator = new IntentIntegrator((Activity) context);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan your code here");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.setBarcodeImageEnabled(true);
        integrator.initiateScan();
    }

    /**
     * POSTs the form parameters and passes the raw response body to the listener. On a network,
     * HTTP or timeout failure, onError receives the VolleyError's toString instead.
     */
    public static void GetServerString(Context context, String url, Map<String, String> parmeters, ServerStringListener serverStringListener) {
        RequestQueue queue = MainApplication.getRequestQueue(context);
        Cache cache = queue.getCache();
        // Any cache entry stored under the bare URL is removed before the request is queued.
        cache.remove(url);
        // Volley runs both callbacks on the main thread, so listeners may update views directly.
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            serverStringListener.onResponse(response);
            Log.e("response", response);
        }, error -> {
            serverStringListener.onError(error.toString());
            Log.e("error", error.toString());
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                // The user-agent is "tdesk-" followed by MainApplication.getCode for this context.
                headers.put("User-agent", "tdesk-" + MainApplication.getCode(context));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the POST body, and the map is handed over as
                // given.
                return parmeters;
            }
        };
        // The queue is fetched again here; the local queue variable above is used only to clear
        // the cache.
        MainApplication.getRequestQueue(context).add(request);
    }

    /**
     * GETs the URL and expects a JSON object body. A body that does not parse as a JSONObject
     * reaches onError as a Volley parse error, not onResponse.
     */
    public static void GetServerObject(Context context, String url, Map<String, String> parmeters, ServerObjectListener serverObjectListener) {
        RequestQueue queue = MainApplication.getRequestQueue(context);
        queue.getCache().remove(url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            serverObjectListener.onResponse(response);
            // The URL and the body are logged together in one entry, separated by a newline.
            Log.d("dh-volley", url + "\n" + response.toString());
        }, error -> {
            serverObjectListener.onError(error.toString());
            Log.d("dh-volley", url + "\n" + error.toString());
        }) {
            @Override
            protected Map<String, String> getParams() {
                return parmeters;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-agent", "tdesk-" + MainApplication.getCode(context));
                return headers;
            }
        };
        MainApplication.getRequestQueue(context).add(request);
    }

    /**
     * CookieSyncManager.createInstance runs before CookieManager is used, and WebView cookies are
     * switched on. A WebkitCookieManagerProxy, built with a null store and an accept-all policy,
     * is then installed as the process-wide java.net CookieHandler.
     */
    public static void syncCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieHandler.setDefault(new WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL));
    }

    /**
     * Shows an indeterminate progress toast and calls the logout endpoint. Only a successful JSON
     * response clears the local session; an error dismisses the toast, shows an error toast and
     * leaves the stored user details untouched.
     */
    public static void logOut(Context context) {
        final SuperActivityToast superActivityToast = new SuperActivityToast(context, 4);
        superActivityToast.setText("Logging Out..");
        superActivityToast.setColor(PaletteUtils.getSolidColor("F44336"));
        superActivityToast.setIndeterminate(true);
        superActivityToast.setProgressIndeterminate(true);
        superActivityToast.setProgressBarColor(Color.WHITE);
        superActivityToast.setAnimations(4);
        superActivityToast.show();
        GetServerObject(context, "https://www.studyportal.example/android/?app=logout", null, new ServerObjectListener() {
            @Override
            public void onResponse(JSONObject response) {
                // On success the OneSignal external user id is detached and the Hawk entry
                // "userDetailes" is deleted. That key spelling must match wherever the details are
                // written.
                OneSignal.removeExternalUserId();
                Hawk.delete("userDetailes");
                superActivityToast.dismiss();
                Intent go = new Intent(context, SplashActivity.class);
                ((Activity) context).finishAffinity();
                context.startActivity(go);
            }

            @Override
            public void onError(String result) {
                superActivityToast.dismiss();
                Toasty.error(context, "Error in signing out.", 2000).show();
            }
        });
    }

    /**
     * The overlay view must contain errorLottie, errorCard, errorLoading and errorReload, or
     * findViewById returns null and the calls below throw. Showing displays the error card; hiding
     * collapses the overlay and stops both animations.
     */
    public static void toggleNoInternetDialog(View noInternet, boolean show, WebView webView) {
        LottieAnimationView lottieView = noInternet.findViewById(R.id.errorLottie);
        CardView errorCard = noInternet.findViewById(R.id.errorCard);
        LottieAnimationView errorLoading = noInternet.findViewById(R.id.errorLoading);
        if (show) {
            errorLoading.setVisibility(View.GONE);
            errorCard.setVisibility(View.VISIBLE);
            lottieView.playAnimation();
            // setOnClickListener replaces any earlier listener, so showing the overlay again does
            // not stack handlers. Reload swaps the card for the loading animation and calls goBack
            // on the WebView rather than reload.
            noInternet.findViewById(R.id.errorReload).setOnClickListener(click -> {
                errorCard.setVisibility(View.GONE);
                errorLoading.setVisibility(View.VISIBLE);
                errorLoading.playAnimation();
                webView.goBack();
            });
            noInternet.setVisibility(View.VISIBLE);
        } else {
            noInternet.setVisibility(View.GONE);
            errorLoading.cancelAnimation();
            lottieView.cancelAnimation();
        }
    }

    /**
     * On API 21 and up, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed before setStatusBarColor has
     * any effect; older versions skip the status bar entirely.
     */
    public static void setStatusBarColor(Context context) {
        int variantColor = RemoteData.getVariantColor(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = ((Activity) context).getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(variantColor);
        }
        if (((AppCompatActivity) context).getSupportActionBar() != null) {
            Toolbar toolbar = ((Activity) context).findViewById(R.id.toolbar);
            // The toolbar background is cast to GradientDrawable, so the layout must give
            // R.id.toolbar a shape drawable; any other drawable type throws ClassCastException.
            GradientDrawable background = (GradientDrawable) toolbar.getBackground();
            background.setColor(RemoteData.getPrimaryColor(context));
        }
    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then returns null.
     * It also returns true while a network is still connecting, so true does not prove the server
     * is reachable.
     */
    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    public static void changeTitle(Context context, String title) {
        if (title != null && !title.contains(".php") && !title.contains(".html") && !title.contains("Webpage not available") && !URLUtil.isValidUrl(title.toLowerCase())) {
            // With the site suffix marker present, only the text before the first ‹ is kept. For
            // example, "Physics ‹ …" becomes "Physics " with its trailing space.
            if (title.contains("‹ StudyPortal")) {
                ((Activity) context).setTitle(title.split("‹")[0]);
            } else {
                ((Activity) context).setTitle(title);
            }
        }
    }

    /**
     * The mini form keeps whatever text the caller gave the snackbar; it only shrinks it to 10sp,
     * centres it and removes elevation. The full form tints the bar and sets the offline text
     * itself.
     */
    public static void showNoInternet(Snackbar snackbar, boolean mini) {
        if (mini) {
            Snackbar.SnackbarLayout pWidgetsSnack = (Snackbar.SnackbarLayout) snackbar.getView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pWidgetsSnack.setElevation(0);
            }
            TextView pTxtView = pWidgetsSnack.findViewById(R.id.snackbar_text);
            pTxtView.setTextSize(10f);
            pTxtView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are in pixels, not dp. The negative values pull the text into the
            // bar's own padding so the bar renders thinner.
            params.topMargin = -30;
            params.bottomMargin = -30;
            pTxtView.setLayoutParams(params);
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, normally the main thread. After 500 ms the bar's layout params
            // are cast to MarginLayoutParams and given an 8 px top margin.
            new Handler().postDelayed(() -> {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pWidgetsSnack.getLayoutParams();
                layoutParams.setMargins(0, 8, 0, 0);
                pWidgetsSnack.setLayoutParams(layoutParams);
            }, 500);
        } else {
            Snackbar.SnackbarLayout pWidgetsSnack = (Snackbar.SnackbarLayout) snackbar.getView();
            snackbar.setBackgroundTint(PaletteUtils.getSolidColor("F44336"));
            TextView pTxtView = pWidgetsSnack.findViewById(R.id.snackbar_text);
            pTxtView.setText("No internet connection");
            new Handler().postDelayed(() -> {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pWidgetsSnack.getLayoutParams();
                layoutParams.setMargins(0, 8, 0, 0);
                pWidgetsSnack.setLayoutParams(layoutParams);
            }, 500);
        }
        snackbar.show();
    }

    /**
     * Does nothing for a null snackbar or one not on screen. Otherwise it recolors the bar, swaps
     * in the back-online text and dismisses it 500 ms later.
     */
    public static void hideNoInternet(Snackbar snackbar) {
        if (snackbar != null && snackbar.isShown()) {
            Snackbar.SnackbarLayout pWidgetsSnack = (Snackbar.SnackbarLayout) snackbar.getView();
            snackbar.setBackgroundTint(PaletteUtils.getSolidColor("4CAF50"));
            TextView pTxtView = pWidgetsSnack.findViewById(R.id.snackbar_text);
            pTxtView.setText("You are back online");
            Timer timer = new Timer();
            // The task runs on the Timer's own background thread and cancels the timer after
            // dismissing, so that thread ends after this one run.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    snackbar.dismiss();
                    timer.cancel();
                }
            }, 500);
        }
    }

    /**
     * Starts a ping process for one packet to a fixed host and blocks until it exits, so the
     * caller's thread waits for the whole round trip; call it off the main thread. Only exit code
     * 0 gives true.
     */
    public static boolean isConnected() {
        boolean success = false;
        try {
            Process ping = Runtime.getRuntime().exec("ping -c 1 google.com");
            if (ping.waitFor() == 0) {
                success = true;
            }
            ping.destroy();
        } catch (InterruptedException | IOException e) {
        }
        return success;
    }

    /**
     * setAnchorView places the snackbar above the bottom navigation when one is given, instead of
     * over it. A null view falls back to the default position at the bottom of rootView.
     */
    public static void downloadError(String error, View rootView, BottomNavigationView bottomNavigationView) {
        Snackbar snackbar = Snackbar.make(rootView, "Error occurred in downloads: " + error, BaseTransientBottomBar.LENGTH_SHORT).setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE).setBackgroundTint(PaletteUtils.getSolidColor("F44336"));
        if (bottomNavigationView != null) {
            snackbar.setAnchorView(bottomNavigationView);
        }
        snackbar.show();
    }

    public static void downloadAdded(Context context, View rootView, BottomNavigationView bottomNavigationView) {
        // The action starts DownloadsActivity through the given context, which therefore must be
        // able to start activities.
        Snackbar snackbar = Snackbar.make(rootView, "New download added", BaseTransientBottomBar.LENGTH_LONG).setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE).setAction("OPEN DOWNLOADS", click -> {
            Intent intent = new Intent(context, DownloadsActivity.class);
            context.startActivity(intent);
        });
        if (bottomNavigationView != null) {
            snackbar.setAnchorView(bottomNavigationView);
        }
        snackbar.show();
    }

    public static void downloadComplete(Context context, View rootView, BottomNavigationView bottomNavigationView) {
        // Same anchoring as downloadAdded, with a success tint and an OPEN action that goes to the
        // same DownloadsActivity.
        Snackbar snackbar = Snackbar.make(rootView, "Download complete", BaseTransientBottomBar.LENGTH_LONG).setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE).setBackgroundTint(PaletteUtils.getSolidColor("4CAF50")).setAction("OPEN", click -> {
            Intent intent = new Intent(context, DownloadsActivity.class);
            context.startActivity(intent);
        });
        if (bottomNavigationView != null) {
            snackbar.setAnchorView(bottomNavigationView);
        }
        snackbar.show();
    }

    /**
     * Returns nothing; it only starts downloadService with a bare intent.
     */
    public static void getDownloadCount(Context context) {
        Intent intent = new Intent(context, downloadService.class);
        context.startService(intent);
    }

    /**
     * Works on the static MainActivity.mainOptionsMenu and does nothing until that menu exists.
     * The menu must contain action_downloads, otherwise item is null and the next calls throw.
     */
    public static void updateDownloadCount(Context context, int count) {
        Log.d("menu", " " + MainActivity.mainOptionsMenu);
        if (MainActivity.mainOptionsMenu != null) {
            MenuItem item = MainActivity.mainOptionsMenu.findItem(R.id.action_downloads);
            if (count != 0) {
                // The badge layout is inflated only once and then reused on later counts. A custom
                // action view does not route taps to onOptionsItemSelected by itself, so the click
                // is forwarded manually.
                if (item.getActionView() == null) {
                    item.setActionView(R.layout.download_badge);
                    item.getActionView().setOnClickListener(click -> ((Activity) context).onOptionsItemSelected(item));
                }
                TextView textView = item.getActionView().findViewById(R.id.download_count);
                textView.setText(String.valueOf(count));
            } else {
                if (item.getActionView() != null) {
                    item.setActionView(null);
                }
            }
        }
    }

    /**
     * Index 0 holds the first argument and index 1 the second. bottomNavLinks passes the label
     * first and the target second, so index 0 is the label despite the parameter names.
     */
    public static ArrayList<String> saveUrlsIds(String url, String id) {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(url);
        arrayList.add(id);
        return arrayList;
    }

    /**
     * Builds a new map on every call, keyed by bottom navigation item id, with values of [label,
     * target]. The notifications target is the plain key "notifications", not a URL.
     */
    public static Map<Integer, ArrayList<String>> bottomNavLinks() {
        Map<Integer, ArrayList<String>> bottomNavLinks = new HashMap<>();
        bottomNavLinks.put(R.id.webHome, saveUrlsIds("Home", "https://www.studyportal.example/android/?app=home"));
        bottomNavLinks.put(R.id.notifs, saveUrlsIds("Notifications", "notifications"));
        bottomNavLinks.put(R.id.webFeeds, saveUrlsIds("Discussions", "https://www.studyportal.example/android/?app=discussions"));
        bottomNavLinks.put(R.id.webVideos, saveUrlsIds("Videos", "https://www.studyportal.example/android/?app=videos"));
        bottomNavLinks.put(R.id.webMore, saveUrlsIds("More", "https://www.studyportal.example/android/?app=examDashboard"));
        return bottomNavLinks;
    }

    /**
     * Makes R.id.toolbar the support action bar. In logo mode the remote icon becomes the logo;
     * otherwise an up arrow is shown.
     */
    public static void setupToolbar(Context context, boolean logo) {
        Toolbar mToolbar = ((Activity) context).findViewById(R.id.toolbar);
        ((AppCompatActivity) context).setSupportActionBar(mToolbar);
        final ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null) {
            if (logo) {
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayUseLogoEnabled(true);
                // This ImageView is never added to a layout. It serves only as Picasso's target so
                // the decoded bitmap can be read back afterwards.
                final ImageView profile = new ImageView(context);
                // The icon is resized to 100×100 px. Success copies the image into the action bar
                // logo after a 100 ms delay; failure falls back to the launcher mipmap.
                Picasso.get().load(RemoteData.getIcon(context)).resize(100, 100).into(profile, new Callback() {
                    @Override
                    public void onSuccess() {
                        new Handler().postDelayed(() -> {
                            // The drawable Picasso leaves in the view is cast to BitmapDrawable to
                            // get at the raw bitmap.
                            Bitmap bitmap = ((BitmapDrawable) profile.getDrawable()).getBitmap();
                            Log.d("icon: done", RemoteData.getIcon(context));
                            actionBar.setLogo(new BitmapDrawable(context.getResources(), bitmap));
                        }, 100);
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.d("icon: fail", RemoteData.getIcon(context));
                        actionBar.setLogo(R.mipmap.ic_launcher);
                    }
                });
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Both strings must use the yyyy.MM.dd pattern. The result is the absolute gap in whole days,
     * truncated, so argument order does not matter: a 48-hour gap gives 2, and a 47-hour gap gives
     * 1.
     */
    public static long daysGap(String startDate, String currentDate) {
        long difference = -1;
        try {
            SimpleDateFormat dates = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
            Date d1 = dates.parse(startDate);
            Date d2 = dates.parse(currentDate);
            //in milliseconds
            long diff = Math.abs(d2.getTime() - d1.getTime());
            difference = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            Log.d("daysDiff", String.valueOf(difference));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return difference;
    }

    /**
     * The codes "settings", "scanner" and "logout" are the same strings onMoreOptionsItemSelected
     * switches on. A new option needs a matching case there, or it falls to the disabled-option
     * toast.
     */
    public static ArrayList<Option> getOptions() {
        ArrayList<Option> optionsList = new ArrayList<>();
        optionsList.add(new Option("Settings", R.drawable.ic_settings, "settings"));
        optionsList.add(new Option("Qr code scanner", R.drawable.ic_qr_code_scanner, "scanner"));
        optionsList.add(new Option("Logout account", R.drawable.ic_logout, "logout"));
        return optionsList;
    }

    public static void onMoreOptionsItemSelected(MoreOptionsSheetFragment context, String code) {
        // A switch on a null String throws NullPointerException, so code must be non-null.
        switch (code) {
            case "logout":
                // The sheet is dismissed before logOut runs. logOut still gets the sheet's
                // context, which must be an Activity for its casts to work.
                context.dismiss();
                logOut(context.getContext());
                break;
            case "settings":
                Intent settings = new Intent(context.getContext(), SettingsActivity.class);
                context.startActivity(settings);
                break;
            case "scanner":
                openScanner(context.getContext());
                break;
            default:
                Toasty.error(context.getContext(), "This option is disabled", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The URL may carry suffixes in the order url, then -n-title, then -m-mode. For example,
     * page-n-Notes-m-fs first splits off mode "fs", leaving page-n-Notes, which then splits into
     * the URL "page" and the title "Notes".
     */
    public static void openNewTab(Context context, String url) {
        Log.d("opentab", url);
        Intent intent = new Intent(context, AboutActivity.class);
        String finalTitle = null;
        if (url.contains("-m-")) {
            String[] spl = url.split("-m-", -1);
            url = spl[0];
            // A mode string that matches no case adds no mode extra at all. Because split uses
            // limit -1, a URL holding two -m- markers uses only the text between them as the mode.
            switch (spl[1]) {
                case "snr":
                    intent.putExtra("mode", AboutActivity.MODE_SLIDER_NO_REFRESH);
                    break;
                case "fsnr":
                    intent.putExtra("mode", AboutActivity.MODE_FULLSCREEN_NO_REFRESH);
                    break;
                case "fs":
                    intent.putExtra("mode", AboutActivity.MODE_FULLSCREEN);
                    break;
                case "post":
                    intent.putExtra("mode", AboutActivity.MODE_POSTER);
                    break;
                case "postnr":
                    intent.putExtra("mode", AboutActivity.MODE_POSTER_NO_REFRESH);
                    break;
                case "slider":
                    intent.putExtra("mode", AboutActivity.MODE_SLIDER);
                    break;
            }
        } else {
            intent.putExtra("mode", AboutActivity.MODE_SLIDER);
        }
        if (url.contains("-n-")) {
            String[] spl = url.split("-n-", -1);
            // An empty title or the literal text "null" adds no title extra. Otherwise the title
            // is URL-decoded, so %20 and + both become spaces.
            if (!spl[1].isEmpty() && !spl[1].equals("null")) {
                finalTitle = spl[1];
                try {
                    finalTitle = URLDecoder.decode(spl[1], StandardCharsets.UTF_8.name());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                intent.putExtra("title", finalTitle);
            }
            url = spl[0];
        }
        intent.putExtra("url", url.contains("http") ? url : "https://" + url);
        context.startActivity(intent);
    }

    public static void openNewTab(Context context, String url, String title, int mode) {
        Log.d("opentab3", url + " ");
        Intent intent = new Intent(context, AboutActivity.class);
        if (mode != -1) {
            intent.putExtra("mode", mode);
        } else {
            intent.putExtra("mode", AboutActivity.MODE_SLIDER);
        }
        if (url != null) {
            intent.putExtra("url", url);
        }
        if (title != null) {
            intent.putExtra("title", title);
        }
        context.startActivity(intent);
    }

    public static void showRatingShareDialog(Activity context) {
        // onCancel opens the referral page in a new tab with the default mode; onDone moves on to
        // showProceedToRate.
        customDialog(context, R.raw.share_anim, null, "Help Us!", "If you are enjoying our app, please take a moment to rate it and share it with your friends and family.", "SHARE", "RATE NOW", new Utils.DialogActions() {
            @Override
            public void onCancel() {
                Utils.openNewTab(context, "https://www.studyportal.example/android/?app=ref", "Refer friends", -1);
            }

            @Override
            public void onDone() {
                showProceedToRate(context);
            }
        });
    }

    public static void showRateScreen(Activity activity) {
        customDialog(activity, R.raw.rating_anim, null, "Rate App", "If you are enjoying our app, please take a moment to rate it on playstore. Thanks for your support!", "Remind me later", "RATE NOW", new DialogActions() {
            @Override
            public void onDone() {
                showProceedToRate(activity);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * The store is opened at once, and the dialog is shown on this activity so it is waiting when
     * the user returns. onCancel thanks the user, and onDone opens the store again.
     */
    public static void showProceedToRate(Activity activity) {
        enterPlaystore(activity);
        customDialog(activity, R.raw.rating_anim, null, "Rate App", "If you are enjoying our app, please take a moment to rate it on playstore. Thanks for your support!", "I already did", "Proceed", new Utils.DialogActions() {
            @Override
            public void onCancel() {
                showRateThanksScreen(activity);
            }

            @Override
            public void onDone() {
                enterPlaystore(activity);
            }
        });
    }

    public static void showRateThanksScreen(Activity activity) {
        // The solid button text is null, and both callbacks are empty, so neither button triggers
        // any follow-up action.
        customDialog(activity, R.raw.thanks_anim, null, "Thank you!", "We are putting our efforts to provide best features and experience. Thank you so much for your support!", null, "OKay", new Utils.DialogActions() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onDone() {

            }
        });
    }

    /**
     * The details URI is built from this app's package name, and setPackage restricts the intent
     * to the store app. If that app is not installed, startActivity throws
     * ActivityNotFoundException, which is not caught here.
     */
    public static void enterPlaystore(Activity activity) {
        Toasty.info(activity, "Redirecting...Please Wait", Toast.LENGTH_SHORT).show();
        String app_url = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app_url));
        intent.setPackage("com.android.vending");
        activity.startActivity(intent);
    }

    /**
     * The activity must be an AppCompatActivity, because the dialog is shown on its support
     * FragmentManager under the tag "customDialogFragment".
     */
    public static void customDialog(Activity activity, Integer animationRes, String imageUrl, String title, String message, String solidButtonText, String flatButtonText, DialogActions dialogActions) {
        final FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
        CustomDialogFragment customDialogFragment = CustomDialogFragment.newInstance(animationRes, imageUrl, title, message, solidButtonText, flatButtonText, dialogActions);
        customDialogFragment.show(fm, "customDialogFragment");
    }

    /**
     * Returns null only when both inputs are null or empty. A missing name is taken from the
     * path's last segment. A missing path is built from a fixed site base plus the name, and is
     * used only for the lookups by extension.
     */
    public static String getPerfectMime(String fileName, String path) {
        if ((path == null || path.isEmpty()) && (fileName == null || fileName.isEmpty()))
            return null;
        if (fileName == null || fileName.isEmpty())
            fileName = new File(path).getName();
        if (path == null || path.isEmpty())
            path = "https://www.studyportal.example/" + fileName;
        // Each lookup runs only if the one before it returned null. getFakeMime ends every branch
        // and never returns null, so the cascade always produces a type once it is reached.
        String type = URLConnection.guessContentTypeFromName(fileName);
        if (type == null) {
            // getFileExtensionFromUrl returns an empty extension for names with characters such as
            // spaces. The getMimeType step below splits on the last dot directly, so such names
            // can still match there.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
            if (type == null) {
                type = URLConnection.getFileNameMap().getContentTypeFor(fileName);
                if (type == null) {
                    type = getMimeType(fileName);
                    if (type == null) {
                        // Files.probeContentType needs API 26. An IOException, or a null result,
                        // falls through to getFakeMime in the same way as the older-API branch.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            try {
                                Path pathP = Paths.get(path);
                                type = Files.probeContentType(pathP);
                                if (type == null) {
                                    type = getFakeMime(fileName);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                type = getFakeMime(fileName);
                            }
                        } else {
                            type = getFakeMime(fileName);
                        }
                    }
                }
            }
        }
        return type;
    }

    /**
     * Takes the text after the last dot and looks it up as written. No dot gives null, and a
     * trailing dot looks up an empty extension.
     */
    private static String getMimeType(String url) {
        String type = null;
        String extension;
        int i = url.lastIndexOf(".");
        if (i != -1) {
            extension = url.substring(i + 1);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * The checks are case-sensitive: "clip.mp4" gives video/mp4, but "CLIP.MP4" gives
     * application/octet-stream.
     */
    private static String getFakeMime(String fileName) {
        if (fileName.endsWith(".mp4")) {
            return "video/mp4";
        } else if (fileName.endsWith(".pdf")) {
            return "application/pdf";
        } else {
            return "application/octet-stream";
        }
    }

    public static void viewFader(View view, boolean show) {
        // Already-hidden views (INVISIBLE or GONE) are left alone when hiding, and already-visible
        // views are left alone when showing, so repeat calls never restart the fade.
        if (!show && (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE)) {
            return;
        } else if (show && view.getVisibility() == View.VISIBLE) {
            return;
        }
        AlphaAnimation fadeAnimation;
        if (show) {
            fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        } else {
            fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        }
        fadeAnimation.setDuration(500);
        view.startAnimation(fadeAnimation);
        // Visibility is set right after the 500 ms fade starts, so any code reading it during the
        // fade already sees the final state. Hiding always uses GONE, never INVISIBLE.
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    //can be used for showing or hiding header offset with animation
    public static int toggleToolbar(Context context, int headerOffsetValue, Boolean show) {
        // MainActivity animates the top margin of mainFragmentContainer, and any other activity
        // animates the top padding of sliderParent. A negative headerOffsetValue means "read the
        // current offset". For example, a first call with -1 on a 56 px margin returns 56 and
        // animates to 0; a later call with 56 on a 0 margin animates back to 56.
        int mTopMargin = 0;
        if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            View mainContainer = activity.findViewById(R.id.mainFragmentContainer);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mainContainer.getLayoutParams();
            if (headerOffsetValue < 0) {
                headerOffsetValue = params.topMargin;
            }
            // show == false always collapses. With show null or true, the call toggles: any
            // current offset above 0 animates to 0, and 0 animates to headerOffsetValue.
            if (params.topMargin > 0 || (show != null && !show)) {
                mTopMargin = 0;
            } else {
                mTopMargin = headerOffsetValue;
            }

            ValueAnimator toggleToolbar = ValueAnimator.ofInt(params.topMargin, mTopMargin);
            toggleToolbar.addUpdateListener(valueAnimator -> {
                params.topMargin = (int) valueAnimator.getAnimatedValue();
                mainContainer.setLayoutParams(params);
            });
            toggleToolbar.setDuration(500);
            toggleToolbar.start();
        } else {
            View slider = ((Activity) context).findViewById(R.id.sliderParent);
            if (headerOffsetValue < 0) {
                headerOffsetValue = slider.getPaddingTop();
            }
            if (slider.getPaddingTop() > 0 || (show != null && !show)) {
                mTopMargin = 0;
            } else {
                mTopMargin = headerOffsetValue;
            }

            ValueAnimator toggleToolbar = ValueAnimator.ofInt(slider.getPaddingTop(), mTopMargin);
            toggleToolbar.addUpdateListener(valueAnimator -> slider.setPadding(slider.getPaddingLeft(), (int) valueAnimator.getAnimatedValue(), slider.getPaddingRight(), slider.getPaddingBottom()));
            toggleToolbar.setDuration(500);
            toggleToolbar.start();
        }
        // Both kinds of activity need R.id.toolbarCont. It slides up by its measured height when
        // collapsing, so before layout, when the height is 0, it stays in place. animate() starts
        // on the next frame without an explicit start call.
        View toolbar = ((Activity) context).findViewById(R.id.toolbarCont);
        if (mTopMargin == 0) {
            toolbar.animate().translationY(-toolbar.getHeight()).setDuration(500);
        } else {
            toolbar.animate().translationY(0).setDuration(500);
        }
        return headerOffsetValue;
    }

    //can be used for showing or hiding footer offset with animation
    public static int toggleBottomNav(Context context, int footerOffsetValue, Boolean shows) {
        // Uses the same toggle rule as toggleToolbar, applied to the bottom margin of
        // mainContainer. This activity must contain mainFragmentContainer, bottom_nav_background
        // and bottom_navigation.
        Activity activity = (Activity) context;
        View mainContainer = activity.findViewById(R.id.mainFragmentContainer);
        View bg = activity.findViewById(R.id.bottom_nav_background);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mainContainer.getLayoutParams();
        if (footerOffsetValue < 0) {
            footerOffsetValue = params.bottomMargin;
        }
        int mBottomMargin = 0;
        if (params.bottomMargin > 0 || (shows != null && !shows)) {
            // On collapse, the background behind the bar is hidden at once. On expand it reappears
            // after 700 ms, which is after the 500 ms margin and slide animations have finished.
            bg.setVisibility(View.GONE);
            mBottomMargin = 0;
        } else {

            new Handler().postDelayed(() -> bg.setVisibility(View.VISIBLE), 700);
            mBottomMargin = footerOffsetValue;
        }
        ValueAnimator toggleBottomNav = ValueAnimator.ofInt(params.bottomMargin, mBottomMargin);
        toggleBottomNav.addUpdateListener(valueAnimator -> {
            params.bottomMargin = (int) valueAnimator.getAnimatedValue();
            mainContainer.setLayoutParams(params);
        });
        toggleBottomNav.setDuration(500);
        toggleBottomNav.start();
        View bottomNav = activity.findViewById(R.id.bottom_navigation);
        if (mBottomMargin == 0) {
            // The bar slides down by its own measured height, so it stays hidden below the screen
            // edge while the margin shrinks to 0.
            bottomNav.animate().translationY(bottomNav.getHeight()).setDuration(500);
        } else {
            bottomNav.animate().translationY(0).setDuration(500);
        }
        return footerOffsetValue;
    }

    /**
     * Callbacks for GetServerString: onResponse gets the raw response body, and onError gets the
     * VolleyError's toString.
     */
    public interface ServerStringListener {
        void onResponse(String result);

        void onError(String result);
    }

    /**
     * Callbacks for GetServerObject: onResponse gets the parsed JSONObject, and onError gets the
     * VolleyError's toString, which includes JSON parse failures.
     */
    public interface ServerObjectListener {
        void onResponse(JSONObject result);

        void onError(String result);
    }

    /**
     * Passed through customDialog to CustomDialogFragment. The rating helpers use onDone for the
     * continue path and onCancel for the alternative path.
     */
    public interface DialogActions {
        void onCancel();

        void onDone();
    }
}
