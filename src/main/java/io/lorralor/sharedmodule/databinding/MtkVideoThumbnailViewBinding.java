/*
 * Binds a ConstraintLayout tree containing a thumbnail ImageView, a circular progress indicator, a
 * play-button ImageView and a VideoView. Both inflate overloads produce the root and delegate to
 * bind. A layout missing any of the four children therefore fails the same way whether it was
 * inflated here or elsewhere. The returned object only stores references and does not change the
 * views' state.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import io.lorralor.sharedmodule.R;

/**
 * Binds mtk_video_thumbnail_view. Every view is required: bind throws if one is missing.
 */
public final class MtkVideoThumbnailViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView videoThumbnailView;

  @NonNull
  public final CircularProgressIndicator videoThumbnailProgressCircular;

  @NonNull
  public final ImageView videoPlayButton;

  @NonNull
  public final VideoView videoThumbnailVideoView;

  private MtkVideoThumbnailViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView videoThumbnailView, @NonNull CircularProgressIndicator videoThumbnailProgressCircular, @NonNull ImageView videoPlayButton, @NonNull VideoView videoThumbnailVideoView) {
    this.rootView = rootView;
    this.videoThumbnailView = videoThumbnailView;
    this.videoThumbnailProgressCircular = videoThumbnailProgressCircular;
    this.videoPlayButton = videoPlayButton;
    this.videoThumbnailVideoView = videoThumbnailVideoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MtkVideoThumbnailViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MtkVideoThumbnailViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout params. Attaching is done
    // separately through addView so that bind gets the inflated root and not the parent. A null
    // parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.mtk_video_thumbnail_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MtkVideoThumbnailViewBinding bind(@NonNull View rootView) {
    int id;
    // Each of the four lookups sets id first, and breaking out of the labelled block skips the
    // constructor. id is then left as the first missing view: for example video_play_button, when
    // the first two are found and it is not.
    missingId: {
      id = R.id.video_thumbnail_view;
      ImageView videoThumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (videoThumbnailView == null) {
        break missingId;
      }

      id = R.id.video_thumbnail_progress_circular;
      CircularProgressIndicator videoThumbnailProgressCircular = ViewBindings.findChildViewById(rootView, id);
      if (videoThumbnailProgressCircular == null) {
        break missingId;
      }

      id = R.id.video_play_button;
      ImageView videoPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayButton == null) {
        break missingId;
      }

      id = R.id.video_thumbnail_video_view;
      VideoView videoThumbnailVideoView = ViewBindings.findChildViewById(rootView, id);
      if (videoThumbnailVideoView == null) {
        break missingId;
      }

      return new MtkVideoThumbnailViewBinding((ConstraintLayout) rootView, videoThumbnailView, videoThumbnailProgressCircular, videoPlayButton, videoThumbnailVideoView);
    }
    // Reaching here means a break ran; the id resolves to a resource name for the message, and the
    // NullPointerException propagates to the caller.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
