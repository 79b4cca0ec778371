/*
 * Binds the forum_main_activity layout, whose root must be a LinearLayout, to typed references for
 * three required children. inflate builds the view tree and passes it to bind. bind finds each
 * child by ID, then casts the root and constructs the object. Otherwise it throws, naming the
 * first missing ID.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout;
import io.lorralor.sharedmodule.R;

public final class ForumMainActivityBinding implements ViewBinding {
  /**
   * Kept as LinearLayout so getRoot returns that type directly.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed LinearLayout, so the layout must declare empty_chat_container as a LinearLayout or
   * subclass.
   */
  @NonNull
  public final LinearLayout emptyChatContainer;

  @NonNull
  public final RecyclerView sectionRecyclerView;

  @NonNull
  public final MTKNavigationBarLayout toolbarLayout;

  private ForumMainActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout emptyChatContainer, @NonNull RecyclerView sectionRecyclerView,
      @NonNull MTKNavigationBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.emptyChatContainer = emptyChatContainer;
    this.sectionRecyclerView = sectionRecyclerView;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumMainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_* attributes are not applied at inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumMainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater here; when attachToParent is true the parent must
    // be non-null for addView.
    View root = inflater.inflate(R.layout.forum_main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumMainActivityBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // A break keeps the failing ID in id and jumps past the return to the error path.
    missingId: {
      id = R.id.empty_chat_container;
      LinearLayout emptyChatContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyChatContainer == null) {
        break missingId;
      }

      id = R.id.section_recycler_view;
      RecyclerView sectionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (sectionRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      MTKNavigationBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // The root cast is the last step, so a non-LinearLayout root throws ClassCastException only
      // when all three children exist.
      return new ForumMainActivityBinding((LinearLayout) rootView, emptyChatContainer,
          sectionRecyclerView, toolbarLayout);
    }
    // For example, a missing section_recycler_view yields a message ending in
    // id/section_recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
