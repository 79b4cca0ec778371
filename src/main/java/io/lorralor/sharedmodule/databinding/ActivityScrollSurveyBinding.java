/*
 * Binds the activity_scroll_survey layout and splits its views into two groups. Four lookups must
 * succeed: the page navigation bar, the cell list, the toolbar and the view pager. Three other
 * views and one container may be absent, and their fields are then null. The inflate overloads
 * feed bind(), which fails with the ID of the first missing required view in lookup order. The
 * root is exposed twice, through getRoot() and through the viewRoot field.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import io.lorralor.sdk.common.custom.widget.MTKConfirmButton;
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout;
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.sectionsurvey.ui.MTKPageSurveyNavigationBar;
import io.lorralor.sharedmodule.R;

public final class ActivityScrollSurveyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nullable: bind() stores null here when the inflated layout has no such view, so callers must
   * check before use; the same holds for btnConfirm, confirmButton and prevSectionButton.
   */
  @Nullable
  public final ConstraintLayout bottomButtonContainer;

  @Nullable
  public final MTKConfirmButton btnConfirm;

  @Nullable
  public final MTKConfirmButton confirmButton;

  /**
   * Required: binding fails if this view is not found.
   */
  @NonNull
  public final MTKPageSurveyNavigationBar pageNavigationButtons;

  @Nullable
  public final MTKRoundCornerLayout prevSectionButton;

  @NonNull
  public final RecyclerView rvCellList;

  @NonNull
  public final MTKNavigationBarLayout toolbarLayout;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Holds the same object as rootView, because bind() assigns it from the root instead of
   * searching for it.
   */
  @NonNull
  public final ConstraintLayout viewRoot;

  private ActivityScrollSurveyBinding(@NonNull ConstraintLayout rootView,
      @Nullable ConstraintLayout bottomButtonContainer, @Nullable MTKConfirmButton btnConfirm,
      @Nullable MTKConfirmButton confirmButton,
      @NonNull MTKPageSurveyNavigationBar pageNavigationButtons,
      @Nullable MTKRoundCornerLayout prevSectionButton, @NonNull RecyclerView rvCellList,
      @NonNull MTKNavigationBarLayout toolbarLayout, @NonNull ViewPager2 viewPager,
      @NonNull ConstraintLayout viewRoot) {
    this.rootView = rootView;
    this.bottomButtonContainer = bottomButtonContainer;
    this.btnConfirm = btnConfirm;
    this.confirmButton = confirmButton;
    this.pageNavigationButtons = pageNavigationButtons;
    this.prevSectionButton = prevSectionButton;
    this.rvCellList = rvCellList;
    this.toolbarLayout = toolbarLayout;
    this.viewPager = viewPager;
    this.viewRoot = viewRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScrollSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScrollSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the returned view is the layout root; any parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.activity_scroll_survey, parent, false);
    // Calling with attachToParent true and a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScrollSurveyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Optional lookups pass the ID straight in and never update id, so a missing optional view
      // never triggers the exception and never changes which ID it reports.
      ConstraintLayout bottomButtonContainer = ViewBindings.findChildViewById(rootView, R.id.bottom_button_container);

      MTKConfirmButton btnConfirm = ViewBindings.findChildViewById(rootView, R.id.btn_confirm);

      MTKConfirmButton confirmButton = ViewBindings.findChildViewById(rootView, R.id.confirm_button);

      // id is updated only before required lookups, so after a break it names the required view
      // that was not found.
      id = R.id.page_navigation_buttons;
      MTKPageSurveyNavigationBar pageNavigationButtons = ViewBindings.findChildViewById(rootView, id);
      if (pageNavigationButtons == null) {
        break missingId;
      }

      // Optional like the three lookups above, and it is checked between two required ones without
      // affecting them.
      MTKRoundCornerLayout prevSectionButton = ViewBindings.findChildViewById(rootView, R.id.prev_section_button);

      id = R.id.rv_cell_list;
      RecyclerView rvCellList = ViewBindings.findChildViewById(rootView, id);
      if (rvCellList == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      MTKNavigationBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Set from the root cast rather than a lookup; the child search would not match the root
      // view itself.
      ConstraintLayout viewRoot = (ConstraintLayout) rootView;

      // Both casts throw ClassCastException if the bound view is not a ConstraintLayout, and this
      // is reached only after all four required views are found.
      return new ActivityScrollSurveyBinding((ConstraintLayout) rootView, bottomButtonContainer,
          btnConfirm, confirmButton, pageNavigationButtons, prevSectionButton, rvCellList,
          toolbarLayout, viewPager, viewRoot);
    }
    // For example, if page_navigation_buttons and rv_cell_list are found but toolbar_layout is
    // missing, id is R.id.toolbar_layout here. The optional views play no part in this outcome.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
