package screenrecorder.android.app.preferences

import android.content.Context
import android.content.SharedPreferences
import android.hardware.display.DisplayManager
import android.media.MediaRecorder
import android.net.Uri
import android.util.DisplayMetrics
import android.view.Display
import androidx.preference.PreferenceManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import screenrecorder.android.app.R
import screenrecorder.android.app.services.SaveUri
import screenrecorder.android.app.services.StorageType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Typed access to the app's settings, kept in the default SharedPreferences unless others are
 * given.
 */
class PreferenceHelper @JvmOverloads constructor(
    private val context: Context,
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context),
) {
    private val saveLocationKey = context.getString(R.string.pref_key_save_location)
    private val audioKey = context.getString(R.string.pref_key_audio)

    fun sharedPreferences(): SharedPreferences = preferences

    /**
     * The save location, or null while none is chosen.
     */
    fun getSaveUri(): SaveUri? {
        val uri = preferences.getString(saveLocationKey, null) ?: return null
        val type = preferences.getString(KEY_SAVE_LOCATION_TYPE, null) ?: return null
        return SaveUri(Uri.parse(uri), StorageType.valueOf(type))
    }

    fun setSaveUri(treeUri: Uri, storageType: StorageType) {
        preferences.edit()
            .putString(KEY_SAVE_LOCATION_TYPE, storageType.name)
            .putString(saveLocationKey, treeUri.toString())
            .apply()
    }

    fun resetSaveUri() {
        preferences.edit().remove(saveLocationKey).remove(KEY_SAVE_LOCATION_TYPE).apply()
    }

    fun saveUriFlow(): Flow<SaveUri?> = preferenceFlow(saveLocationKey, true) { getSaveUri() }

    fun isRecordAudioEnabled(): Boolean = preferences.getBoolean(audioKey, false)

    fun setRecordAudioEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(audioKey, enabled).apply()
    }

    var sortBy: SortField
        get() = SortField.valueOf(preferences.getString(KEY_SORT_BY, null) ?: SortField.DATE.name)
        set(value) {
            preferences.edit().putString(KEY_SORT_BY, value.name).apply()
        }

    var sortOrder: SortOrder
        get() = SortOrder.valueOf(preferences.getString(KEY_SORT_ORDER, null) ?: SortOrder.DESCENDING.name)
        set(value) {
            preferences.edit().putString(KEY_SORT_ORDER, value.name).apply()
        }

    fun sortOptionsFlow(): Flow<SortOptions> = combine(
        preferenceFlow(KEY_SORT_BY, true) { sortBy },
        preferenceFlow(KEY_SORT_ORDER, true) { sortOrder },
        ::SortOptions,
    )

    /**
     * The trimmed prefix and the current time, for example "Recording_20240131_235959.mp4".
     */
    val fileName: String
        get() {
            val prefix = (preferences.getString(context.getString(R.string.pref_key_file_prefix), null)
                ?: context.getString(R.string.pref_file_prefix_default)).trim()
            val time = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            return if (prefix.isEmpty()) "$time.mp4" else "${prefix}_$time.mp4"
        }

    /**
     * The chosen width (the display's own by default) and a height in the display's aspect,
     * rounded down to an even number as video encoders need.
     */
    val resolution: Pair<Int, Int>
        get() {
            val metrics = displayMetrics
            val width = preferences.getString(context.getString(R.string.pref_key_resolution), null)?.toInt()
                ?: metrics.widthPixels
            return Pair(width, width * metrics.heightPixels / metrics.widthPixels / 2 * 2)
        }

    val displayMetrics: DisplayMetrics
        get() = DisplayMetrics().also {
            val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            displayManager.getDisplay(Display.DEFAULT_DISPLAY).getRealMetrics(it)
        }

    val videoEncoder: Int get() = preferences.getInt("video_encoder", MediaRecorder.VideoEncoder.H264)
    val videoBitrate: Int get() = preferences.getInt("video_bitrate", 8_000_000)
    val videoFrameRate: Int get() = preferences.getInt("video_frame_rate", 30)
    val audioSamplingRate: Int get() = preferences.getInt("audio_sampling_rate", 44_100)
    val audioEncoder: Int get() = preferences.getInt("audio_encoder", MediaRecorder.AudioEncoder.AAC)
    val audioBitRate: Int get() = preferences.getInt("audio_bit_rate", 128_000)

    enum class SortField { NAME, DATE, DURATION, SIZE }

    enum class SortOrder { ASCENDING, DESCENDING }

    data class SortOptions(val field: SortField, val order: SortOrder)

    private companion object {
        const val KEY_SAVE_LOCATION_TYPE = "save_location_type"
        const val KEY_SORT_BY = "sort_by"
        const val KEY_SORT_ORDER = "sort_order"
    }
}
