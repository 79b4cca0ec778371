/*
 * Inflates the forum_section_activity layout and binds four required child views, a round image
 * button, a RecyclerView, a SwipeRefreshLayout and a navigation bar, over a LinearLayout root,
 * unlike the RelativeLayout roots in the forum bindings. Creation always runs inflate, then bind,
 * then the private constructor; bind either returns an object with every field set or throws for
 * the first ID it cannot find.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout;
import io.lorralor.sdk.common.custom.widget.MTKRoundImageButton;
import io.lorralor.sharedmodule.R;

public final class ForumSectionActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MTKRoundImageButton postCreate;

  @NonNull
  public final RecyclerView postRecyclerView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final MTKNavigationBarLayout toolbarLayout;

  private ForumSectionActivityBinding(@NonNull LinearLayout rootView,
      @NonNull MTKRoundImageButton postCreate, @NonNull RecyclerView postRecyclerView,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull MTKNavigationBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.postCreate = postCreate;
    this.postRecyclerView = postRecyclerView;
    this.refreshLayout = refreshLayout;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumSectionActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumSectionActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; returning the inflated root itself keeps bind
    // looking inside the layout and not in the parent.
    View root = inflater.inflate(R.layout.forum_section_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumSectionActivityBinding bind(@NonNull View rootView) {
    int id;
    // Checks post_create, post_recycler_view, refresh_layout and then toolbar_layout; the first
    // null jumps past the return with id on that view, e.g. refresh_layout, so toolbar_layout is
    // then never looked up.
    missingId: {
      id = R.id.post_create;
      MTKRoundImageButton postCreate = ViewBindings.findChildViewById(rootView, id);
      if (postCreate == null) {
        break missingId;
      }

      id = R.id.post_recycler_view;
      RecyclerView postRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (postRecyclerView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      MTKNavigationBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, so binding a view of another type fails with
      // ClassCastException even when all four children were found.
      return new ForumSectionActivityBinding((LinearLayout) rootView, postCreate, postRecyclerView,
          refreshLayout, toolbarLayout);
    }
    // Builds the error from the resource name of the ID that failed, not from the field name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
