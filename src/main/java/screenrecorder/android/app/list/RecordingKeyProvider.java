/*
 * Translates between list positions and Recording keys by reading the adapter's current data list
 * on each call.
 */
package screenrecorder.android.app.list;

import androidx.annotation.NonNull;
import androidx.recyclerview.selection.ItemKeyProvider;

import screenrecorder.android.app.data.Recording;

public final class RecordingKeyProvider extends ItemKeyProvider<Recording> {
    private RecordingsAdapter adapter;

    public RecordingKeyProvider(final RecordingsAdapter adapter) {
        // SCOPE_CACHED asks only for keys of items currently attached or cached in the
        // RecyclerView.
        super(SCOPE_CACHED);
        this.adapter = adapter;
    }

    @Override
    public Recording getKey(final int position) {
        return adapter.getData().get(position);
    }

    @Override
    public int getPosition(@NonNull final Recording key) {
        // indexOf matches by equals and returns -1, the value of RecyclerView.NO_POSITION, for a
        // key not in the list.
        return adapter.getData().indexOf(key);
    }
}
