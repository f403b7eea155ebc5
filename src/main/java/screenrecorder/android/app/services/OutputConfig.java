package screenrecorder.android.app.services;

import kotlin.jvm.internal.Intrinsics;

/**
 * There is no equals or hashCode override, so two configs with the same uri and index are not
 * equal.
 */
public final class OutputConfig {
    private final SaveUri uri;
    private final int index;

    public OutputConfig(SaveUri uri, int index) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        this.uri = uri;
        this.index = index;
    }

    // Bit 2 of defaultsMask replaces index with its default value
    public OutputConfig(SaveUri uri, int index, int defaultsMask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(uri, (defaultsMask & 2) != 0 ? 0 : index);
    }

    public final int getIndex() {
        return this.index;
    }

    public final SaveUri getUri() {
        return this.uri;
    }
}
