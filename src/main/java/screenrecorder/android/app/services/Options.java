/*
 * Bundles the video settings, audio source and output target for one recording. generateOptions
 * builds it from preferences, and Recorder reads it when starting a session and when finishing the
 * saved item. Instances are immutable, and equality, hashing and text delegate to the three parts
 * in order.
 */
package screenrecorder.android.app.services;

import kotlin.jvm.internal.Intrinsics;

public final class Options {
    private final VideoOptions video;
    private final AudioSource audio;
    private final OutputConfig output;

    public Options(VideoOptions video, AudioSource audio, OutputConfig output) {
        Intrinsics.checkNotNullParameter(video, "video");
        Intrinsics.checkNotNullParameter(audio, "audio");
        Intrinsics.checkNotNullParameter(output, "output");
        this.video = video;
        this.audio = audio;
        this.output = output;
    }

    public final AudioSource getAudio() {
        return this.audio;
    }

    public final OutputConfig getOutput() {
        return this.output;
    }

    public final VideoOptions getVideo() {
        return this.video;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Options) {
                Options that = (Options) other;
                // OutputConfig has no equals of its own, so two Options match only when they share
                // the same OutputConfig instance.
                if (Intrinsics.areEqual(this.video, that.video) && Intrinsics.areEqual(this.audio, that.audio) && Intrinsics.areEqual(this.output, that.output)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        VideoOptions video = this.video;
        int audioHash = 0;
        int videoHash;
        // The constructor rejects null parts, so the zero fallbacks here and below are never
        // taken.
        if (video != null) {
            videoHash = video.hashCode();
        } else {
            videoHash = 0;
        }

        videoHash *= 31;
        AudioSource audio = this.audio;
        if (audio != null) {
            audioHash = audio.hashCode();
        }

        // The result is (videoHash*31 + audioHash)*31 + outputHash, the usual 31-based combination
        // of three fields.
        int partial = (videoHash + audioHash) * 31;
        OutputConfig output = this.output;
        int outputHash;
        if (output != null) {
            outputHash = output.hashCode();
        } else {
            outputHash = 0;
        }

        return partial + outputHash;
    }

    public String toString() {
        return "Options(video=" + this.video + ", audio=" + this.audio + ", output=" + this.output + ")";
    }
}
