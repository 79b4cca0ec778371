/*
 * Binds post_item_view, whose root is an MTKRoundCornerLayout, to ten child views found by id plus
 * postPanel, which is the root itself. inflate creates the tree and hands it to bind. bind
 * resolves the children in a fixed order, takes postPanel directly from the root, and only then
 * calls the private constructor. The first child not found ends binding with a
 * NullPointerException naming its id; a root of the wrong type ends it with a ClassCastException.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.RoundedImageView;
import io.lorralor.sharedmodule.R;

public final class PostItemViewBinding implements ViewBinding {
  @NonNull
  private final MTKRoundCornerLayout rootView;

  @NonNull
  public final ImageView attachedImage;

  @NonNull
  public final TextView postCommentCount;

  @NonNull
  public final ImageView postCommentIcon;

  @NonNull
  public final TextView postCreatedTime;

  @NonNull
  public final TextView postCreator;

  @NonNull
  public final TextView postDesc;

  @NonNull
  public final TextView postLikeCount;

  @NonNull
  public final ImageView postLikeIcon;

  /**
   * Same object as rootView and getRoot(); bind takes it by casting the root, not by lookup.
   */
  @NonNull
  public final MTKRoundCornerLayout postPanel;

  @NonNull
  public final RoundedImageView postProfile;

  @NonNull
  public final TextView postTitle;

  /**
   * Private; only bind calls it, and rootView and postPanel arrive as the same reference.
   */
  private PostItemViewBinding(@NonNull MTKRoundCornerLayout rootView,
      @NonNull ImageView attachedImage, @NonNull TextView postCommentCount,
      @NonNull ImageView postCommentIcon, @NonNull TextView postCreatedTime,
      @NonNull TextView postCreator, @NonNull TextView postDesc, @NonNull TextView postLikeCount,
      @NonNull ImageView postLikeIcon, @NonNull MTKRoundCornerLayout postPanel,
      @NonNull RoundedImageView postProfile, @NonNull TextView postTitle) {
    this.rootView = rootView;
    this.attachedImage = attachedImage;
    this.postCommentCount = postCommentCount;
    this.postCommentIcon = postCommentIcon;
    this.postCreatedTime = postCreatedTime;
    this.postCreator = postCreator;
    this.postDesc = postDesc;
    this.postLikeCount = postLikeCount;
    this.postLikeIcon = postLikeIcon;
    this.postPanel = postPanel;
    this.postProfile = postProfile;
    this.postTitle = postTitle;
  }

  @Override
  @NonNull
  public MTKRoundCornerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PostItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): with no parent, the root receives no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PostItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; attachToParent true with a null parent makes the addView
    // below throw NullPointerException.
    View root = inflater.inflate(R.layout.post_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PostItemViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // Ids are checked in the order written, so inserting a lookup in the middle changes which id
      // is reported for a layout missing several views.
      id = R.id.attachedImage;
      ImageView attachedImage = ViewBindings.findChildViewById(rootView, id);
      if (attachedImage == null) {
        break missingId;
      }

      id = R.id.post_comment_count;
      TextView postCommentCount = ViewBindings.findChildViewById(rootView, id);
      if (postCommentCount == null) {
        break missingId;
      }

      id = R.id.post_comment_icon;
      ImageView postCommentIcon = ViewBindings.findChildViewById(rootView, id);
      if (postCommentIcon == null) {
        break missingId;
      }

      id = R.id.post_created_time;
      TextView postCreatedTime = ViewBindings.findChildViewById(rootView, id);
      if (postCreatedTime == null) {
        break missingId;
      }

      id = R.id.post_creator;
      TextView postCreator = ViewBindings.findChildViewById(rootView, id);
      if (postCreator == null) {
        break missingId;
      }

      id = R.id.post_desc;
      TextView postDesc = ViewBindings.findChildViewById(rootView, id);
      if (postDesc == null) {
        break missingId;
      }

      id = R.id.post_like_count;
      TextView postLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (postLikeCount == null) {
        break missingId;
      }

      id = R.id.post_like_icon;
      ImageView postLikeIcon = ViewBindings.findChildViewById(rootView, id);
      if (postLikeIcon == null) {
        break missingId;
      }

      // postPanel is the root itself rather than a found child, so id is left unchanged here and
      // this step can fail only with ClassCastException, when the root is not an
      // MTKRoundCornerLayout.
      MTKRoundCornerLayout postPanel = (MTKRoundCornerLayout) rootView;

      id = R.id.post_profile;
      RoundedImageView postProfile = ViewBindings.findChildViewById(rootView, id);
      if (postProfile == null) {
        break missingId;
      }

      id = R.id.post_title;
      TextView postTitle = ViewBindings.findChildViewById(rootView, id);
      if (postTitle == null) {
        break missingId;
      }

      // The same cast already succeeded for postPanel, so it cannot fail here.
      return new PostItemViewBinding((MTKRoundCornerLayout) rootView, attachedImage,
          postCommentCount, postCommentIcon, postCreatedTime, postCreator, postDesc, postLikeCount,
          postLikeIcon, postPanel, postProfile, postTitle);
    }
    // id names the first null lookup: with every view present except post_desc, the failure comes
    // after post_creator and before post_like_count is searched, and the message reports
    // post_desc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
