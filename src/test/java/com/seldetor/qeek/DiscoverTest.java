/*
 * Drives a full DiscoverActivityFragment placed in MainActivity's container. A grid cell opens the
 * user card, and closing the card leaves one purchase search. The purchase frame is then checked
 * at its three heights of 50, 300 and 450 dp. Recreating the activity must keep exactly one
 * purchase and one purchase search, with no duplicates.
 */
package com.seldetor.qeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;

public class DiscoverTest extends AppTestCase {
    /** How many fragments of the type the manager and the fragments in it hold. */
    private static int count(FragmentManager manager, Class<?> type) {
        int found = 0;
        for (Fragment fragment : manager.getFragments()) {
            // Counts matches at this level and recurses into each fragment's children, so nested
            // fragments are found at any depth.
            found += (type.isInstance(fragment) ? 1 : 0) + count(fragment.getChildFragmentManager(), type);
        }
        return found;
    }

    @Test
    public void fullDiscoverScreenOpensTheUserCardAndThePurchaseSearch() {
        MainActivity activity = startMain();
        FragmentManager fragments = activity.getFragmentManager();
        fragments.beginTransaction().add(R.id.main_container, new DiscoverActivityFragment(), "FullDiscover").commit();
        idle();

        GridView grid = (GridView) activity.findViewById(R.id.grid);
        assertEquals(6, grid.getAdapter().getCount());
        // Clicks the third cell with no view; the position and the id are both 2.
        grid.performItemClick(null, 2, 2);
        idle();
        assertNotNull(fragments.findFragmentByTag(DiscoverActivityFragment.kTagTypeUser));
        activity.findViewById(R.id.discover_user_close).performClick();
        waitFor("the user card to close", () -> fragments.findFragmentByTag(DiscoverActivityFragment.kTagTypeUser) == null);
        idle();
        assertEquals(1, count(fragments, DiscoverActivityPurchaseSearch.class));

        View frame = activity.findViewById(R.id.discover_purchase_container);
        waitFor("the purchase frame", frame::isShown);
        frame.performClick();
        // Tapping the frame expands it to 300 dp. Heights are compared in pixels through
        // dpToPixels, so the check holds at any density.
        waitFor("the frame to expand", () -> frame.getLayoutParams().height == Global.dpToPixels(activity, 300));
        activity.findViewById(R.id.discover_purchase_search_submit).performClick();
        waitFor("the results", () -> count(fragments, DiscoverActivityPurchaseSearchResults.class) == 1);
        assertEquals(Global.dpToPixels(activity, 450), frame.getLayoutParams().height);

        activity.findViewById(R.id.discover_purchase_search_results_close).performClick();
        waitFor("the results to close", () -> count(fragments, DiscoverActivityPurchaseSearchResults.class) == 0
                && frame.getLayoutParams().height == Global.dpToPixels(activity, 300));
        // Once the results close, the search panel must slide back to no horizontal offset.
        assertEquals(0f, activity.findViewById(R.id.discover_purchase_search_parent).getTranslationX(), 0f);

        activity.findViewById(R.id.discover_purchase_search_close).performClick();
        waitFor("the frame to collapse", () -> frame.getLayoutParams().height == Global.dpToPixels(activity, 50));
        assertNull(fragments.findFragmentByTag(DiscoverActivityFragment.kTagTypeUser));

        // Recreation rebuilds fragments from saved state, where a duplicate would show up as a
        // count of 2.
        FragmentManager recreated = recreate(activity).getFragmentManager();
        assertEquals(1, count(recreated, DiscoverActivityPurchase.class));
        assertEquals(1, count(recreated, DiscoverActivityPurchaseSearch.class));
    }
}
