/*
 * Wraps the item_multiple_choice_view_holder layout, keeping its root, a round-corner container, a
 * LinearLayout and a scroll view in final fields. Callers either inflate it or bind an existing
 * tree. Either way, bind finds all three children before an instance exists, so none of the public
 * fields is ever null.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sharedmodule.R;

public final class ItemMultipleChoiceViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  /**
   * Found by id among any descendants of the root, not only its direct children, because
   * findChildViewById searches each child's subtree.
   */
  @NonNull
  public final LinearLayout multipleChoiceContainer;

  @NonNull
  public final ScrollView scrollView;

  private ItemMultipleChoiceViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKRoundCornerLayout mainContainer,
      @NonNull LinearLayout multipleChoiceContainer, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.mainContainer = mainContainer;
    this.multipleChoiceContainer = multipleChoiceContainer;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMultipleChoiceViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached tree, and the caller decides where it is added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMultipleChoiceViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Requires a non-null parent whenever attachToParent is true, because addView is called on it
    // without a check.
    View root = inflater.inflate(R.layout.item_multiple_choice_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMultipleChoiceViewHolderBinding bind(@NonNull View rootView) {
    int id;
    // Each break below skips the return, leaving id set to the failed lookup for the message after
    // the block.
    missingId: {
      id = R.id.main_container;
      MTKRoundCornerLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.multiple_choice_container;
      LinearLayout multipleChoiceContainer = ViewBindings.findChildViewById(rootView, id);
      if (multipleChoiceContainer == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      return new ItemMultipleChoiceViewHolderBinding((ConstraintLayout) rootView, mainContainer,
          multipleChoiceContainer, scrollView);
    }
    // getResourceName runs only on failure, so a successful bind never touches resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
