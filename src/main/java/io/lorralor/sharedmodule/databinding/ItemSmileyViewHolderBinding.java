/*
 * Inflates item_smiley_view_holder, or binds a tree already inflated from it, and exposes its
 * ConstraintLayout root plus three required children: a custom container, a ScrollView and a
 * LinearLayout. The inflate overloads hand the new tree to bind, which finds each child by ID
 * under the root. If any child is missing, bind throws instead of returning a partly filled
 * binding.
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

public final class ItemSmileyViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout smileyContainer;

  /**
   * Reached only from bind after all three lookups succeeded.
   */
  private ItemSmileyViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKRoundCornerLayout mainContainer, @NonNull ScrollView scrollView,
      @NonNull LinearLayout smileyContainer) {
    this.rootView = rootView;
    this.mainContainer = mainContainer;
    this.scrollView = scrollView;
    this.smileyContainer = smileyContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSmileyViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not applied and the caller attaches
    // the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSmileyViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is this layout's root; parent only provides layout
    // params.
    View root = inflater.inflate(R.layout.item_smiley_view_holder, parent, false);
    // parent must be non-null here, and the view joins it before bind validates the children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSmileyViewHolderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Children are checked in alphabetical order of ID name: main_container, scroll_view, then
    // smiley_container.
    missingId: {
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

      id = R.id.smiley_container;
      // Any LinearLayout subclass under smiley_container passes; a view of another type throws
      // ClassCastException on this assignment.
      LinearLayout smileyContainer = ViewBindings.findChildViewById(rootView, id);
      if (smileyContainer == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; another root type throws ClassCastException after all
      // lookups passed.
      return new ItemSmileyViewHolderBinding((ConstraintLayout) rootView, mainContainer,
          scrollView, smileyContainer);
    }
    // Converts the numeric ID to a name such as one ending in id/smiley_container for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
