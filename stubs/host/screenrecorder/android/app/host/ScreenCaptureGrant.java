// Stand-in for the system's screen-capture grant, which Robolectric lacks: the binder that the
// capture prompt's result carries to MediaProjectionManager.getMediaProjection. The start program
// and the tests hand it in as the prompt's result.
package screenrecorder.android.app.host;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public final class ScreenCaptureGrant extends IMediaProjection.Stub {
    private final List<IMediaProjectionCallback> callbacks = new ArrayList<>();
    private boolean running;

    /**
     * The data of a granted capture prompt's result.
     */
    public static Intent result() {
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new ScreenCaptureGrant());
        return new Intent().putExtras(extras);
    }

    @Override
    public void start(IMediaProjectionCallback callback) {
        running = true;
        callbacks.add(callback);
    }

    @Override
    public void stop() throws RemoteException {
        running = false;
        for (IMediaProjectionCallback callback : new ArrayList<>(callbacks)) {
            callback.onStop();
        }
    }

    @Override
    public boolean canProjectAudio() {
        return true;
    }

    @Override
    public boolean canProjectVideo() {
        return true;
    }

    @Override
    public boolean canProjectSecureVideo() {
        return false;
    }

    @Override
    public int applyVirtualDisplayFlags(int flags) {
        return flags;
    }

    @Override
    public void registerCallback(IMediaProjectionCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void unregisterCallback(IMediaProjectionCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public ActivityOptions.LaunchCookie getLaunchCookie() {
        return null;
    }

    @Override
    public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
    }

    @Override
    public int getTaskId() {
        return -1;
    }

    @Override
    public void setTaskId(int taskId) {
    }

    @Override
    public boolean isValid() {
        return running;
    }

    @Override
    public void notifyVirtualDisplayCreated(int displayId) {
    }
}
