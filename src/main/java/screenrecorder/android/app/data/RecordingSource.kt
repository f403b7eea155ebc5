package screenrecorder.android.app.data

import android.content.ContentValues
import android.content.Context
import android.net.Uri

/**
 * A storage that holds recordings, read and changed through the content resolver.
 */
interface RecordingSource {
    val context: Context

    /** The uri whose change notifications tell that the recordings changed. */
    val changesUri: Uri

    fun query(): List<Recording>

    fun create(folder: Uri, fileName: String, mimeType: String, values: ContentValues?): Uri?

    fun update(uri: Uri, values: ContentValues)

    fun delete(uris: List<Uri>)

    fun rename(uri: Uri, newName: String)
}
