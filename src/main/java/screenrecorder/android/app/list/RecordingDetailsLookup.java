/*
 * Maps a touch event to the recording row under it, so the selection library can tell which item a
 * gesture targets. It finds the child at the event's coordinates and asks its RecordingViewHolder
 * for the position and key it was last bound with.
 */
package screenrecorder.android.app.list;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.widget.RecyclerView;

import screenrecorder.android.app.data.Recording;

/**
 * Looks for {@link ItemDetailsLookup.ItemDetails} matching a result of a motion event.
 */
public final class RecordingDetailsLookup extends ItemDetailsLookup<Recording> {
    private final RecyclerView recyclerView;

    public RecordingDetailsLookup(final RecyclerView recyclerview) {
        this.recyclerView = recyclerview;
    }

    @Override
    public ItemDetailsLookup.ItemDetails<Recording> getItemDetails(@NonNull final MotionEvent e) {
        final View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (view != null) {
            final RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
            if (viewHolder instanceof RecordingViewHolder) {
                return ((RecordingViewHolder) viewHolder).getItemDetails();
            }
        }
        // Null means there is no selectable item: the touch hit empty space or a holder of another
        // type.
        return null;
    }
}
