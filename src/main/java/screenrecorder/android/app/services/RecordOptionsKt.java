package screenrecorder.android.app.services;

import android.net.Uri;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import screenrecorder.android.app.data.RecordingStore;
import screenrecorder.android.app.preferences.PreferenceHelper;

/**
 * Generates recording options based on user preferences.
 *
 * @param dataManager used to insert the content to be saved.
 */
public final class RecordOptionsKt {

    /**
     * Returns null when no save location is set, or when the data manager returns no uri for the
     * new video/mp4 entry.
     */
    public static final Options generateOptions(PreferenceHelper $this$generateOptions, RecordingStore dataManager) {
        Intrinsics.checkNotNullParameter($this$generateOptions, "$this$generateOptions");
        Intrinsics.checkNotNullParameter(dataManager, "dataManager");
        SaveUri saveLocation = $this$generateOptions.getSaveUri();
        if (saveLocation != null) {
            // The entry is created before the remaining preferences are read, so it exists even if
            // a later step throws.
            Uri uri = dataManager.create(saveLocation.getUri(), $this$generateOptions.getFileName(), "video/mp4", null);
            if (uri != null) {
                Pair<Integer, Integer> size = $this$generateOptions.getResolution();
                Resolution resolution = new Resolution(((Number) size.getFirst()).intValue(), ((Number) size.getSecond()).intValue());
                int encoder = $this$generateOptions.getVideoEncoder();
                int bitrate = $this$generateOptions.getVideoBitrate();
                int frameRate = $this$generateOptions.getVideoFrameRate();
                int densityDpi = $this$generateOptions.getDisplayMetrics().densityDpi;

                VideoOptions video = new VideoOptions(resolution, bitrate, frameRate, encoder, densityDpi);
                AudioSource audio = $this$generateOptions.isRecordAudioEnabled()
                        ? new AudioSource.RecordAudio(1, $this$generateOptions.getAudioSamplingRate(), $this$generateOptions.getAudioEncoder(), $this$generateOptions.getAudioBitRate())
                        : AudioSource.NoAudio.instance;
                // Mask 2 forces index to 0, so the 0 passed here is replaced by the same value.
                OutputConfig output = new OutputConfig(new SaveUri(uri, saveLocation.getType()), 0, 2, null);
                return new Options(video, audio, output);
            }
        }

        return null;
    }
}
