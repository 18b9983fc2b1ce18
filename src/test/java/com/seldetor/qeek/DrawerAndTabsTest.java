/*
 * Checks the drawer, the tabs and the history alert against rows written straight into Realm with
 * RealmClient.addHistory. The drawer starts out visible and slides away after launch. Tests
 * therefore wait for it to be gone before opening it with the menu button, whose selected state
 * marks it open.
 */
package com.seldetor.qeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.seldetor.qeek.client.RealmClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DrawerAndTabsTest extends AppTestCase {
    private static void addHistory(String username) {
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        // Only username and picture are set here; the other History fields are left to
        // RealmClient.
        bundle.putString("picture", "http://127.0.0.1/" + username + ".png");
        RealmClient.addHistory(bundle);
    }

    private static View drawer(MainActivity activity) {
        return activity.findViewById(R.id.drawer_container);
    }

    private static void openDrawer(MainActivity activity) {
        activity.findViewById(R.id.menu).performClick();
        // The menu button becomes selected once the drawer is open, and that is the signal the
        // test waits for.
        waitFor("the drawer to open", () -> activity.findViewById(R.id.menu).isSelected());
    }

    @Test
    public void drawerListsHistoryNewestFirstAndATapSearchesThatName() throws Exception {
        addHistory("bob");
        Thread.sleep(1000); // rows are stamped in seconds
        addHistory("alice");
        MainActivity activity = startMain();
        waitFor("the drawer to slide out", () -> drawer(activity).getVisibility() == View.GONE);

        openDrawer(activity);
        assertEquals(View.VISIBLE, drawer(activity).getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.drawer_list);
        assertEquals("alice", list.getItemAtPosition(0));
        assertEquals("bob", list.getItemAtPosition(1));

        // Position 1 is bob, the older row. Tapping it closes the drawer, switches to the search
        // tab and runs a search that must succeed.
        list.performItemClick(null, 1, 1);
        waitFor("the drawer to close", () -> drawer(activity).getVisibility() == View.GONE);
        assertTrue(activity.findViewById(R.id.search).isSelected());
        awaitSuccess(activity);

        openDrawer(activity);
        // Searching bob made him the newest row, so he now heads the list and alice moves to
        // position 1.
        assertEquals("bob", list.getItemAtPosition(0));
        // The listener is called directly with a null view, since only the position matters to it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Intent alert = nextStarted(DrawerActivityAlert.class);
        assertEquals("alice", alert.getStringExtra("username"));
    }

    @Test
    public void backClosesTheDrawerThenLeavesDiscoverThenTheResultThenTheApp() {
        MainActivity activity = startMain();
        waitFor("the drawer to slide out", () -> drawer(activity).getVisibility() == View.GONE);
        search(activity, "alice");
        awaitSuccess(activity);
        activity.findViewById(R.id.discover).performClick();
        idle();
        openDrawer(activity);

        // Each back press undoes one step: first the drawer, then the discover tab, then the
        // success result back to home. Only on home does the app finish.
        activity.onBackPressed();
        waitFor("the drawer to close", () -> drawer(activity).getVisibility() == View.GONE);
        assertTrue(activity.findViewById(R.id.discover).isSelected());
        activity.onBackPressed();
        idle();
        assertTrue(activity.findViewById(R.id.search).isSelected());
        assertEquals(SearchActivityFragment.kTypeSuccess, searchScreen(activity).visibleFragment());
        activity.onBackPressed();
        waitFor("home", () -> searchScreen(activity).visibleFragment() == SearchActivityFragment.kTypeHome);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyAlertViewsRemovesAndCloses() {
        addHistory("alice");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawerActivityAlert.class).putExtra("username", "alice");
        DrawerActivityAlert alert = start(DrawerActivityAlert.class, intent);
        assertEquals("alice", text(alert, R.id.drawer_alert_textView));

        alert.findViewById(R.id.drawer_alert_button_view).performClick();
        // The view button opens the profile link for that name and leaves the alert open.
        assertEquals("https://www.instagram.com/alice/", shadowOf(alert).getNextStartedActivity().getDataString());
        assertFalse(alert.isFinishing());

        // Uses tap rather than performClick, so touch listeners run as well as the click. The row
        // is gone at once, but the alert finishes only later.
        tap(alert.findViewById(R.id.drawer_alert_button_remove));
        assertEquals(0, RealmClient.getHistory().size());
        waitFor("the alert to close", alert::isFinishing);
    }

    @Test
    public void discoverTabShowsTheSampleProfileAndSearchTabComesBack() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.discover).performClick();
        idle();
        assertTrue(shown(activity, R.id.discover_button_view));
        assertFalse(shown(activity, R.id.editText));

        activity.findViewById(R.id.discover_button_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The discover tab shows a fixed sample account, and the test checks that its profile link
        // is opened.
        assertEquals("https://www.instagram.com/sampleaccount/", intent.getDataString());

        activity.findViewById(R.id.search).performClick();
        idle();
        assertTrue(shown(activity, R.id.editText));
        assertFalse(shown(activity, R.id.discover_button_view));

        activity.findViewById(R.id.discover).performClick();
        idle();
        // The tab choice is not restored: when recreated while on discover, the activity shows the
        // search field again.
        activity = recreate(activity);
        assertTrue(shown(activity, R.id.editText));
    }
}
