/*
 * Reacts to taps in the sort bottom sheet by storing the picked option and closing the sheet. The
 * tapped item's group decides whether it sets the sort order or the sort field, and its id within
 * that group decides the value. Each change is written through the PreferenceHelper that the
 * fragment passed in. Every tap ends by dismissing that fragment and reporting the event as
 * handled.
 */
package screenrecorder.android.app.home;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import kotlin.jvm.internal.Intrinsics;

import screenrecorder.android.app.R;
import screenrecorder.android.app.preferences.PreferenceHelper;

final class SortMenuListener implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Built by MoreSettingsFragment from its own context, so writes here persist the sort settings
     * that the fragment read when it opened.
     */
    final PreferenceHelper helper;
    final MoreSettingsFragment fragment;


    SortMenuListener(PreferenceHelper helper, MoreSettingsFragment fragment) {
        this.helper = helper;
        this.fragment = fragment;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");

        // Items are matched by group first and item id second. An item outside both groups stores
        // nothing, but it still reaches dismiss and is reported as handled.
        switch (item.getGroupId()) {
            case R.id.group_order_by: {
                PreferenceHelper.SortOrder order;
                switch (item.getItemId()) {
                    case R.id.menu_order_ascending:
                        order = PreferenceHelper.SortOrder.ASCENDING;
                        break;
                    case R.id.menu_order_descending:
                        order = PreferenceHelper.SortOrder.DESCENDING;
                        break;
                    // An id in the order group that matches neither option throws, so a new item
                    // added to that group needs a case here as well.
                    default:
                        throw new IllegalArgumentException("Unknown order option.");
                }
                helper.setSortOrder(order);
                break;
            }
            case R.id.group_sort_by: {
                PreferenceHelper.SortField sortBy;
                switch (item.getItemId()) {
                    case R.id.menu_sort_by_last_edit:
                        sortBy = PreferenceHelper.SortField.DATE;
                        break;
                    case R.id.menu_sort_by_name:
                        sortBy = PreferenceHelper.SortField.NAME;
                        break;
                    case R.id.menu_sort_by_size:
                        sortBy = PreferenceHelper.SortField.SIZE;
                        break;
                    // The same rule holds for the sort group: an unlisted id throws instead of
                    // being ignored.
                    default:
                        throw new IllegalArgumentException("Unknown sort option.");
                }
                helper.setSortBy(sortBy);
                break;
            }
            default:
                break;
        }

        // Dismissal comes after the write, so the preference is already stored when the sheet
        // closes.
        fragment.dismiss();
        return true;
    }
}
