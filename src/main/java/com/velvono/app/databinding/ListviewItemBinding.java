/*
 * Gives typed access to the listview_item layout: a LinearLayout root with five required children,
 * namely three TextViews, a MaterialCardView and an ImageView. After inflation, bind resolves them
 * by id in a fixed order and throws a NullPointerException naming the first missing one, so a
 * returned binding has every field filled.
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

import com.google.android.material.card.MaterialCardView;
import com.velvono.app.R;

public final class ListviewItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView description;

  /**
   * Bound from R.id.item_cover rather than an id matching the field name; notifPic likewise comes
   * from R.id.notif_pic.
   */
  @NonNull
  public final MaterialCardView itemCover;

  @NonNull
  public final ImageView notifPic;

  @NonNull
  public final TextView title;

  private ListviewItemBinding(@NonNull LinearLayout rootView, @NonNull TextView date,
      @NonNull TextView description, @NonNull MaterialCardView itemCover,
      @NonNull ImageView notifPic, @NonNull TextView title) {
    this.rootView = rootView;
    this.date = date;
    this.description = description;
    this.itemCover = itemCover;
    this.notifPic = notifPic;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is returned detached, with its root layout attributes unresolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so inflate returns the root of the new tree. A
    // true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.listview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Order is date, description, item_cover, notif_pic, title. With both description and title
      // missing, description is reported.
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.item_cover;
      MaterialCardView itemCover = ViewBindings.findChildViewById(rootView, id);
      if (itemCover == null) {
        break missingId;
      }

      id = R.id.notif_pic;
      ImageView notifPic = ViewBindings.findChildViewById(rootView, id);
      if (notifPic == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast to LinearLayout comes after all five lookups, so a wrong root type throws
      // ClassCastException only when every child exists.
      return new ListviewItemBinding((LinearLayout) rootView, date, description, itemCover,
          notifPic, title);
    }
    // Resolves the failed id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
