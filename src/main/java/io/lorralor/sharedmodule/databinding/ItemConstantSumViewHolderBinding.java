/*
 * Inflates the item_constant_sum_view_holder layout and binds four required child views, a
 * LinearLayout container, a round-corner layout, a ScrollView and a total text view, over a
 * ConstraintLayout root. inflate always passes the new view to bind, which calls the private
 * constructor only after all four IDs resolve. The first absent ID stops the lookups and is
 * reported in a NullPointerException by its resource name.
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

public final class ItemConstantSumViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout constantSumContainer;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvTotalNumber;

  private ItemConstantSumViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout constantSumContainer, @NonNull MTKRoundCornerLayout mainContainer,
      @NonNull ScrollView scrollView, @NonNull TextView tvTotalNumber) {
    this.rootView = rootView;
    this.constantSumContainer = constantSumContainer;
    this.mainContainer = mainContainer;
    this.scrollView = scrollView;
    this.tvTotalNumber = tvTotalNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConstantSumViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConstantSumViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root for bind; the optional manual
    // attach needs a non-null parent.
    View root = inflater.inflate(R.layout.item_constant_sum_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConstantSumViewHolderBinding bind(@NonNull View rootView) {
    int id;
    // Order is constant_sum_container, main_container, scroll_view, tv_totalNumber; e.g. if
    // main_container is missing, the error names it and the last two IDs are never looked up.
    missingId: {
      id = R.id.constant_sum_container;
      LinearLayout constantSumContainer = ViewBindings.findChildViewById(rootView, id);
      if (constantSumContainer == null) {
        break missingId;
      }

      id = R.id.main_container;
      MTKRoundCornerLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_totalNumber;
      TextView tvTotalNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalNumber == null) {
        break missingId;
      }

      // Every lookup succeeded here; a root that is not a ConstraintLayout fails the cast with
      // ClassCastException.
      return new ItemConstantSumViewHolderBinding((ConstraintLayout) rootView, constantSumContainer,
          mainContainer, scrollView, tvTotalNumber);
    }
    // id still holds the failed lookup, whose package:id/entry name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
