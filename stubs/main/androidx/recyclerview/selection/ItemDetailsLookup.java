// Stand-in for the androidx recyclerview-selection library, which is not served here.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ItemDetailsLookup<K> {

    /** Returns the details of the row under the event, or null when there is none. */
    @Nullable
    public abstract ItemDetails<K> getItemDetails(@NonNull MotionEvent e);

    public abstract static class ItemDetails<K> {

        public abstract int getPosition();

        public abstract K getSelectionKey();
    }
}
