/*
 * Wraps the inflated mtk_image_activity layout as a ViewBinding whose root is a RelativeLayout;
 * both inflate overloads end in bind, which casts and stores that root for getRoot.
 */
package io.lorralor.sdk.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.lorralor.sdk.common.R;

public final class MtkImageActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private MtkImageActivityBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MtkImageActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MtkImageActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets the view be added explicitly below, only when requested.
    View root = inflater.inflate(R.layout.mtk_image_activity, parent, false);
    if (attachToParent) {
      // A parent is required here whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MtkImageActivityBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RelativeLayout fails here with ClassCastException.
    return new MtkImageActivityBinding((RelativeLayout) rootView);
  }
}
