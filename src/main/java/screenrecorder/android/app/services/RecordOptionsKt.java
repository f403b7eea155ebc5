/*
 * Builds the Options for a new recording from the user's preferences. It first needs a stored save
 * location, then asks the RecordingStore to create an mp4 entry there under the preferred file
 * name. If either step yields null, the method returns null and reads nothing else. Otherwise it
 * gathers resolution, encoder, bitrate, frame rate and screen density for the video, chooses
 * microphone audio or none, and points the output at the created entry.
 */
package screenrecorder.android.app.services;

import android.media.MediaRecorder;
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

    public static final Options generateOptions(PreferenceHelper preferences, RecordingStore dataManager) {
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        Intrinsics.checkNotNullParameter(dataManager, "dataManager");
        SaveUri saveLocation = preferences.getSaveUri();
        if (saveLocation != null) {
            Uri uri = dataManager.create(saveLocation.getUri(), preferences.getFileName(), "video/mp4", null);
            if (uri != null) {
                Pair<Integer, Integer> size = preferences.getResolution();
                Resolution resolution = new Resolution(size.getFirst(), size.getSecond());
                int encoder = preferences.getVideoEncoder();
                int bitrate = preferences.getVideoBitrate();
                int frameRate = preferences.getVideoFrameRate();
                // Screen density is carried into VideoOptions together with the chosen size.
                int densityDpi = preferences.getDisplayMetrics().densityDpi;

                VideoOptions video = new VideoOptions(resolution, bitrate, frameRate, encoder, densityDpi);
                AudioSource audio = preferences.isRecordAudioEnabled()
                        ? new AudioSource.RecordAudio(MediaRecorder.AudioSource.MIC, preferences.getAudioSamplingRate(), preferences.getAudioEncoder(), preferences.getAudioBitRate())
                        : AudioSource.NoAudio.instance;
                // The created entry's uri replaces the folder uri, while the storage type is
                // carried over from the save location.
                OutputConfig output = new OutputConfig(new SaveUri(uri, saveLocation.getType()), 0);
                return new Options(video, audio, output);
            }
        }

        return null;
    }
}
