/*
 * Gives typed access to four child views of layout_password under a LinearLayout root. The inflate
 * overloads produce the tree, and bind looks up each child by id in a fixed order. It constructs
 * the binding only once all four exist and otherwise throws a NullPointerException that names the
 * first missing resource.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velvono.app.R;

public final class LayoutPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircularProgressButton actResetPassword;

  @NonNull
  public final TextInputEditText editTextPassEmail;

  @NonNull
  public final MaterialButton passToLogin;

  @NonNull
  public final TextInputLayout textInputEmail;

  private LayoutPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull CircularProgressButton actResetPassword,
      @NonNull TextInputEditText editTextPassEmail, @NonNull MaterialButton passToLogin,
      @NonNull TextInputLayout textInputEmail) {
    this.rootView = rootView;
    this.actResetPassword = actResetPassword;
    this.editTextPassEmail = editTextPassEmail;
    this.passToLogin = passToLogin;
    this.textInputEmail = textInputEmail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: the returned root has no parent, and its root layout attributes are not
    // resolved against one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, while attachToRoot false keeps inflate returning the new
    // root. Attaching via addView afterwards requires parent to be non-null.
    View root = inflater.inflate(R.layout.layout_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPasswordBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Order is actResetPassword, editTextPassEmail, passToLogin, textInputEmail. If
      // editTextPassEmail and textInputEmail are both absent, editTextPassEmail is reported.
      id = R.id.actResetPassword;
      CircularProgressButton actResetPassword = ViewBindings.findChildViewById(rootView, id);
      if (actResetPassword == null) {
        break missingId;
      }

      id = R.id.editTextPassEmail;
      TextInputEditText editTextPassEmail = ViewBindings.findChildViewById(rootView, id);
      if (editTextPassEmail == null) {
        break missingId;
      }

      id = R.id.passToLogin;
      MaterialButton passToLogin = ViewBindings.findChildViewById(rootView, id);
      if (passToLogin == null) {
        break missingId;
      }

      id = R.id.textInputEmail;
      TextInputLayout textInputEmail = ViewBindings.findChildViewById(rootView, id);
      if (textInputEmail == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed. The root cast throws ClassCastException if
      // the root is not a LinearLayout.
      return new LayoutPasswordBinding((LinearLayout) rootView, actResetPassword, editTextPassEmail,
          passToLogin, textInputEmail);
    }
    // id is whatever the failed step assigned, resolved to its package:type/entry name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
