/*
 * Inflates the item_question_header layout, or wraps a view tree already inflated from it, and
 * exposes its LinearLayout root plus six required children as typed final fields. Both inflate
 * overloads end in bind, which finds each child by resource ID below the given root. A binding is
 * built only when every child is present, so no field is ever null. Fields are set once in the
 * private constructor, so a binding keeps pointing at the tree it was bound to.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKAttachedImageView;
import io.lorralor.sdk.common.custom.widget.MTKVideoThumbnailView;
import io.lorralor.sharedmodule.R;

public final class ItemQuestionHeaderBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, whose return type narrows ViewBinding's View to
   * LinearLayout so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MTKAttachedImageView attachedImageView;

  @NonNull
  public final MTKVideoThumbnailView attachedVideoThumbnail;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvQuestionGuideDescription;

  @NonNull
  public final TextView tvQuestionNum;

  @NonNull
  public final TextView tvQuestionTitle;

  /**
   * Only bind calls this, and only after all six lookups succeeded.
   */
  private ItemQuestionHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull MTKAttachedImageView attachedImageView,
      @NonNull MTKVideoThumbnailView attachedVideoThumbnail, @NonNull TextView tvDescription,
      @NonNull TextView tvQuestionGuideDescription, @NonNull TextView tvQuestionNum,
      @NonNull TextView tvQuestionTitle) {
    this.rootView = rootView;
    this.attachedImageView = attachedImageView;
    this.attachedVideoThumbnail = attachedVideoThumbnail;
    this.tvDescription = tvDescription;
    this.tvQuestionGuideDescription = tvQuestionGuideDescription;
    this.tvQuestionNum = tvQuestionNum;
    this.tvQuestionTitle = tvQuestionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuestionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container builds layout params for the root, so the root's layout_
    // attributes from the file are not applied and the view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQuestionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the layout's own root rather than
    // parent; a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.item_question_header, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException;
    // the view is added before bind runs, so it stays in parent even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQuestionHeaderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A break leaves this labeled block, skipping the return and reaching the error path with id
    // still holding the failed lookup's ID.
    missingId: {
      id = R.id.attached_image_view;
      // findChildViewById searches only the descendants of rootView, and its generic result is
      // cast to the declared type on assignment.
      MTKAttachedImageView attachedImageView = ViewBindings.findChildViewById(rootView, id);
      if (attachedImageView == null) {
        break missingId;
      }

      id = R.id.attached_video_thumbnail;
      MTKVideoThumbnailView attachedVideoThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (attachedVideoThumbnail == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_question_guide_description;
      TextView tvQuestionGuideDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestionGuideDescription == null) {
        break missingId;
      }

      id = R.id.tv_question_num;
      TextView tvQuestionNum = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestionNum == null) {
        break missingId;
      }

      id = R.id.tv_question_title;
      TextView tvQuestionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestionTitle == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here, after all children were found.
      return new ItemQuestionHeaderBinding((LinearLayout) rootView, attachedImageView,
          attachedVideoThumbnail, tvDescription, tvQuestionGuideDescription, tvQuestionNum,
          tvQuestionTitle);
    }
    // getResourceName turns the numeric ID into a name of the form package:id/tv_question_num for
    // the message; an ID unknown to these resources throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
