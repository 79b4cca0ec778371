/*
 * Holds direct references to the root and five child views of the item_image_upload_view_holder
 * layout, two of which are MTKRoundCornerLayout instances under different ids. Both inflate
 * overloads lead into bind, and bind is also the entry point for a tree that was inflated
 * elsewhere. The references are found once and kept in final fields, so a holder built from this
 * binding can read them repeatedly without further lookups.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sharedmodule.R;

public final class ItemImageUploadViewHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llImageList;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Shares its type with mainContainer, and only the id upload_button tells them apart, so
   * swapping those ids in the layout would swap what these two fields point to.
   */
  @NonNull
  public final MTKRoundCornerLayout uploadButton;

  @NonNull
  public final RelativeLayout uploadButtonLayout;

  private ItemImageUploadViewHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llImageList, @NonNull MTKRoundCornerLayout mainContainer,
      @NonNull ScrollView scrollView, @NonNull MTKRoundCornerLayout uploadButton,
      @NonNull RelativeLayout uploadButtonLayout) {
    this.rootView = rootView;
    this.llImageList = llImageList;
    this.mainContainer = mainContainer;
    this.scrollView = scrollView;
    this.uploadButton = uploadButton;
    this.uploadButtonLayout = uploadButtonLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageUploadViewHolderBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageUploadViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than parent, so bind
    // receives the tree it expects; parent here only supplies layout params.
    View root = inflater.inflate(R.layout.item_image_upload_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageUploadViewHolderBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup jump straight to the shared error code below,
    // skipping construction.
    missingId: {
      id = R.id.ll_image_list;
      LinearLayout llImageList = ViewBindings.findChildViewById(rootView, id);
      if (llImageList == null) {
        break missingId;
      }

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

      id = R.id.upload_button;
      MTKRoundCornerLayout uploadButton = ViewBindings.findChildViewById(rootView, id);
      if (uploadButton == null) {
        break missingId;
      }

      id = R.id.upload_button_layout;
      RelativeLayout uploadButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (uploadButtonLayout == null) {
        break missingId;
      }

      return new ItemImageUploadViewHolderBinding((ConstraintLayout) rootView, llImageList,
          mainContainer, scrollView, uploadButton, uploadButtonLayout);
    }
    // Example: if ll_image_list and upload_button are both absent, the first check breaks while id
    // is still R.id.ll_image_list, so only that name appears in the message. getResourceName gives
    // the full package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
