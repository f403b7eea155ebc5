package screenrecorder.android.app.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import screenrecorder.android.app.R;
import screenrecorder.android.app.data.MediaStoreSource;
import screenrecorder.android.app.data.RecordingStore;
import screenrecorder.android.app.data.SafSource;
import screenrecorder.android.app.preferences.PreferenceHelper;

/**
 * Foreground service that owns the Recorder while a recording runs. Its notification pauses,
 * resumes and stops the recording.
 */
public final class RecorderService extends Service {
    public static final Controller controller = new Controller();
    private static final String ACTION_START = "screenrecorder.android.app.action.START";
    private static final String ACTION_PAUSE = "screenrecorder.android.app.action.PAUSE";
    private static final String ACTION_RESUME = "screenrecorder.android.app.action.RESUME";
    private static final String ACTION_STOP = "screenrecorder.android.app.action.STOP";
    private static final String CHANNEL_ID = "recorder";
    private static final int NOTIFICATION_ID = 1;
    private Recorder recorder;

    public static final class Controller {
        private Controller() {
        }

        /**
         * Hands the capture prompt's result to the service under the extras Recorder.start reads.
         */
        public final void start(Context context, int resultCode, Intent data) {
            Intent intent = new Intent(context, RecorderService.class)
                    .setAction(ACTION_START)
                    .putExtra("recorder_intent_data", data)
                    .putExtra("recorder_intent_result", resultCode);
            ContextCompat.startForegroundService(context, intent);
        }

        public final void stop(Context context) {
            context.startService(new Intent(context, RecorderService.class).setAction(ACTION_STOP));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START.equals(action)) {
            // The service is in the foreground before the projection is taken, as Android 14 asks.
            showNotification(false);
            if (recorder == null) {
                recorder = createRecorder();
            }
            if (recorder == null || !recorder.start(intent)) {
                stop();
            }
        } else if (ACTION_PAUSE.equals(action) && recorder != null && recorder.pause()) {
            showNotification(true);
        } else if (ACTION_RESUME.equals(action) && recorder != null && recorder.resume()) {
            showNotification(false);
        } else if (ACTION_STOP.equals(action)) {
            stop();
        }
        return START_NOT_STICKY;
    }

    /**
     * Returns null when there is no save location or its new entry could not be created.
     */
    private Recorder createRecorder() {
        PreferenceHelper preferences = new PreferenceHelper(this);
        SaveUri saveUri = preferences.getSaveUri();
        if (saveUri == null) {
            return null;
        }
        RecordingStore store = new RecordingStore(saveUri.getType() == StorageType.SAF
                ? new SafSource(this, saveUri.getUri())
                : new MediaStoreSource(this, saveUri.getUri()));
        Options options = RecordOptionsKt.generateOptions(preferences, store);
        return options == null ? null : new Recorder(this, options, store);
    }

    private void stop() {
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        stopForeground(true);
        stopSelf();
    }

    private void showNotification(boolean paused) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.a2)
                .setContentTitle(getString(R.string.notification_recording_title))
                .setOngoing(true)
                .addAction(0, getString(paused ? R.string.notification_action_resume : R.string.notification_action_pause),
                        actionIntent(paused ? ACTION_RESUME : ACTION_PAUSE))
                .addAction(0, getString(R.string.notification_action_stop), actionIntent(ACTION_STOP))
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private PendingIntent actionIntent(String action) {
        Intent intent = new Intent(this, RecorderService.class).setAction(action);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
