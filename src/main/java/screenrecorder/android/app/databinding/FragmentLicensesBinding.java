/*
 * Wraps the fragment_licenses layout, whose root is a RecyclerView exposed both through getRoot()
 * and as recyclerView. inflate creates the view without attaching it, optionally adds it to
 * parent, then hands it to bind, which checks for null and casts.
 */
package screenrecorder.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import screenrecorder.android.app.R;

public final class FragmentLicensesBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentLicensesBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLicensesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_licenses, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLicensesBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is needed because the list is the root view; a root of any other type throws
    // ClassCastException here.
    RecyclerView recyclerView = (RecyclerView) rootView;

    return new FragmentLicensesBinding((RecyclerView) rootView, recyclerView);
  }
}
