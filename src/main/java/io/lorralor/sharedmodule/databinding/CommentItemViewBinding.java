/*
 * Binds the comment_item_view layout and exposes thirteen required child views. These cover the
 * comment text, author, creation time, like and reply controls, an image list, a profile image,
 * and a tocomment group of panel, pointer, author and text. No field is optional: bind() searches
 * for each ID in a fixed order and throws a NullPointerException naming the first one missing.
 * Both inflate overloads inflate detached and end in bind(), and bind() can also wrap a view that
 * is already inflated.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.RoundedImageView;
import io.lorralor.sharedmodule.R;

public final class CommentItemViewBinding implements ViewBinding {
  /**
   * Private LinearLayout root; getRoot() returns it as is.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView commentCreatedTime;

  @NonNull
  public final TextView commentCreator;

  @NonNull
  public final TextView commentDesc;

  @NonNull
  public final ImageView commentEdit;

  /**
   * bind() only locates this list; it gets no adapter or layout manager here, so the code that
   * uses the binding must set them up.
   */
  @NonNull
  public final RecyclerView commentImagesPanel;

  @NonNull
  public final ImageView commentLike;

  @NonNull
  public final TextView commentLikeCount;

  @NonNull
  public final RoundedImageView commentProfile;

  @NonNull
  public final TextView commentReply;

  @NonNull
  public final TextView tocommentAuthor;

  @NonNull
  public final LinearLayout tocommentPanel;

  @NonNull
  public final LinearLayout tocommentPointer;

  @NonNull
  public final TextView tocommentText;

  /**
   * Private, so instances exist only through bind(), which guarantees that every argument is
   * non-null.
   */
  private CommentItemViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView commentCreatedTime, @NonNull TextView commentCreator,
      @NonNull TextView commentDesc, @NonNull ImageView commentEdit,
      @NonNull RecyclerView commentImagesPanel, @NonNull ImageView commentLike,
      @NonNull TextView commentLikeCount, @NonNull RoundedImageView commentProfile,
      @NonNull TextView commentReply, @NonNull TextView tocommentAuthor,
      @NonNull LinearLayout tocommentPanel, @NonNull LinearLayout tocommentPointer,
      @NonNull TextView tocommentText) {
    this.rootView = rootView;
    this.commentCreatedTime = commentCreatedTime;
    this.commentCreator = commentCreator;
    this.commentDesc = commentDesc;
    this.commentEdit = commentEdit;
    this.commentImagesPanel = commentImagesPanel;
    this.commentLike = commentLike;
    this.commentLikeCount = commentLikeCount;
    this.commentProfile = commentProfile;
    this.commentReply = commentReply;
    this.tocommentAuthor = tocommentAuthor;
    this.tocommentPanel = tocommentPanel;
    this.tocommentPointer = tocommentPointer;
    this.tocommentText = tocommentText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root without a parent and without container layout params; the caller must add it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommentItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so inflate returns the comment root itself, which bind() then searches; the
    // parent, when present, only supplies layout params.
    View root = inflater.inflate(R.layout.comment_item_view, parent, false);
    // attachToParent true with a null parent throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose children carry these IDs. Calling it on a view that is not a
   * LinearLayout passes every lookup and then fails at the cast below with ClassCastException.
   */
  @NonNull
  public static CommentItemViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The thirteen lookups run in the order written, and a null result from any of them exits the
    // block with id holding that lookup's ID.
    missingId: {
      // Each lookup is preceded by an assignment to id, and that is what lets the exception
      // identify the exact missing view.
      id = R.id.comment_created_time;
      TextView commentCreatedTime = ViewBindings.findChildViewById(rootView, id);
      if (commentCreatedTime == null) {
        break missingId;
      }

      id = R.id.comment_creator;
      TextView commentCreator = ViewBindings.findChildViewById(rootView, id);
      if (commentCreator == null) {
        break missingId;
      }

      id = R.id.comment_desc;
      TextView commentDesc = ViewBindings.findChildViewById(rootView, id);
      if (commentDesc == null) {
        break missingId;
      }

      id = R.id.comment_edit;
      ImageView commentEdit = ViewBindings.findChildViewById(rootView, id);
      if (commentEdit == null) {
        break missingId;
      }

      id = R.id.comment_images_panel;
      RecyclerView commentImagesPanel = ViewBindings.findChildViewById(rootView, id);
      if (commentImagesPanel == null) {
        break missingId;
      }

      id = R.id.comment_like;
      ImageView commentLike = ViewBindings.findChildViewById(rootView, id);
      if (commentLike == null) {
        break missingId;
      }

      id = R.id.comment_like_count;
      TextView commentLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (commentLikeCount == null) {
        break missingId;
      }

      id = R.id.comment_profile;
      RoundedImageView commentProfile = ViewBindings.findChildViewById(rootView, id);
      if (commentProfile == null) {
        break missingId;
      }

      id = R.id.comment_reply;
      TextView commentReply = ViewBindings.findChildViewById(rootView, id);
      if (commentReply == null) {
        break missingId;
      }

      // The four tocomment lookups are required like the rest, so a layout without that group
      // cannot be bound at all.
      id = R.id.tocomment_author;
      TextView tocommentAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tocommentAuthor == null) {
        break missingId;
      }

      id = R.id.tocomment_panel;
      LinearLayout tocommentPanel = ViewBindings.findChildViewById(rootView, id);
      if (tocommentPanel == null) {
        break missingId;
      }

      id = R.id.tocomment_pointer;
      LinearLayout tocommentPointer = ViewBindings.findChildViewById(rootView, id);
      if (tocommentPointer == null) {
        break missingId;
      }

      id = R.id.tocomment_text;
      TextView tocommentText = ViewBindings.findChildViewById(rootView, id);
      if (tocommentText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all thirteen children are found, so a missing
      // child is reported before any type mismatch of the root.
      return new CommentItemViewBinding((LinearLayout) rootView, commentCreatedTime,
          commentCreator, commentDesc, commentEdit, commentImagesPanel, commentLike,
          commentLikeCount, commentProfile, commentReply, tocommentAuthor, tocommentPanel,
          tocommentPointer, tocommentText);
    }
    // For example, if comment_created_time through comment_reply are all found but
    // tocomment_author is missing, id equals R.id.tocomment_author here. The exception message
    // ends with that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
