/*
 * Gives typed access to six child views of layout_login under a LinearLayout root. Either inflate
 * overload inflates the layout and passes the root to bind. bind resolves the children by id in a
 * fixed order and calls the private constructor only when all six were found. If any is missing,
 * bind throws a NullPointerException naming the first absent id, so callers never receive a partly
 * filled binding.
 */
package com.velvono.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velvono.app.R;

public final class LayoutLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircularProgressButton actLogin;

  @NonNull
  public final TextInputEditText editTextEmail;

  @NonNull
  public final TextInputEditText editTextPassword;

  @NonNull
  public final TextInputLayout textInputEmail;

  @NonNull
  public final TextInputLayout textInputPassword;

  /**
   * Bound from R.id.viewForgotPAssword. Renaming that id in the layout requires changing the
   * lookup in bind.
   */
  @NonNull
  public final TextView viewForgotPAssword;

  private LayoutLoginBinding(@NonNull LinearLayout rootView,
      @NonNull CircularProgressButton actLogin, @NonNull TextInputEditText editTextEmail,
      @NonNull TextInputEditText editTextPassword, @NonNull TextInputLayout textInputEmail,
      @NonNull TextInputLayout textInputPassword, @NonNull TextView viewForgotPAssword) {
    this.rootView = rootView;
    this.actLogin = actLogin;
    this.editTextEmail = editTextEmail;
    this.editTextPassword = editTextPassword;
    this.textInputEmail = textInputEmail;
    this.textInputPassword = textInputPassword;
    this.viewForgotPAssword = viewForgotPAssword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is returned detached and its root layout attributes are
    // not applied against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned root is the inflated view itself. Attachment is
    // done by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookup order is actLogin, editTextEmail, editTextPassword, textInputEmail,
      // textInputPassword, viewForgotPAssword. With editTextPassword and textInputPassword both
      // missing, editTextPassword is reported.
      id = R.id.actLogin;
      CircularProgressButton actLogin = ViewBindings.findChildViewById(rootView, id);
      if (actLogin == null) {
        break missingId;
      }

      id = R.id.editTextEmail;
      TextInputEditText editTextEmail = ViewBindings.findChildViewById(rootView, id);
      if (editTextEmail == null) {
        break missingId;
      }

      id = R.id.editTextPassword;
      TextInputEditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextPassword == null) {
        break missingId;
      }

      id = R.id.textInputEmail;
      TextInputLayout textInputEmail = ViewBindings.findChildViewById(rootView, id);
      if (textInputEmail == null) {
        break missingId;
      }

      id = R.id.textInputPassword;
      TextInputLayout textInputPassword = ViewBindings.findChildViewById(rootView, id);
      if (textInputPassword == null) {
        break missingId;
      }

      id = R.id.viewForgotPAssword;
      TextView viewForgotPAssword = ViewBindings.findChildViewById(rootView, id);
      if (viewForgotPAssword == null) {
        break missingId;
      }

      // Casting the root comes last, so a root that is not a LinearLayout only surfaces as
      // ClassCastException after every child was found.
      return new LayoutLoginBinding((LinearLayout) rootView, actLogin, editTextEmail,
          editTextPassword, textInputEmail, textInputPassword, viewForgotPAssword);
    }
    // Converts the int id left by the failed check into its package:type/entry resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
