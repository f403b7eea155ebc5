package screenrecorder.android.app.preferences;

import android.content.SharedPreferences;

import androidx.lifecycle.b0;

import e.w.b.l;

/**
 * LiveData that emits the value associated with a key in SharedPreferences.
 */
public final class PreferenceLiveData<T> extends b0<T> implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The unchecked cast only narrows how the provider is called: it always receives a String and
     * its result is used as a T.
     */
    private final l<String, T> valueProvider;
    private final String prefKey;
    private final SharedPreferences preferences;
    private final boolean emitOnStart;

    public PreferenceLiveData(SharedPreferences sharedPreferences,
                              String key,
                              boolean emitOnStart,
                              l<? super String, ? extends T> onKeyChanged) {
        super();
        e.w.c.f.e(sharedPreferences, "sharedPreferences");
        e.w.c.f.e(key, "key");
        e.w.c.f.e(onKeyChanged, "onKeyChanged");
        this.preferences = sharedPreferences;
        this.prefKey = key;
        this.emitOnStart = emitOnStart;
        this.valueProvider = (l<String, T>) onKeyChanged;
    }

    @Override
    protected void i() {
        // With emitOnStart false, nothing is emitted here, and the first value arrives only when
        // the key changes while registered.
        if (emitOnStart)
            m(
                    valueProvider.k(prefKey)
            );
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void j() {
        // This pairs with the registration in i, so no changes are delivered between j and the
        // next i.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        e.w.c.f.e(sharedPreferences, "sharedPreferences");
        e.w.c.f.e(key, "changed");
        // Every changed key reaches this listener, but only a change to prefKey produces a new
        // value.
        if (e.w.c.f.a(prefKey, key)) {
            m(
                    valueProvider.k(prefKey)
            );
        }
    }
}
