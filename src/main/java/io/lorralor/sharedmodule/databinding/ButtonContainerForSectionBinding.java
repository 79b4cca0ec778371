/*
 * Binds the button_container_for_section layout, whose LinearLayout root holds the navigation and
 * completion controls. These include next, skip, two previous buttons, a complete button, and a
 * loading spinner with its container. Every field is required: bind() searches for nine child IDs
 * in a fixed order and takes the tenth view, questionActionButtonContainer, from the root itself.
 * The two inflate overloads inflate the layout detached, optionally attach it, and then delegate
 * to bind(). A missing child causes a NullPointerException naming the first absent ID.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import io.lorralor.sharedmodule.R;

public final class ButtonContainerForSectionBinding implements ViewBinding {
  /**
   * Private, and returned unchanged by getRoot().
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This and every other public field is set once in the constructor, and bind() never leaves any
   * of them null.
   */
  @NonNull
  public final RelativeLayout buttonContainerLayout;

  @NonNull
  public final MaterialButton completeButton;

  @NonNull
  public final RelativeLayout completeButtonContainer;

  @NonNull
  public final CircularProgressIndicator completeLoadingSpinner;

  @NonNull
  public final LinearLayout completeLoadingSpinnerContainer;

  @NonNull
  public final MaterialButton nextButton;

  @NonNull
  public final MaterialButton prevButtonPageSurvey;

  @NonNull
  public final MaterialButton prevSectionButtonPageSurvey;

  /**
   * The same object as rootView, because bind() casts the root into this field instead of
   * searching for a child.
   */
  @NonNull
  public final LinearLayout questionActionButtonContainer;

  @NonNull
  public final MaterialButton skipButton;

  private ButtonContainerForSectionBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout buttonContainerLayout, @NonNull MaterialButton completeButton,
      @NonNull RelativeLayout completeButtonContainer,
      @NonNull CircularProgressIndicator completeLoadingSpinner,
      @NonNull LinearLayout completeLoadingSpinnerContainer, @NonNull MaterialButton nextButton,
      @NonNull MaterialButton prevButtonPageSurvey,
      @NonNull MaterialButton prevSectionButtonPageSurvey,
      @NonNull LinearLayout questionActionButtonContainer, @NonNull MaterialButton skipButton) {
    this.rootView = rootView;
    this.buttonContainerLayout = buttonContainerLayout;
    this.completeButton = completeButton;
    this.completeButtonContainer = completeButtonContainer;
    this.completeLoadingSpinner = completeLoadingSpinner;
    this.completeLoadingSpinnerContainer = completeLoadingSpinnerContainer;
    this.nextButton = nextButton;
    this.prevButtonPageSurvey = prevButtonPageSurvey;
    this.prevSectionButtonPageSurvey = prevSectionButtonPageSurvey;
    this.questionActionButtonContainer = questionActionButtonContainer;
    this.skipButton = skipButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonContainerForSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a root with no parent layout params and no attachment, so the caller is responsible
    // for placing it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonContainerForSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false so inflate returns the layout root, which bind() needs; the
    // parent, if non-null, only provides layout params.
    View root = inflater.inflate(R.layout.button_container_for_section, parent, false);
    // When true, parent must not be null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonContainerForSectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The nine searches run in the order written, and the first one that returns null ends the
    // block with id pointing at it.
    missingId: {
      // id must be reassigned before each search; if an assignment were dropped, a missing view
      // would be reported under the previous ID.
      id = R.id.button_container_layout;
      RelativeLayout buttonContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainerLayout == null) {
        break missingId;
      }

      // The completion group (button, its container, spinner and spinner container) is checked as
      // four separate required lookups.
      id = R.id.complete_button;
      MaterialButton completeButton = ViewBindings.findChildViewById(rootView, id);
      if (completeButton == null) {
        break missingId;
      }

      id = R.id.complete_button_container;
      RelativeLayout completeButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (completeButtonContainer == null) {
        break missingId;
      }

      id = R.id.complete_loading_spinner;
      CircularProgressIndicator completeLoadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (completeLoadingSpinner == null) {
        break missingId;
      }

      id = R.id.complete_loading_spinner_container;
      LinearLayout completeLoadingSpinnerContainer = ViewBindings.findChildViewById(rootView, id);
      if (completeLoadingSpinnerContainer == null) {
        break missingId;
      }

      id = R.id.next_button;
      MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.prev_button_page_survey;
      MaterialButton prevButtonPageSurvey = ViewBindings.findChildViewById(rootView, id);
      if (prevButtonPageSurvey == null) {
        break missingId;
      }

      id = R.id.prev_section_button_page_survey;
      MaterialButton prevSectionButtonPageSurvey = ViewBindings.findChildViewById(rootView, id);
      if (prevSectionButtonPageSurvey == null) {
        break missingId;
      }

      // This cast comes before the skip_button search. A root that is not a LinearLayout therefore
      // fails with ClassCastException even when skip_button is missing, and that view is never
      // reported.
      LinearLayout questionActionButtonContainer = (LinearLayout) rootView;

      // skip_button is the last required lookup, so its absence is reported only after every
      // earlier ID has been found.
      id = R.id.skip_button;
      MaterialButton skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView argument, and the constructor argument
      // order must match the field order in the signature.
      return new ButtonContainerForSectionBinding((LinearLayout) rootView, buttonContainerLayout,
          completeButton, completeButtonContainer, completeLoadingSpinner,
          completeLoadingSpinnerContainer, nextButton, prevButtonPageSurvey,
          prevSectionButtonPageSurvey, questionActionButtonContainer, skipButton);
    }
    // For example, if every view up to next_button is found but prev_button_page_survey is absent,
    // id holds R.id.prev_button_page_survey here. The message then carries that ID's full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
