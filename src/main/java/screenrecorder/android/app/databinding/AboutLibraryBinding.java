/*
 * Gives typed access to the about_library layout: a LinearLayout root, also exposed as
 * libraryView, holding license, link and name TextViews. inflate creates the tree and delegates to
 * bind, which looks up each child by ID. bind either returns a complete binding or throws an
 * exception naming the first ID it could not find.
 */
package screenrecorder.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import screenrecorder.android.app.R;

public final class AboutLibraryBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout libraryView;

  @NonNull
  public final TextView licenseView;

  @NonNull
  public final TextView linkView;

  @NonNull
  public final TextView nameView;

  private AboutLibraryBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout libraryView,
      @NonNull TextView licenseView, @NonNull TextView linkView, @NonNull TextView nameView) {
    this.rootView = rootView;
    this.libraryView = libraryView;
    this.licenseView = licenseView;
    this.linkView = linkView;
    this.nameView = nameView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.about_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutLibraryBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets every failed lookup jump to one shared error path; id always holds
    // the ID last tried, so after a break it names the missing view.
    missingId: {
      // No lookup is needed here because libraryView is the root itself; a root of another type
      // throws ClassCastException at this cast.
      LinearLayout library_view = (LinearLayout) rootView;

      id = R.id.library_license;
      TextView libraryLicense = rootView.findViewById(id);
      if (libraryLicense == null) {
        break missingId;
      }

      id = R.id.library_link;
      TextView libraryLink = rootView.findViewById(id);
      if (libraryLink == null) {
        break missingId;
      }

      id = R.id.library_name;
      TextView libraryName = rootView.findViewById(id);
      if (libraryName == null) {
        break missingId;
      }

      return new AboutLibraryBinding((LinearLayout) rootView, library_view, libraryLicense,
          libraryLink, libraryName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
