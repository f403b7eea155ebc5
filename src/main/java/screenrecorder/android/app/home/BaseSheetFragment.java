/*
 * Declares an empty bottom-sheet dialog fragment that adds nothing to its parent.
 */
package screenrecorder.android.app.home;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public final class BaseSheetFragment extends BottomSheetDialogFragment {
}
