/*
 * Exposes one SharedPreferences key as LiveData while the data has active observers. When it
 * becomes active it can first emit the current value, and then it listens for preference changes.
 * For changes to its own key it re-reads the value through the supplied function and emits it.
 * When it becomes inactive it stops listening, so the preferences are watched only while someone
 * observes.
 */
package screenrecorder.android.app.preferences;

import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * LiveData that emits the value associated with a key in SharedPreferences.
 */
public final class PreferenceLiveData<T> extends MutableLiveData<T> implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Called with the key each time a value is needed; this function, not the class, reads and
     * converts the stored value.
     */
    private final Function1<? super String, ? extends T> valueProvider;
    private final String prefKey;
    private final SharedPreferences preferences;
    private final boolean emitOnStart;

    public PreferenceLiveData(SharedPreferences sharedPreferences,
                              String key,
                              boolean emitOnStart,
                              Function1<? super String, ? extends T> onKeyChanged) {
        super();
        Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(onKeyChanged, "onKeyChanged");
        this.preferences = sharedPreferences;
        this.prefKey = key;
        this.emitOnStart = emitOnStart;
        this.valueProvider = onKeyChanged;
    }

    @Override
    protected void onActive() {
        // With emitOnStart set, observers get the current value at once instead of waiting for the
        // next change to the key.
        if (emitOnStart)
            setValue(
                    valueProvider.invoke(prefKey)
            );
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onInactive() {
        // This pairs with the registration in onActive, so no changes are delivered between
        // onInactive and the next onActive.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
        Intrinsics.checkNotNullParameter(key, "key");
        if (Intrinsics.areEqual(prefKey, key)) {
            // setValue must run on the main thread, and Android delivers SharedPreferences change
            // callbacks there.
            setValue(
                    valueProvider.invoke(prefKey)
            );
        }
    }
}
