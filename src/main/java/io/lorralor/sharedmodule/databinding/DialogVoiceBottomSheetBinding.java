/*
 * Binds the dialog_voice_bottom_sheet layout to typed references for its root and ten required
 * child views. inflate creates the view tree and hands it to bind, which resolves each child in a
 * fixed order. bind constructs the object only when every lookup succeeds, and otherwise throws,
 * naming the first absent ID. The root stays a plain View, so the layout's outer element is not
 * restricted to one class.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import io.lorralor.sdk.common.custom.widget.LorralorTextView;
import io.lorralor.sharedmodule.R;

/**
 * Holds the required views of dialog_voice_bottom_sheet. tvRecordSec and tvStatus are typed
 * LorralorTextView, so the layout must declare that type for those IDs. Otherwise the assignment
 * after lookup fails with ClassCastException.
 */
public final class DialogVoiceBottomSheetBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, reachable only through getRoot.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivRecordBtn;

  /**
   * The layout must declare iv_refresh_btn as a MaterialButton or a subclass, or the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final MaterialButton ivRefreshBtn;

  @NonNull
  public final MaterialButton ivStartAudio;

  @NonNull
  public final MaterialButton ivStopRecord;

  @NonNull
  public final ProgressBar pbRecord;

  @NonNull
  public final ProgressBar pbSubmit;

  @NonNull
  public final MaterialButton tvCancel;

  @NonNull
  public final LorralorTextView tvRecordSec;

  @NonNull
  public final LorralorTextView tvStatus;

  @NonNull
  public final MaterialButton tvSubmit;

  /**
   * Called only from bind with already checked views; four parameters are MaterialButton, so a
   * reordered argument list would still compile while crossing fields.
   */
  private DialogVoiceBottomSheetBinding(@NonNull View rootView,
      @NonNull ImageView ivRecordBtn, @NonNull MaterialButton ivRefreshBtn,
      @NonNull MaterialButton ivStartAudio, @NonNull MaterialButton ivStopRecord,
      @NonNull ProgressBar pbRecord, @NonNull ProgressBar pbSubmit,
      @NonNull MaterialButton tvCancel, @NonNull LorralorTextView tvRecordSec,
      @NonNull LorralorTextView tvStatus, @NonNull MaterialButton tvSubmit) {
    this.rootView = rootView;
    this.ivRecordBtn = ivRecordBtn;
    this.ivRefreshBtn = ivRefreshBtn;
    this.ivStartAudio = ivStartAudio;
    this.ivStopRecord = ivStopRecord;
    this.pbRecord = pbRecord;
    this.pbSubmit = pbSubmit;
    this.tvCancel = tvCancel;
    this.tvRecordSec = tvRecordSec;
    this.tvStatus = tvStatus;
    this.tvSubmit = tvSubmit;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVoiceBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_* attributes produce no LayoutParams at inflation time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVoiceBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so it returns the root itself; the parent, if given, only
    // supplies LayoutParams.
    View root = inflater.inflate(R.layout.dialog_voice_bottom_sheet, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, otherwise NullPointerException.
      // Adding happens before bind, so the view remains attached if bind throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVoiceBottomSheetBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The id variable keeps the failing ID after a break, and the break skips the return below.
    missingId: {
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

      id = R.id.iv_start_audio;
      MaterialButton ivStartAudio = ViewBindings.findChildViewById(rootView, id);
      if (ivStartAudio == null) {
        break missingId;
      }

      id = R.id.iv_stop_record;
      MaterialButton ivStopRecord = ViewBindings.findChildViewById(rootView, id);
      if (ivStopRecord == null) {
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

      id = R.id.tv_record_sec;
      // Lookup order decides which ID is reported: if both tv_record_sec and tv_status are
      // missing, the message names only tv_record_sec.
      LorralorTextView tvRecordSec = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordSec == null) {
        break missingId;
      }

      id = R.id.tv_status;
      LorralorTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      MaterialButton tvSubmit = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmit == null) {
        break missingId;
      }

      // Runs only after all ten views were found.
      return new DialogVoiceBottomSheetBinding(rootView, ivRecordBtn, ivRefreshBtn, ivStartAudio,
          ivStopRecord, pbRecord, pbSubmit, tvCancel, tvRecordSec, tvStatus, tvSubmit);
    }
    // The name has the form package:id/entry, for example ending in id/iv_start_audio when that
    // child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
