package screenrecorder.android.app.services;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

/**
 * One capture: the MediaProjection granted by the capture prompt mirrors the screen through a
 * VirtualDisplay into a MediaRecorder, which writes to the file of the recording's entry.
 */
public final class RecordingSession {
    private final Context context;
    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay display;
    private ParcelFileDescriptor output;
    /**
     * A projection needs a registered callback before it creates a virtual display.
     */
    private final MediaProjection.Callback callback = new MediaProjection.Callback() {
    };

    public RecordingSession(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     * Returns false, with everything released, when any step fails.
     */
    public final boolean start(int resultCode, Intent data, Options options) {
        try {
            MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(resultCode, data);
            if (projection == null) {
                return false;
            }
            projection.registerCallback(callback, new Handler(Looper.getMainLooper()));

            VideoOptions video = options.getVideo();
            AudioSource.RecordAudio audio = options.getAudio() instanceof AudioSource.RecordAudio
                    ? (AudioSource.RecordAudio) options.getAudio() : null;
            recorder = new MediaRecorder();
            if (audio != null) {
                recorder.setAudioSource(audio.getSource());
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(video.getEncoder());
            recorder.setVideoSize(video.getResolution().getWidth(), video.getResolution().getHeight());
            recorder.setVideoFrameRate(video.getFrameRate());
            recorder.setVideoEncodingBitRate(video.getBitrate());
            if (audio != null) {
                recorder.setAudioEncoder(audio.getEncoder());
                recorder.setAudioSamplingRate(audio.getSamplingRate());
                recorder.setAudioEncodingBitRate(audio.getBitRate());
            }
            output = context.getContentResolver().openFileDescriptor(options.getOutput().getUri().getUri(), "rw");
            recorder.setOutputFile(output.getFileDescriptor());
            recorder.prepare();

            display = projection.createVirtualDisplay("RecordingSession",
                    video.getResolution().getWidth(), video.getResolution().getHeight(), video.getDensityDpi(),
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
            return true;
        } catch (Exception e) {
            release();
            return false;
        }
    }

    public final void pause() {
        recorder.pause();
    }

    public final void resume() {
        recorder.resume();
    }

    /**
     * Returns true when the recorder finished the file.
     */
    public final boolean stop() {
        boolean finished;
        try {
            recorder.stop();
            finished = true;
        } catch (RuntimeException e) {
            finished = false;
        }
        release();
        return finished;
    }

    private void release() {
        if (display != null) {
            display.release();
        }
        if (recorder != null) {
            recorder.release();
        }
        if (projection != null) {
            projection.unregisterCallback(callback);
            projection.stop();
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException ignored) {
                // The recorder has already written what it could.
            }
        }
        display = null;
        recorder = null;
        projection = null;
        output = null;
    }
}
