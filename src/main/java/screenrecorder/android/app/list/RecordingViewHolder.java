/*
 * Shows one recording in a list row and remembers the recording and position it was last bound to.
 * bind fills the row's views: it formats size and duration, loads the thumbnail with Glide, and
 * shows the foreground overlay when the item is selected. getItemDetails then reports the stored
 * position and recording to the selection lookup, so it must follow a bind.
 */
package screenrecorder.android.app.list;

import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.Objects;

import screenrecorder.android.app.data.Recording;
import screenrecorder.android.app.databinding.ItemRecordingBinding;

/**
 * A holder that displays a recording's thumbnail and its data.
 */
public final class RecordingViewHolder extends RecyclerView.ViewHolder {
    private final ItemRecordingBinding binding;
    private Recording recording;
    private int position;

    public RecordingViewHolder(final ItemRecordingBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        // NO_POSITION marks a holder that has not been bound yet.
        this.position = RecyclerView.NO_POSITION;
    }

    private String formatSize(final long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The exponent picks the unit: for 1536 bytes, the log base 1024 is about 1.06, truncated
        // to 1, so 1536/1024 prints as 1.5 KB; a size of zero or less has already returned a bare
        // 0.
        final int indice = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, indice)) + " " + units[indice];
    }

    private void loadThumbnail(@NonNull final ImageView view, final Uri uri) {
        Glide.with(view)
                .asBitmap()
                .centerCrop()
                .load(uri)
                .into(view);
    }

    /**
     * Utility formatting {@code binding.durationView}.
     * Returns a textual representation of the video's duration.
     *
     * @param duration video's duration.
     * @return a {@link String}.
     */
    private String formatDuration(final long duration) {
        final long hours = duration / DateUtils.HOUR_IN_MILLIS;
        // Hours do not wrap at 24, so 3,725,000 ms gives 1 h, 2 min and 5 s and formats as
        // 01:02:05; leftover milliseconds are dropped.
        final long minutes = (duration % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS;
        final long seconds = ((duration % DateUtils.HOUR_IN_MILLIS) % DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public void bind(final Recording recording, final int position, final boolean isSelected) {
        this.recording = recording;
        this.position = position;
        binding.foregroundView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        loadThumbnail(binding.thumbnailView, recording.getUri());
        binding.titleView.setText(recording.getTitle());
        binding.durationView.setText(formatDuration(recording.getDuration()));
        binding.modifiedView.setText(DateUtils.getRelativeTimeSpanString(recording.getModified()));
        binding.sizeView.setText(formatSize(recording.getSize()));
    }

    public ItemDetailsLookup.ItemDetails<Recording> getItemDetails() {
        // requireNonNull throws if this runs before the first bind, when no recording is stored
        // yet.
        return new RecordingKey(position, Objects.requireNonNull(recording));
    }
}
