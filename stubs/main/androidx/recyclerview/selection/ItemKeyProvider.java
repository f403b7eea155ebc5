// Stand-in for the androidx recyclerview-selection library, which is not served here.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;

public abstract class ItemKeyProvider<K> {

    public static final int SCOPE_CACHED = 1;

    protected ItemKeyProvider(int scope) {
    }

    public abstract K getKey(int position);

    /** Returns the adapter position of the key, or -1 when it is absent. */
    public abstract int getPosition(@NonNull K key);
}
