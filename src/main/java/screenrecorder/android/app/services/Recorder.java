/*
 * Drives one screen recording through start, pause, resume and stop, and tracks how long it has
 * been recording. The state lives in the process-wide RecorderStateStore, so every Recorder and
 * every observer share one value, while the session exists only on this object. start opens a
 * RecordingSession from the result carried in the intent. stop closes it and marks the output
 * entry as finished in the RecordingStore. Because state changes go through
 * MutableLiveData.setValue, these methods must be called on the main thread.
 */
package screenrecorder.android.app.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import screenrecorder.android.app.data.RecordingStore;

public final class Recorder {
    private final Context context;
    private final Options options;
    private final RecordingStore dataManager;
    private RecordingSession session;
    /**
     * Holds only completed segments; the running segment since segmentStartMillis is added on
     * pause. Example: start at 1000 and pause at 4000 gives 3000; resume at 10000 and pause at
     * 12000 gives 5000.
     */
    private long elapsedMillis;
    private long segmentStartMillis;

    public Recorder(Context context, Options options, RecordingStore dataManager) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(options, "options");
        Intrinsics.checkNotNullParameter(dataManager, "dataManager");
        this.context = context;
        this.options = options;
        this.dataManager = dataManager;
    }

    public final long getElapsedMillis() {
        return this.elapsedMillis;
    }

    public final Options getOptions() {
        return this.options;
    }

    public final RecorderStateStore.RecorderState getState() {
        // Null means no state was ever set, which counts as STOPPED.
        RecorderStateStore.RecorderState state = RecorderStateStore.instance.getState().getValue();
        if (state == null) {
            state = RecorderStateStore.RecorderState.STOPPED;
        }

        return state;
    }

    public final boolean pause() {
        RecordingSession session = this.session;
        if (session != null) {
            // Pausing a recording that is already paused reports success without touching the
            // session, and STOPPED reports failure.
            switch (this.getState()) {
                case RECORDING:
                    session.pause();
                    elapsedMillis += System.currentTimeMillis() - segmentStartMillis;
                    setState(RecorderStateStore.RecorderState.PAUSED);
                    return true;
                case STOPPED:
                    return false;
                case PAUSED:
                    return true;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            return false;
        }
    }

    public final boolean resume() {
        RecordingSession session = this.session;
        if (session != null) {
            // Mirrors pause: a new segment starts only from PAUSED, RECORDING is already fine, and
            // STOPPED fails.
            switch (this.getState()) {
                case PAUSED:
                    session.resume();
                    segmentStartMillis = System.currentTimeMillis();
                    setState(RecorderStateStore.RecorderState.RECORDING);
                    return true;
                case RECORDING:
                    return true;
                case STOPPED:
                    return false;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            return false;
        }
    }

    public final void setState(RecorderStateStore.RecorderState value) {
        Intrinsics.checkNotNullParameter(value, "value");
        RecorderStateStore.instance.getState().setValue(value);
    }

    public final boolean start(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Any state other than STOPPED means a recording is already running, so the call succeeds
        // without starting another.
        if (this.getState() == RecorderStateStore.RecorderState.STOPPED) {
            Intent intentData = intent.getParcelableExtra("recorder_intent_data");
            if (intentData == null) {
                return false;
            } else {
                // The result code falls back to -1 when the extra is absent and is passed on to
                // the session unchecked.
                int resultCode = intent.getIntExtra("recorder_intent_result", -1);
                RecordingSession session = new RecordingSession(this.context);
                if (session.start(resultCode, intentData, this.options)) {
                    this.segmentStartMillis = System.currentTimeMillis();
                    this.setState(RecorderStateStore.RecorderState.RECORDING);
                    // The session is kept only after it has started, so pause, resume and stop see
                    // null after a failed start.
                    this.session = session;
                    return true;
                } else {
                    this.setState(RecorderStateStore.RecorderState.STOPPED);
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    public final boolean stop() {
        RecordingSession session = this.session;
        // Metadata is written only when a session exists, the state is recording or paused, and
        // the session's stop succeeds; in the other states stop is never called on the session.
        if (session != null && (this.getState() == RecorderStateStore.RecorderState.RECORDING || this.getState() == RecorderStateStore.RecorderState.PAUSED) && session.stop()) {
            long timestamp = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("date_added", timestamp / 1000);
            // Both dates are stored in seconds, so 123456789 ms becomes 123456.
            values.put("date_modified", timestamp / 1000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android Q on, clearing is_pending publishes the entry so other apps can see
                // it.
                values.put("is_pending", 0);
            }
            this.dataManager.update(this.options.getOutput().getUri().getUri(), values);
        }

        // Runs whatever happened above, so stop always leaves the recorder STOPPED and reports
        // true, even if the session failed to stop.
        this.session = null;
        this.setState(RecorderStateStore.RecorderState.STOPPED);
        return true;
    }
}
