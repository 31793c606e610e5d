/*
 * Binds the ic_chat layout: a FrameLayout root holding one required FrameLayout child, resolved by
 * bind after either inflate overload.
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

import com.velvono.app.R;

public final class IcChatBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout viewAlertRedCircle;

  private IcChatBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout viewAlertRedCircle) {
    this.rootView = rootView;
    this.viewAlertRedCircle = viewAlertRedCircle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IcChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IcChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching. When attachToParent is true, parent must be non-null because
    // addView is called on it.
    View root = inflater.inflate(R.layout.ic_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IcChatBinding bind(@NonNull View rootView) {
    // Only one view is required, so a single null check replaces the labelled block that the
    // longer lookup chains use.
    FrameLayout viewAlertRedCircle = ViewBindings.findChildViewById(rootView,
        R.id.view_alert_red_circle);
    if (viewAlertRedCircle == null) {
      String missingId = rootView.getResources().getResourceName(R.id.view_alert_red_circle);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root cast runs after the child check, so a missing child is reported first. A root of
    // another type throws ClassCastException.
    return new IcChatBinding((FrameLayout) rootView, viewAlertRedCircle);
  }
}
