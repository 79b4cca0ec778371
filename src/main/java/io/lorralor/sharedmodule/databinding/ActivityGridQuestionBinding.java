/*
 * Holds typed references to the four required child views of the activity_grid_question layout and
 * its ConstraintLayout root. Both inflate overloads end in bind(), which finds each child by ID
 * and builds the instance only when all four are present. If any is missing, bind() throws a
 * NullPointerException that names the missing ID instead of returning a partial object.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sharedmodule.R;

public final class ActivityGridQuestionBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot(), which returns the exact view that bind()
   * received.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final LinearLayout llColumnContainer;

  @NonNull
  public final LinearLayout llMainContainer;

  @NonNull
  public final NestedScrollView viewScroll;

  private ActivityGridQuestionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnSubmit, @NonNull LinearLayout llColumnContainer,
      @NonNull LinearLayout llMainContainer, @NonNull NestedScrollView viewScroll) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.llColumnContainer = llColumnContainer;
    this.llMainContainer = llMainContainer;
    this.viewScroll = viewScroll;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGridQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left detached, so the
    // caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGridQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here so that inflate returns the layout root rather than the
    // parent; the parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.activity_grid_question, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGridQuestionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each required lookup either succeeds or breaks out of this block with id still holding the
    // ID that failed.
    missingId: {
      // id is set before every lookup, and that order is what makes the error below name the right
      // view.
      id = R.id.btn_submit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.ll_column_container;
      LinearLayout llColumnContainer = ViewBindings.findChildViewById(rootView, id);
      if (llColumnContainer == null) {
        break missingId;
      }

      id = R.id.ll_main_container;
      LinearLayout llMainContainer = ViewBindings.findChildViewById(rootView, id);
      if (llMainContainer == null) {
        break missingId;
      }

      id = R.id.view_scroll;
      NestedScrollView viewScroll = ViewBindings.findChildViewById(rootView, id);
      if (viewScroll == null) {
        break missingId;
      }

      // Throws ClassCastException if the view passed to bind() is not a ConstraintLayout.
      return new ActivityGridQuestionBinding((ConstraintLayout) rootView, btnSubmit,
          llColumnContainer, llMainContainer, viewScroll);
    }
    // For example, if btn_submit is found but ll_column_container is not, id is
    // R.id.ll_column_container at this point, and the message ends with that ID's full resource
    // name in package:id/ll_column_container form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
