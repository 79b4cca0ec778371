/*
 * Wraps a LinearLayout root holding a nested LinearLayout and an EditText. inflate builds the tree
 * and passes it to bind, which checks the two children in order and returns an object exposing
 * them.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sharedmodule.R;

/**
 * Binds mtk_expanding_edit_text. Every view is required: bind throws if one is missing.
 */
public final class MtkExpandingEditTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout baseLayout;

  @NonNull
  public final EditText editText;

  private MtkExpandingEditTextBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout baseLayout, @NonNull EditText editText) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.editText = editText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MtkExpandingEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MtkExpandingEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from the parent;
    // addView then attaches it once, and needs a non-null parent.
    View root = inflater.inflate(R.layout.mtk_expanding_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MtkExpandingEditTextBinding bind(@NonNull View rootView) {
    int id;
    // Lookups search the children of rootView, not rootView itself, so base_layout must be a
    // descendant rather than the root. id tracks the current lookup for the error message.
    missingId: {
      id = R.id.base_layout;
      LinearLayout baseLayout = ViewBindings.findChildViewById(rootView, id);
      if (baseLayout == null) {
        break missingId;
      }

      id = R.id.edit_text;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      return new MtkExpandingEditTextBinding((LinearLayout) rootView, baseLayout, editText);
    }
    // getResourceName gives the full package:type/name form, which is what the exception message
    // carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
