/*
 * Gives typed access to five child views of layout_register beneath a LinearLayout root, including
 * two LottieAnimationView instances. After inflation, bind resolves each child by id in a fixed
 * sequence and builds the binding only when all are found. A missing child ends in a
 * NullPointerException naming the first absent id.
 */
package com.velvono.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.airbnb.lottie.LottieAnimationView;
import com.velvono.app.R;

public final class LayoutRegisterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircularProgressButton actRegister;

  @NonNull
  public final LinearLayout inputParent;

  @NonNull
  public final LinearLayout regErrorContainer;

  @NonNull
  public final LottieAnimationView regErrorLoader;

  /**
   * regLoader and regErrorLoader share a type, so only their ids tell them apart. Swapping the ids
   * in bind would bind each field to the other animation with no error.
   */
  @NonNull
  public final LottieAnimationView regLoader;

  private LayoutRegisterBinding(@NonNull LinearLayout rootView,
      @NonNull CircularProgressButton actRegister, @NonNull LinearLayout inputParent,
      @NonNull LinearLayout regErrorContainer, @NonNull LottieAnimationView regErrorLoader,
      @NonNull LottieAnimationView regLoader) {
    this.rootView = rootView;
    this.actRegister = actRegister;
    this.inputParent = inputParent;
    this.regErrorContainer = regErrorContainer;
    this.regErrorLoader = regErrorLoader;
    this.regLoader = regLoader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root comes back detached and without parent-resolved layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the return value. The explicit addView then
    // attaches it and requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRegisterBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Checks run actRegister, inputParent, regErrorContainer, regErrorLoader, regLoader. For
      // instance, with only regLoader missing, four lookups succeed before the break.
      id = R.id.actRegister;
      CircularProgressButton actRegister = ViewBindings.findChildViewById(rootView, id);
      if (actRegister == null) {
        break missingId;
      }

      id = R.id.inputParent;
      LinearLayout inputParent = ViewBindings.findChildViewById(rootView, id);
      if (inputParent == null) {
        break missingId;
      }

      id = R.id.regErrorContainer;
      LinearLayout regErrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (regErrorContainer == null) {
        break missingId;
      }

      id = R.id.regErrorLoader;
      LottieAnimationView regErrorLoader = ViewBindings.findChildViewById(rootView, id);
      if (regErrorLoader == null) {
        break missingId;
      }

      id = R.id.regLoader;
      LottieAnimationView regLoader = ViewBindings.findChildViewById(rootView, id);
      if (regLoader == null) {
        break missingId;
      }

      // The LinearLayout cast of the root happens only after all five children were found. A wrong
      // root type therefore raises ClassCastException rather than the missing-view error.
      return new LayoutRegisterBinding((LinearLayout) rootView, actRegister, inputParent,
          regErrorContainer, regErrorLoader, regLoader);
    }
    // Turns the failed id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
