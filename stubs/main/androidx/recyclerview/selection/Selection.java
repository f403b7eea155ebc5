// Stand-in for the androidx recyclerview-selection library, which is not served here.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Selection<K> implements Iterable<K> {

    private final Set<K> mKeys = new LinkedHashSet<>();

    Selection() {
    }

    public int size() {
        return mKeys.size();
    }

    public boolean contains(K key) {
        return mKeys.contains(key);
    }

    public boolean isEmpty() {
        return mKeys.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<K> iterator() {
        return Collections.unmodifiableSet(mKeys).iterator();
    }

    boolean add(K key) {
        return mKeys.add(key);
    }

    boolean remove(K key) {
        return mKeys.remove(key);
    }

    void clear() {
        mKeys.clear();
    }
}
