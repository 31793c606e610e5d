/*
 * Binds more_options_item, whose LinearLayout root is also exposed as option, together with a
 * required ImageView and TextView. bind casts the root and looks up the two children in order. It
 * throws a NullPointerException naming the first missing id instead of returning a partial
 * binding.
 */
package com.velvono.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvono.app.R;

public final class MoreOptionsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; bind passes the root for both.
   */
  @NonNull
  public final LinearLayout option;

  @NonNull
  public final ImageView optionIcon;

  @NonNull
  public final TextView optionText;

  private MoreOptionsItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout option,
      @NonNull ImageView optionIcon, @NonNull TextView optionText) {
    this.rootView = rootView;
    this.option = option;
    this.optionIcon = optionIcon;
    this.optionText = optionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreOptionsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoreOptionsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the root of the new tree. addView then
    // attaches it, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.more_options_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoreOptionsItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even if both children exist.
      LinearLayout option = (LinearLayout) rootView;
      id = R.id.optionIcon;
      ImageView optionIcon = ViewBindings.findChildViewById(rootView, id);
      if (optionIcon == null) {
        break missingId;
      }

      id = R.id.optionText;
      TextView optionText = ViewBindings.findChildViewById(rootView, id);
      if (optionText == null) {
        break missingId;
      }

      return new MoreOptionsItemBinding((LinearLayout) rootView, option, optionIcon, optionText);
    }
    // id is R.id.optionIcon or R.id.optionText, whichever check failed first, converted to its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
