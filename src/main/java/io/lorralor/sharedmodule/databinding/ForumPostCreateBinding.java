/*
 * Inflates the forum_post_create layout and resolves its seven required child views into public
 * final fields, keeping the root RelativeLayout private behind getRoot. Both inflate overloads end
 * in bind, which looks up each ID in a fixed order and calls the private constructor only when
 * every lookup succeeds, so no instance can hold a null view. The first missing view stops the
 * lookup and becomes a NullPointerException that names its resource.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKBoxedTextField;
import io.lorralor.sdk.common.custom.widget.MTKConfirmButton;
import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText;
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout;
import io.lorralor.sdk.common.custom.widget.RoundedImageView;
import io.lorralor.sharedmodule.R;

public final class ForumPostCreateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MTKExpandingEditText descEditor;

  @NonNull
  public final RecyclerView postImageAttachingPanel;

  @NonNull
  public final TextView postWriterNickname;

  @NonNull
  public final RoundedImageView postWriterProfileIcon;

  @NonNull
  public final MTKConfirmButton saveNewPost;

  @NonNull
  public final MTKBoxedTextField titleEditor;

  @NonNull
  public final MTKNavigationBarLayout toolbarLayout;

  private ForumPostCreateBinding(@NonNull RelativeLayout rootView,
      @NonNull MTKExpandingEditText descEditor, @NonNull RecyclerView postImageAttachingPanel,
      @NonNull TextView postWriterNickname, @NonNull RoundedImageView postWriterProfileIcon,
      @NonNull MTKConfirmButton saveNewPost, @NonNull MTKBoxedTextField titleEditor,
      @NonNull MTKNavigationBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.descEditor = descEditor;
    this.postImageAttachingPanel = postImageAttachingPanel;
    this.postWriterNickname = postWriterNickname;
    this.postWriterProfileIcon = postWriterProfileIcon;
    this.saveNewPost = saveNewPost;
    this.titleEditor = titleEditor;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumPostCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container is attached to, and no parent layout params are built for
    // the inflated root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumPostCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater use the parent for layout
    // params while still returning the inflated root; with true it would return the parent, and
    // bind would search the wrong view.
    View root = inflater.inflate(R.layout.forum_post_create, parent, false);
    // Attaching happens by hand after inflation, so a true flag needs a non-null parent or addView
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumPostCreateBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still holding the ID just tried, so later
    // IDs are never checked; e.g. if desc_editor is found but post_image_attaching_panel is not,
    // the error names post_image_attaching_panel.
    missingId: {
      id = R.id.desc_editor;
      MTKExpandingEditText descEditor = ViewBindings.findChildViewById(rootView, id);
      if (descEditor == null) {
        break missingId;
      }

      id = R.id.post_image_attaching_panel;
      RecyclerView postImageAttachingPanel = ViewBindings.findChildViewById(rootView, id);
      if (postImageAttachingPanel == null) {
        break missingId;
      }

      id = R.id.post_writer_nickname;
      TextView postWriterNickname = ViewBindings.findChildViewById(rootView, id);
      if (postWriterNickname == null) {
        break missingId;
      }

      id = R.id.post_writer_profile_icon;
      RoundedImageView postWriterProfileIcon = ViewBindings.findChildViewById(rootView, id);
      if (postWriterProfileIcon == null) {
        break missingId;
      }

      id = R.id.save_new_post;
      MTKConfirmButton saveNewPost = ViewBindings.findChildViewById(rootView, id);
      if (saveNewPost == null) {
        break missingId;
      }

      id = R.id.title_editor;
      MTKBoxedTextField titleEditor = ViewBindings.findChildViewById(rootView, id);
      if (titleEditor == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      MTKNavigationBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // Reached only after all seven lookups return non-null; the cast throws ClassCastException
      // if the view being bound is not a RelativeLayout.
      return new ForumPostCreateBinding((RelativeLayout) rootView, descEditor,
          postImageAttachingPanel, postWriterNickname, postWriterProfileIcon, saveNewPost,
          titleEditor, toolbarLayout);
    }
    // getResourceName returns the full package:id/entry name, which is appended to the fixed
    // message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
