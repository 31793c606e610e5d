/*
 * Shows one web page in a pull-to-refresh layout and covers it with a shimmer or Lottie
 * placeholder until the page has content. newInstance packs the shimmer flag, title and url into
 * arguments, onCreate reads them back, and onViewCreated binds the views, builds the refresh
 * header, installs customWebClient and starts the load. The client sends network links either to a
 * download prompt or back into the WebView, hands other schemes to an external app, swaps in an
 * offline asset page on errors, and removes the placeholders once the body has text. Lifecycle
 * callbacks forward pause, resume, activity results and saved state to the AdvancedWebView.
 */
package com.velvono.app.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.velvono.app.MainApplication;
import com.velvono.app.R;
import com.velvono.app.others.RemoteData;
import com.velvono.app.others.Utils;

import es.dmoral.toasty.Toasty;

import im.delight.android.webview.AdvancedWebView;

import java.io.File;

public class webviewFragment extends Fragment {

    /**
     * Picks the placeholder: true uses the shimmer, false uses the Lottie animation, both on first
     * load and on every pull-to-refresh.
     */
    private boolean doShimmer;
    private String title, url;

    private ShimmerFrameLayout shimmer;
    private LottieAnimationView lottie;
    private LinearLayout lottieContainer;
    private AdvancedWebView webView;
    private SmartRefreshLayout main;

    private WebFeatures webFeatures;
    FragmentActivity activity;
    private LinearProgressIndicator preloaderAnimation;
    private LinearLayout noInternetDialog;

    public webviewFragment() {}

