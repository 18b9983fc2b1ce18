/*
 * Drives the search screen of MainActivity: a username is searched, the test waits for the success
 * or fail view, then checks history and which picture size was loaded. ProfileSite serves pages
 * and pictures over loopback, and the loaded picture's intrinsic width tells the sizes apart, e.g.
 * 320 for alice, 640 as carol's own picture and 1080 for carol's high-quality one. Some tests
 * point qeek.profile.host or qeek.server.host at their own local server to shape the response.
 * Premium tests add a purchase row to RealmClient before MainActivity starts.
 */
package com.seldetor.qeek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.seldetor.qeek.client.RealmClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import standin.ProfileSite;

public class SearchTest extends AppTestCase {
    /** A loopback server that gives the same page for every path; gives its URL. */
    private static String serve(String page) throws IOException {
        return ProfileSite.serve(exchange -> ProfileSite.send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * One stored purchase makes the next launch treat the account as premium, which the premium
     * tests below rely on.
     */
    private static void addPurchase() {
        Bundle purchase = new Bundle();
        purchase.putLong("timeCreated", 1L);
        purchase.putString("transaction", "order-1");
        purchase.putString("payload", "payload-1");
        RealmClient.addPurchases(purchase);
    }

    @Test
    public void foundProfileIsSavedAndShownWithItsPicture() {
        MainActivity activity = startMain();
        search(activity, "alice");

        ImageView picture = awaitSuccess(activity);
        // A width of 320 shows the plain picture was loaded; history keeps the username and that
        // picture's URL.
        assertEquals(320, picture.getDrawable().getIntrinsicWidth());
        assertEquals("alice", RealmClient.getHistory().first().realmGet$username());
        assertTrue(RealmClient.getHistory().first().realmGet$picture().endsWith("/pic/alice/320.png"));

        // Back from the success view returns home and empties the search field.
        activity.onBackPressed();
        waitFor("home", () -> searchScreen(activity).visibleFragment() == SearchActivityFragment.kTypeHome);
        assertEquals("", ((EditText) activity.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void unknownProfileShowsFailScreenWhoseButtonSearchesAgainAndClearReturnsHome() {
        MainActivity activity = startMain();
        search(activity, "nobody");
        waitFor("the fail screen", () -> searchScreen(activity).visibleFragment() == SearchActivityFragment.kTypeFail);
        // A failed search adds nothing to history.
        assertEquals(0, RealmClient.getHistory().size());

        // The fail button repeats the same search, so the screen shows the active view first and
        // then fails again.
        activity.findViewById(R.id.buttonFail).performClick();
        idle();
        assertEquals(SearchActivityFragment.kTypeActive, searchScreen(activity).visibleFragment());
        waitFor("the fail screen again", () -> searchScreen(activity).visibleFragment() == SearchActivityFragment.kTypeFail);

        activity.findViewById(R.id.clear).performClick();
        waitFor("home", () -> searchScreen(activity).visibleFragment() == SearchActivityFragment.kTypeHome);
    }

    @Test
    public void emptyTextSearchesNothingAndFocusHidesTheTabBar() {
        MainActivity activity = startMain();
        ExpandableRelativeLayout navGroup = (ExpandableRelativeLayout) activity.findViewById(R.id.navGroup);
        // Whitespace-only text starts no search, yet the focused field still collapses the tab
        // bar.
        search(activity, "   ");
        assertFalse(navGroup.isExpanded());
        settle();
        assertEquals(SearchActivityFragment.kTypeHome, searchScreen(activity).visibleFragment());

        // Once the field has lost focus, clear expands the tab bar again.
        activity.findViewById(R.id.editText).clearFocus();
        activity.findViewById(R.id.clear).performClick();
        idle();
        assertTrue(navGroup.isExpanded());
    }

    @Test
    public void scriptWithoutBracesBeforeTheDataIsPassedOver() throws IOException {
        String picture = System.getProperty("qeek.profile.host") + "pic/alice/150.png";
        // The page puts an external script and a style ahead of the inline script holding the user
        // object, so the parser must pass over them; a loaded width of 150 proves it found the
        // data.
        System.setProperty("qeek.profile.host", serve("<script src=\"a.js\"></script><style>p{color:red}</style>"
                + "<script>var data = {\"user\":{\"id\":\"1001\",\"username\":\"alice\",\"profile_pic_url\":\"" + picture + "\"}};</script>"));
        MainActivity activity = startMain();
        search(activity, "alice");

        assertEquals(150, awaitSuccess(activity).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void searchLeftWithinItsFirstMomentEndsQuietly() {
        MainActivity activity = startMain();
        EditText editText = (EditText) activity.findViewById(R.id.editText);
        // The activity is destroyed right after the search starts; the test passes if settle runs
        // the pending work without an error.
        editText.setText("alice");
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        destroy(activity);
        settle();
    }

    @Test
    public void premiumAccountGetsTheBackendsHighQualityPicture() {
        addPurchase();
        MainActivity activity = startMain();

        search(activity, "carol");

        // A premium search takes the backend's 1080 picture and stores its URL in history.
        assertEquals(1080, awaitSuccess(activity).getDrawable().getIntrinsicWidth());
        assertTrue(RealmClient.getHistory().first().realmGet$picture().endsWith("/pic/carol/1080.png"));
    }

    @Test
    public void premiumSearchKeepsTheProfilesPictureWhenTheHighQualityStepFails() throws IOException {
        addPurchase();
        MainActivity activity = startMain();
        // With the backend unreachable, the premium search falls back to the profile's own 640
        // picture.
        System.setProperty("qeek.server.host", "http://127.0.0.1:9/");
        search(activity, "carol");
        assertEquals(640, awaitSuccess(activity).getDrawable().getIntrinsicWidth());

        activity.onBackPressed();
        waitFor("home", () -> searchScreen(activity).visibleFragment() == SearchActivityFragment.kTypeHome);
        // The backend now answers 200 but names a URL where nothing answers, so the high-quality
        // step fails again and the plain 320 picture is kept.
        System.setProperty("qeek.server.host", serve("{\"code\":200,\"data\":{\"url\":\"http://127.0.0.1:9/\"}}"));
        search(activity, "alice");
        assertEquals(320, awaitSuccess(activity).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void profileLinkOpensASearchAfterOneSecond() {
        // A view intent carrying a profile link fills the field with the username from the link's
        // path and runs the search.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instadp.com/profile/alice"));
        MainActivity activity = start(MainActivity.class, intent);

        awaitSuccess(activity);
        assertEquals("alice", ((EditText) activity.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void copiedProfileLinkOffersASearch() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // A profile link on the clipboard, query part included, makes the launch offer a dialog
        // titled with the bare username; accepting it searches and replaces the clip with empty
        // text.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.instagram.com/alice/?hl=en"));
        MainActivity activity = startMain();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("alice", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        awaitSuccess(activity);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
