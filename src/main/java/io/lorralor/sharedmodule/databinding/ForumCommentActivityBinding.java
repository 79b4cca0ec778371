/*
 * Binds the forum_comment_activity layout, whose root must be a RelativeLayout, to typed
 * references for seven required child views. inflate produces the view tree and passes it to bind.
 * bind looks up each child by ID in a fixed order and casts the root only after every child is
 * found. A missing child raises NullPointerException naming its ID, while a root of the wrong
 * class raises ClassCastException at the final cast.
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

import io.lorralor.sdk.common.custom.widget.MTKConfirmButton;
import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText;
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout;
import io.lorralor.sdk.common.custom.widget.RoundedImageView;
import io.lorralor.sharedmodule.R;

/**
 * Created only by bind through the private constructor; all fields are final.
 */
public final class ForumCommentActivityBinding implements ViewBinding {
  /**
   * Stored as RelativeLayout, so getRoot can return that type without a cast by the caller.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MTKExpandingEditText commentDescEditor;

  @NonNull
  public final RecyclerView imageAttachingPanel;

  @NonNull
  public final TextView originalPost;

  /**
   * The layout must use MTKConfirmButton or a subclass for save_new_comment, or the typed
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MTKConfirmButton saveNewComment;

  @NonNull
  public final MTKNavigationBarLayout toolbarLayout;

  @NonNull
  public final TextView writerNickname;

  @NonNull
  public final RoundedImageView writerProfileIcon;

  /**
   * Takes the root already cast, so the type check on the root happens in bind, not here.
   */
  private ForumCommentActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull MTKExpandingEditText commentDescEditor,
      @NonNull RecyclerView imageAttachingPanel, @NonNull TextView originalPost,
      @NonNull MTKConfirmButton saveNewComment, @NonNull MTKNavigationBarLayout toolbarLayout,
      @NonNull TextView writerNickname, @NonNull RoundedImageView writerProfileIcon) {
    this.rootView = rootView;
    this.commentDescEditor = commentDescEditor;
    this.imageAttachingPanel = imageAttachingPanel;
    this.originalPost = originalPost;
    this.saveNewComment = saveNewComment;
    this.toolbarLayout = toolbarLayout;
    this.writerNickname = writerNickname;
    this.writerProfileIcon = writerProfileIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForumCommentActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout_* attributes yield no LayoutParams until it is placed in
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForumCommentActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from attaching, so it returns the new root; attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.forum_comment_activity, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here; the view is
      // attached before bind, so a later bind failure leaves it in place.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForumCommentActivityBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // After a break, id holds the ID that was not found, and control skips the return to reach the
    // error path.
    missingId: {
      id = R.id.comment_desc_editor;
      MTKExpandingEditText commentDescEditor = ViewBindings.findChildViewById(rootView, id);
      if (commentDescEditor == null) {
        break missingId;
      }

      id = R.id.image_attaching_panel;
      RecyclerView imageAttachingPanel = ViewBindings.findChildViewById(rootView, id);
      if (imageAttachingPanel == null) {
        break missingId;
      }

      id = R.id.original_post;
      TextView originalPost = ViewBindings.findChildViewById(rootView, id);
      if (originalPost == null) {
        break missingId;
      }

      id = R.id.save_new_comment;
      MTKConfirmButton saveNewComment = ViewBindings.findChildViewById(rootView, id);
      if (saveNewComment == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      MTKNavigationBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.writer_nickname;
      TextView writerNickname = ViewBindings.findChildViewById(rootView, id);
      if (writerNickname == null) {
        break missingId;
      }

      id = R.id.writer_profile_icon;
      RoundedImageView writerProfileIcon = ViewBindings.findChildViewById(rootView, id);
      if (writerProfileIcon == null) {
        break missingId;
      }

      // The cast comes after all lookups, so when both a child is missing and the root is the
      // wrong class, the missing-ID error is the one thrown.
      return new ForumCommentActivityBinding((RelativeLayout) rootView, commentDescEditor,
          imageAttachingPanel, originalPost, saveNewComment, toolbarLayout, writerNickname,
          writerProfileIcon);
    }
    // For example, a missing writer_nickname yields a message ending in id/writer_nickname, in the
    // package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
