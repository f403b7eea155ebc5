package screenrecorder.android.app.data

import android.net.Uri

/**
 * One video in the save location. modified is the last-modified time in ms; isForeground marks the
 * entry still being recorded.
 */
data class Recording(
    val uri: Uri,
    val title: String,
    val name: String,
    val duration: Long,
    val size: Long,
    val modified: Long,
    val isForeground: Boolean,
)
