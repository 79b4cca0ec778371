/*
 * Inflates the forum_profile_create layout and binds four required child views, a text field, a
 * GridLayout, a confirm button and a navigation bar, to public final fields over a RelativeLayout
 * root. Inflation always passes through bind, which builds the object only after every ID resolves
 * and otherwise throws a NullPointerException naming the first absent view.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKBoxedTextField;
import io.lorralor.sdk.common.custom.widget.MTKConfirmButton;
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout;
import io.lorralor.sharedmodule.R;

public final class ForumProfileCreateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MTKBoxedTextField newNickname;

  @NonNull
  public final GridLayout profileGrid;

  @NonNull
  public final MTKConfirmButton saveNewProfile;

  @NonNull
  public final MTKNavigationBarLayout toolbarLayout;

  private ForumProfileCreateBinding(@NonNull RelativeLayout rootView,
      @NonNull MTKBoxedTextField newNickname, @NonNull GridLayout profileGrid,
      @NonNull MTKConfirmButton saveNewProfile, @NonNull MTKNavigationBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.newNickname = newNickname;
    this.profileGrid = profileGrid;
    this.saveNewProfile = saveNewProfile;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumProfileCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumProfileCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind expects;
    // attaching, if asked for, follows by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.forum_profile_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumProfileCreateBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is new_nickname, profile_grid, save_new_profile, toolbar_layout; a break
    // leaves id on the failing one, e.g. profile_grid, and the remaining lookups are skipped.
    missingId: {
      id = R.id.new_nickname;
      MTKBoxedTextField newNickname = ViewBindings.findChildViewById(rootView, id);
      if (newNickname == null) {
        break missingId;
      }

      id = R.id.profile_grid;
      GridLayout profileGrid = ViewBindings.findChildViewById(rootView, id);
      if (profileGrid == null) {
        break missingId;
      }

      id = R.id.save_new_profile;
      MTKConfirmButton saveNewProfile = ViewBindings.findChildViewById(rootView, id);
      if (saveNewProfile == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      MTKNavigationBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // All four views were found at this point; the root cast throws ClassCastException if the
      // bound view is not a RelativeLayout.
      return new ForumProfileCreateBinding((RelativeLayout) rootView, newNickname, profileGrid,
          saveNewProfile, toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
