/*
 * Binds the mtk_text_input_layout tree, keeping its LinearLayout root and four child views: two
 * TextInputLayouts, an MTKTextInputEditText and an AutoCompleteTextView. inflate creates the tree
 * and delegates to bind, which resolves each child in declaration order before the private
 * constructor stores them. Callers can also bind a tree they inflated themselves. Any child not
 * found aborts binding with an exception carrying its resource name, so a returned instance never
 * holds a null field.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import io.lorralor.sdk.common.custom.widget.MTKTextInputEditText;
import io.lorralor.sharedmodule.R;

public final class MtkTextInputLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout baseLayoutInternal;

  @NonNull
  public final TextInputLayout baseLayoutInternalAutocomplete;

  @NonNull
  public final MTKTextInputEditText textFieldInternal;

  @NonNull
  public final AutoCompleteTextView textFieldInternalAutocomplete;

  /**
   * Private, so bind is the sole caller, and it passes only child views it has already found.
   */
  private MtkTextInputLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout baseLayoutInternal,
      @NonNull TextInputLayout baseLayoutInternalAutocomplete,
      @NonNull MTKTextInputEditText textFieldInternal,
      @NonNull AutoCompleteTextView textFieldInternalAutocomplete) {
    this.rootView = rootView;
    this.baseLayoutInternal = baseLayoutInternal;
    this.baseLayoutInternalAutocomplete = baseLayoutInternalAutocomplete;
    this.textFieldInternal = textFieldInternal;
    this.textFieldInternalAutocomplete = textFieldInternalAutocomplete;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MtkTextInputLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the layout params declared on the root in XML are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MtkTextInputLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the optional addView below does it, and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.mtk_text_input_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MtkTextInputLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.base_layout_internal;
      TextInputLayout baseLayoutInternal = ViewBindings.findChildViewById(rootView, id);
      if (baseLayoutInternal == null) {
        break missingId;
      }

      id = R.id.base_layout_internal_autocomplete;
      TextInputLayout baseLayoutInternalAutocomplete = ViewBindings.findChildViewById(rootView, id);
      if (baseLayoutInternalAutocomplete == null) {
        break missingId;
      }

      id = R.id.text_field_internal;
      MTKTextInputEditText textFieldInternal = ViewBindings.findChildViewById(rootView, id);
      if (textFieldInternal == null) {
        break missingId;
      }

      id = R.id.text_field_internal_autocomplete;
      AutoCompleteTextView textFieldInternalAutocomplete = ViewBindings.findChildViewById(rootView, id);
      if (textFieldInternalAutocomplete == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the given root is not a LinearLayout, even
      // after all four lookups succeed.
      return new MtkTextInputLayoutBinding((LinearLayout) rootView, baseLayoutInternal,
          baseLayoutInternalAutocomplete, textFieldInternal, textFieldInternalAutocomplete);
    }
    // id still holds the value set just before the failing lookup: if text_field_internal is
    // absent, the first two were found, the fourth is never searched, and the message ends with
    // the resource name of text_field_internal.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
