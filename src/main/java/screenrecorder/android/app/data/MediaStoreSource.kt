package screenrecorder.android.app.data

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore.Video.Media

/**
 * Recordings in a MediaStore video collection. An entry stays pending while it is recorded.
 */
class MediaStoreSource(override val context: Context, private val collection: Uri) : RecordingSource {
    private val resolver = context.contentResolver

    override val changesUri: Uri get() = collection

    override fun query(): List<Recording> {
        val pending = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        val projection = arrayOf(Media._ID, Media.DISPLAY_NAME, Media.DURATION, Media.SIZE, Media.DATE_MODIFIED) +
            if (pending) arrayOf(Media.IS_PENDING) else emptyArray()
        @Suppress("DEPRECATION")
        val uri = if (pending) android.provider.MediaStore.setIncludePending(collection) else collection
        return resolver.query(uri, projection, null, null, null)?.use { cursor ->
            List(cursor.count) {
                cursor.moveToPosition(it)
                val name = cursor.getString(1) ?: ""
                Recording(
                    uri = ContentUris.withAppendedId(collection, cursor.getLong(0)),
                    title = name.substringBeforeLast('.'),
                    name = name,
                    duration = cursor.getLong(2),
                    size = cursor.getLong(3),
                    modified = cursor.getLong(4) * 1000,
                    isForeground = pending && cursor.getInt(5) == 1,
                )
            }
        } ?: emptyList()
    }

    override fun create(folder: Uri, fileName: String, mimeType: String, values: ContentValues?): Uri? {
        val entry = ContentValues().apply {
            values?.let { putAll(it) }
            put(Media.DISPLAY_NAME, fileName)
            put(Media.MIME_TYPE, mimeType)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(Media.IS_PENDING, 1)
        }
        return resolver.insert(folder, entry)
    }

    override fun update(uri: Uri, values: ContentValues) {
        resolver.update(uri, values, null, null)
    }

    override fun delete(uris: List<Uri>) {
        uris.forEach { resolver.delete(it, null, null) }
    }

    override fun rename(uri: Uri, newName: String) {
        resolver.update(uri, ContentValues().apply { put(Media.DISPLAY_NAME, newName) }, null, null)
    }
}
