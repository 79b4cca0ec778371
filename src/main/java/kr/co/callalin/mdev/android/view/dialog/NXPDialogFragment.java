/*
 * A DialogFragment base whose theme travels in its arguments. newInstance stores the theme, and
 * onCreate copies it into the saved-state bundle under the key the superclass reads its theme
 * from. onCreateDialog then builds a Dialog with that theme and sends its back key to the
 * fragment's overridable onBackPressed.
 */
package kr.co.callalin.mdev.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.callalin.core.toylog.ToyLog;

public class NXPDialogFragment extends DialogFragment {
  public static final String KEY_THEME = "android:theme";

  public static NXPDialogFragment newInstance(int theme) {
    NXPDialogFragment fragment = new NXPDialogFragment();

    Bundle args = new Bundle();
    args.putInt(KEY_THEME, theme);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      savedInstanceState = new Bundle();
    }
    // Overwrites any restored theme, so the arguments always win. getArguments() must be non-null,
    // so build instances through newInstance; a missing key gives theme 0.
    savedInstanceState.putInt("android:theme", getArguments().getInt(KEY_THEME, 0));
    super.onCreate(savedInstanceState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final NXPDialogFragment fragment = this;
    // Overriding onBackPressed replaces the dialog's default cancel with the fragment's handler.
    return new Dialog(getActivity(), getTheme()) {
      @Override
      public void onBackPressed() {
        fragment.onBackPressed();
      }
    };
  }

  public final LayoutInflater getSupportLayoutInflater() {
    // Fragment.getLayoutInflater() exists only from API 26; older versions use the activity's
    // inflater.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return getLayoutInflater();
    }
    return getActivity().getLayoutInflater();
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    try {
      FragmentTransaction ft = manager.beginTransaction();
      ft.add(this, tag);
      // Allows showing after state was saved; a thrown IllegalStateException only prints, and no
      // dialog appears.
      ft.commitAllowingStateLoss();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }

  public void showDialog(Activity activity, String tag) {
    if (activity.isFinishing() == false) {
      show(activity.getFragmentManager(), tag);
    }
  }

  public void onBackPressed() {
    ToyLog.d(getClass().getSimpleName() + " is dismiss");
    dismissAllowingStateLoss();
  }

  public boolean isLandscape() {
    return getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  protected final View findViewById(int resId) {
    // getDialog() is null until onCreateDialog has run.
    return getDialog().findViewById(resId);
  }
}
