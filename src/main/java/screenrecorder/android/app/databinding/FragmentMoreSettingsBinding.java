/*
 * Wraps the fragment_more_settings layout, whose single root is a Material NavigationView;
 * getRoot() and navigationView return that same object. Callers get a binding either through
 * inflate, which builds and optionally attaches the view, or through bind on an existing view.
 */
package screenrecorder.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.navigation.NavigationView;

import screenrecorder.android.app.R;

public final class FragmentMoreSettingsBinding {
  @NonNull
  private final NavigationView rootView;

  @NonNull
  public final NavigationView navigationView;

  private FragmentMoreSettingsBinding(@NonNull NavigationView rootView,
      @NonNull NavigationView navigationView) {
    this.rootView = rootView;
    this.navigationView = navigationView;
  }

  @NonNull
  public NavigationView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMoreSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the root is added at most once, by the explicit addView;
    // with attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.fragment_more_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMoreSettingsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    NavigationView navigationView = (NavigationView) rootView;

    return new FragmentMoreSettingsBinding((NavigationView) rootView, navigationView);
  }
}
