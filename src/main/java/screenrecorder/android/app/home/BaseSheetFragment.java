package screenrecorder.android.app.home;

import java.util.HashMap;

public final class BaseSheetFragment extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
    private HashMap viewCache;

    public void clearCachedViews() {
        // viewCache is never assigned in this class, so it may be null and clearing is then
        // skipped.
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCachedViews();
    }
}
