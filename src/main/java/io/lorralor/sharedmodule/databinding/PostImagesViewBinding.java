/*
 * Binds the post_images_view layout: a RelativeLayout root with an ImageView, a RoundedImageView
 * and an MTKVideoThumbnailView found by id. inflate produces the tree and defers to bind. bind
 * checks the children one by one in the order image_remove, post_image, post_thumbnail_view and
 * creates the instance only when all three exist. Otherwise it throws, naming the first absent id.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKVideoThumbnailView;
import io.lorralor.sdk.common.custom.widget.RoundedImageView;
import io.lorralor.sharedmodule.R;

public final class PostImagesViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageRemove;

  @NonNull
  public final RoundedImageView postImage;

  @NonNull
  public final MTKVideoThumbnailView postThumbnailView;

  private PostImagesViewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageRemove,
      @NonNull RoundedImageView postImage, @NonNull MTKVideoThumbnailView postThumbnailView) {
    this.rootView = rootView;
    this.imageRemove = imageRemove;
    this.postImage = postImage;
    this.postThumbnailView = postThumbnailView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PostImagesViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the layout params declared on the root in XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PostImagesViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here keeps inflate from attaching; attachment is done explicitly below, which
    // throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.post_images_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PostImagesViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.image_remove;
      ImageView imageRemove = ViewBindings.findChildViewById(rootView, id);
      if (imageRemove == null) {
        break missingId;
      }

      id = R.id.post_image;
      RoundedImageView postImage = ViewBindings.findChildViewById(rootView, id);
      if (postImage == null) {
        break missingId;
      }

      id = R.id.post_thumbnail_view;
      MTKVideoThumbnailView postThumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (postThumbnailView == null) {
        break missingId;
      }

      // rootView must itself be a RelativeLayout, or this cast throws ClassCastException.
      return new PostImagesViewBinding((RelativeLayout) rootView, imageRemove, postImage,
          postThumbnailView);
    }
    // For example, a tree with image_remove but no post_image breaks out with id set to
    // post_image, and the message carries that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
