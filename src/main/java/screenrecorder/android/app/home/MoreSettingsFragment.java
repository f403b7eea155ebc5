/*
 * Shows a bottom sheet of sort options and marks the stored choices as checked. It reads the sort
 * field and the sort order from PreferenceHelper and checks the matching item in each menu group.
 * It then hands item taps to SortMenuListener, which writes the new choice back and dismisses this
 * sheet. The layout binding is not kept after the root view is returned.
 */
package screenrecorder.android.app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import kotlin.NoWhenBranchMatchedException;
import kotlin.NotImplementedError;
import kotlin.jvm.internal.Intrinsics;

import screenrecorder.android.app.R;
import screenrecorder.android.app.databinding.FragmentMoreSettingsBinding;
import screenrecorder.android.app.preferences.PreferenceHelper;

public final class MoreSettingsFragment extends BottomSheetDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        FragmentMoreSettingsBinding binding = FragmentMoreSettingsBinding.inflate(inflater, container, false);

        // The helper is built from requireContext, which throws if the fragment has no attached
        // context.
        PreferenceHelper helper = new PreferenceHelper(requireContext());

        // Set the initial state of the sort menu options
        Menu sortMenu = binding.navigationView.getMenu();
        int sortItemId;
        switch (helper.getSortBy()) {
            case NAME:
                sortItemId = R.id.menu_sort_by_name;
                break;
            case DATE:
                sortItemId = R.id.menu_sort_by_last_edit;
                break;
            case SIZE:
                sortItemId = R.id.menu_sort_by_size;
                break;
            // DURATION has no menu item here, so a stored DURATION value makes view creation throw
            // instead of checking an item.
            case DURATION:
                // Sorting by duration is not implemented
                throw new NotImplementedError();
            default:
                throw new NoWhenBranchMatchedException();
        }
        MenuItem sortItem = sortMenu.findItem(sortItemId);
        sortItem.setChecked(true);

        // Both groups live in the one navigation menu, so this is the same Menu as sortMenu and
        // only the item id differs.
        Menu orderMenu = binding.navigationView.getMenu();
        int orderItemId;
        switch (helper.getSortOrder()) {
            case ASCENDING:
                orderItemId = R.id.menu_order_ascending;
                break;
            case DESCENDING:
                orderItemId = R.id.menu_order_descending;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        MenuItem orderItem = orderMenu.findItem(orderItemId);
        orderItem.setChecked(true);

        // Setup the menu item click listener
        binding.navigationView.setNavigationItemSelectedListener(
                new SortMenuListener(helper, this));

        return binding.getRoot();
    }
}
