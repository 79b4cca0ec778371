/*
 * Inflates item_video_view_holder, or binds a tree already inflated from it, and exposes its
 * ConstraintLayout root plus eight required children: a custom round image button, two
 * MaterialButtons, an ImageView, a LinearLayout, a nested ConstraintLayout, a custom container and
 * a ScrollView. Both inflate overloads end in bind, which looks up each child by ID under the root
 * and returns a binding only when all are present. Fields are final and non-null, so callers can
 * use any of them directly.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.MTKRoundImageButton;
import io.lorralor.sharedmodule.R;

public final class ItemVideoViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKRoundImageButton ivRecordBtnVideo;

  @NonNull
  public final MaterialButton ivRefreshBtn;

  @NonNull
  public final MaterialButton ivStartVideo;

  @NonNull
  public final ImageView ivThumbnail;

  @NonNull
  public final LinearLayout llBeforeRecord;

  /**
   * Typed as ConstraintLayout, so ll_recorded must be a ConstraintLayout or a subclass of it.
   */
  @NonNull
  public final ConstraintLayout llRecorded;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Called only by bind once all eight children were found.
   */
  private ItemVideoViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKRoundImageButton ivRecordBtnVideo, @NonNull MaterialButton ivRefreshBtn,
      @NonNull MaterialButton ivStartVideo, @NonNull ImageView ivThumbnail,
      @NonNull LinearLayout llBeforeRecord, @NonNull ConstraintLayout llRecorded,
      @NonNull MTKRoundCornerLayout mainContainer, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.ivRecordBtnVideo = ivRecordBtnVideo;
    this.ivRefreshBtn = ivRefreshBtn;
    this.ivStartVideo = ivStartVideo;
    this.ivThumbnail = ivThumbnail;
    this.llBeforeRecord = llBeforeRecord;
    this.llRecorded = llRecorded;
    this.mainContainer = mainContainer;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied and the view is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's root; a given parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.item_video_view_holder, parent, false);
    // Needs a non-null parent; the view is added before bind, so it stays attached even if bind
    // throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoViewHolderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Lookups follow alphabetical ID order, so with both iv_thumbnail and scroll_view missing the
    // message names iv_thumbnail.
    missingId: {
      id = R.id.iv_record_btn_video;
      MTKRoundImageButton ivRecordBtnVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordBtnVideo == null) {
        break missingId;
      }

      id = R.id.iv_refresh_btn;
      // iv_refresh_btn and iv_start_video are both typed MaterialButton, so a plain Button under
      // either ID throws ClassCastException on assignment.
      MaterialButton ivRefreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivRefreshBtn == null) {
        break missingId;
      }

      id = R.id.iv_start_video;
      MaterialButton ivStartVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivStartVideo == null) {
        break missingId;
      }

      id = R.id.iv_thumbnail;
      ImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.ll_before_record;
      LinearLayout llBeforeRecord = ViewBindings.findChildViewById(rootView, id);
      if (llBeforeRecord == null) {
        break missingId;
      }

      id = R.id.ll_recorded;
      // A LinearLayout under ll_recorded fails this assignment with ClassCastException, because
      // only ConstraintLayout types match.
      ConstraintLayout llRecorded = ViewBindings.findChildViewById(rootView, id);
      if (llRecorded == null) {
        break missingId;
      }

      // findChildViewById searches only below this root, so the same main_container and
      // scroll_view IDs in other item layouts do not collide.
      id = R.id.main_container;
      MTKRoundCornerLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new ItemVideoViewHolderBinding((ConstraintLayout) rootView, ivRecordBtnVideo,
          ivRefreshBtn, ivStartVideo, ivThumbnail, llBeforeRecord, llRecorded, mainContainer,
          scrollView);
    }
    // Names the missing child as package:id/name, for example ending in id/ll_before_record; an ID
    // unknown to these resources throws Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
