/*
 * Holds the recorder state in one static LiveData shared by the whole process. Its value is null
 * until first set, and Recorder treats null as STOPPED.
 */
package screenrecorder.android.app.services;

import androidx.lifecycle.MutableLiveData;

public final class RecorderStateStore {
    public static final RecorderStateStore instance = new RecorderStateStore();
    private static final MutableLiveData<RecorderStateStore.RecorderState> state = new MutableLiveData<>();

    private RecorderStateStore() {
    }

    public final MutableLiveData<RecorderState> getState() {
        return state;
    }

    public enum RecorderState  {
        RECORDING, STOPPED, PAUSED
    }
}
