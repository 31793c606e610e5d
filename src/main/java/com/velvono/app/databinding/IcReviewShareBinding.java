/*
 * Binds the ic_review_share layout, a FrameLayout root with a single required LottieAnimationView
 * child found by bind.
 */
package com.velvono.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.velvono.app.R;

public final class IcReviewShareBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Not optional: bind refuses to build the binding without it.
   */
  @NonNull
  public final LottieAnimationView animation;

  private IcReviewShareBinding(@NonNull FrameLayout rootView,
      @NonNull LottieAnimationView animation) {
    this.rootView = rootView;
    this.animation = animation;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IcReviewShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IcReviewShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so layout params come from parent without attaching. The manual
    // addView that follows requires a non-null parent.
    View root = inflater.inflate(R.layout.ic_review_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IcReviewShareBinding bind(@NonNull View rootView) {
    LottieAnimationView animation = ViewBindings.findChildViewById(rootView, R.id.animation);
    // getResourceName turns R.id.animation into its package:type/entry name for the message before
    // throwing.
    if (animation == null) {
      String missingId = rootView.getResources().getResourceName(R.id.animation);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Reached only when the animation view exists. The root must be a FrameLayout or the cast
    // throws ClassCastException.
    return new IcReviewShareBinding((FrameLayout) rootView, animation);
  }
}
