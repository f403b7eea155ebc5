package screenrecorder.android.app.services;

/**
 * Where recordings are saved: the MediaStore video collection or a folder picked through the
 * Storage Access Framework.
 */
public enum StorageType {
    MEDIA_STORE, SAF
}
