/*
 * Inflates item_voice_view_holder, or binds a tree already inflated from it, and exposes its
 * ConstraintLayout root plus nine required children: a custom round image button, three
 * MaterialButtons, a custom container, a ProgressBar, a ScrollView, a custom text view and a plain
 * TextView. The inflate overloads pass the new tree to bind, which checks each child in turn and
 * throws on the first one missing. Only a tree with every child present yields a binding, so each
 * field is non-null.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.MTKRoundImageButton;
import io.lorralor.sdk.common.custom.widget.LorralorTextView;
import io.lorralor.sharedmodule.R;

public final class ItemVoiceViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKRoundImageButton ivRecordBtnVoice;

  @NonNull
  public final MaterialButton ivRefreshBtn;

  @NonNull
  public final MaterialButton ivStartAudio;

  @NonNull
  public final MaterialButton ivStopRecord;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final ProgressBar pbRecord;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Typed as the custom text view subclass, so callers reach that type's own methods without
   * casting.
   */
  @NonNull
  public final LorralorTextView tvRecordSec;

  @NonNull
  public final TextView tvStatus;

  /**
   * Only bind calls this, after all nine lookups returned views.
   */
  private ItemVoiceViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKRoundImageButton ivRecordBtnVoice, @NonNull MaterialButton ivRefreshBtn,
      @NonNull MaterialButton ivStartAudio, @NonNull MaterialButton ivStopRecord,
      @NonNull MTKRoundCornerLayout mainContainer, @NonNull ProgressBar pbRecord,
      @NonNull ScrollView scrollView, @NonNull LorralorTextView tvRecordSec,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.ivRecordBtnVoice = ivRecordBtnVoice;
    this.ivRefreshBtn = ivRefreshBtn;
    this.ivStartAudio = ivStartAudio;
    this.ivStopRecord = ivStopRecord;
    this.mainContainer = mainContainer;
    this.pbRecord = pbRecord;
    this.scrollView = scrollView;
    this.tvRecordSec = tvRecordSec;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVoiceViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied and the caller must attach the
    // view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVoiceViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is this layout's root; parent only supplies layout
    // params.
    View root = inflater.inflate(R.layout.item_voice_view_holder, parent, false);
    // A null parent with this flag set throws NullPointerException; otherwise the view is attached
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVoiceViewHolderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Children are checked alphabetically by ID name, so when several are missing the error names
    // the first, e.g. iv_start_audio before tv_status.
    missingId: {
      id = R.id.iv_record_btn_voice;
      MTKRoundImageButton ivRecordBtnVoice = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordBtnVoice == null) {
        break missingId;
      }

      id = R.id.iv_refresh_btn;
      // iv_refresh_btn, iv_start_audio and iv_stop_record all need MaterialButton; a plain Button
      // under any of them throws ClassCastException here.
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

      id = R.id.main_container;
      MTKRoundCornerLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.pb_record;
      // Any ProgressBar subclass under pb_record satisfies this lookup.
      ProgressBar pbRecord = ViewBindings.findChildViewById(rootView, id);
      if (pbRecord == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_record_sec;
      // A view under this ID that is not a LorralorTextView throws ClassCastException at this
      // assignment, not the missing-ID error.
      LorralorTextView tvRecordSec = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordSec == null) {
        break missingId;
      }

      id = R.id.tv_status;
      // tv_status accepts any TextView, including the custom subclass used for tv_record_sec.
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after every
      // lookup passed.
      return new ItemVoiceViewHolderBinding((ConstraintLayout) rootView, ivRecordBtnVoice,
          ivRefreshBtn, ivStartAudio, ivStopRecord, mainContainer, pbRecord, scrollView,
          tvRecordSec, tvStatus);
    }
    // Converts the failing ID to a name such as one ending in id/pb_record; an ID absent from
    // these resources throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
