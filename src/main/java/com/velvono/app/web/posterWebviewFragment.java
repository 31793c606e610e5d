/*
 * Shows one web page in a single AdvancedWebView, loading the URL passed to newInstance and
 * covering it with a Lottie animation until the page's body text comes back non-empty. The
 * customWebClient sends network links either to a download prompt or back into the same view, and
 * hands other schemes to an external app. When a page fails to load, it swaps in a bundled offline
 * page and shows a dialog. Pull-to-refresh and the lifecycle callbacks forward to the web view and
 * to WebFeatures' download watcher and connectivity check. While the fragment is resumed,
 * MainApplication.actionUrl holds the last finished URL. onAttach must set activity before
 * onViewCreated binds the views, and onStart relies on refreshLayout being bound by then.
 */
package com.velvono.app.web;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.velvono.app.AboutActivity;
import com.velvono.app.MainApplication;
import com.velvono.app.R;
import com.velvono.app.others.RemoteData;
import com.velvono.app.others.Utils;

import es.dmoral.toasty.Toasty;

import im.delight.android.webview.AdvancedWebView;

import java.io.File;

public class posterWebviewFragment extends Fragment {
    private String url;
    /**
     * Read back from the arguments in onCreate; when an argument is absent, url becomes an empty
     * string and mode becomes -1.
     */
    private int mode;
    FragmentActivity activity;
    private View viewParent;
    private AdvancedWebView webView;
    private WebFeatures webFeatures;
    public SmartRefreshLayout refreshLayout;
    /**
     * Points at the activity-level progress indicator and is handed to WebFeatures as the anchor
     * view for its download and connectivity notices.
     */
    public View noInternetSnackParent;
    private LinearProgressIndicator preloaderAnimation;
    private LinearLayout noInternetDialog;
    private RelativeLayout lottieContainer;
    private LottieAnimationView lottie;

    public posterWebviewFragment() {
        // Required empty public constructor
    }

