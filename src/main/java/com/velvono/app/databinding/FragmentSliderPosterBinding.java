/*
 * Gives typed access to the views of the fragment_slider_poster layout. Both inflate overloads
 * inflate the layout and pass its root to bind. bind resolves each required child by id in a fixed
 * order, casts the root and hands everything to the private constructor. If any child is absent,
 * bind stops at the first one and throws a NullPointerException naming that resource, so a binding
 * exists only when all six children were found.
 */
package com.velvono.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.velvono.app.R;

import im.delight.android.webview.AdvancedWebView;

public final class FragmentSliderPosterBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind passes the same root object for sliderParent, so both fields name
   * one view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout animContainer;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RelativeLayout sliderParent;

  @NonNull
  public final RelativeLayout webContainer;

  @NonNull
  public final AdvancedWebView webView1;

  @NonNull
  public final AdvancedWebView webView2;

  private FragmentSliderPosterBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout animContainer, @NonNull LottieAnimationView animationView,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull RelativeLayout sliderParent,
      @NonNull RelativeLayout webContainer, @NonNull AdvancedWebView webView1,
      @NonNull AdvancedWebView webView2) {
    this.rootView = rootView;
    this.animContainer = animContainer;
    this.animationView = animationView;
    this.refreshLayout = refreshLayout;
    this.sliderParent = sliderParent;
    this.webContainer = webContainer;
    this.webView1 = webView1;
    this.webView2 = webView2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSliderPosterBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root unattached and gives its layout attributes no parent to
    // resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSliderPosterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the parent supply layout params. Attaching is
    // then done by hand, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_slider_poster, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSliderPosterBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.animContainer;
      RelativeLayout animContainer = ViewBindings.findChildViewById(rootView, id);
      if (animContainer == null) {
        break missingId;
      }

      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // sliderParent is the root itself, cast rather than looked up. A root that is not a
      // RelativeLayout throws ClassCastException here, before webContainer and the two web views
      // are checked.
      RelativeLayout sliderParent = (RelativeLayout) rootView;

      id = R.id.webContainer;
      RelativeLayout webContainer = ViewBindings.findChildViewById(rootView, id);
      if (webContainer == null) {
        break missingId;
      }

      id = R.id.webView1;
      AdvancedWebView webView1 = ViewBindings.findChildViewById(rootView, id);
      if (webView1 == null) {
        break missingId;
      }

      id = R.id.webView2;
      AdvancedWebView webView2 = ViewBindings.findChildViewById(rootView, id);
      if (webView2 == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The same root is passed twice, as
      // rootView and as sliderParent.
      return new FragmentSliderPosterBinding((RelativeLayout) rootView, animContainer,
          animationView, refreshLayout, sliderParent, webContainer, webView1, webView2);
    }
    // id holds the lookup that failed. For example, if webView1 and webView2 are both missing, id
    // is R.id.webView1, and the message carries its name in the package:type/entry form that
    // getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