    public static webviewFragment newInstance(Boolean doShimmer, String title, String url){
        webviewFragment webFragment = new webviewFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("shimmer", doShimmer);
        bundle.putString("title", title);
        bundle.putString("url",url);
        webFragment.setArguments(bundle);
        return webFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Any Activity host is cast to FragmentActivity, so the host must be a FragmentActivity.
        if (context instanceof Activity){
            activity =(FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            doShimmer = getArguments().getBoolean("shimmer",false);
            title = getArguments().getString("title","");
            url = getArguments().getString("url","");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shimmer = view.findViewById(R.id.shimmer);
        lottie = view.findViewById(R.id.animation);
        lottieContainer = view.findViewById(R.id.animContainer);
        main = view.findViewById(R.id.mainLayout);
        webView = view.findViewById(R.id.webView);
        noInternetDialog = view.findViewById(R.id.dialogParent);
        // Looked up in the host activity's layout rather than in this fragment's view, so hiding
        // it in onPageFinished hides the activity-level bar.
        preloaderAnimation = requireActivity().findViewById(R.id.preloaderAnimation);

        // Relies on onAttach having stored the activity. If the context was not an Activity,
        // activity is null here.
        webFeatures = new WebFeatures(activity);

        ClassicsHeader header = new ClassicsHeader(activity);

        header.setAccentColor(RemoteData.getLoaderColor(getActivity()));
        header.setPrimaryColor(RemoteData.getPrimaryColor(getActivity()));

        main.setRefreshHeader(header);

        // A refresh hides the page and shows the placeholder. finishRefresh(500) only closes the
        // header after 500 ms. The page becomes visible again when onPageFinished finds non-empty
        // body text.
        main.setOnRefreshListener(refreshLayout -> {
            if (doShimmer){
                shimmer.setVisibility(View.VISIBLE);
                shimmer.startShimmer();
            }else{
                lottieContainer.setVisibility(View.VISIBLE);
                lottie.playAnimation();
            }
            main.finishRefresh(500);
            main.setVisibility(View.GONE);
            // On the offline page the failed page is one step back, as the dialog's reload takes it.
            if (noInternetDialog.getVisibility() == View.VISIBLE) webView.goBack();
            else webView.reload();
        });

        // Settings are applied before the client is set and before the first loadUrl, so the first
        // load already uses them.
        webFeatures.setCommonWebviewSettings(webView);

        webView.setWebViewClient(new customWebClient());

        if (doShimmer){
            this.shimmer.setVisibility(View.VISIBLE);
            this.shimmer.startShimmer();
        }else{
            lottieContainer.setVisibility(View.VISIBLE);
            lottie.playAnimation();
        }

        // If no "url" argument was given, this loads the empty string from onCreate's default.
        webView.loadUrl(this.url);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The WebView is destroyed here, after the view is gone, and the activity reference is
        // dropped so the fragment does not hold its host.
        webView.onDestroy();
        activity = null;
    }

    @Override
    public void onResume() {
        // Animations are restarted only for placeholders still showing, matching the stops in
        // onPause.
        if (shimmer.getVisibility() == View.VISIBLE){
            shimmer.startShimmer();
        }
        if (lottie.getVisibility() == View.VISIBLE){
            lottie.playAnimation();
        }
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (shimmer.getVisibility() == View.VISIBLE){
            shimmer.stopShimmer();
        }
        if (lottie.getVisibility() == View.VISIBLE){
            lottie.cancelAnimation();
        }
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        webView.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // saveState writes the WebView history into the fragment's bundle, and onViewStateRestored
        // reads it back through restoreState.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        webView.restoreState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Returns true when the WebView consumed the back step. It returns false so the caller can
     * handle back itself when there is no history.
     */
    public boolean goBack(){
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }else{
            return false;
        }
    }

    public void refresh(){
        // reload
        webView.reload();
    }

    public class customWebClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (URLUtil.isNetworkUrl(url)) {
                String mime = Utils.getPerfectMime(null, url);
                if (URLUtil.isFileUrl(url) || (mime != null && (mime.contains("pdf") || mime.contains("video")))) {
                    File file = new File(url);
                    webFeatures.downloadAlert(url, file.getName(), mime);
                } else {
                    webFeatures.loadUrl(url, webView);
                }
            } else {
                // Other schemes, such as mailto: or tel:, go to an external app through
                // ACTION_VIEW. If no app handles them, startActivity throws and the toast is shown
                // instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    Toasty.error(activity, "App not found").show();
                }
            }

            // Always returns true, so the WebView never follows a link by itself. In-app loads go
            // through webFeatures.loadUrl.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String actionUrl) {
            super.onPageFinished(view, actionUrl);

            // Stores the last finished URL in a static field that the whole app shares, and it is
            // overwritten on every page finish.
            MainApplication.actionUrl = actionUrl;

            Log.d("dhnotif: finish frag", MainApplication.actionUrl);
            Log.d("onPageFinished", view.toString() + "\n" + actionUrl);

            preloaderAnimation.hide();

            // Only reveal the page once its body has some text content
            view.evaluateJavascript(
                    "(function() { return document.body.textContent; })();",
                    s -> {
                        // The script result arrives JSON-encoded, so an empty body comes back as
                        // the two-character string of two quotes, and any other value counts as
                        // content.
                        if (!s.equals("\"\"")) {
                            Log.d("onPageFinished inside:", view.toString() + "\n" + actionUrl + "\n" + s);
                            // A visible dialog means the offline page was showing. Body text
                            // without the offline page's phrase means a real page has loaded, so
                            // the dialog is hidden.
                            if (!s.contains("Webpage not available") && noInternetDialog.getVisibility() == View.VISIBLE) {
                                Utils.toggleNoInternetDialog(noInternetDialog, false, view);
                            }
                            if (shimmer.getVisibility() == View.VISIBLE) {
                                shimmer.stopShimmer();
                                shimmer.setVisibility(View.GONE);
                            }
                            if (lottie.getVisibility() == View.VISIBLE) {
                                lottie.cancelAnimation();
                                // The container is hidden, not the animation view, so lottie
                                // itself stays VISIBLE.
                                lottieContainer.setVisibility(View.GONE);
                            }
                            // Reveals the layout that the refresh listener hid with GONE.
                            main.setVisibility(View.VISIBLE);
                        }
                    });
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The offline page loads into this same WebView and becomes a history entry after the
            // failed URL. That is why a refresh while the dialog shows calls goBack instead of
            // reload.
            view.stopLoading();
            view.loadUrl("file:///android_asset/html/noInternet.html");
            Utils.toggleNoInternetDialog(noInternetDialog, true, view);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
