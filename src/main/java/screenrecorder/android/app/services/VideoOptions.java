package screenrecorder.android.app.services;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable video settings of one recording with value equality over all five fields.
 */
public final class VideoOptions {
    private final Resolution resolution;
    private final int bitrate;
    private final int frameRate;
    private final int encoder;
    private final int densityDpi;

    public VideoOptions(Resolution resolution, int bitrate, int frameRate, int encoder, int densityDpi) {
        Intrinsics.checkNotNullParameter(resolution, "resolution");
        this.resolution = resolution;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.encoder = encoder;
        this.densityDpi = densityDpi;
    }

    public final Resolution getResolution() {
        return this.resolution;
    }

    public final int getBitrate() {
        return this.bitrate;
    }

    public final int getFrameRate() {
        return this.frameRate;
    }

    public final int getEncoder() {
        return this.encoder;
    }

    public final int getDensityDpi() {
        return this.densityDpi;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof VideoOptions) {
                VideoOptions that = (VideoOptions) other;
                if (Intrinsics.areEqual(this.resolution, that.resolution) && this.bitrate == that.bitrate && this.frameRate == that.frameRate && this.encoder == that.encoder && this.densityDpi == that.densityDpi) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        int result = this.resolution.hashCode();
        result = result * 31 + Integer.hashCode(this.bitrate);
        result = result * 31 + Integer.hashCode(this.frameRate);
        result = result * 31 + Integer.hashCode(this.encoder);
        return result * 31 + Integer.hashCode(this.densityDpi);
    }

    public String toString() {
        return "VideoOptions(resolution=" + this.resolution + ", bitrate=" + this.bitrate + ", frameRate=" + this.frameRate + ", encoder=" + this.encoder + ", densityDpi=" + this.densityDpi + ")";
    }
}
