/*
 * Supplies the recordings screen with the recordings at the current save location, ordered by the
 * user's sort preference. Each save-location change builds a new RecordingStore in store, and its
 * update stream replaces the previous one. Every emitted list is combined with the latest sort
 * options, stripped of foreground recordings, sorted and exposed as LiveData. Delete and rename
 * calls go to whichever store is current and do nothing while no location is set.
 */
package screenrecorder.android.app.list

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transformLatest
import screenrecorder.android.app.data.MediaStoreSource
import screenrecorder.android.app.data.Recording
import screenrecorder.android.app.data.RecordingStore
import screenrecorder.android.app.data.SafSource
import screenrecorder.android.app.preferences.PreferenceHelper
import screenrecorder.android.app.services.SaveUri
import screenrecorder.android.app.services.StorageType
import screenrecorder.android.app.services.RecorderStateStore

@OptIn(ExperimentalCoroutinesApi::class)
class RecordingsViewModel(app: Application) : AndroidViewModel(app) {
    private val context: Context = getApplication<Application>()

    /**
     * Swapped on each save-location change. It is null while no location is set, which turns the
     * delete and rename methods into no-ops.
     */
    private var store: RecordingStore? = null

    val recorderState = RecorderStateStore.instance.state

    val recordings: LiveData<List<Recording>>

    init {
        val prefs = PreferenceHelper(context)

        // A new store is created for every save location; its updates replace the previous ones
        val source = prefs.saveUriFlow()
            .transformLatest { saveUri ->
                store = createStore(saveUri)
                // transformLatest cancels collection of the previous store's updates when a new
                // location arrives. With no store, the empty flow emits nothing, so recordings
                // gets no new list.
                emitAll(store?.updates ?: emptyFlow())
            }
            .flowOn(Dispatchers.Default)

        // combine waits for a value from both flows, then recomputes on each new list or sort
        // change.
        recordings = combine(source,
            prefs.sortOptionsFlow()
        ) { list, sort ->
            filterAndSort(list, sort)
        }
            .flowOn(Dispatchers.Main)
            .asLiveData()
    }

    private fun createStore(saveUri: SaveUri?): RecordingStore? {
        return when (saveUri?.type) {
            StorageType.MEDIA_STORE ->
                RecordingStore(MediaStoreSource(context, saveUri.uri))

            StorageType.SAF ->
                RecordingStore(SafSource(context, saveUri.uri))

            null ->
                null
        }
    }

    private fun filterAndSort(
        list: List<Recording>,
        sort: PreferenceHelper.SortOptions
    ): List<Recording> {

        // Foreground recording video should not be shown
        val baseList = list.filterNot { it.isForeground }

        val sorted = when (sort.field) {
            PreferenceHelper.SortField.NAME ->
                baseList.sortedWith(NameComparator())

            PreferenceHelper.SortField.DATE ->
                baseList.sortedWith(DateComparator())

            PreferenceHelper.SortField.DURATION ->
                baseList.sortedWith(DurationComparator())

            PreferenceHelper.SortField.SIZE ->
                baseList.sortedWith(SizeComparator())
        }

        // Descending is the ascending result reversed, so recordings that compare equal also swap
        // order. Example: ascending sizes 1, 5, 9 become 9, 5, 1.
        return if (sort.order == PreferenceHelper.SortOrder.DESCENDING)
            sorted.reversed()
        else sorted
    }

    class NameComparator : Comparator<Recording> {
        override fun compare(
            o1: Recording,
            o2: Recording
        ): Int {
            // compareValues orders null before any value, so a recording with a null field sorts
            // first in ascending order. The other comparators work the same way.
            return compareValues(o1.name, o2.name)
        }

    }

    class DateComparator : Comparator<Recording> {
        override fun compare(
            o1: Recording,
            o2: Recording
        ): Int {
            return compareValues(o1.modified, o2.modified)
        }

    }

    class DurationComparator : Comparator<Recording> {
        override fun compare(
            o1: Recording,
            o2: Recording
        ): Int {
            return compareValues(o1.duration, o2.duration)
        }

    }

    class SizeComparator : Comparator<Recording> {
        override fun compare(
            o1: Recording,
            o2: Recording
        ): Int {
            return compareValues(o1.size, o2.size)
        }

    }

    fun deleteRecording(recording: Recording) {
        store?.delete(recording)
    }

    fun deleteRecordings(recordings: List<Recording>) {
        // The store receives only each recording's uri.
        store?.deleteAll(recordings.map { it.uri })
    }

    fun renameRecording(recording: Recording, newName: String) {
        store?.rename(recording, newName)
    }
}
