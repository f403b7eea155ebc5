/*
 * Describes whether and how audio is captured alongside the screen video. The private constructor
 * limits subclasses to the two nested ones. NoAudio is a single shared instance that means no
 * audio. RecordAudio is an immutable value holding the MediaRecorder source, sampling rate,
 * encoder and bit rate, and it compares, hashes and prints by those four fields. Its mask
 * constructor can fill any of the four with defaults.
 */
package screenrecorder.android.app.services;

import android.media.MediaRecorder;

/**
 * Sources for audio to be recorded alongside the video.
 */
public abstract class AudioSource {
    private AudioSource() {
    }

    public final static class NoAudio extends AudioSource {
        /**
         * NoAudio keeps Object's identity equals, which works because this is its only instance.
         */
        public static final NoAudio instance = new NoAudio();

        private NoAudio() {
        }
    }

    public static final class RecordAudio extends AudioSource {
        private final int source;
        private final int samplingRate;
        private final int encoder;
        private final int bitRate;

        public RecordAudio() {
            // Mask 15 sets all four bits, so every argument is replaced: DEFAULT source, 44100 Hz,
            // AAC and 128000 bits per second, and the zeros are never used.
            this(0, 0, 0, 0, 15, null);
        }

        public RecordAudio(int source, int samplingRate, int encoder, int bitRate) {
            super();
            this.source = source;
            this.samplingRate = samplingRate;
            this.encoder = encoder;
            this.bitRate = bitRate;
        }

        // Each set bit in defaultsMask replaces the matching argument with its default value
        public RecordAudio(int source, int samplingRate, int encoder, int bitRate, int defaultsMask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
            // Example: mask 6 sets bits 2 and 4, so the given source and bitRate are kept while
            // samplingRate becomes 44100 and encoder becomes AAC. The marker argument is not read.
            this((defaultsMask & 1) != 0 ? MediaRecorder.AudioSource.DEFAULT : source,
                    (defaultsMask & 2) != 0 ? 44100 : samplingRate,
                    (defaultsMask & 4) != 0 ? MediaRecorder.AudioEncoder.AAC : encoder,
                    (defaultsMask & 8) != 0 ? 128000 : bitRate);
        }

        public final int getBitRate() {
            return this.bitRate;
        }

        public final int getEncoder() {
            return this.encoder;
        }

        public final int getSamplingRate() {
            return this.samplingRate;
        }

        public final int getSource() {
            return this.source;
        }

        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof RecordAudio) {
                    RecordAudio that = (RecordAudio) other;
                    if (this.source == that.source && this.samplingRate == that.samplingRate && this.encoder == that.encoder && this.bitRate == that.bitRate) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public int hashCode() {
            int result;
            // Integer.hashCode returns the value itself, so (1, 44100, 3, 128000) hashes to
            // ((1*31+44100)*31+3)*31+128000 = 42537984.
            result = Integer.hashCode(this.source);
            result = result * 31 + Integer.hashCode(this.samplingRate);
            result = result * 31 + Integer.hashCode(this.encoder);
            return result * 31 + Integer.hashCode(this.bitRate);
        }

        public String toString() {
            return "RecordAudio(source=" + this.source + ", samplingRate=" + this.samplingRate + ", encoder=" + this.encoder + ", bitRate=" + this.bitRate + ")";
        }
    }
}
