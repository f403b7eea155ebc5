/*
 * Pairs a list position with its Recording, so the selection library can report where an item is
 * and which key identifies it; both values are fixed at construction.
 */
package screenrecorder.android.app.list;

import androidx.annotation.NonNull;
import androidx.recyclerview.selection.ItemDetailsLookup;

import screenrecorder.android.app.data.Recording;

/**
 * Key to identify {@link Recording}s.
 */
public final class RecordingKey extends ItemDetailsLookup.ItemDetails<Recording> {
    private final int position;
    private final Recording recording;

    public RecordingKey(final int position, final Recording recording) {
        this.position = position;
        this.recording = recording;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @NonNull
    @Override
    public Recording getSelectionKey() {
        return recording;
    }
}
