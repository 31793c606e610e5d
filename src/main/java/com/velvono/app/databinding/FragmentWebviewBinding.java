/*
 * Gives typed access to the views of the fragment_webview layout, whose root is a FrameLayout. The
 * inflate overloads inflate the layout and call bind. bind looks up six required children in a
 * fixed order and builds the binding only if all are present; otherwise it throws a
 * NullPointerException naming the first missing id. Fields are final and fixed at construction, so
 * they keep pointing at the views found at bind time.
 */
package com.velvono.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.velvono.app.R;

import im.delight.android.webview.AdvancedWebView;

public final class FragmentWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout animContainer;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final SmartRefreshLayout mainLayout;

  @NonNull
  public final ShimmerFrameLayout shimmer;

  @NonNull
  public final RelativeLayout webContainer;

  @NonNull
  public final AdvancedWebView webView;

  private FragmentWebviewBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout animContainer, @NonNull LottieAnimationView animation,
      @NonNull SmartRefreshLayout mainLayout, @NonNull ShimmerFrameLayout shimmer,
      @NonNull RelativeLayout webContainer, @NonNull AdvancedWebView webView) {
    this.rootView = rootView;
    this.animContainer = animContainer;
    this.animation = animation;
    this.mainLayout = mainLayout;
    this.shimmer = shimmer;
    this.webContainer = webContainer;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and its own layout attributes are not
    // resolved against one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets layout params be generated from it without
    // attaching. addView below then attaches the root explicitly and would fail on a null parent.
    View root = inflater.inflate(R.layout.fragment_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebviewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run animContainer, animation, mainLayout, shimmer, webContainer, webView. That order
    // decides which id is reported when several are missing.
    missingId: {
      id = R.id.animContainer;
      LinearLayout animContainer = ViewBindings.findChildViewById(rootView, id);
      if (animContainer == null) {
        break missingId;
      }

      id = R.id.animation;
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      SmartRefreshLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.shimmer;
      ShimmerFrameLayout shimmer = ViewBindings.findChildViewById(rootView, id);
      if (shimmer == null) {
        break missingId;
      }

      id = R.id.webContainer;
      RelativeLayout webContainer = ViewBindings.findChildViewById(rootView, id);
      if (webContainer == null) {
        break missingId;
      }

      id = R.id.webView;
      AdvancedWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root cast happens only after all six lookups succeed. A missing child is therefore
      // reported before a root that is not a FrameLayout raises ClassCastException.
      return new FragmentWebviewBinding((FrameLayout) rootView, animContainer, animation, mainLayout,
          shimmer, webContainer, webView);
    }
    // For example, a layout lacking only shimmer stops with id = R.id.shimmer, and that resource's
    // full name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
