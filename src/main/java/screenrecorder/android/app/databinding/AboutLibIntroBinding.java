/*
 * Holds a typed reference to the about_lib_intro layout, whose root is itself the only TextView,
 * so rootView and introText are the same object. inflate builds the view and passes it to bind,
 * which casts the root and wraps it.
 */
package screenrecorder.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import screenrecorder.android.app.R;

public final class AboutLibIntroBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView introText;

  private AboutLibIntroBinding(@NonNull TextView rootView, @NonNull TextView introText) {
    this.rootView = rootView;
    this.introText = introText;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutLibIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false lets parent supply layout params without adding the view, so
    // only the flag below decides the addView; a true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.about_lib_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutLibIntroBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView introText = (TextView) rootView;

    return new AboutLibIntroBinding((TextView) rootView, introText);
  }
}
