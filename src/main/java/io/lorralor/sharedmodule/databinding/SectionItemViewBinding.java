/*
 * Binds section_item_view, an MTKRoundCornerLayout root with three children found by id: two
 * TextViews and an MTKTagTextView. inflate creates the tree and passes it to bind, which checks
 * the children in order. bind reuses the root as sectionPanel, so getRoot and sectionPanel return
 * the same object.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.MTKTagTextView;
import io.lorralor.sharedmodule.R;

public final class SectionItemViewBinding implements ViewBinding {
  @NonNull
  private final MTKRoundCornerLayout rootView;

  @NonNull
  public final TextView sectionDesc;

  @NonNull
  public final MTKRoundCornerLayout sectionPanel;

  @NonNull
  public final MTKTagTextView sectionPostCount;

  @NonNull
  public final TextView sectionTitle;

  private SectionItemViewBinding(@NonNull MTKRoundCornerLayout rootView,
      @NonNull TextView sectionDesc, @NonNull MTKRoundCornerLayout sectionPanel,
      @NonNull MTKTagTextView sectionPostCount, @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.sectionDesc = sectionDesc;
    this.sectionPanel = sectionPanel;
    this.sectionPostCount = sectionPostCount;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public MTKRoundCornerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a parentless, unattached inflate.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false; attachment happens only through the addView call, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.section_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionItemViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.section_desc;
      TextView sectionDesc = ViewBindings.findChildViewById(rootView, id);
      if (sectionDesc == null) {
        break missingId;
      }

      // Taken from the root by cast, not looked up, so it leaves id as section_desc and fails only
      // with ClassCastException when the root has another type.
      MTKRoundCornerLayout sectionPanel = (MTKRoundCornerLayout) rootView;

      id = R.id.section_post_count;
      MTKTagTextView sectionPostCount = ViewBindings.findChildViewById(rootView, id);
      if (sectionPostCount == null) {
        break missingId;
      }

      id = R.id.section_title;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      // The cast repeats the one made for sectionPanel, so it cannot fail at this point.
      return new SectionItemViewBinding((MTKRoundCornerLayout) rootView, sectionDesc,
          sectionPanel, sectionPostCount, sectionTitle);
    }
    // If section_desc exists but section_post_count does not, id is section_post_count here and
    // section_title is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
