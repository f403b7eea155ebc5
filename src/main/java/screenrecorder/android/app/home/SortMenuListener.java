package screenrecorder.android.app.home;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import screenrecorder.android.app.R;
import screenrecorder.android.app.preferences.PreferenceHelper;

/**
 * Maps a tapped menu item to a sort field or sort order and stores it through the helper.
 */
final class SortMenuListener implements NavigationView.c_2 {

    final PreferenceHelper helper;
    final MoreSettingsFragment fragment;


    SortMenuListener(PreferenceHelper helper, MoreSettingsFragment fragment) {
        this.helper = helper;
        this.fragment = fragment;
    }

    @Override
    public final boolean a(MenuItem it) {
        e.w.c.f.e(it, "it");

        // Items are matched by group first and item id second. An item outside both groups stores
        // nothing, but it still reaches M1 and is reported as handled.
        switch (it.getGroupId()) {
            case R.id.group_order_by: {
                PreferenceHelper.SortOrder order;
                switch (it.getItemId()) {
                    case R.id.menu_order_ascending:
                        order = PreferenceHelper.SortOrder.ASCENDING;
                        break;
                    case R.id.menu_order_descending:
                        order = PreferenceHelper.SortOrder.DESCENDING;
                        break;
                    // An unknown id inside a known group throws rather than storing some other
                    // value.
                    default:
                        throw new IllegalArgumentException("Unknown order option.");
                }
                helper.setSortOrder(order);
                break;
            }
            case R.id.group_sort_by: {
                PreferenceHelper.SortBy sortBy;
                switch (it.getItemId()) {
                    // DURATION has no menu item here, in line with MoreSettingsFragment, which
                    // throws on that value.
                    case R.id.menu_sort_by_last_edit:
                        sortBy = PreferenceHelper.SortBy.DATE;
                        break;
                    case R.id.menu_sort_by_name:
                        sortBy = PreferenceHelper.SortBy.NAME;
                        break;
                    case R.id.menu_sort_by_size:
                        sortBy = PreferenceHelper.SortBy.SIZE;
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown sort option.");
                }
                helper.setSortBy(sortBy);
                break;
            }
            default:
                break;
        }

        fragment.M1();
        return true;
    }
}
