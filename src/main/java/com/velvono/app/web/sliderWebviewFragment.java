/*
 * Shows web pages in two stacked AdvancedWebViews. Each new URL loads into the hidden view, which
 * then slides in over the other once its body text is available. Navigation goes through loadUrl,
 * which checks connectivity, picks the hidden view with getWebview(false) and clears both views'
 * native history. The fragment keeps its own back stack in history instead, a map keyed 1..n in
 * load order. onPageFinished in commonWebClient compares each finished URL with the top of that
 * map to choose a forward slide, a backward slide or a plain swap, and it appends new URLs. goBack
 * and refresh replay entries from the map, and lifecycle calls are forwarded to both views and to
 * WebFeatures.
 */
package com.velvono.app.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.velvono.app.AboutActivity;
import com.velvono.app.MainApplication;
import com.velvono.app.R;
import com.velvono.app.others.RemoteData;
import com.velvono.app.others.Utils;

import es.dmoral.toasty.Toasty;

import im.delight.android.webview.AdvancedWebView;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class sliderWebviewFragment extends Fragment {
    private String url;
    private int mode;
    FragmentActivity activity;
    private View viewParent;
    public AdvancedWebView webView1, webView2;
    public WebFeatures webFeatures;
    public RefreshLayout refreshLayout;
    private RelativeLayout animContainer;
    private LottieAnimationView animView;
    private ShimmerFrameLayout shimmer;
    public View noInternetSnackParent;
    public LinearProgressIndicator preloaderAnimation;
    public LinearLayout noInternetDialog;
    /**
     * Set by loadUrl when the back marker is passed and cleared by onPageFinished after the
     * backward slide, so exactly the next finished page animates from the left.
     */
    boolean isGoingBack =false;
    /**
     * Scratch copy of history.size(), recomputed in loadUrl and onPageFinished before each use.
     */
    int pagesCount;
    WebView hiddenView;
    /**
     * Keys start at 1 and stay contiguous: entries are added at size+1 and only the key equal to
     * size is removed. So history.get(history.size()) is the current page, and with an empty map
     * get(0) yields null.
     */
    LinkedHashMap<Integer,String> history=new LinkedHashMap<Integer,String>();
    /**
     * Holds the top history URL as of the last finished page; the initial value stays until
     * history has its first entry.
     */
    String lastUrl="https://sentinel.example";

    public sliderWebviewFragment() {
        // Required empty public constructor
    }

    public static sliderWebviewFragment newInstance(String url, int mode) {
        sliderWebviewFragment fragment = new sliderWebviewFragment();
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
        // Runs after onViewCreated, so refreshLayout is bound; only the fullscreen and slider
        // no-refresh modes lose the pull gesture.
        if (Arrays.asList(AboutActivity.MODE_FULLSCREEN_NO_REFRESH, AboutActivity.MODE_SLIDER_NO_REFRESH).contains(mode)) {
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
        webView1 = viewParent.findViewById(R.id.webView1);
        webView2 = this.viewParent.findViewById(R.id.webView2);
        preloaderAnimation = activity.findViewById(R.id.preloaderAnimation);
        webFeatures = new WebFeatures(activity);

        // Must follow the creation of webFeatures on the line above, because
        // setCommonWebviewSettings calls into it.
        setCommonWebviewSettings(webView1);
        setCommonWebviewSettings(webView2);

        noInternetSnackParent = preloaderAnimation;
        noInternetDialog=this.viewParent.findViewById(R.id.dialogParent);

        refreshLayout=this.viewParent.findViewById(R.id.refreshLayout);
        setRefreshSettings();

        if (mode == AboutActivity.MODE_FULLSCREEN || mode == AboutActivity.MODE_FULLSCREEN_NO_REFRESH){
            setFullscreen();
        }
        // shimmer effect for video urls, lottie animation otherwise
        shimmer=this.viewParent.findViewById(R.id.shimmer);
        animContainer=this.viewParent.findViewById(R.id.animContainer);
        animView=this.viewParent.findViewById(R.id.animationView);
        // Video URLs get the shimmer placeholder and all others the Lottie animation;
        // onPageFinished removes whichever one matches the finished URL on the first page.
        if(url.contains("app=video")){
            Log.d("shimmer","true");
            shimmer.setVisibility(View.VISIBLE);
            shimmer.startShimmer();
        }else{
            Log.d("shimmer","false");
            animContainer.setVisibility(View.VISIBLE);
            animView.playAnimation();
        }
        loadUrl(url);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each view keeps its own state, or the second would overwrite the first.
        Bundle state1 = new Bundle(), state2 = new Bundle();
        webView1.saveState(state1);
        webView2.saveState(state2);
        outState.putBundle("webView1", state1);
        outState.putBundle("webView2", state2);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On first creation savedInstanceState is null, so both views receive null here.
        webView1.restoreState(savedInstanceState == null ? null : savedInstanceState.getBundle("webView1"));
        webView2.restoreState(savedInstanceState == null ? null : savedInstanceState.getBundle("webView2"));
    }
    public void setCommonWebviewSettings(AdvancedWebView targetWebView){
        webFeatures.setCommonWebviewSettings(targetWebView);
        targetWebView.setWebViewClient(new commonWebClient());
        if (targetWebView == webView1){
            // Only webView1 starts transparent, letting the placeholder show through until the
            // first finished page sets it to white.
            targetWebView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public class commonWebClient extends WebViewClient{
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return super.shouldInterceptRequest(view,request);
            } else {
                return super.shouldInterceptRequest(view,request);
            }
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (URLUtil.isNetworkUrl(url)) {
                String mime = Utils.getPerfectMime(null, url);
                // Same routing as a plain web view client, except that ordinary links go through
                // the fragment's loadUrl, so they load in the hidden view and join history.
                if (URLUtil.isFileUrl(url) || (mime != null && (mime.contains("pdf") || mime.contains("video")))) {
                    File file = new File(url);
                    webFeatures.downloadAlert(url, file.getName(), mime);
                } else {
                    loadUrl(url);
                }
            } else {
                try {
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
            MainApplication.actionUrl = url;
            Log.d("dhn",MainApplication.actionUrl);
            Log.d("onPageFinished",view.toString()+"\n"+url);
            view.evaluateJavascript(
                    "(function() { return document.body.textContent; })();", text -> {
                        // An empty body comes back as a JSON-encoded empty string and is skipped
                        // entirely, so neither the views nor history change for that load.
                        if(!text.equals("\"\"")){
                            Log.d("onPageFinished inside:",view.toString()+"\n"+url+"\n"+text);
                            if(!text.contains("Webpage not available") && noInternetDialog.getVisibility()==View.VISIBLE){
                                Utils.toggleNoInternetDialog(noInternetDialog, false, view);
                            }
                            WebView coView= getCounterpartView(view);
                            preloaderAnimation.hide();
                            // Example: after loading A and then B, history is {1:A, 2:B}, so
                            // pagesCount is 2 and lastUrl is B. If C finishes next, it differs
                            // from B, so the views slide from the right and C is stored at key 3.
                            pagesCount=history.size();
                            if(history.get(pagesCount)!=null) lastUrl=history.get(pagesCount);
                            if(!isGoingBack) {
                                // A URL equal to the top entry is a reload from refresh or
                                // pull-to-refresh, so the views swap without a slide and the
                                // refresh header is stopped.
                                if(!url.equals(lastUrl)){
                                    if(pagesCount==0){
                                        coView.setVisibility(View.GONE);
                                        view.setVisibility(View.VISIBLE);
                                    }else slideFromRight(coView,view);


                                    // The offline asset page is never recorded, so back and
                                    // refresh skip over it.
                                    if(!url.contains("noInternet.html")){
                                        history.put(pagesCount+1,url);}
                                }else{
                                    coView.setVisibility(View.GONE);
                                    view.setVisibility(View.VISIBLE);
                                    refreshLayout.finishRefresh(true);
                                }
                                // pagesCount still holds the size from before this page was added,
                                // so 0 marks the first page: the placeholder is removed and
                                // webView1 becomes opaque.
                                if(pagesCount==0) {
                                    webView1.setBackgroundColor(Color.WHITE);
                                    if(url.contains("app=video")){
                                        shimmer.setVisibility(View.GONE);
                                        shimmer.stopShimmer();
                                    }else{
                                        animContainer.setVisibility(View.GONE);
                                        animView.clearAnimation();
                                    }
                                }
                            } else {
                                // loadUrl already removed the top entry and loaded the previous
                                // one, so this branch only animates and leaves history untouched.
                                slideFromLeft(coView,view);
                                isGoingBack =false;
                            }
                            Utils.changeTitle(activity,view.getTitle());}
                    });
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Runs on the view that failed; the asset page loads in that same view, and
            // onPageFinished keeps it out of history.
            view.stopLoading();
            String html="file:///android_asset/html/noInternet.html";
            view.loadUrl(html);
            Utils.toggleNoInternetDialog(noInternetDialog, true, view);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    /**
     * Needs at least two entries because it reloads entry size-1; for example, {1:A, 2:B} becomes
     * {1:A} with A loaded. The marker string is recognised by loadUrl and is never loaded itself.
     */
    public boolean goBack(){
        if(history.size()>1){
            loadUrl("GoBackSentinel");
            return true;}
        return false;
    }
    public void refresh(){
        // Reloads the top entry into the hidden view; onPageFinished sees it equal to lastUrl and
        // swaps the views without a slide.
        if(history.get(history.size())!=null) {
            loadUrl(history.get(history.size()));
            }else{
            Toasty.error(activity,"Nothing to refresh.",1000).show();
        }
    }
    public void loadUrl(String targetUrl){
        // Without a network connection nothing loads and history is unchanged; a pull-to-refresh
        // in progress is ended so its header does not keep spinning.
        if(Utils.haveNetworkConnection(activity)) {
            // URLs containing "-n-" open through Utils.openNewTab instead of either view, and "#"
            // or javascript:void(0) links are ignored.
            if (targetUrl.contains("-n-")) {
                    Utils.openNewTab(activity, targetUrl);
            } else if (!targetUrl.equals("#") && !targetUrl.contains("javascript:void(0)")){
                hiddenView = getWebview(false);
                pagesCount=history.size();
                // The progress bar shows only for a non-first load that differs from the current
                // top entry; the first page uses the placeholder instead.
                if(!targetUrl.equals(history.get(pagesCount)) && pagesCount != 0) preloaderAnimation.show();
                if (targetUrl.equals("GoBackSentinel")){
                    isGoingBack =true;
                    // The top entry is removed before the page finishes, so by the time
                    // onPageFinished runs, the top of history is the page being shown.
                    hiddenView.loadUrl(history.get(pagesCount-1));
                    history.remove(pagesCount);
                }else{
                    isGoingBack =false;
                    hiddenView.loadUrl(targetUrl);
                }
                // Clearing both views' native back lists means back navigation depends on the
                // history map rather than on either view's own list.
                getCounterpartView(hiddenView).clearHistory();
                hiddenView.clearHistory();
            }
        } else {
            if(refreshLayout != null && refreshLayout.isRefreshing()){
                    refreshLayout.finishRefresh(true);
            }
            Toasty.error(activity,"Please check your connection.",1000).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        webView1.onActivityResult(requestCode, resultCode, intent);
        webView2.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onPause() {
        MainApplication.actionUrl = "";
        Log.d("dhnotif: onpause about","null "+MainApplication.actionUrl);
        webFeatures.stopDownloadWatcher();
        webFeatures.stopInternetCheck();
        webView1.onPause();
        webView2.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        webView1.onDestroy();
        webView2.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Republishes the current top entry, which onPause cleared from actionUrl.
        if(history.get(history.size())!=null) {
            MainApplication.actionUrl=history.get(history.size());
            Log.d("dhnotif: onresume about",MainApplication.actionUrl!=null ? MainApplication.actionUrl : "");
        }
        webFeatures.startDownloadWatcher(noInternetSnackParent,null);
        webFeatures.doInternetCheck(noInternetSnackParent);
        webView1.onResume();
        webView2.onResume();
    }
    public void setRefreshSettings(){
        ClassicsHeader header=new ClassicsHeader(activity);
        header.setAccentColor(RemoteData.getLoaderColor(activity));
        header.setPrimaryColor(RemoteData.getPrimaryColor(activity));
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Reloads the top entry; with empty history it shows a toast and ends the header after
            // 500 ms, because no page will finish to stop it.
            if(history.get(history.size())!=null) {
                loadUrl(history.get(history.size()));
            }else{
                Toasty.error(activity,"Nothing to refresh.",1000).show();
                this.refreshLayout.finishRefresh(500);
            }
        });
    }


    /**
     * view is the outgoing page and rView the incoming one: view ends GONE after starting its exit
     * animation toward the right, and rView ends VISIBLE entering from the left. This is used for
     * back navigation.
     */
    public void slideFromLeft(WebView view,WebView rView){
        rView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        Animation alphaAnimation = AnimationUtils.loadAnimation(activity, R.anim.center_to_right);
        view.startAnimation(alphaAnimation);
        view.setVisibility(View.GONE);
        rView.setVisibility(View.VISIBLE);
        Animation movingAnimation = AnimationUtils.loadAnimation(activity, R.anim.left_to_center);
        rView.startAnimation(movingAnimation);
    }
    /**
     * Mirror of slideFromLeft for forward navigation: the outgoing view exits toward the left and
     * the incoming view enters from the right.
     */
    public void slideFromRight(WebView view,WebView rView){
        rView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        Animation alphaAnimation = AnimationUtils.loadAnimation(activity, R.anim.center_to_left);
        view.startAnimation(alphaAnimation);
        view.setVisibility(View.GONE);
        rView.setVisibility(View.VISIBLE);
        Animation movingAnimation = AnimationUtils.loadAnimation(activity, R.anim.right_to_center);
        rView.startAnimation(movingAnimation);
    }

    /**
     * Any view other than webView1, including null, maps to webView1.
     */
    public WebView getCounterpartView(WebView currentView){
        if(currentView==webView1){
            return webView2;
        }else{
            return webView1;
        }
    }

    /**
     * With keepCurrent true it returns the visible view. With false it returns the hidden one for
     * off-screen loading: webView2 when it is GONE (showing webView1 once history holds more than
     * one entry), otherwise webView1 after hiding it.
     */
    public WebView getWebview(Boolean keepCurrent){
        if(keepCurrent){
            if(webView2.getVisibility()==View.VISIBLE){
                webView1.setVisibility(View.GONE);
                return webView2;
            }else{
                webView1.setVisibility(View.VISIBLE);
                return webView1;
            }
        }else{
            if(webView2.getVisibility()==View.GONE){
                if(history.size()>1)webView1.setVisibility(View.VISIBLE);
                return webView2;
            }else{
                webView1.setVisibility(View.GONE);
                return webView1;
            }
        }
    }

    public void setFullscreen(){
        RelativeLayout parentSlider=viewParent.findViewById(R.id.sliderParent);
        parentSlider.setPadding(0,0,0,0);
        // The cast assumes sliderParent's parent gives it margin-capable layout params; zeroing
        // the padding and margins lets the content fill the screen edge to edge.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parentSlider.getLayoutParams();
        params.setMargins(0,0,0,0);
        parentSlider.setLayoutParams(params);
    }

}
