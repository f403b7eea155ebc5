package screenrecorder.android.app.data

import android.content.ContentValues
import android.database.ContentObserver
import android.net.Uri
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.map

/**
 * The recordings of one save location, and the changes made to them.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class RecordingStore(private val source: RecordingSource) {
    private val resolver = source.context.contentResolver

    /**
     * The location's recordings at start and again after each change to them.
     */
    val updates: Flow<List<Recording>> = callbackFlow {
        val observer = object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) {
                trySend(Unit)
            }
        }
        resolver.registerContentObserver(source.changesUri, true, observer)
        trySend(Unit)
        awaitClose { resolver.unregisterContentObserver(observer) }
    }.conflate().map { source.query() }

    /**
     * Makes a new entry in the folder and returns its uri, or null when it could not be made.
     */
    fun create(folder: Uri, fileName: String, mimeType: String, values: ContentValues?): Uri? =
        source.create(folder, fileName, mimeType, values).also { changed() }

    fun update(uri: Uri, values: ContentValues) {
        source.update(uri, values)
        changed()
    }

    fun delete(recording: Recording) = deleteAll(listOf(recording.uri))

    fun deleteAll(uris: List<Uri>) {
        source.delete(uris)
        changed()
    }

    fun rename(recording: Recording, newName: String) {
        source.rename(recording.uri, newName)
        changed()
    }

    private fun changed() = resolver.notifyChange(source.changesUri, null)
}
