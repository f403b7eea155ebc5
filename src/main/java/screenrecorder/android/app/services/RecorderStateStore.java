package screenrecorder.android.app.services;

import androidx.lifecycle.b0;

public final class RecorderStateStore {
    public static final RecorderStateStore instance = new RecorderStateStore();
    /**
     * One state holder is shared by every Recorder. It starts unset, and Recorder reads that as
     * STOPPED.
     */
    private static final b0<RecorderStateStore.RecorderState> state = new b0<>();

    private RecorderStateStore() {
    }

    public final b0<RecorderState> getState() {
        return state;
    }

    public enum RecorderState  {
        RECORDING, STOPPED, PAUSED
    }
}
