/*
 * Exercises the app's web pages: the home webviewFragment in MainActivity, the tabs AboutActivity
 * opens for each mode, and the title, scanner and new-tab helpers in Utils. The web engine does no
 * loading here, so the tests play its part by calling the WebViewClient callbacks directly and
 * answering the last evaluateJavascript callback. They then check which URL was loaded, which
 * activity was started and which views show. openTab and main seed the stored state each screen
 * needs, and finish plays a page whose body has text.
 */
package com.velvono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvono.app.others.Utils;
import com.velvono.app.web.posterWebviewFragment;
import com.velvono.app.web.sliderWebviewFragment;
import com.velvono.app.web.webviewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

public class WebTest extends AppTestBase {

    /** A new tab, as Utils.openNewTab starts it. */
    private static AboutActivity openTab(Intent intent) {
        pastIntro();
        // An empty remote config is enough for AboutActivity to build a tab.
        com.orhanobut.hawk.Hawk.put("remoteConfig", new org.json.JSONObject());
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    private MainActivity main() throws Exception {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The always-true wait drains pending start-up work before the test reads the fragments.
        waitFor(() -> true);
        return main;
    }

    @Test
    public void linksLoadOpenNewTabsOrGoToOtherAppsAndErrorsShowTheOfflinePage() throws Exception {
        MainActivity main = main();
        webviewFragment home = (webviewFragment) main.getSupportFragmentManager().findFragmentByTag("Home");
        WebView web = home.getView().findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        View page = home.getView().findViewById(R.id.mainLayout);
        client.onPageFinished(web, "https://www.studyportal.example/android/?app=home");
        // An empty page text leaves the shimmer showing; only a page with text, as finish plays
        // it, hides it and shows the page.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\"");
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.shimmer).getVisibility());
        finish(web, "https://www.studyportal.example/android/?app=home");
        assertEquals(View.GONE, home.getView().findViewById(R.id.shimmer).getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        // A link within the app's pages loads in the same view.
        client.shouldOverrideUrlLoading(web, "https://www.studyportal.example/android/?app=courses");
        assertEquals("https://www.studyportal.example/android/?app=courses", shadowOf(web).getLastLoadedUrl());
        // "-n-" carries the title and "-m-post" the mode, and both are cut from the URL. Here that
        // gives mode 1, title "Refer friends" with %20 decoded, and a URL ending "app=ref".
        client.shouldOverrideUrlLoading(web, "https://www.studyportal.example/android/?app=ref-n-Refer%20friends-m-post");
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(1, tab.getIntExtra("mode", -1));
        assertEquals("Refer friends", tab.getStringExtra("title"));
        assertEquals("https://www.studyportal.example/android/?app=ref", tab.getStringExtra("url"));
        // A mailto link is not loaded but handed to another app by an ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(web, "mailto:office@studyportal.example");
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        // A host lookup error swaps in the bundled offline page and shows the error panel.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://www.studyportal.example/android/?app=courses");
        assertEquals("file:///android_asset/html/noInternet.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.dialogParent).getVisibility());
        // With history to return to, pull-to-refresh goes back instead of reloading; the panel's
        // reload button does the same, making two calls.
        shadowOf(web).setCanGoBack(true);
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) page).autoRefresh();
        waitFor(() -> shadowOf(web).getGoBackInvocations() == 1);
        home.getView().findViewById(R.id.errorReload).performClick();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void newTabModesPickThePageKind() {
        // Mode 10 gives a poster page titled from the extra. Mode 20 gives a full-screen slider
        // with the action bar hidden and no top padding.
        AboutActivity poster = openTab(new Intent(app(), AboutActivity.class).putExtra("url", "https://www.studyportal.example/android/?app=ref").putExtra("mode", 10).putExtra("title", "Refer friends"));
        assertTrue(poster.getSupportFragmentManager().findFragmentById(R.id.container) instanceof posterWebviewFragment);
        assertEquals("Refer friends", poster.getTitle().toString());
        AboutActivity fullScreen = openTab(new Intent(app(), AboutActivity.class).putExtra("url", "https://www.studyportal.example/android/?app=chat").putExtra("mode", 20));
        assertTrue(fullScreen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof sliderWebviewFragment);
        assertFalse(fullScreen.getSupportActionBar().isShowing());
        assertEquals(0, fullScreen.findViewById(R.id.sliderParent).getPaddingTop());
        // A plain data URI with no extras opens a poster page loading that URI.
        AboutActivity link = openTab(new Intent(app(), AboutActivity.class).setData(android.net.Uri.parse("https://www.studyportal.example/android/?app=notice")));
        posterWebviewFragment page = (posterWebviewFragment) link.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("https://www.studyportal.example/android/?app=notice", shadowOf((WebView) page.getView().findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void losingTheNetworkShowsTheSnackbarAndGettingItBackSaysSo() throws Exception {
        MainActivity main = main();
        // The shadow builds the NetworkInfo that the CONNECTIVITY_ACTION broadcast carries to the
        // activity's receiver.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, down));
        waitFor(() -> showsText(main, "No internet connection"));
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, up));
        waitFor(() -> showsText(main, "You are back online"));
    }

    @Test
    public void titlesSkipFileNamesLinksAndErrorPages() {
        AboutActivity about = openTab(new Intent(app(), AboutActivity.class).putExtra("url", "https://www.studyportal.example/").putExtra("mode", 1));
        // The title is cut at the "‹" separator and keeps the space before it.
        Utils.changeTitle(about, "Courses ‹ StudyPortal");
        assertEquals("Courses ", about.getTitle().toString());
        // A file name, a URL and the engine's error title are each ignored, so the earlier title
        // stays.
        Utils.changeTitle(about, "index.php");
        Utils.changeTitle(about, "https://www.studyportal.example/");
        Utils.changeTitle(about, "Webpage not available");
        assertEquals("Courses ", about.getTitle().toString());
    }

    /** Plays the web engine finishing a page whose body has text. */
    private static void finish(WebView view, String url) {
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        // A JSON-quoted non-empty string answers the page-text query, which marks the page as
        // loaded.
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("\"page text\"");
    }

    @Test
    public void theSliderLoadsEachPageInTheHiddenViewGoesBackThroughItsHistoryAndSavesEachView() {
        String first = "https://www.studyportal.example/android/?app=courses";
        String second = "https://www.studyportal.example/android/?app=course&id=3";
        AboutActivity about = openTab(new Intent(app(), AboutActivity.class).putExtra("url", first).putExtra("mode", 3));
        sliderWebviewFragment slider = (sliderWebviewFragment) about.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(first, shadowOf(slider.webView2).getLastLoadedUrl());
        finish(slider.webView2, first);
        // With only the first page seen, there is nothing to go back to.
        assertFalse(slider.goBack());

        // A link from the showing view loads in the hidden view; once it finishes the two swap, so
        // the new page shows.
        shadowOf(slider.webView2).getWebViewClient().shouldOverrideUrlLoading(slider.webView2, second);
        assertEquals(second, shadowOf(slider.webView1).getLastLoadedUrl());
        finish(slider.webView1, second);
        assertEquals(View.VISIBLE, slider.webView1.getVisibility());
        assertEquals(View.GONE, slider.webView2.getVisibility());

        // Refresh reloads the same URL in whichever view is hidden and swaps again when it
        // finishes.
        slider.refresh();
        assertEquals(second, shadowOf(slider.webView2).getLastLoadedUrl());
        finish(slider.webView2, second);
        assertEquals(View.VISIBLE, slider.webView2.getVisibility());

        // Back loads the previous URL into the hidden view instead of calling WebView.goBack.
        // After it the slider's history is empty again and the activity stays open.
        about.onBackPressed();
        assertEquals(first, shadowOf(slider.webView1).getLastLoadedUrl());
        finish(slider.webView1, first);
        assertEquals(View.VISIBLE, slider.webView1.getVisibility());
        assertFalse(slider.goBack());
        assertFalse(about.isFinishing());

        // Each view's history, as the web engine keeps it, goes into the saved state and comes back.
        shadowOf(slider.webView1).pushEntryToHistory(first);
        shadowOf(slider.webView2).pushEntryToHistory(second);
        androidx.fragment.app.Fragment.SavedState state = about.getSupportFragmentManager().saveFragmentInstanceState(slider);
        // Built with only the first URL, the new fragment gets the second view's URL from the
        // saved state set before it is added.
        sliderWebviewFragment restored = sliderWebviewFragment.newInstance(first, 3);
        restored.setInitialSavedState(state);
        about.getSupportFragmentManager().beginTransaction().replace(R.id.container, restored).commitNow();
        assertEquals(first, restored.webView1.getUrl());
        assertEquals(second, restored.webView2.getUrl());
    }

    @Test
    public void aScanResultInANewTabOpensTheResultsPage() {
        AboutActivity about = openTab(new Intent(app(), AboutActivity.class).putExtra("url", "https://www.studyportal.example/").putExtra("mode", 1));
        // The scanned text comes back through receiveResult and is URL-encoded into the results
        // page URL, so "ROLL 42" becomes "ROLL%2042".
        Utils.openScanner(about);
        Intent scan = shadowOf(about).getNextStartedActivity();
        shadowOf(about).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ROLL 42"));
        Intent results = shadowOf(about).getNextStartedActivity();
        assertEquals("Scan results", results.getStringExtra("title"));
        assertTrue(results.getStringExtra("url").endsWith("app=scannerResults&content=ROLL%2042"));
    }

    @Test
    public void tabLinksCarryTheirModeAndTitle() {
        AboutActivity about = openTab(new Intent(app(), AboutActivity.class).putExtra("url", "https://www.studyportal.example/").putExtra("mode", 1));
        String[][] cases = {{"-m-snr", "30"}, {"-m-fsnr", "20"}, {"-m-fs", "2"}, {"-m-post", "1"}, {"-m-postnr", "10"}, {"-m-slider", "3"}, {"", "3"}};
        for (String[] mode : cases) {
            Utils.openNewTab(about, "www.studyportal.example/android/?app=notes-n-Week%201" + mode[0]);
            Intent tab = shadowOf(about).getNextStartedActivity();
            // The suffix is the assertion message, so a failure names its case.
            assertEquals(mode[0], Integer.parseInt(mode[1]), tab.getIntExtra("mode", -1));
            assertEquals("Week 1", tab.getStringExtra("title"));
            assertEquals("https://www.studyportal.example/android/?app=notes", tab.getStringExtra("url"));
        }
        // A title of "null" or an empty title adds no title extra, and an empty mode adds no mode
        // extra, while the URL is still trimmed.
        Utils.openNewTab(about, "https://www.studyportal.example/android/?app=notes-n-null");
        assertFalse(shadowOf(about).getNextStartedActivity().hasExtra("title"));
        Utils.openNewTab(about, "https://www.studyportal.example/android/?app=notes-n-");
        Intent untitled = shadowOf(about).getNextStartedActivity();
        assertFalse(untitled.hasExtra("title"));
        assertEquals("https://www.studyportal.example/android/?app=notes", untitled.getStringExtra("url"));
        Utils.openNewTab(about, "https://www.studyportal.example/android/?app=notes-m-");
        assertFalse(shadowOf(about).getNextStartedActivity().hasExtra("mode"));
    }
}
