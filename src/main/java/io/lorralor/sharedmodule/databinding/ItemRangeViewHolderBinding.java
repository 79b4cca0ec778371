/*
 * Inflates item_range_view_holder, or binds a tree already inflated from it, and exposes its
 * ConstraintLayout root and seven required children: three TextView labels, two LinearLayout
 * containers, a custom container and a ScrollView. The inflate overloads build the view tree and
 * pass it to bind, which can also be called directly on an existing tree. Every child must exist
 * under its ID with a compatible type, or no binding is returned.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sharedmodule.R;

public final class ItemRangeViewHolderBinding implements ViewBinding {
  /**
   * Private and returned by getRoot typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout controlContainer;

  @NonNull
  public final TextView highLabel;

  @NonNull
  public final TextView lowLabel;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final TextView middleLabel;

  @NonNull
  public final LinearLayout radioGroup;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Reached only from bind once every child was found, so all seven fields are non-null.
   */
  private ItemRangeViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout controlContainer, @NonNull TextView highLabel,
      @NonNull TextView lowLabel, @NonNull MTKRoundCornerLayout mainContainer,
      @NonNull TextView middleLabel, @NonNull LinearLayout radioGroup,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.controlContainer = controlContainer;
    this.highLabel = highLabel;
    this.lowLabel = lowLabel;
    this.mainContainer = mainContainer;
    this.middleLabel = middleLabel;
    this.radioGroup = radioGroup;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRangeViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are dropped and the caller must attach the
    // view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRangeViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the returned view as the layout root; parent, when given, only
    // provides layout params.
    View root = inflater.inflate(R.layout.item_range_view_holder, parent, false);
    // parent must be non-null when this is true, and the view is attached before bind checks its
    // children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRangeViewHolderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Lookups run in alphabetical order of ID name, so when several children are missing the error
    // names the first in that order, e.g. control_container before radio_group.
    missingId: {
      id = R.id.control_container;
      LinearLayout controlContainer = ViewBindings.findChildViewById(rootView, id);
      if (controlContainer == null) {
        break missingId;
      }

      id = R.id.high_label;
      TextView highLabel = ViewBindings.findChildViewById(rootView, id);
      if (highLabel == null) {
        break missingId;
      }

      id = R.id.low_label;
      TextView lowLabel = ViewBindings.findChildViewById(rootView, id);
      if (lowLabel == null) {
        break missingId;
      }

      id = R.id.main_container;
      MTKRoundCornerLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.middle_label;
      TextView middleLabel = ViewBindings.findChildViewById(rootView, id);
      if (middleLabel == null) {
        break missingId;
      }

      id = R.id.radio_group;
      // Bound as a plain LinearLayout, so a RadioGroup under this ID also passes because it
      // extends LinearLayout, but only LinearLayout methods are visible through the field.
      LinearLayout radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; another root type throws ClassCastException here even
      // though every child lookup succeeded.
      return new ItemRangeViewHolderBinding((ConstraintLayout) rootView, controlContainer,
          highLabel, lowLabel, mainContainer, middleLabel, radioGroup, scrollView);
    }
    // Resolves the failing ID to its package:id/name form, e.g. ending in id/middle_label, so the
    // message says which child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
