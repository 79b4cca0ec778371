/*
 * Holds typed references to the views of the mtk_apptest_status layout: a LinearLayout root, one
 * date TextView and four MTKAppTestStatusItem rows. Both inflate overloads load the layout and
 * pass its root to bind. bind looks up each id in a fixed order and builds the binding only when
 * all five are found. Callers reach the views through the public fields and the root through
 * getRoot.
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

import io.lorralor.sdk.common.custom.widget.MTKAppTestStatusItem;
import io.lorralor.sharedmodule.R;

/**
 * Binds mtk_apptest_status. Every view is required: bind throws if one is missing.
 */
public final class MtkApptestStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView apptestStatusDate;

  @NonNull
  public final MTKAppTestStatusItem apptestStatusDesc;

  @NonNull
  public final MTKAppTestStatusItem apptestStatusToday;

  @NonNull
  public final MTKAppTestStatusItem apptestStatusTotal;

  @NonNull
  public final MTKAppTestStatusItem apptestStatusRequired;

  /**
   * Private, so an instance comes only from bind, after every view has been found.
   */
  private MtkApptestStatusBinding(@NonNull LinearLayout rootView, @NonNull TextView apptestStatusDate, @NonNull MTKAppTestStatusItem apptestStatusDesc, @NonNull MTKAppTestStatusItem apptestStatusToday, @NonNull MTKAppTestStatusItem apptestStatusTotal, @NonNull MTKAppTestStatusItem apptestStatusRequired) {
    this.rootView = rootView;
    this.apptestStatusDate = apptestStatusDate;
    this.apptestStatusDesc = apptestStatusDesc;
    this.apptestStatusToday = apptestStatusToday;
    this.apptestStatusTotal = apptestStatusTotal;
    this.apptestStatusRequired = apptestStatusRequired;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MtkApptestStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is neither given a parent nor attached. The caller adds it, for example through
    // setContentView(getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MtkApptestStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so that root is the layout's own LinearLayout, then adds it by
    // hand if asked. With attachToParent true, parent must not be null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.mtk_apptest_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MtkApptestStatusBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the id that
    // failed, so a single throw below can name it.
    missingId: {
      id = R.id.apptest_status_date;
      TextView apptestStatusDate = ViewBindings.findChildViewById(rootView, id);
      if (apptestStatusDate == null) {
        break missingId;
      }

      id = R.id.apptest_status_desc;
      MTKAppTestStatusItem apptestStatusDesc = ViewBindings.findChildViewById(rootView, id);
      if (apptestStatusDesc == null) {
        break missingId;
      }

      id = R.id.apptest_status_today;
      MTKAppTestStatusItem apptestStatusToday = ViewBindings.findChildViewById(rootView, id);
      if (apptestStatusToday == null) {
        break missingId;
      }

      id = R.id.apptest_status_total;
      MTKAppTestStatusItem apptestStatusTotal = ViewBindings.findChildViewById(rootView, id);
      if (apptestStatusTotal == null) {
        break missingId;
      }

      id = R.id.apptest_status_required;
      MTKAppTestStatusItem apptestStatusRequired = ViewBindings.findChildViewById(rootView, id);
      if (apptestStatusRequired == null) {
        break missingId;
      }

      // The cast requires the bound view to be a LinearLayout. Any other root type throws
      // ClassCastException.
      return new MtkApptestStatusBinding((LinearLayout) rootView, apptestStatusDate, apptestStatusDesc, apptestStatusToday, apptestStatusTotal, apptestStatusRequired);
    }
    // getResourceName gives the full "package:type/entry" name, so the message points to the exact
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
