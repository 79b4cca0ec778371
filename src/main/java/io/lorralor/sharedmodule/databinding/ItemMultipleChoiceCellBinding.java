/*
 * Binds the item_multiple_choice_cell layout, exposing its root and ten child views: a checkbox, a
 * radio button, text views, an image view, a progress indicator, an edit text and several layouts.
 * Unlike the other bindings here, the root itself is also published as the public field
 * cellMultipleChoiceMainLayout, so getRoot() and that field return the same object. inflate
 * creates the tree, and bind checks all ten children before building an instance. The first absent
 * child, in lookup order, stops it with a NullPointerException.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.radiobutton.MaterialRadioButton;

import io.lorralor.sdk.common.custom.widget.MTKEditText;
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.RoundedImageView;
import io.lorralor.sharedmodule.R;

public final class ItemMultipleChoiceCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind assigns the root view here rather than looking up a child, so
   * any change made through this field is a change to what getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout cellMultipleChoiceMainLayout;

  @NonNull
  public final MaterialCheckBox checkbox;

  @NonNull
  public final RoundedImageView choiceImageView;

  @NonNull
  public final TextView choiceText;

  @NonNull
  public final CircularProgressIndicator circularLoading;

  @NonNull
  public final RelativeLayout imageAndChoiceContainer;

  @NonNull
  public final MTKEditText lastTextEntry;

  @NonNull
  public final MTKRoundCornerLayout mainContainer;

  @NonNull
  public final MaterialRadioButton radioButton;

  /**
   * Shares the MTKRoundCornerLayout type with mainContainer; the two differ only by id.
   */
  @NonNull
  public final MTKRoundCornerLayout rankBoxLayout;

  @NonNull
  public final TextView rankNumber;

  /**
   * Takes the root twice, once as rootView and once as cellMultipleChoiceMainLayout, and bind
   * passes the same reference for both.
   */
  private ItemMultipleChoiceCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cellMultipleChoiceMainLayout,
      @NonNull MaterialCheckBox checkbox, @NonNull RoundedImageView choiceImageView,
      @NonNull TextView choiceText, @NonNull CircularProgressIndicator circularLoading,
      @NonNull RelativeLayout imageAndChoiceContainer, @NonNull MTKEditText lastTextEntry,
      @NonNull MTKRoundCornerLayout mainContainer, @NonNull MaterialRadioButton radioButton,
      @NonNull MTKRoundCornerLayout rankBoxLayout, @NonNull TextView rankNumber) {
    this.rootView = rootView;
    this.cellMultipleChoiceMainLayout = cellMultipleChoiceMainLayout;
    this.checkbox = checkbox;
    this.choiceImageView = choiceImageView;
    this.choiceText = choiceText;
    this.circularLoading = circularLoading;
    this.imageAndChoiceContainer = imageAndChoiceContainer;
    this.lastTextEntry = lastTextEntry;
    this.mainContainer = mainContainer;
    this.radioButton = radioButton;
    this.rankBoxLayout = rankBoxLayout;
    this.rankNumber = rankNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMultipleChoiceCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMultipleChoiceCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only parent's layout params reach the root here; attaching is done separately so that the
    // inflated root, not parent, is handed to bind.
    View root = inflater.inflate(R.layout.item_multiple_choice_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMultipleChoiceCellBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException before any missing child could be reported.
      ConstraintLayout cellMultipleChoiceMainLayout = (ConstraintLayout) rootView;

      // Lookups run in field-name order, and that order decides which id is reported when several
      // children are missing.
      id = R.id.checkbox;
      MaterialCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.choice_image_view;
      RoundedImageView choiceImageView = ViewBindings.findChildViewById(rootView, id);
      if (choiceImageView == null) {
        break missingId;
      }

      id = R.id.choice_text;
      TextView choiceText = ViewBindings.findChildViewById(rootView, id);
      if (choiceText == null) {
        break missingId;
      }

      id = R.id.circular_loading;
      CircularProgressIndicator circularLoading = ViewBindings.findChildViewById(rootView, id);
      if (circularLoading == null) {
        break missingId;
      }

      id = R.id.image_and_choice_container;
      RelativeLayout imageAndChoiceContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageAndChoiceContainer == null) {
        break missingId;
      }

      id = R.id.last_text_entry;
      MTKEditText lastTextEntry = ViewBindings.findChildViewById(rootView, id);
      if (lastTextEntry == null) {
        break missingId;
      }

      id = R.id.main_container;
      MTKRoundCornerLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.radio_button;
      MaterialRadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.rank_box_layout;
      MTKRoundCornerLayout rankBoxLayout = ViewBindings.findChildViewById(rootView, id);
      if (rankBoxLayout == null) {
        break missingId;
      }

      id = R.id.rank_number;
      TextView rankNumber = ViewBindings.findChildViewById(rootView, id);
      if (rankNumber == null) {
        break missingId;
      }

      // The second cast of the same reference cannot fail here, because the first one at the top
      // of the block already succeeded.
      return new ItemMultipleChoiceCellBinding((ConstraintLayout) rootView,
          cellMultipleChoiceMainLayout, checkbox, choiceImageView, choiceText, circularLoading,
          imageAndChoiceContainer, lastTextEntry, mainContainer, radioButton, rankBoxLayout,
          rankNumber);
    }
    // Example: with checkbox present and choice_image_view missing, id was last set to
    // R.id.choice_image_view, so the message ends with that entry's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