    /**
     * Stores url and mode in the argument bundle rather than in fields, so they survive fragment
     * recreation and are restored in onCreate.
     */
    public static posterWebviewFragment newInstance(String url, int mode) {
        posterWebviewFragment fragment = new posterWebviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("mode", mode);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The host must be a FragmentActivity or this cast throws; onViewCreated relies on
            // activity being set here.
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url", "");
            mode = getArguments().getInt("mode",-1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onViewCreated, so refreshLayout is already bound here; only the
        // poster no-refresh mode turns off the pull gesture.
        if (mode == AboutActivity.MODE_POSTER_NO_REFRESH) {
            refreshLayout.setEnableRefresh(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_slider_poster, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View viewParent, Bundle savedInstanceState) {
        super.onViewCreated(viewParent, savedInstanceState);
        this.viewParent = viewParent;
        // Looked up in the activity's layout, not the fragment's, so the bar is shared with the
        // host and with other fragments that find the same id.
        preloaderAnimation = activity.findViewById(R.id.preloaderAnimation);
        noInternetDialog=this.viewParent.findViewById(R.id.dialogParent);
        refreshLayout=this.viewParent.findViewById(R.id.refreshLayout);
        lottieContainer=viewParent.findViewById(R.id.animContainer);
        lottie=viewParent.findViewById(R.id.animationView);
        webView = viewParent.findViewById(R.id.webView1);
        webFeatures = new WebFeatures(activity);

        noInternetSnackParent = preloaderAnimation;

        ClassicsHeader header=new ClassicsHeader(activity);
        header.setAccentColor(RemoteData.getLoaderColor(getActivity()));
        header.setPrimaryColor(RemoteData.getPrimaryColor(getActivity()));
        refreshLayout.setRefreshHeader(header);
        // A refresh hides the content behind the animation again; finishRefresh(500) only ends the
        // header spinner, and onPageFinished later makes the content visible.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            lottieContainer.setVisibility(View.VISIBLE);
            lottie.playAnimation();
            this.refreshLayout.setVisibility(View.GONE);
            this.refreshLayout.finishRefresh(500);
            // On the offline page the failed page is one step back, as the dialog's reload takes it.
            if (noInternetDialog.getVisibility() == View.VISIBLE) webView.goBack();
            else webView.reload();
        });
        // Webview settings and fixes
        webFeatures.setCommonWebviewSettings(webView);
        webView.setWebViewClient(new customWebClient());

        // Initial state: the animation plays and the content stays hidden until onPageFinished
        // receives non-empty body text.
        lottieContainer.setVisibility(View.VISIBLE);
        lottie.playAnimation();
        refreshLayout.setVisibility(View.GONE);

        webView.loadUrl(url);

    }


    // class used to perform certain events while webview is loading an url or after finishing
    public class customWebClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        // load whole url or handle intents
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (URLUtil.isNetworkUrl(url)) {
                String mime = Utils.getPerfectMime(null, url);
                if (URLUtil.isFileUrl(url) || (mime != null && (mime.contains("pdf") || mime.contains("video")))) {
                    File file = new File(url);
                    webFeatures.downloadAlert(url, file.getName(), mime);
                } else {
                    preloaderAnimation.show();
                    view.loadUrl(url);
                }
            } else {
                try {
                    // Schemes other than http or https, such as mailto: or tel:, go to whichever
                    // app handles ACTION_VIEW. When no app matches, startActivity throws and a
                    // toast is shown instead. Returning true keeps the WebView from trying these
                    // URLs itself.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    Toasty.error(activity, "App not found").show();
                }
            }
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Published for code outside this fragment; onPause resets it to an empty string and
            // onResume restores it from the view.
            MainApplication.actionUrl = url;
            Log.d("dhnotif: finish frag", MainApplication.actionUrl);
            Log.d("onPageFinished",view.toString()+"\n"+url);
            preloaderAnimation.hide();
            view.evaluateJavascript(
                    "(function() { return document.body.textContent; })();", text -> {
                        // evaluateJavascript returns its result JSON-encoded, so an empty body
                        // arrives as a quoted empty string; such results are ignored and the
                        // loading animation stays up.
                        if(!text.equals("\"\"")){
                            Log.d("onPageFinished inside:",view.toString()+"\n"+url+"\n"+text);
                            // Any page whose text lacks the phrase "Webpage not available" counts
                            // as a real page, so the offline dialog is hidden once such a page
                            // finishes.
                            if(!text.contains("Webpage not available") && noInternetDialog.getVisibility()==View.VISIBLE){
                                Utils.toggleNoInternetDialog(noInternetDialog, false, view);
                            }
                            if(lottie.getVisibility()==View.VISIBLE){
                                lottie.cancelAnimation();
                                lottieContainer.setVisibility(View.GONE);
                            }
                            refreshLayout.setVisibility(View.VISIBLE);
                            Utils.changeTitle(getActivity(), view.getTitle());}
                    });

        }

        // If not connected to the internet it will load no internet dialog
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Loading the asset page adds it to the view's back list, which is why the refresh
            // handler goes back instead of reloading while the dialog is visible.
            view.stopLoading();
            String html="file:///android_asset/html/noInternet.html";
            view.loadUrl(html);
            Utils.toggleNoInternetDialog(noInternetDialog, true, view);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    @Override
    public void onDestroy() {
        webView.onDestroy();
        activity=null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Restarts the animation only if it is still showing, matching the cancel in onPause.
        if (lottie.getVisibility()==View.VISIBLE) lottie.playAnimation();
        webView.onResume();
        MainApplication.actionUrl=webView.getUrl();
        webFeatures.startDownloadWatcher(noInternetSnackParent,null);
        webFeatures.doInternetCheck(noInternetSnackParent);
        super.onResume();
    }

    @Override
    public void onPause() {
        if (lottie.getVisibility()==View.VISIBLE) lottie.cancelAnimation();
        webView.onPause();
        MainApplication.actionUrl = "";
        Log.d("dhnotif: onpause about","null "+MainApplication.actionUrl);
        webFeatures.stopDownloadWatcher();
        webFeatures.stopInternetCheck();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        webView.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes the web view's back/forward list into the fragment's bundle; onViewStateRestored
        // reads it back from the same bundle.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        webView.restoreState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }
    /**
     * Returns false when the view has no earlier page, so the caller can handle the back press
     * itself.
     */
    public boolean goBack(){
        if(webView.canGoBack()){
            webView.goBack();
            return true;
        }
        return false;
    }
    /**
     * Reloads the current page without the animation and content hiding that the pull-to-refresh
     * handler performs.
     */
    public void refresh(){
        webView.reload();
    }

}
