/*
 * Names where a recording is written: a SaveUri plus an integer index, which generateOptions sets
 * to 0. It has no equals, so comparison is by identity.
 */
package screenrecorder.android.app.services;

import kotlin.jvm.internal.Intrinsics;

public final class OutputConfig {
    private final SaveUri uri;
    private final int index;

    public OutputConfig(SaveUri uri, int index) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        this.uri = uri;
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }

    public final SaveUri getUri() {
        return this.uri;
    }
}
