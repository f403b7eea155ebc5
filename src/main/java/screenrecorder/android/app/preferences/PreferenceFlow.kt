/*
 * Turns changes to one SharedPreferences key into a cold Flow. Each collection registers its own
 * listener, can emit the current value first, and unregisters when collection ends.
 */
package screenrecorder.android.app.preferences

import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun <T> preferenceFlow(
    sharedPreferences: SharedPreferences,
    key: String,
    emitInitial: Boolean,
    onKeyChanged: (String) -> T,
): Flow<T> {
    return callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
            if (key == changedKey) {
                // Changes to other keys in the same file are ignored.
                offer(onKeyChanged(key))
            }
        }
        if (emitInitial) {
            offer(onKeyChanged(key))
        }
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)

        // Keeps the flow open until the collector cancels, then removes this collection's
        // listener.
        awaitClose {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }
}

fun <T> PreferenceHelper.preferenceFlow(
    key: String,
    emitInitial: Boolean,
    onKeyChanged: (String) -> T,
): Flow<T> {
    return preferenceFlow(sharedPreferences(), key, emitInitial, onKeyChanged)
}
