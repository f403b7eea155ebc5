/*
 * Provides typed access to one row of the recordings list, built from the item_recording layout.
 * The FrameLayout root doubles as rootLayout, and bind resolves six children by ID: the duration,
 * foreground, modified, size and title views plus a ShapeableImageView thumbnail. inflate creates
 * the row and delegates to bind; RecordingViewHolder takes the resulting binding and writes a
 * recording's data into these views.
 */
package screenrecorder.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.imageview.ShapeableImageView;

import screenrecorder.android.app.R;

public final class ItemRecordingBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final TextView durationView;

  @NonNull
  public final View foregroundView;

  @NonNull
  public final TextView modifiedView;

  @NonNull
  public final TextView sizeView;

  @NonNull
  public final ShapeableImageView thumbnailView;

  @NonNull
  public final TextView titleView;

  private ItemRecordingBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout rootLayout,
      @NonNull TextView durationView, @NonNull View foregroundView, @NonNull TextView modifiedView,
      @NonNull TextView sizeView, @NonNull ShapeableImageView thumbnailView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.durationView = durationView;
    this.foregroundView = foregroundView;
    this.modifiedView = modifiedView;
    this.sizeView = sizeView;
    this.thumbnailView = thumbnailView;
    this.titleView = titleView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_recording, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordingBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so when one returns null the break leaves
    // the block with id naming that view, and the shared code after the block builds the error
    // message.
    missingId: {
      FrameLayout root_layout = (FrameLayout) rootView;

      id = R.id.duration;
      TextView duration = rootView.findViewById(id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.foreground;
      // foreground is typed only as View, so any widget with that ID is accepted; the view holder
      // toggles its visibility to mark selection.
      View foreground = rootView.findViewById(id);
      if (foreground == null) {
        break missingId;
      }

      id = R.id.modified;
      TextView modified = rootView.findViewById(id);
      if (modified == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = rootView.findViewById(id);
      if (size == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ShapeableImageView thumbnail = rootView.findViewById(id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new ItemRecordingBinding((FrameLayout) rootView, root_layout, duration, foreground,
          modified, size, thumbnail, title);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message shows
    // the layout's ID name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
