// Stand-in for the androidx recyclerview-selection library, which is not served here.
package androidx.recyclerview.selection;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class SelectionTracker<K> {

    private final Selection<K> mSelection = new Selection<>();
    private final List<SelectionObserver<K>> mObservers = new ArrayList<>();
    private final RecyclerView mRecyclerView;
    private final ItemKeyProvider<K> mKeyProvider;
    private final ItemDetailsLookup<K> mDetailsLookup;
    private GestureDetector mGestureDetector;
    private boolean mTapHandled;
    private boolean mLongPressHandled;

    private SelectionTracker(RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
            ItemDetailsLookup<K> detailsLookup) {
        mRecyclerView = recyclerView;
        mKeyProvider = keyProvider;
        mDetailsLookup = detailsLookup;
    }

    public boolean isSelected(K key) {
        return key != null && mSelection.contains(key);
    }

    public boolean hasSelection() {
        return !mSelection.isEmpty();
    }

    public boolean clearSelection() {
        if (mSelection.isEmpty()) {
            return false;
        }
        List<K> removed = new ArrayList<>();
        for (K key : mSelection) {
            removed.add(key);
        }
        mSelection.clear();
        for (K key : removed) {
            notifyItemChanged(key);
        }
        notifyObservers();
        return true;
    }

    public Selection<K> getSelection() {
        return mSelection;
    }

    public void addObserver(SelectionObserver<K> observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public boolean select(K key) {
        if (key == null || !mSelection.add(key)) {
            return false;
        }
        notifyItemChanged(key);
        notifyObservers();
        return true;
    }

    public boolean deselect(K key) {
        if (key == null || !mSelection.remove(key)) {
            return false;
        }
        notifyItemChanged(key);
        notifyObservers();
        return true;
    }

    private void notifyItemChanged(K key) {
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        int position = mKeyProvider.getPosition(key);
        if (position != -1) {
            adapter.notifyItemChanged(position);
        }
    }

    private void notifyObservers() {
        for (SelectionObserver<K> observer : new ArrayList<>(mObservers)) {
            observer.onSelectionChanged();
        }
    }

    private void attach() {
        // The detector's handler runs on the main looper, so long presses fire there.
        mGestureDetector = new GestureDetector(mRecyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        ItemDetailsLookup.ItemDetails<K> details = mDetailsLookup.getItemDetails(e);
                        if (details != null && details.getSelectionKey() != null) {
                            select(details.getSelectionKey());
                            mLongPressHandled = true;
                        }
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        if (!hasSelection()) {
                            return false;
                        }
                        ItemDetailsLookup.ItemDetails<K> details = mDetailsLookup.getItemDetails(e);
                        if (details == null || details.getSelectionKey() == null) {
                            return false;
                        }
                        K key = details.getSelectionKey();
                        if (isSelected(key)) {
                            deselect(key);
                        } else {
                            select(key);
                        }
                        mTapHandled = true;
                        return true;
                    }
                }, new Handler(Looper.getMainLooper()));

        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mLongPressHandled = false;
                }
                mTapHandled = false;
                mGestureDetector.onTouchEvent(e);
                // After a long press selected a row, keep the rest of that gesture
                // so releasing the finger does not also click the row.
                return mTapHandled || mLongPressHandled;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                mGestureDetector.onTouchEvent(e);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    public abstract static class SelectionObserver<K> {

        public void onSelectionChanged() {
        }
    }

    public static final class Builder<K> {

        private final RecyclerView mRecyclerView;
        private final ItemKeyProvider<K> mKeyProvider;
        private final ItemDetailsLookup<K> mDetailsLookup;

        public Builder(@NonNull String selectionId, @NonNull RecyclerView recyclerView,
                @NonNull ItemKeyProvider<K> keyProvider,
                @NonNull ItemDetailsLookup<K> detailsLookup) {
            mRecyclerView = recyclerView;
            mKeyProvider = keyProvider;
            mDetailsLookup = detailsLookup;
        }

        @NonNull
        public SelectionTracker<K> build() {
            SelectionTracker<K> tracker =
                    new SelectionTracker<>(mRecyclerView, mKeyProvider, mDetailsLookup);
            tracker.attach();
            return tracker;
        }
    }
}
