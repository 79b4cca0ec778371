/*
 * Wraps an inflated dialog_video_bottom_sheet layout and holds direct references to its root and
 * its twenty-one required child views. Both inflate overloads end in bind, which looks up every
 * child by resource ID. Only after all of them are found does bind call the private constructor,
 * so a returned instance has no null field. If any child is absent, bind throws instead of
 * returning and names the first missing ID. The root is typed as a plain View, so the layout's top
 * element may be any view type.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import io.lorralor.sharedmodule.R;

/**
 * Instances come only from bind because the constructor is private, and every field is final and
 * set once, so the references never change after binding.
 */
public final class DialogVideoBottomSheetBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, exposed to callers only through getRoot.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout flCameraContainer;

  @NonNull
  public final ImageView ivFrontCam;

  @NonNull
  public final ImageView ivRearCam;

  @NonNull
  public final ImageView ivRecordBtn;

  /**
   * Declared as MaterialButton, so the layout must give iv_refresh_btn a MaterialButton or a
   * subclass; otherwise the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MaterialButton ivRefreshBtn;

  @NonNull
  public final MaterialButton ivStartVideo;

  @NonNull
  public final MaterialButton ivStopRecord;

  @NonNull
  public final LinearLayout llCamDirection;

  @NonNull
  public final LinearLayout llFrontCam;

  @NonNull
  public final LinearLayout llRearCam;

  @NonNull
  public final ProgressBar pbCamera;

  @NonNull
  public final ProgressBar pbRecord;

  @NonNull
  public final ProgressBar pbSubmit;

  @NonNull
  public final MaterialButton tvCancel;

  @NonNull
  public final TextView tvFrontCam;

  @NonNull
  public final TextView tvRearCam;

  @NonNull
  public final TextView tvRecordSec;

  @NonNull
  public final TextView tvRecordStatus;

  @NonNull
  public final MaterialButton tvSubmit;

  /**
   * Typed as plain View, so any widget declared with view_front_bar satisfies the lookup.
   */
  @NonNull
  public final View viewFrontBar;

  @NonNull
  public final View viewRearBar;

  /**
   * Several parameters share a type, for example ivFrontCam and ivRearCam, so swapping arguments
   * at the call in bind would still compile and silently cross-wire fields; keep the order
   * identical to that call.
   */
  private DialogVideoBottomSheetBinding(@NonNull View rootView,
      @NonNull FrameLayout flCameraContainer, @NonNull ImageView ivFrontCam,
      @NonNull ImageView ivRearCam, @NonNull ImageView ivRecordBtn,
      @NonNull MaterialButton ivRefreshBtn, @NonNull MaterialButton ivStartVideo,
      @NonNull MaterialButton ivStopRecord, @NonNull LinearLayout llCamDirection,
      @NonNull LinearLayout llFrontCam, @NonNull LinearLayout llRearCam,
      @NonNull ProgressBar pbCamera, @NonNull ProgressBar pbRecord, @NonNull ProgressBar pbSubmit,
      @NonNull MaterialButton tvCancel, @NonNull TextView tvFrontCam, @NonNull TextView tvRearCam,
      @NonNull TextView tvRecordSec, @NonNull TextView tvRecordStatus,
      @NonNull MaterialButton tvSubmit, @NonNull View viewFrontBar, @NonNull View viewRearBar) {
    this.rootView = rootView;
    this.flCameraContainer = flCameraContainer;
    this.ivFrontCam = ivFrontCam;
    this.ivRearCam = ivRearCam;
    this.ivRecordBtn = ivRecordBtn;
    this.ivRefreshBtn = ivRefreshBtn;
    this.ivStartVideo = ivStartVideo;
    this.ivStopRecord = ivStopRecord;
    this.llCamDirection = llCamDirection;
    this.llFrontCam = llFrontCam;
    this.llRearCam = llRearCam;
    this.pbCamera = pbCamera;
    this.pbRecord = pbRecord;
    this.pbSubmit = pbSubmit;
    this.tvCancel = tvCancel;
    this.tvFrontCam = tvFrontCam;
    this.tvRearCam = tvRearCam;
    this.tvRecordSec = tvRecordSec;
    this.tvRecordStatus = tvRecordStatus;
    this.tvSubmit = tvSubmit;
    this.viewFrontBar = viewFrontBar;
    this.viewRearBar = viewRearBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the same view that was passed to bind, whether it came from inflate or from the
    // caller.
    return rootView;
  }

  @NonNull
  public static DialogVideoBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build LayoutParams from, so the root's layout_*
    // attributes are not applied until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVideoBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false always makes inflate return the new root itself rather than the parent, while
    // a non-null parent still supplies the LayoutParams for it.
    View root = inflater.inflate(R.layout.dialog_video_bottom_sheet, parent, false);
    if (attachToParent) {
      // Attaching needs a non-null parent; with parent null and attachToParent true this throws
      // NullPointerException. The view is added before bind runs, so if bind then throws, the view
      // stays in the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVideoBottomSheetBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // A break leaves this block and skips the return, which sends control straight to the error
    // path below.
    missingId: {
      id = R.id.fl_camera_container;
      // The generic lookup assigns to the declared type, so a view of the wrong class under this
      // ID fails with ClassCastException rather than being reported as missing.
      FrameLayout flCameraContainer = ViewBindings.findChildViewById(rootView, id);
      if (flCameraContainer == null) {
        break missingId;
      }

      id = R.id.iv_front_cam;
      ImageView ivFrontCam = ViewBindings.findChildViewById(rootView, id);
      if (ivFrontCam == null) {
        break missingId;
      }

      id = R.id.iv_rear_cam;
      ImageView ivRearCam = ViewBindings.findChildViewById(rootView, id);
      if (ivRearCam == null) {
        break missingId;
      }

      id = R.id.iv_record_btn;
      ImageView ivRecordBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordBtn == null) {
        break missingId;
      }

      id = R.id.iv_refresh_btn;
      MaterialButton ivRefreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivRefreshBtn == null) {
        break missingId;
      }

      id = R.id.iv_start_video;
      MaterialButton ivStartVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivStartVideo == null) {
        break missingId;
      }

      id = R.id.iv_stop_record;
      MaterialButton ivStopRecord = ViewBindings.findChildViewById(rootView, id);
      if (ivStopRecord == null) {
        break missingId;
      }

      id = R.id.ll_cam_direction;
      LinearLayout llCamDirection = ViewBindings.findChildViewById(rootView, id);
      if (llCamDirection == null) {
        break missingId;
      }

      id = R.id.ll_front_cam;
      LinearLayout llFrontCam = ViewBindings.findChildViewById(rootView, id);
      if (llFrontCam == null) {
        break missingId;
      }

      id = R.id.ll_rear_cam;
      LinearLayout llRearCam = ViewBindings.findChildViewById(rootView, id);
      if (llRearCam == null) {
        break missingId;
      }

      id = R.id.pb_camera;
      ProgressBar pbCamera = ViewBindings.findChildViewById(rootView, id);
      if (pbCamera == null) {
        break missingId;
      }

      id = R.id.pb_record;
      ProgressBar pbRecord = ViewBindings.findChildViewById(rootView, id);
      if (pbRecord == null) {
        break missingId;
      }

      id = R.id.pb_submit;
      ProgressBar pbSubmit = ViewBindings.findChildViewById(rootView, id);
      if (pbSubmit == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      MaterialButton tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_front_cam;
      TextView tvFrontCam = ViewBindings.findChildViewById(rootView, id);
      if (tvFrontCam == null) {
        break missingId;
      }

      id = R.id.tv_rear_cam;
      TextView tvRearCam = ViewBindings.findChildViewById(rootView, id);
      if (tvRearCam == null) {
        break missingId;
      }

      id = R.id.tv_record_sec;
      TextView tvRecordSec = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordSec == null) {
        break missingId;
      }

      id = R.id.tv_record_status;
      TextView tvRecordStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordStatus == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      MaterialButton tvSubmit = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmit == null) {
        break missingId;
      }

      id = R.id.view_front_bar;
      View viewFrontBar = ViewBindings.findChildViewById(rootView, id);
      if (viewFrontBar == null) {
        break missingId;
      }

      id = R.id.view_rear_bar;
      View viewRearBar = ViewBindings.findChildViewById(rootView, id);
      if (viewRearBar == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned non-null views, in the fixed order
      // above.
      return new DialogVideoBottomSheetBinding(rootView, flCameraContainer, ivFrontCam, ivRearCam,
          ivRecordBtn, ivRefreshBtn, ivStartVideo, ivStopRecord, llCamDirection, llFrontCam,
          llRearCam, pbCamera, pbRecord, pbSubmit, tvCancel, tvFrontCam, tvRearCam, tvRecordSec,
          tvRecordStatus, tvSubmit, viewFrontBar, viewRearBar);
    }
    // getResourceName yields the form package:type/entry. For example, if pb_record and tv_submit
    // are both absent, checking stops at pb_record, so the message ends in id/pb_record and
    // tv_submit is never examined.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is signalled by throwing, so callers never receive a partially bound object or null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
