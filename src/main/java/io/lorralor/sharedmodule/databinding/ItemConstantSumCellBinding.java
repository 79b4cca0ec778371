/*
 * Inflates the item_constant_sum_cell layout and binds four required child views, a number edit
 * field, a text container and prefix and suffix text views, over a ConstraintLayout root. A fifth
 * field, itemConstantSum, is the root itself rather than a looked-up child, so it and getRoot
 * return the same object. bind builds the object only when every lookup succeeds and otherwise
 * throws a NullPointerException naming the first missing ID.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKEditText;
import io.lorralor.sdk.common.custom.widget.LorralorTextView;
import io.lorralor.sharedmodule.R;

public final class ItemConstantSumCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKEditText evNumber;

  /**
   * Always the same instance as rootView; a caller changing it changes the root returned by
   * getRoot.
   */
  @NonNull
  public final ConstraintLayout itemConstantSum;

  @NonNull
  public final LinearLayout llTextContainer;

  @NonNull
  public final TextView tvPrefix;

  @NonNull
  public final LorralorTextView tvSuffix;

  private ItemConstantSumCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKEditText evNumber, @NonNull ConstraintLayout itemConstantSum,
      @NonNull LinearLayout llTextContainer, @NonNull TextView tvPrefix,
      @NonNull LorralorTextView tvSuffix) {
    this.rootView = rootView;
    this.evNumber = evNumber;
    this.itemConstantSum = itemConstantSum;
    this.llTextContainer = llTextContainer;
    this.tvPrefix = tvPrefix;
    this.tvSuffix = tvSuffix;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConstantSumCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConstantSumCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root, not the parent, goes to bind because attachToRoot is false; attaching
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.item_constant_sum_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConstantSumCellBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // ev_number is checked first, before the root is cast; if it is absent the error names it,
      // and the cast below never runs.
      id = R.id.ev_number;
      MTKEditText evNumber = ViewBindings.findChildViewById(rootView, id);
      if (evNumber == null) {
        break missingId;
      }

      // The root view itself is the item_constant_sum view.
      ConstraintLayout itemConstantSum = (ConstraintLayout) rootView;

      // Lookups continue with ll_text_container, tv_prefix and tv_suffix; id is reset before each,
      // so a break always reports the view that just failed.
      id = R.id.ll_text_container;
      LinearLayout llTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (llTextContainer == null) {
        break missingId;
      }

      id = R.id.tv_prefix;
      TextView tvPrefix = ViewBindings.findChildViewById(rootView, id);
      if (tvPrefix == null) {
        break missingId;
      }

      id = R.id.tv_suffix;
      LorralorTextView tvSuffix = ViewBindings.findChildViewById(rootView, id);
      if (tvSuffix == null) {
        break missingId;
      }

      // The root is cast a second time here; both casts hand back the same object, which becomes
      // rootView and itemConstantSum.
      return new ItemConstantSumCellBinding((ConstraintLayout) rootView, evNumber,
          itemConstantSum, llTextContainer, tvPrefix, tvSuffix);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
